/*
 * Sends each kind of attachment from an open chat and checks the type of the message it leaves at
 * the end of the chat. Most paths click an attachment button, take the intent it started and
 * answer it with receiveResult carrying the extras the picker would return. Camera and contact
 * sending pass through a second in-app screen that is built, driven, and whose own result code and
 * intent are handed back to the chat. A fresh ChatActivity is opened before each test, and
 * outcomes are read through last(), so a failed send shows as a wrong type of the latest message
 * or as an empty chat.
 */
package com.obrador.masolo.activities;

import static com.obrador.masolo.activities.ChatTestSupport.PEER_UID;
import static com.obrador.masolo.activities.ChatTestSupport.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Message;
import com.wafflecopter.multicontactpicker.ContactResult;
import com.wafflecopter.multicontactpicker.RxContacts.PhoneNumber;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import constants.MessageTypes;
import store.DataManager;

/** Attachments: gallery, camera, voice note, audio file, document, contacts, location. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
    /**
     * Chat with the peer, opened anew before each test.
     */
    private ChatActivity chat;

    @Before
    public void setUp() {
        ChatTestSupport.setUp();
        chat = ChatTestSupport.open();
    }

    /**
     * Reads the chat's message list twice and takes the final item, so call it only once a message
     * is expected to exist.
     */
    private Message last() {
        return DataManager.getInstance().getMessagesOfChat(PEER_UID).get(DataManager.getInstance().getMessagesOfChat(PEER_UID).size() - 1);
    }

    /**
     * Clicks the view and returns the intent that click started, for the caller to answer with
     * receiveResult; null comes back if the click started nothing.
     */
    private Intent pick(int viewId) {
        chat.findViewById(viewId).performClick();
        return shadowOf(chat).getNextStartedActivity();
    }

    @Test
    public void galleryCameraAndLocationAreSent() throws Exception {
        File picked = ChatTestSupport.jpeg("picked.jpg");
        // Gallery results arrive as a list of file paths under Matisse's selection-path extra; one
        // picked JPEG should become a sent image whose local file exists.
        shadowOf(chat).receiveResult(pick(R.id.attachment_gallery), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(picked.getPath()))));
        assertEquals(MessageTypes.SENT_IMAGE, last().getType());
        assertTrue(new File(last().getLocalPath()).exists());

        Intent camera = pick(R.id.camera_btn);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // Drives the camera screen itself: its photo button starts a capture, which is answered
        // with a 16 by 16 bitmap under "data".
        CameraActivity cameraScreen = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        cameraScreen.findViewById(R.id.btn_camera_photo).performClick();
        Intent capture = shadowOf(cameraScreen).getNextStartedActivity();
        shadowOf(cameraScreen).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        // The camera screen finishes with result code 101 rather than RESULT_OK, and the chat is
        // handed that same code and result intent.
        assertEquals(101, shadowOf(cameraScreen).getResultCode());
        shadowOf(chat).receiveResult(camera, 101, shadowOf(cameraScreen).getResultIntent());
        assertEquals(MessageTypes.SENT_IMAGE, last().getType());
        // The test expects the file named by path_result to be gone once the chat has taken the
        // photo.
        assertFalse(new File(shadowOf(cameraScreen).getResultIntent().getStringExtra("path_result")).exists());

        // Location results carry name, address and coordinates as PlacePicker extras; the place
        // name becomes the message content.
        shadowOf(chat).receiveResult(pick(R.id.attachment_location), Activity.RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_NAME, "Gare centrale").putExtra(PlacePicker.EXTRA_ADDRESS, "Kinshasa")
                .putExtra(PlacePicker.EXTRA_LATITUDE, -4.3).putExtra(PlacePicker.EXTRA_LONGITUDE, 15.3));
        assertEquals(MessageTypes.SENT_LOCATION, last().getType());
        assertEquals("Gare centrale", last().getContent());
    }

    @Test
    public void voiceNoteAndAudioFileAreSent() throws Exception {
        View record = chat.findViewById(R.id.record_button);
        // Pressing the record button with an empty input starts a voice note and sets the typing
        // status path to 2; releasing after three seconds sends it and sets the path back to 0.
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(2L, ChatTestSupport.read("typingStat/" + me + "/" + PEER_UID));
        // Lets three seconds of main-looper time pass between press and release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(MessageTypes.SENT_VOICE_MESSAGE, last().getType());
        assertEquals(0L, ChatTestSupport.read("typingStat/" + me + "/" + PEER_UID));

        // The file holds JPEG bytes under an .mp3 name; a sent audio message is still expected.
        File song = ChatTestSupport.jpeg("song.mp3");
        shadowOf(chat).receiveResult(pick(R.id.attachment_audio), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        assertEquals(MessageTypes.SENT_AUDIO, last().getType());
    }

    @Test
    public void sharedAudioThatCannotBeCopiedIsNotSent() {
        // A cache path with no file behind it, so copying the shared audio cannot succeed.
        File unreadable = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.mp3");
        // A second chat opened with "audio/" as mime_type and a real-path extra receives shared
        // audio; the failure must show the space-or-permissions toast and store nothing.
        Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("uid", PEER_UID).putExtra("mime_type", "audio/").putExtra("real-path", unreadable.getPath())).setup();
        assertEquals(chat.getString(R.string.space_or_permissions_error_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(DataManager.getInstance().getMessagesOfChat(PEER_UID).isEmpty());
    }

    @Test
    public void documentsOverTheCapAreRefusedAndContactsGoThroughNumberSelection() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // setLength fixes the size at 40961024 bytes without writing content; the test expects
        // this file to exceed the document cap.
        try (RandomAccessFile big = new RandomAccessFile(new File(root, "big.pdf"), "rw")) {
            big.setLength(40961024);
        }
        try (FileOutputStream out = new FileOutputStream(new File(root, "report.pdf"))) {
            out.write("report".getBytes());
        }
        // Both files are chosen from the same chooser by their listed names, and each index is
        // looked up because the test does not fix the list order.
        for (String name : new String[]{"big.pdf", "report.pdf"}) {
            chat.findViewById(R.id.attachment_document).performClick();
            AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(chooser).clickOnItem(Arrays.asList(shadowOf(chooser).getItems()).indexOf(name));
            // Only the large file is checked right after its pick; the small report is checked
            // after the loop as the chat's last message.
            if (name.equals("big.pdf")) {
                assertEquals(chat.getString(R.string.file_is_too_big), ShadowToast.getTextOfLatestToast());
                assertTrue(DataManager.getInstance().getMessagesOfChat(PEER_UID).isEmpty());
            }
        }
        assertEquals(MessageTypes.SENT_FILE, last().getType());

        ArrayList<ContactResult> contacts = new ArrayList<>();
        contacts.add(new ContactResult("1", "Dora", Arrays.asList(new PhoneNumber("mobile", "+243810000104"))));
        // Contacts come back as ContactResult objects under "extra_result_selection"; the chat
        // then starts a number-selection screen instead of sending at once.
        shadowOf(chat).receiveResult(pick(R.id.attachment_contact), Activity.RESULT_OK,
                new Intent().putExtra("extra_result_selection", contacts));
        Intent numbers = shadowOf(chat).getNextStartedActivity();
        SelectContactNumbersActivity select = Robolectric.buildActivity(SelectContactNumbersActivity.class, numbers).setup().get();
        // Confirms on that screen without changing any selection; its result code and intent go
        // back to the chat, whose contact message's first member is the one number.
        select.findViewById(R.id.fab_send_contact_select).performClick();
        shadowOf(chat).receiveResult(numbers, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals(MessageTypes.SENT_CONTACT, last().getType());
        assertEquals("+243810000104", last().getContact().getMembers().get(0).getValue());
    }
}
