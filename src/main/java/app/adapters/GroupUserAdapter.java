/*
 * Shows a plain list of users, each with a photo and a name, with no click handling. The row
 * holders use the adapter's context to load images.
 */
package app.adapters;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.User;

import java.util.List;

public class GroupUserAdapter extends RecyclerView.Adapter {

    private List<User> users;
    private Context context;

    public GroupUserAdapter(List<User> users, Context context) {
        this.users = users;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes the list directly. The list is held by reference, so whoever owns
        // it must notify the adapter after changing it.
        User user = users.get(position);
        GroupUserViewHolder viewHolder = (GroupUserViewHolder) holder;
        viewHolder.bind(user);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.row_parital_group_user, parent, false);
        RecyclerView.ViewHolder holder = new GroupUserViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class GroupUserViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView username;

        public GroupUserViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_user);
            username = itemView.findViewById(R.id.tv_username);
        }

        public void bind(User user) {
            // The photo is loaded from the user's photo value, and a wrapped default user image
            // shows until it arrives. AppCompatResources resolves that placeholder through the
            // context, which also covers vector drawables on older platforms.
            Glide.with(context).load(user.getPhoto())
                    .placeholder(androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.user_img_wrapped))
                    .into(image);

            username.setText(user.getUserName());
        }
    }
}
