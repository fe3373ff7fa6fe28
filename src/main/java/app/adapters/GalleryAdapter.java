/*
 * Shows a chat's images and videos in a grid with multi-select, working with the hosting
 * MediaGalleryActivity, which owns the selection-mode flag and the selected-count display. A long
 * press selects an item and starts selection mode. While that mode is on, taps add items to
 * selectedItems or remove them, and removing the last one ends the mode. Outside selection mode a
 * tap opens the item in FullscreenActivity. Binding re-applies the overlay from selectedItems,
 * because row views are reused for other messages.
 */
package app.adapters;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.activities.FullscreenActivity;
import com.obrador.masolo.activities.MediaGalleryActivity;
import com.obrador.masolo.model.realms.Message;

import store.DataManager;
import app.store.ImageUtils;
import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter {

    Context context;
    MediaGalleryActivity activity;
    List<Message> items;
    /**
     * Selection is kept per Message and looked up with contains and remove, so it follows the
     * message rather than the row position.
     */
    List<Message> selectedItems = new ArrayList<>();

    public GalleryAdapter(Context context, List<Message> items) {
        this.context = context;
        this.items = items;
        // The context must be a MediaGalleryActivity; any other context fails this cast at
        // construction.
        this.activity = (MediaGalleryActivity) context;
    }

    private void selectItem(FrameLayout view, Message message) {
        // The message is added before the count is sent, so the activity receives the new size.
        selectedItems.add(message);
        setSelectedOverlay(view, true);
        activity.updateSelectedCount(selectedItems.size());
    }

    private void deselectItem(FrameLayout view, Message message) {
        setSelectedOverlay(view, false);
        selectedItems.remove(message);
        activity.updateSelectedCount(selectedItems.size());

        // When taps empty the selection, the activity leaves selection mode.
        if (selectedItems.isEmpty()) {
            activity.exitSelectionMode();
        }
    }

    private void updateSelection(GalleryViewHolder holder, Message message) {
        if (selectedItems.contains(message)) {
            setSelectedOverlay(holder.frame, true);
        } else {
            setSelectedOverlay(holder.frame, false);
        }
    }

    private void setSelectedOverlay(FrameLayout view, boolean addOverlay) {
        if (addOverlay) {
            view.setForeground(getOverlayDrawable());
        } else {
            view.setForeground(null);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        GalleryViewHolder viewHolder = (GalleryViewHolder) holder;
        Message message = items.get(position);
        String path = message.getLocalPath();
        String messageId = message.getMessageId();

        // A recycled holder may still show the overlay from a previous message, so the overlay is
        // set from selectedItems on every bind.
        updateSelection(viewHolder, message);

        if (!message.isVideoType()) {
            Glide.with(context).load(path).placeholder(R.drawable.image_placeholder).into(viewHolder.image);
            viewHolder.videoInfo.setVisibility(View.GONE);
        } else {
            viewHolder.videoInfo.setVisibility(View.VISIBLE);
            // Videos show their stored thumbnail bytes instead of the file and make the duration
            // badge visible. Photos load from the local path and hide the badge.
            byte[] bytes =  ImageUtils.thumbToBytes(message.getVideoThumb());

            Glide.with(context).load(bytes).asBitmap().error(R.drawable.image_placeholder).into(viewHolder.image);
            String duration = message.getMediaDuration();
            viewHolder.videoLength.setText(duration);
        }

        viewHolder.frame.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The mode is read from the activity at click time, not at bind time, so
                        // rows bound before the mode changed still act on the current mode.
                        if (isSelectionMode()) {
                            if (selectedItems.contains(message)) {
                                deselectItem((FrameLayout) v, message);
                            } else {
                                selectItem((FrameLayout) v, message);
                            }
                        } else {
                            Intent intent = new Intent(context, FullscreenActivity.class);
                            intent.putExtra("path", path);
                            intent.putExtra("uid", activity.getChatUser().getUid());
                            intent.putExtra("messageId", messageId);
                            context.startActivity(intent);
                        }
                    }
                });

        viewHolder.frame.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Outside selection mode a long press selects this item first; inside the
                        // mode it only calls startSelectionMode again.
                        if (!isSelectionMode()) {
                            selectItem((FrameLayout) v, message);
                        }
                        activity.startSelectionMode();
                        // Returning true consumes the press, so the tap listener does not also
                        // fire.
                        return true;
                    }
                });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.row_gallery, viewGroup, false);
        RecyclerView.ViewHolder holder = new GalleryViewHolder(view);
        return holder;
    }

    /**
     * Deletes every selected message through DataManager, then clears the list. It neither refreshes
     * rows nor tells the activity the new count.
     */
    public void deleteSelected(boolean deleteForAll) {
        // Each delete passes the message's chat id and message id along with the deleteForAll
        // flag. The list is cleared only after the loop, so the iteration is not disturbed.
        for (Message message : this.selectedItems) {
            DataManager.getInstance()
                    .deleteMessage(message.getChatId(), message.getMessageId(), deleteForAll);
        }
        this.selectedItems.clear();
    }

    public void clearSelection() {
        selectedItems.clear();
        // Rebinding every row removes all overlays, because updateSelection now finds nothing
        // selected.
        GalleryAdapter.this.notifyDataSetChanged();
    }

    private Drawable getOverlayDrawable() {
        // Serves as the frame's foreground to mark a selected item.
        return ContextCompat.getDrawable(context, R.drawable.check_image_overlay);
    }

    private boolean isSelectionMode() {
        return activity.isInSelectionMode();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private RelativeLayout videoInfo;
        private TextView videoLength;
        private FrameLayout frame;

        public GalleryViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image_view_gallery);
            videoInfo = itemView.findViewById(R.id.layout_video_info_gallery);
            videoLength = itemView.findViewById(R.id.tv_video_length);
            frame = itemView.findViewById(R.id.frame_layout);
        }
    }

    public List<Message> getSelectedItems() {
        // Returns the live list, not a copy, so callers see the adapter's selection and can change
        // it.
        return selectedItems;
    }
}
