/*
 * Lists users to call from a Realm collection. Each row has a name, an avatar and two buttons that
 * tell a CallListener whether a voice or a video call was chosen. The listener is set after
 * construction through setCallListener, and until then the buttons do nothing. Whether rows
 * refresh on Realm changes depends on the autoUpdate flag given to the constructor.
 */
package app.adapters;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.User;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

import app.store.ImageUtils;
public class NewCallAdapter extends RealmRecyclerViewAdapter<User, NewCallAdapter.CallViewHolder> {

    Context context;
    private List<User> users;
    private CallListener listener;

    public NewCallAdapter(OrderedRealmCollection<User> users, boolean autoUpdate, Context context) {
        super(users, autoUpdate);
        // The same collection is held here, so getItemCount and onBindViewHolder index it
        // directly.
        this.users = users;
        this.context = context;
    }

    @Override
    public CallViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.row_new_call, viewGroup, false);
        CallViewHolder holder = new CallViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(CallViewHolder holder, int position) {
        holder.bind(users.get(position));
    }

    public void setCallListener(CallListener listener) {
        this.listener = listener;
    }

    class CallViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView profileImage;
        private TextView username;
        private ImageButton callButton, videoCallButton;

        public CallViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.profile_image);
            username = itemView.findViewById(R.id.tv_username);
            callButton = itemView.findViewById(R.id.btn_call);
            videoCallButton = itemView.findViewById(R.id.btn_video_call);
        }

        public void bind(User user) {

            username.setText(user.getUserName());

            // Listeners are reattached on each bind, so a recycled row reports the user it now
            // shows.
            callButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // false marks a voice call.
                            if (listener != null)
                                listener.onCallClicked(v, user, false);
                        }
                    });

            videoCallButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // true marks a video call.
                            if (listener != null)
                                listener.onCallClicked(v, user, true);
                        }
                    });

            // The avatar is decoded from the user's stored thumbnail bytes.
            Glide.with(context).load(ImageUtils.thumbToBytes(user.getThumbImg())).asBitmap().into(profileImage);
        }
    }

    public interface CallListener {

        public void onCallClicked(View view, User user, boolean isVideo);
    }
}
