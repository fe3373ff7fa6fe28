/*
 * Exercises statuses end to end, against the database behind FirebaseRefs and the local store read
 * through DataManager. setUp clears the store, signs a user in, adds one contact and removes every
 * status on the server, so each test starts with none. Posting goes through the status tab of
 * MainActivity and the result the camera or media picker returns. Deleting goes through
 * MyStatusActivity's context menu and confirmation dialog. Viewing a contact's statuses goes
 * through ViewStatusActivity, which must record each seen status under statusSeen.
 */
package com.obrador.masolo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Status;
import com.obrador.masolo.model.realms.UserStatuses;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import com.zhihu.matisse.Matisse;

import app.store.FirebaseRefs;
import store.DataManager;
import testsupport.Await;

/** Statuses: post one from the camera, delete it; contacts' statuses play in order and are reported seen. */
@RunWith(RobolectricTestRunner.class)
public class StatusesTest {

    /**
     * Uid of the signed-in user, set again before each test.
     */
    private String me;

    @Before
    public void setUp() {
        Messenger.clear();
        me = Messenger.signIn("+243810000301");
        Messenger.contact("peerStatus", "Carol", "+243810000302");
        // Removes statuses on the server so that ones posted by an earlier test do not sync back
        // in.
        FirebaseRefs.statusRef.removeValue();
    }

    /** Posts the photo from the status tab as the camera screen returns it. */
    private static void post(MainActivity main, File photo) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
        // Page 3 is the status tab; the shared floating button is waited on until it is visible
        // after the page switch, and only then clicked.
        Await.until(() -> main.findViewById(R.id.open_new_chat_fab).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.open_new_chat_fab).performClick();
        // The intent the button started is answered with request code 101 and the photo path under
        // path_result.
        Intent camera = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(camera, 101, new Intent().putExtra("path_result", photo.getPath()));
    }

    @Test
    public void postedImageStatusIsUploadedThenDeleted() throws Exception {
        File photo = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "status.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        post(Robolectric.buildActivity(MainActivity.class).setup().get(), photo);

        // The local record appears first; the server is then checked for content under the user's
        // id and the status id.
        Await.until(() -> DataManager.getInstance().findUserStatuses(me) != null);
        Status posted = DataManager.getInstance().findUserStatuses(me).getStatuses().first();
        assertNotNull(Messenger.read(FirebaseRefs.statusRef.child(me).child(posted.getStatusId()).child("content")));

        MyStatusActivity mine = Robolectric.buildActivity(MyStatusActivity.class).setup().get();
        // A long click on the first row selects it, the delete item asks for confirmation, and
        // confirm accepts it.
        Messenger.row(mine.findViewById(R.id.rv_my_status), 0).performLongClick();
        shadowOf(mine).clickMenuItem(R.id.menu_item_delete_status);
        Messenger.confirm();
        // The id is copied before the wait because a deleted Realm object can no longer be read.
        String id = posted.getStatusId();
        Await.until(() -> DataManager.getInstance().findStatus(id) == null);
        assertNull(Messenger.read(FirebaseRefs.statusRef.child(me).child(id)));

        // The screen closed before the upload ends: the status is still stored.
        ActivityController<MainActivity> closing = Robolectric.buildActivity(MainActivity.class).setup();
        // The activity is destroyed right after posting; one status must still reach the store
        // without the screen.
        post(closing.get(), photo);
        closing.pause().stop().destroy();
        Await.until(() -> DataManager.getInstance().findUserStatuses(me) != null
                && DataManager.getInstance().findUserStatuses(me).getStatuses().size() == 1);
    }

    @Test
    public void pickedVideosAreEachHeldToTheLengthLimit() throws Exception {
        ArrayList<String> picked = new ArrayList<>();
        // Each pair is a file name and its duration in milliseconds, 10000 and 40000; the files
        // hold four bytes only, and the duration comes from the metadata registered for each path.
        for (String[] video : new String[][]{{"short.mp4", "10000"}, {"long.mp4", "40000"}}) {
            File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), video[0]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{0, 0, 0, 24});
            }
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(org.robolectric.RuntimeEnvironment.getApplication(),
                    Uri.parse(file.getPath())), MediaMetadataRetriever.METADATA_KEY_DURATION, video[1]);
            picked.add(file.getPath());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
        Await.until(() -> main.findViewById(R.id.open_new_chat_fab).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.open_new_chat_fab).performClick();
        // Request code 104 with the selected paths is how the media picker's result is delivered.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 104,
                new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, picked));

        // The short video is posted; the long one, second in the batch, is refused.
        Await.until(() -> DataManager.getInstance().findUserStatuses(me) != null);
        // The toast plus a count of one show the 40000 ms video was refused and the 10000 ms one
        // kept, so the limit lies between those two values.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.video_length_is_too_long)));
        assertEquals(1, DataManager.getInstance().findUserStatuses(me).getStatuses().size());
    }

    @Test
    public void contactStatusesPlayInOrderAndAreReportedSeen() {
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 2; i++) {
            // Timestamps are now minus 60000 times (3 - i): s1 is two minutes old and s2 one
            // minute old, so s1 is older and plays first.
            FirebaseRefs.statusRef.child("peerStatus/s" + i).setValue(Map.of("timestamp", now - 60000 * (3 - i),
                    "content", "https://storage.example/status" + i + ".jpg", "type", 1, "duration", 0));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both statuses must reach the local store before the status list can show the contact's
        // row.
        Await.until(() -> DataManager.getInstance().findUserStatuses("peerStatus") != null
                && DataManager.getInstance().findUserStatuses("peerStatus").getStatuses().size() == 2);
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
        // Row 0 is the contact's entry; clicking it starts the viewer with the contact's uid as an
        // extra.
        Messenger.row(main.findViewById(R.id.rv_status), 0).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals("peerStatus", view.getStringExtra("uid"));

        ViewStatusActivity viewer = Robolectric.buildActivity(ViewStatusActivity.class, view).setup().get();
        // Opening the viewer must mark s1 as seen, both on the server under statusSeen for this
        // user and in the local store.
        Await.until(() -> Messenger.read(FirebaseRefs.root.child("statusSeen/peerStatus/s1/" + me)) != null);
        assertTrue(DataManager.getInstance().findStatus("s1").isSeen());
        // Skipping moves on to s2, which must then be seen as well, after which the contact's
        // UserStatuses is flagged as all seen.
        viewer.findViewById(R.id.skip).performClick();
        Await.until(() -> DataManager.getInstance().findStatus("s2").isSeen());
        UserStatuses carol = DataManager.getInstance().findUserStatuses("peerStatus");
        assertTrue(carol.isAreAllSeen());
    }
}
