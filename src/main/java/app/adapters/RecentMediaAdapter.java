/*
 * Shows a strip of a chat's recent photos and videos. When there are more than 13, a final arrow
 * row opens the full MediaGalleryActivity for the user. Two view types keep the rows apart, 0 for
 * media and 1 for the arrow, and the type is decided from the position alone. Tapping a media item
 * opens FullscreenActivity with its path, the user's uid and the message id.
 */
package app.adapters;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.activities.FullscreenActivity;
import com.obrador.masolo.activities.MediaGalleryActivity;
import com.obrador.masolo.model.realms.Message;
import com.obrador.masolo.model.realms.User;

import app.store.ImageUtils;
import java.util.List;

public class RecentMediaAdapter extends RecyclerView.Adapter {

    Context context;
    List<Message> items;
    User user;

    public RecentMediaAdapter(Context context, List<Message> items, User user) {
        this.context = context;
        this.items = items;
        this.user = user;
    }

    // more than 13 items adds a trailing arrow row that opens the full gallery
    @Override
    public int getItemCount() {
        // For example, 14 messages give 15 rows: positions 0 to 13 are media and position 14 is
        // the arrow. 13 messages give exactly 13 rows and no arrow. Every message is shown, not
        // only the first 13.
        return items.size() > 13 ? items.size() + 1 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == 0) {
            MediaViewHolder viewHolder = (MediaViewHolder) holder;
            // Type 0 rows always have a position below items.size(), so this lookup stays in
            // range.
            Message message = items.get(position);
            String path = message.getLocalPath();
            String messageId = message.getMessageId();

            if (!message.isVideoType()) {
                Glide.with(context).load(path).placeholder(R.drawable.image_placeholder).into(viewHolder.image);
                viewHolder.videoInfo.setVisibility(View.GONE);
            } else {
                viewHolder.videoInfo.setVisibility(View.VISIBLE);
                byte[] bytes = ImageUtils.thumbToBytes(message.getVideoThumb());
                Glide.with(context).load(bytes).asBitmap().error(R.drawable.image_placeholder).into(viewHolder.image);
                String duration = message.getMediaDuration();
                viewHolder.videoLength.setText(duration);
            }

            viewHolder.image.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, FullscreenActivity.class);
                                    intent.putExtra("path", path);
                                    // The uid comes from the user passed at construction, not from
                                    // the message.
                                    intent.putExtra("uid", user.getUid());
                                    intent.putExtra("messageId", messageId);
                                    context.startActivity(intent);
                                }
                            });

        } else {
            ArrowViewHolder arrowViewHolder = (ArrowViewHolder) holder;
            // The arrow opens the gallery only by uid, so the gallery screen loads its own media.
            arrowViewHolder.arrowButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, MediaGalleryActivity.class);
                            intent.putExtra("uid", user.getUid());
                            context.startActivity(intent);
                        }
                    });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // The view type from getItemViewType picks the layout: 1 inflates the arrow row, and
        // anything else inflates a media tile.
        if (i == 1) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View view = layoutInflater.inflate(R.layout.row_arrow, viewGroup, false);
            RecyclerView.ViewHolder holder = new ArrowViewHolder(view);
            return holder;

        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View view = layoutInflater.inflate(R.layout.row_media, viewGroup, false);
            RecyclerView.ViewHolder holder = new MediaViewHolder(view);
            return holder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the last message can be the arrow, and getItemCount creates
        // that position only for more than 13 messages.
        return position == items.size() ? 1 : 0;
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private RelativeLayout videoInfo;
        private TextView videoLength;

        public MediaViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image_view_media);
            videoInfo = itemView.findViewById(R.id.layout_video_info_gallery);
            videoLength = itemView.findViewById(R.id.tv_video_length);
        }
    }

    class ArrowViewHolder extends RecyclerView.ViewHolder {

        private ImageButton arrowButton;

        public ArrowViewHolder(View itemView) {
            super(itemView);
            arrowButton = itemView.findViewById(R.id.btn_arrow);
        }
    }
}
