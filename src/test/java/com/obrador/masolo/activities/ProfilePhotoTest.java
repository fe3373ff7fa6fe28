/*
 * Checks that a new profile photo is uploaded and published. The test signs in, writes a small PNG
 * to the cache, and opens the profile photo screen on it. It then answers the crop screen as if
 * the user had cropped that file. Success is signalled by the image_changed toast, after which the
 * user's database record must have both photo and thumbImg set, and a download through
 * FirebaseUsers must produce a non-empty file.
 */
package com.obrador.masolo.activities;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.obrador.masolo.R;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.store.FirebaseRefs;
import app.store.FirebaseUsers;
import testsupport.Await;

/** Own profile photo: the cropped photo is uploaded and its URL written where other users read it. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoTest {

    @Test
    public void newOwnPhotoIsUploadedAndPublished() throws Exception {
        // Clearing first means no user or status left by an earlier test remains in the shared
        // Realm.
        Messenger.clear();
        String me = Messenger.signIn("+243810000501");
        // The same file is the screen's starting photo and both the original and cropped URI of
        // the crop result.
        File cropped = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.png");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ProfilePhotoActivity profile = Robolectric.buildActivity(ProfilePhotoActivity.class,
                new Intent().putExtra("extra_profile_path", cropped.getPath())).setup().get();
        // The edit item starts the crop screen; its intent is taken so that receiveResult answers
        // the matching request.
        shadowOf(profile).clickMenuItem(R.id.edit_profile_item);
        Intent crop = shadowOf(profile).getNextStartedActivity();
        Intent result = new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(Uri.fromFile(cropped), Uri.fromFile(cropped), null));
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, result);

        // The database reads below come only after this toast, which the screen shows once the
        // change is done.
        Await.until(() -> profile.getString(R.string.image_changed).equals(ShadowToast.getTextOfLatestToast()));
        String url = (String) Messenger.read(FirebaseRefs.users.child(me).child("photo"));
        assertNotNull(url);
        assertNotNull(Messenger.read(FirebaseRefs.users.child(me).child("thumbImg")));
        // Another user's screen loads it from there.
        String[] downloaded = {null};
        // The callback gets the local path of the download; the wait ends once it is set, and that
        // file must not be empty.
        FirebaseUsers.downloadPhotoForUser(me, null, false, path -> downloaded[0] = path);
        Await.until(() -> downloaded[0] != null);
        assertTrue(new File(downloaded[0]).length() > 0);
    }
}
