/*
 * Shows Realm users as selectable rows for picking forward, group or broadcast recipients, sharing
 * the selectedUsers list with the caller and with ForwardActivity. A tap toggles a user in that
 * list, updates the activity's selected names, shows or resets its send control, and notifies the
 * optional ForwardSelectionListener. When built with an exclude list, users already in it are
 * marked and cannot be toggled. The same version check also blocks toggling of users on an
 * unsupported app version. Blocked users only get a snackbar. Each row also loads the user's thumb
 * and may refresh it.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.hidely.hidelyviews.HidelyImageView;
import com.google.android.material.snackbar.Snackbar;
import com.obrador.masolo.R;
import com.obrador.masolo.activities.ForwardActivity;
import com.obrador.masolo.model.realms.User;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

import androidx.appcompat.content.res.AppCompatResources;
import com.bumptech.glide.Glide;
import app.store.AppInfo;
import app.store.FirebaseUsers;
import app.store.ImageUtils;

public class ForwardContactsAdapter extends RealmRecyclerViewAdapter<User, RecyclerView.ViewHolder> {

    private List<User> users;
    private Context context;
    ForwardSelectionListener selectionListener;
    /**
     * selectedUsers is the caller's list, not a copy, so selections made here are visible to
     * whoever passed it in.
     */
    List<User> selectedUsers;
    /**
     * Null unless the second constructor received a list; excludeMode mirrors that.
     */
    List<User> excludedUsers;
    /**
     * Picks the already-added wording for excluded users and also decides whether thumbs are
     * refreshed through FirebaseUsers.
     */
    private boolean isBroadcast = false;
    private boolean excludeMode = false;
    ForwardActivity forwardActivity;

    public interface ForwardSelectionListener {
        void onSelectionChanged(User user, boolean selected);
    }

    /**
     * There is no exclude list here, so excludeMode stays false and every unblocked user can be
     * toggled. context must be a ForwardActivity, or the cast fails.
     */
    public ForwardContactsAdapter(OrderedRealmCollection<User> users, List<User> selectedUsers, boolean autoUpdate, Context context, ForwardSelectionListener selectionListener) {
        super(users, autoUpdate);
        this.users = users;
        this.context = context;
        this.selectionListener = selectionListener;
        this.selectedUsers = selectedUsers;
        forwardActivity = (ForwardActivity) context;
    }

    public ForwardContactsAdapter(OrderedRealmCollection<User> users, List<User> selectedUsers, List<User> excludedUsers, boolean isBroadcast, boolean autoUpdate, Context context, ForwardSelectionListener selectionListener) {
        super(users, autoUpdate);
        this.users = users;
        this.context = context;
        this.selectionListener = selectionListener;
        this.selectedUsers = selectedUsers;
        this.excludedUsers = excludedUsers;
        this.isBroadcast = isBroadcast;
        this.excludeMode = excludedUsers != null;
        forwardActivity = (ForwardActivity) context;
    }

    /**
     * Adds without checking for duplicates; toggleSelection only calls this when the user is
     * absent.
     */
    private void selectUser(User user) {
        selectedUsers.add(user);
        forwardActivity.updateSelectedNames();

        if (selectionListener != null)
            selectionListener.onSelectionChanged(user, true);
    }

    private void deselectUser(User user) {
        selectedUsers.remove(user);
        forwardActivity.updateSelectedNames();

        if (selectionListener != null)
            selectionListener.onSelectionChanged(user, false);
    }

    private void toggleSelection(User user, ForwardViewHolder holder) {

        // Excluded users, and in exclude mode users whose app version fails AppInfo's check, are
        // left unchanged with no feedback.
        if (excludeMode && excludedUsers.contains(user))
            return;

        if (excludeMode && !AppInfo.isVersionSupported(user.getAppVer()))
            return;

        if (selectedUsers.contains(user)) {
            deselectUser(user);
            // The user is removed first, so isEmpty() sees the new size and the activity resets
            // once the last user is gone.
            if (selectedUsers.isEmpty())
                forwardActivity.resetSelection();
            holder.selectedIcon.hide();
        } else {
            // The send control and tick are shown before selectUser() records the user and
            // refreshes the names.
            forwardActivity.showSendFab();
            holder.selectedIcon.show();
            selectUser(user);
        }
    }

    //load the user's photo from thumb if user is not a broadcast
    private void loadUserPhoto(final User user, final ImageView photo) {
        // The uid tag lets the async thumb callback drop results for a row that was since rebound
        // to another user.
        photo.setTag(R.id.user_photo, user == null ? null : user.getUid());
        if (user == null)
            return;
        if (user.getUid() == null)
            return;
        if (user.isBroadcastBool()) {
            photo.setImageDrawable(AppCompatResources.getDrawable(context,
                    R.drawable.ic_broadcast_with_bg));
        } else {
            if (user.getThumbImg() != null) {
                byte[] img = ImageUtils.decodeImage(user.getThumbImg());
                Glide.with(context)
                        .load(img)
                        .asBitmap()
                        .into(photo);
            } else {
                // Clearing Glide first stops an older load from overwriting the placeholder on a
                // recycled row.
                Glide.clear(photo);
                photo.setImageResource(R.drawable.ph_image);
            }
        }

        // Whether the refresh runs depends on the adapter's broadcast mode, not on the row user.
        if (!isBroadcast) {
            //fetch the latest thumb and display it
            FirebaseUsers.loadThumb(user, new FirebaseUsers.ThumbCallback() {
                @Override
                public void onThumbLoaded(String thumbImg) {
                    // Example: if the row now shows a user with a different uid, the tag no longer
                    // matches and the fetched thumb is ignored.
                    if (!user.getUid().equals(photo.getTag(R.id.user_photo)))
                        return;
                    try {
                        byte[] img = ImageUtils.decodeImage(thumbImg);
                        Glide.with(context)
                                .load(img)
                                .asBitmap()
                                .into(photo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Writes the user's status, or an empty string when it is null, in the description colour,
     * replacing the colour a marked row may have set.
     */
    private void bindStatus(ForwardViewHolder holder, User user) {
        holder.status.setText(user.getStatus() == null ? "" : user.getStatus());
        holder.status.setTypeface(holder.status.getTypeface(), Typeface.NORMAL);
        holder.status.setTextColor(context.getResources().getColor(R.color.colorTextDesc));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_forward, parent, false);
        return new ForwardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ForwardViewHolder forwardViewHolder = (ForwardViewHolder) holder;
        // Rows index users directly, the same collection given to the superclass.
        final User user = users.get(position);

        String name = user.getUserName();

        //show the user's name
        forwardViewHolder.name.setText(name);

        //if we had an excludeList(users who should be excluded from selection because they are already added etc)
        //then we check if the current user is in that list and make sure we update the ui
        if (excludedUsers != null) {
            if (excludedUsers.contains(user)) {
                // isBroadcast picks between the broadcast and group wording for an already-added
                // user.
                forwardViewHolder.status.setText(isBroadcast ? R.string.user_already_added_to_broadcast : R.string.user_already_added_to_group);
                //make the status appear different
                forwardViewHolder.status.setTypeface(forwardViewHolder.status.getTypeface(), Typeface.BOLD_ITALIC);
                forwardViewHolder.status.setTextColor(context.getResources().getColor(R.color.colorsecondary_text));
            } else if (!user.isGroupBool() && !AppInfo.isVersionSupported(user.getAppVer())) {
                //the user is not a group and runs an unsupported app version
                forwardViewHolder.status.setText(R.string.this_user_has_old_version);
                //make the status appear different
                forwardViewHolder.status.setTypeface(forwardViewHolder.status.getTypeface(), Typeface.BOLD_ITALIC);
                forwardViewHolder.status.setTextColor(context.getResources().getColor(R.color.colorsecondary_text));
            } else bindStatus(forwardViewHolder, user);
        } else bindStatus(forwardViewHolder, user);

        // Blocked users cannot be selected; tapping one only shows a snackbar on the activity's
        // content view.
        forwardViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user.isBlocked())
                    Snackbar.make(forwardActivity.findViewById(android.R.id.content), R.string.user_is_blocked, Snackbar.LENGTH_SHORT).show();
                else toggleSelection(user, forwardViewHolder);
            }
        });

        //if user is in selectedUser show icon else unShow
        if (selectedUsers.contains(user)) {
            // Visibility is set on every bind, because recycled rows keep the tick state of their
            // previous user.
            forwardViewHolder.selectedIcon.setVisibility(View.VISIBLE);
        } else forwardViewHolder.selectedIcon.setVisibility(View.INVISIBLE);

        loadUserPhoto(user, forwardViewHolder.photo);
    }


    @Override
    public int getItemCount() {
        return users.size();
    }

    class ForwardViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private ImageView photo;
        TextView name, status;
        /**
         * Toggling uses its show() and hide() calls, while binds set its visibility directly.
         */
        HidelyImageView selectedIcon;

        public ForwardViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.container_layout);
            photo = (ImageView) v.findViewById(R.id.user_photo);
            name = (TextView) v.findViewById(R.id.tv_name);
            status = (TextView) v.findViewById(R.id.tv_status);
            selectedIcon = (HidelyImageView) v.findViewById(R.id.img_selected);
        }

    }


    /**
     * Returns the same list that was passed to the constructor.
     */
    public List<User> getSelectedUsers() {
        return selectedUsers;
    }
}
