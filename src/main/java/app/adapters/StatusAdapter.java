/*
 * Binds each UserStatuses entry to a row showing the user's name, the time of the last status in
 * its filtered results, a segmented ring with one segment per status, and a thumbnail. Rows are
 * read from items, which filter swaps between the collection passed to the constructor and a name
 * search from DataManager. Both getItemCount and onBindViewHolder read that list rather than the
 * superclass data. Clicks go to the listener passed in, which may be null.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.circularstatusview.CircularStatusView;
import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Status;
import com.obrador.masolo.model.realms.User;
import com.obrador.masolo.model.realms.UserStatuses;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

import java.util.List;

import com.bumptech.glide.Glide;
import store.DataManager;
import app.store.ImageUtils;
import app.store.DateFormatter;
import app.store.UserSession;

public class StatusAdapter extends RealmRecyclerViewAdapter<UserStatuses, StatusAdapter.StatusViewHolder> {
    private Context context;

    /**
     * The list that rows are drawn from. It starts equal to allStatuses and is replaced by each
     * filter call.
     */
    private List<UserStatuses> items;
    /**
     * The full collection given to the constructor, kept so a blank query can restore it.
     */
    private List<UserStatuses> allStatuses;

    private OnStatusClickListener clickListener;

    public interface OnStatusClickListener {
        void onStatusClick(View view, UserStatuses userStatuses);
    }


    /**
     * A query that is blank after trimming restores the full list, and any other query replaces
     * items with DataManager's name search. The whole list is then redrawn because the set of rows
     * may differ entirely. query must not be null, since trim is called on it.
     */
    public void filter(String query) {
        if (query.trim().isEmpty()) {
            items = allStatuses;
        }
        else {
            items = DataManager.getInstance().findStatusesByUserName(query);
        }

        notifyDataSetChanged();
    }

    public StatusAdapter(@Nullable OrderedRealmCollection<UserStatuses> data,
                         boolean autoUpdate,
                         Context context,OnStatusClickListener listener) {
        super(data, autoUpdate);

        items = data;

        allStatuses = data;

        this.context = context;
        clickListener = listener;
    }

    @NonNull
    @Override
    public StatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_status, parent, false);
        return new StatusViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(@NonNull StatusViewHolder statusViewHolder, int i) {
        UserStatuses statuses = items.get(i);
        statusViewHolder.bind(statuses);
    }


    class StatusViewHolder extends RecyclerView.ViewHolder {
        private TextView usernameView;
        private TextView lastTimeView;
        private CircleImageView profileImage;
        private CircularStatusView statusView;

        public StatusViewHolder(@NonNull View itemView) {
            super(itemView);

            profileImage = itemView.findViewById(R.id.profile_image);
            usernameView = itemView.findViewById(R.id.tv_username);
            lastTimeView = itemView.findViewById(R.id.tv_last_status_time);
            statusView = itemView.findViewById(R.id.circular_status_view);

        }

        public void bind(final UserStatuses userStatuses) {
            User user = userStatuses.getUser();

            // Entries without a user fall back to the signed-in user, so the name and fallback
            // thumbnail then come from the current session.
            if (user == null)
                user = UserSession.getCurrentUser();

            usernameView.setText(user.getUserName());

            final RealmResults<Status> statuses = userStatuses.getFilteredStatuses();
            // if we have filtered statuses then
            // get the latest one
            if (!statuses.isEmpty()) {
                // The last element of the filtered results is taken as the latest, so the ordering
                // of those results decides which status supplies the time and thumbnail.
                Status latest = statuses.last();
                long timestamp = latest.getTimestamp();
                String timeString = DateFormatter.formatShortRelative(timestamp);
                lastTimeView.setText(timeString);

                // There is one ring segment per status: three statuses give three segments, which
                // the loop below colors at indexes 0 to 2.
                statusView.setPortionsCount(statuses.size());

                // When all are seen, the whole ring is one dark gray; otherwise each segment takes
                // its seen or unseen color from its own status.
                if (userStatuses.isAreAllSeen()) {
                    statusView.setPortionsColor(Color.DKGRAY);
                } else {
                    // go through all statuses and set
                    // their seen or unseen color
                    for (int i = 0; i < statuses.size(); i++) {
                        Status status = statuses.get(i);

                        int color;

                        if (status.isSeen())
                            color = context.getResources().getColor(R.color.status_seen_color);
                        else
                            color = context.getResources().getColor(R.color.status_not_seen_color);


                        statusView.setPortionColorForIndex(i, color);
                    }
                }

                // load the status with the latest thumbnail
                Glide.with(context).load(ImageUtils.decodeImage(latest.getThumbImg())).asBitmap().into(profileImage);
            }
            // if we have no statuses
            else {
                // Clearing the time and the segment count keeps a recycled row from showing the
                // previous entry's values.
                lastTimeView.setText("");
                statusView.setPortionsCount(0);
                // just set the user thumbnail then
                Glide.with(context).load(ImageUtils.decodeImage(user.getThumbImg())).asBitmap().into(profileImage);
            }

            // The listener is set again on every bind so that it captures this row's userStatuses,
            // not one from an earlier binding of the recycled view.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null)
                        clickListener.onStatusClick(view,userStatuses);
                }
            });
        }
    }
}
