/*
 * Shows one locally stored image full screen and reports taps to the host activity. newInstance
 * keeps only the message id and local path in the arguments. onCreateView loads the file with
 * Glide and names the image for the shared-element transition, and each tap flips controlsShown
 * and calls the matching PlaybackListener method.
 */
package app.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Message;

import java.io.File;

import listeners.PlaybackListener;

/**
 * One image page of the media viewer; a tap shows or hides the viewer's bars. The image carries
 * the message id as transition name, like the chat row it was opened from.
 */
public class ChatFragment extends Fragment {

    private PlaybackListener listener;
    private ImageView imageView;
    /**
     * Starts true, so the first tap reports the controls as hidden.
     */
    private boolean controlsShown = true;

    private static final String ARG_MESSAGE_ID = "message_id";
    private static final String ARG_LOCAL_PATH = "local_path";

    public static ChatFragment newInstance(Context context, Message message, int position, int chatType) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE_ID, message.getMessageId());
        args.putString(ARG_LOCAL_PATH, message.getLocalPath());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement PlaybackListener; any other host throws ClassCastException here.
        listener = (PlaybackListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_image, container, false);
        imageView = view.findViewById(R.id.image_fullscreen);
        Bundle args = getArguments();
        ViewCompat.setTransitionName(imageView, args.getString(ARG_MESSAGE_ID));
        // A null local path makes the File constructor throw NullPointerException.
        Glide.with(this).load(Uri.fromFile(new File(args.getString(ARG_LOCAL_PATH)))).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipped before notifying, so the callback matches the new state: true calls
                // onControlsShown, false calls onControlsHidden.
                controlsShown = !controlsShown;
                if (controlsShown) listener.onControlsShown();
                else listener.onControlsHidden();
            }
        });
        return view;
    }

    /**
     * Null until onCreateView has run.
     */
    public View getContentView() {
        return imageView;
    }
}
