/*
 * Tests media moving between storage, the store and the screen: a received image's download is
 * cancelled and retried, a voice note is played through AudioService, and a sent voice note is
 * marked heard by the peer. Media are real files in the app cache, registered with Robolectric's
 * media shadows where a duration is needed. Starts of AudioService are caught as intents with
 * getNextStartedService, and the play step hands its start intent to a service built by hand so
 * its effect on the row's button can be checked.
 */
package com.obrador.masolo.activities;

import static com.obrador.masolo.activities.ChatTestSupport.PEER_UID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.storage.FirebaseStorage;
import com.obrador.masolo.R;
import com.obrador.masolo.services.AudioService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import constants.MessageTypes;
import store.DataManager;
import testsupport.Await;

/** Media download, retry and cancel; voice playback through AudioService; voice notes heard by the peer. */
@RunWith(RobolectricTestRunner.class)
public class ChatTransferTest {

    @Before
    public void setUp() {
        ChatTestSupport.setUp();
    }

    @Test
    public void aCancelledDownloadIsRetriedFromStorage() throws Exception {
        // Uploads a JPEG to storage and waits for completion, so the later download has an object
        // to fetch; the one-element array lets the lambda set the flag.
        boolean[] uploaded = {false};
        FirebaseStorage.getInstance().getReference().child("imageMessages/bob.jpg")
                .putFile(Uri.fromFile(ChatTestSupport.jpeg("bob.jpg"))).addOnCompleteListener(task -> uploaded[0] = true);
        Await.until(() -> uploaded[0]);
        // The received image's content is its storage path; updateMessagesState then sets its
        // state to 1.
        ChatTestSupport.message("img1", MessageTypes.RECEIVED_IMAGE, "imageMessages/bob.jpg", false, System.currentTimeMillis());
        DataManager.getInstance().updateMessagesState("img1", 1);
        ChatActivity chat = ChatTestSupport.open();

        // The stat values go from 4 after cancel, to 1 after tapping download, to 2 once jobs run,
        // with a non-empty local file at the end.
        ChatTestSupport.row(chat, 0).itemView.findViewById(R.id.progress_bar_cancel).performClick();
        assertEquals(4, DataManager.getInstance().findMessageById("img1").getUploadStat());
        ChatTestSupport.row(chat, 0).itemView.findViewById(R.id.linear_layout_img_download).performClick();
        assertEquals(1, DataManager.getInstance().findMessageById("img1").getUploadStat());
        ChatTestSupport.runJobs();
        Await.until(() -> DataManager.getInstance().findMessageById("img1").getUploadStat() == 2);
        assertTrue(new File(DataManager.getInstance().findMessageById("img1").getLocalPath()).length() > 0);
    }

    @Test
    public void aVoiceNotePlaysThroughTheAudioService() throws Exception {
        File voice = ChatTestSupport.jpeg("voice.wav");
        ChatTestSupport.message("v1", MessageTypes.RECEIVED_VOICE_MESSAGE, null, false, System.currentTimeMillis());
        DataManager.getInstance().updateChatMessages("v1", 2, voice.getPath());
        ChatTestSupport.message("v2", MessageTypes.SENT_VOICE_MESSAGE, null, true, System.currentTimeMillis() + 1);
        ChatActivity chat = ChatTestSupport.open();
        // The peer writes true under voiceMessageStat for v2, and the chat stores the sent note as
        // seen.
        ChatTestSupport.write("voiceMessageStat/" + PEER_UID + "/v2", true);
        assertTrue(DataManager.getInstance().findMessageById("v2").isVoiceMessageSeen());

        // The first seek, made on the bar's 0 to 100 scale, goes to that point of the note in milliseconds.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(voice.getPath())), MediaMetadataRetriever.METADATA_KEY_DURATION, "45250");
        // Row 0 is the received note v1, the older of the two.
        SeekBar bar = ChatTestSupport.row(chat, 0).itemView.findViewById(R.id.voice_seekbar);
        // Calls the seek listener with fromUser true, as a drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30, true);
        Intent seek = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("seek_to", seek.getAction());
        // 13560 is 452 times 30, where 452 is the 45250 ms duration divided by 100 with the
        // remainder dropped; an exact 30 percent would be 13575, and 13560 ms shows as 00:13.
        assertEquals(13560, seek.getIntExtra("progress", -1));
        assertEquals("00:13", ((TextView) ChatTestSupport.row(chat, 0).itemView.findViewById(R.id.tv_duration)).getText().toString());

        ImageView play = ChatTestSupport.row(chat, 0).itemView.findViewById(R.id.voice_play_btn);
        play.performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("start_play", start.getAction());
        // Gives the player the same 45250 ms duration, then runs create and one start command with
        // the start intent, after which the play button shows the pause icon.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(45250, 0));
        Robolectric.buildService(AudioService.class, start).create().startCommand(0, 1);
        assertEquals(R.drawable.ic_pause, ((ShadowDrawable) Shadow.extract(play.getDrawable())).getCreatedFromResId());
    }
}
