/*
 * Lists the current user's own status posts from a live Realm collection, each with its relative
 * time, seen count and thumbnail. Posts found in a selection list shared with the caller are
 * highlighted. The caller owns selectedStatuses and the StatusListener. The adapter only reads the
 * list when binding, so the caller must refresh rows after changing it for the highlight to show.
 * Taps and long presses go to the listener together with the row's check image.
 */
package app.adapters;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.hidely.hidelyviews.HidelyImageView;
import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Status;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

import app.store.DateFormatter;
import app.store.ImageUtils;
public class MyStatusAdapter extends RealmRecyclerViewAdapter<Status, MyStatusAdapter.StatusViewHolder> {

    private List<Status> statuses;
    Context context;
    private StatusListener listener;
    private List<Status> selectedStatuses;

    public MyStatusAdapter(
            OrderedRealmCollection<Status> statuses,
            List<Status> selectedStatuses,
            Context context) {
        // Passing true asks RealmRecyclerViewAdapter to refresh rows when the Realm collection
        // changes.
        super(statuses, true);
        // The same collection is held here, and getItemCount and bind read it directly.
        this.statuses = statuses;
        this.selectedStatuses = selectedStatuses;
        this.context = context;
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.row_my_status, viewGroup, false);
        StatusViewHolder holder = new StatusViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {
        holder.bind(statuses.get(position));
    }

    public void setStatusListener(StatusListener listener) {
        this.listener = listener;
    }

    class StatusViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView profileImage;
        private TextView time;
        private TextView seenCount;
        private HidelyImageView selectedImage;

        public StatusViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.profile_image);
            time = itemView.findViewById(R.id.tv_status_time);
            selectedImage = itemView.findViewById(R.id.img_selected);
            seenCount = itemView.findViewById(R.id.tv_status_seen_count);
        }

        public void bind(Status status) {

            // Membership decides both the background and the check icon. The icon uses INVISIBLE
            // rather than GONE, so the row keeps the same layout whether or not it is selected.
            if (selectedStatuses.contains(status)) {
                itemView.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
                selectedImage.setVisibility(View.VISIBLE);
            } else {
                itemView.setBackgroundColor(Color.WHITE);
                selectedImage.setVisibility(View.INVISIBLE);
            }

            time.setText(DateFormatter.formatShortRelative(status.getTimestamp()));

            // Concatenating with an empty string turns the int into text; setText with a bare int
            // would treat it as a resource id.
            seenCount.setText("" + status.getSeenCount());

            itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Nothing happens until setStatusListener is called. The listener
                            // receives the row, its check image and the status.
                            if (listener != null)
                                listener.onStatusLongClick(v, selectedImage, status);
                        }
                    });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null)
                                listener.onStatusClick(v, selectedImage, status);
                            return true;
                        }
                    });

            // The thumbnail comes from the status's stored bytes, decoded as a bitmap.
            Glide.with(context).load(ImageUtils.thumbToBytes(status.getThumbImg()))
                    .asBitmap()
                    .into(profileImage);
        }
    }

    public interface StatusListener {

        public void onStatusClick(View view, HidelyImageView hidelyImageView, Status status);

        public void onStatusLongClick(View view, HidelyImageView hidelyImageView, Status status);
    }
}
