/*
 * Shows each user with their name, status text and a thumbnail decoded from the stored image
 * string, over the same collection handed to the superclass. Tapping the row reports onUserClick
 * and tapping the photo reports onUserAction, both to the context, which the constructor casts to
 * OnUserClickListener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.User;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

import com.bumptech.glide.Glide;
import app.store.ImageUtils;

public class UserAdapter extends RealmRecyclerViewAdapter<User, RecyclerView.ViewHolder> {
     List<User> users;
    Context context;
    private OnUserClickListener clickListener;


    public interface OnUserClickListener {
        void onUserClick(User user);

        void onUserAction(User user);
    }

    /**
     * The context must implement OnUserClickListener; otherwise the cast throws ClassCastException
     * when the adapter is built.
     */
    public UserAdapter(@Nullable OrderedRealmCollection<User> data, boolean autoUpdate, Context context) {
        super(data, autoUpdate);

        users = data;
        this.context = context;
        clickListener = (OnUserClickListener) context;
    }

    /**
     * Nothing is loaded for a missing user, a missing uid, or a null thumbnail. For a missing uid
     * or a null thumbnail the view shows the placeholder; a missing user leaves it untouched.
     */
    private void loadThumbnail(final User user, ImageView userPhotoView) {
        if (user == null)
            return;

        // Clearing any pending Glide load first keeps a request from an earlier binding of this
        // recycled view from landing after the new placeholder or image.
        Glide.clear(userPhotoView);
        userPhotoView.setImageResource(R.drawable.ph_image);

        String uid = user.getUid();

        if (uid == null)
            return;

        String thumbnail = user.getThumbImg();

        if (thumbnail != null){
            // ImageUtils decodes the thumbnail string to bytes, and Glide loads those bytes as a
            // bitmap that replaces the placeholder when it finishes.
            byte[] imgBytes = ImageUtils.decodeImage(thumbnail);
            Glide.with(context).load(imgBytes).asBitmap().into(userPhotoView);
       }
    }



    @Override
    public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder holder, int i) {
        final User user = users.get(i);

        UserViewHolder viewHolder = (UserViewHolder) holder;

        viewHolder.nameView.setText(user.getUserName());

        String status = user.getStatus();
        viewHolder.statusView.setText(status);

        // There are two separate targets: the whole row container reports a click on the user,
        // while the photo has its own listener that reports an action.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    clickListener.onUserClick(user);
                }
            }
        });
        viewHolder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    clickListener.onUserAction(user);
                }
            }
        });

        // The thumbnail is loaded after the text and listeners, so every bind resets the photo
        // even when the user has no thumbnail.
        loadThumbnail(user, viewHolder.photoView);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user, parent, false);
        return new UserViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // users is the same collection given to the superclass, so the count follows its current
        // size.
        return users.size();
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout container;

        private ImageView photoView;
        private TextView nameView;
        private TextView statusView;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container_layout);
            photoView = itemView.findViewById(R.id.user_photo);
            nameView = itemView.findViewById(R.id.tv_name);
            statusView = itemView.findViewById(R.id.tv_status);
        }
    }
}
