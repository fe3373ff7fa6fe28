/*
 * Checks the screens around a chat: ForwardActivity both as a contact picker and as a share
 * target, the profile photo dialog, the user details screen, full-screen media and the media
 * gallery. Each screen is built with Robolectric from the intent another screen started, so a test
 * follows the same hand-off a user would. Assertions read titles, adapters and result intents. The
 * shared setUp registers the peer as a contact, and the tests expect the peer as the first row of
 * the forward list.
 */
package com.obrador.masolo.activities;

import static com.obrador.masolo.activities.ChatTestSupport.PEER_UID;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.User;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import constants.MessageTypes;
import store.DataManager;

/** Forward picker and sharing into the app; contact photo, details, full-screen media and gallery. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    @Before
    public void setUp() {
        ChatTestSupport.setUp();
    }

    /**
     * Lays the forward list out at 1080 by 1920, since a RecyclerView has no view holders before
     * layout, selects the first row, then presses send; both picker and share flows finish this
     * way.
     */
    private static void pickFirst(ForwardActivity picker) {
        RecyclerView list = picker.findViewById(R.id.rv_forward);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container_layout).performClick();
        picker.findViewById(R.id.fab_send_forward).performClick();
    }

    @Test
    public void forwardPickerReturnsThePickAndSharedTextOpensInTheChat() {
        // Built without an intent action, the picker returns the selected users under "data" with
        // RESULT_OK.
        ForwardActivity picker = Robolectric.buildActivity(ForwardActivity.class).setup().get();
        pickFirst(picker);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<User> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("data");
        assertEquals(PEER_UID, picked.get(0).getUid());

        // Opened with ACTION_SEND and plain text, the same picker starts a chat instead, and the
        // shared text is expected pre-filled in that chat's input.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this");
        ForwardActivity share = Robolectric.buildActivity(ForwardActivity.class, send).setup().get();
        pickFirst(share);
        // The chat is built from the intent the picker started, so it gets exactly the extras the
        // picker put in.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(share).getNextStartedActivity()).setup().get();
        assertEquals("Look at this", ((EditText) chat.findViewById(R.id.et_message)).getText().toString());
    }

    @Test
    public void photoDialogDetailsFullscreenAndGalleryOfTheContact() throws Exception {
        File photo = ChatTestSupport.jpeg("p.jpg");
        ChatTestSupport.message("img1", MessageTypes.SENT_IMAGE, null, true, System.currentTimeMillis());
        DataManager.getInstance().updateChatMessages("img1", 2, photo.getPath());
        // One intent keyed by the peer's uid serves both the photo dialog and the gallery.
        Intent forBob = new Intent().putExtra("uid", PEER_UID);

        ProfilePhotoDialog dialog = Robolectric.buildActivity(ProfilePhotoDialog.class, forBob).setup().get();
        assertEquals("Bob", ((TextView) dialog.findViewById(R.id.tv_username_dialog)).getText().toString());
        // The dialog's message button starts a screen for the same uid.
        dialog.findViewById(R.id.button_message_dialog).performClick();
        assertEquals(PEER_UID, shadowOf(dialog).getNextStartedActivity().getStringExtra("uid"));

        ChatActivity chat = ChatTestSupport.open();
        // Tapping the toolbar opens user details, whose action bar title is the contact's name.
        chat.findViewById(R.id.toolbar).performClick();
        Intent details = shadowOf(chat).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), details.getComponent().getClassName());
        UserDetailsActivity detailsScreen = Robolectric.buildActivity(UserDetailsActivity.class, details).setup().get();
        assertEquals("Bob", detailsScreen.getSupportActionBar().getTitle().toString());

        // Tapping the image in row 0 opens full screen; with one image in the chat its pager holds
        // one page.
        ChatTestSupport.row(chat, 0).itemView.findViewById(R.id.img_msg).performClick();
        Intent full = shadowOf(chat).getNextStartedActivity();
        FullscreenActivity fullScreen = Robolectric.buildActivity(FullscreenActivity.class, full).setup().get();
        assertEquals(1, ((ViewPager) fullScreen.findViewById(R.id.view_pager_fullscreen)).getAdapter().getCount());

        // The gallery counts that same single image.
        MediaGalleryActivity gallery = Robolectric.buildActivity(MediaGalleryActivity.class, forBob).setup().get();
        assertEquals(1, ((RecyclerView) gallery.findViewById(R.id.rv_media_gallery)).getAdapter().getItemCount());
    }

    /** The system rebuilds the full-screen photo after a rotation: the page shows again and a tap still hides the bar. */
    @Test
    public void fullscreenPhotoIsRebuiltAfterRotation() throws Exception {
        File photo = ChatTestSupport.jpeg("r.jpg");
        ChatTestSupport.message("img2", MessageTypes.SENT_IMAGE, null, true, System.currentTimeMillis());
        DataManager.getInstance().updateChatMessages("img2", 2, photo.getPath());
        // recreate keeps the starting intent, so both builds read the same uid and messageId to
        // find the photo.
        ActivityController<FullscreenActivity> full = Robolectric.buildActivity(FullscreenActivity.class,
                new Intent().putExtra("uid", PEER_UID).putExtra("messageId", "img2")).setup();

        full.recreate();
        // The tap goes to the rebuilt activity from full.get(), not to the first instance.
        full.get().findViewById(R.id.image_fullscreen).performClick();
        assertEquals(View.GONE, full.get().findViewById(R.id.toolbar_fullscreen).getVisibility());
    }
}
