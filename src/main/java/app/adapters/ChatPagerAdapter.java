/*
 * Pages through a list of messages, giving each video message a VideoPlayerFragment and every
 * other message a ChatFragment. setPrimaryItem() records which fragment is on screen, and
 * getCurrentView() uses that to return the content view of the current chat page.
 * getItemPosition() always answers POSITION_NONE, so every notifyDataSetChanged() makes the pager
 * drop and recreate its fragments.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import app.fragments.ChatFragment;
import app.fragments.VideoPlayerFragment;
import com.obrador.masolo.model.realms.Message;

public class ChatPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private List<Message> messages;
    ChatFragment chatFragment;
    VideoPlayerFragment videoFragment;
    /**
     * Passed through unchanged to each ChatFragment.
     */
    private int chatType;

    public ChatPagerAdapter(FragmentManager fm, Context context, List<Message> messages, int chatType) {
        super(fm);
        this.context = context;
        this.messages = messages;
        this.chatType = chatType;
    }

    @Override
    public Fragment getItem(int position) {
        if (messages.get(position).isVideoType())
            return VideoPlayerFragment.newInstance(context, messages.get(position));
        else
            return ChatFragment.newInstance(context, messages.get(position), position, chatType);
    }

    /**
     * Returns null while a video page is primary, or if no chat page has become primary yet.
     */
    public View getCurrentView() {
        if (videoFragment != null || chatFragment == null)
            return null;
        else
            return chatFragment.getContentView();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The fragment type is chosen from the message at this position, so it must match what getItem()
        // created for it.
        if (messages.get(position).isVideoType())
            videoFragment = (VideoPlayerFragment) object;
        else {
            // Clearing videoFragment on a chat page lets getCurrentView() return that page again
            // after a video was shown.
            videoFragment = null;
            chatFragment = (ChatFragment) object;
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
