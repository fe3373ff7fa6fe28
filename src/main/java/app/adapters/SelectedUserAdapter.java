/*
 * Shows the users picked so far, each with an avatar, a name and a remove control that reports the
 * user to a SelectedUserListener. The adapter never edits its list itself. The listener's owner
 * must remove the user and notify the adapter for the row to disappear.
 */
package app.adapters;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import app.store.ImageUtils;
public class SelectedUserAdapter extends RecyclerView.Adapter<SelectedUserAdapter.SelectedUserViewHolder> {

    private Context context;
    private List<User> users;
    SelectedUserListener listener;

    public SelectedUserAdapter(List<User> users, Context context, SelectedUserListener listener) {
        this.users = users;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SelectedUserViewHolder holder, int position) {
        holder.bind(users.get(position));
    }

    @Override
    public SelectedUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.row_new_group_selected_user, parent, false);
        SelectedUserViewHolder holder = new SelectedUserViewHolder(view);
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

    class SelectedUserViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private CircleImageView avatar;
        private FrameLayout removeLayout;

        public SelectedUserViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.user_img_selected_user_group);
            nameText = itemView.findViewById(R.id.tv_selected_user_group);
            removeLayout = itemView.findViewById(R.id.delete_selected_user_group_layout);
        }

        public void bind(User user) {

            // The avatar is decoded from the user's stored thumbnail bytes as a bitmap.
            Glide.with(context).load(ImageUtils.thumbToBytes(user.getThumbImg())).asBitmap().into(avatar);
            nameText.setText(user.getUserName());

            // The listener is set on each bind, so the remove control reports the user currently
            // shown. A null listener makes the control do nothing.
            removeLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) listener.onUserRemoved(user);
                        }
                    });
        }
    }

    public interface SelectedUserListener {

        void onUserRemoved(User user);
    }
}
