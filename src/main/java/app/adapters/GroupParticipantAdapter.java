/*
 * Lists the members of a group with avatar, name, status and an admin tag, and forwards taps and
 * long presses on other members to a ParticipantListener. The signed-in user's row, matched by
 * FirebaseUsers.currentUid, reads "you" and ignores clicks. Admin status is a lookup of the
 * member's uid in adminUids. The second constructor starts that list empty, so it shows no tags.
 */
package app.adapters;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import app.store.FirebaseUsers;
import app.store.ImageUtils;
public class GroupParticipantAdapter extends RecyclerView.Adapter<GroupParticipantAdapter.ParticipantViewHolder> {

    private List<String> adminUids;
    private List<User> users;
    private Context context;
    private ParticipantListener listener;

    public GroupParticipantAdapter(
            Context context, List<String> adminUids, List<User> users, ParticipantListener listener) {
        this.context = context;
        this.adminUids = adminUids;
        this.users = users;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ParticipantViewHolder holder, int position) {

        User user = users.get(position);
        holder.bind(user);
        holder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks on the current user's own row are dropped. The listener may be
                        // null, and then clicks do nothing.
                        if (!user.getUid().equals(FirebaseUsers.currentUid()))
                            if (listener != null) listener.onParticipantClick(user, v);
                    }
                });

        holder.itemView.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!user.getUid().equals(FirebaseUsers.currentUid()))
                            if (listener != null) {
                                listener.onParticipantLongClick(user, v);
                            }
                        // The long press is consumed even when it is ignored, so it never falls
                        // through to the click listener.
                        return true;
                    }
                });
    }

    @Override
    public ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.row_group_participant, parent, false);
        ParticipantViewHolder holder = new ParticipantViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position.
        return position;
    }

    /**
     * For use where no admins are known; the empty list hides every admin tag.
     */
    public GroupParticipantAdapter(Context context, List<User> users, ParticipantListener listener) {

        this.context = context;
        this.adminUids = new ArrayList<>();
        this.users = users;
        this.listener = listener;
    }

    class ParticipantViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView statusText;
        private TextView adminTag;
        private CircleImageView avatar;

        public ParticipantViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.img_view_group_participant);
            nameText = itemView.findViewById(R.id.tv_username_group);
            statusText = itemView.findViewById(R.id.tv_user_status);
            adminTag = itemView.findViewById(R.id.tv_group_admin_tag);
        }

        public void bind(User user) {

            // The avatar comes from the stored thumbnail bytes, decoded as a bitmap.
            Glide.with(context)
                    .load(ImageUtils.thumbToBytes(user.getThumbImg()))
                    .asBitmap()
                    .into(avatar);

            if (user.getUid().equals(FirebaseUsers.currentUid())) {
                nameText.setText(context.getResources().getString(R.string.you));
            } else {
                nameText.setText(user.getUserName());
            }

            statusText.setText(user.getStatus());

            // Visibility is set in both branches so the row never keeps a state left from an
            // earlier bind.
            if (adminUids.contains(user.getUid())) {
                adminTag.setVisibility(View.VISIBLE);
            } else {
                adminTag.setVisibility(View.GONE);
            }
        }
    }

    public interface ParticipantListener {

        void onParticipantClick(User user, View view);

        void onParticipantLongClick(User user, View view);
    }
}
