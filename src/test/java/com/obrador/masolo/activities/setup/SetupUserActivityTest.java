/*
 * A test of the first-run profile screen. Pressing next with empty fields must show the username
 * error and open nothing. After a photo is cropped and a display name typed, the screen must go to
 * the registration screen. The test then reads the user's record once from Firebase and checks the
 * saved name and photo link.
 */
package com.obrador.masolo.activities.setup;

import static org.junit.Assert.*;
import static testsupport.Screens.*;

import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.*;
import com.obrador.masolo.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.store.FirebaseRefs;
import app.store.UserSession;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class SetupUserActivityTest {

    @Test
    public void namesAreRequiredThenPhotoAndNamesAreSaved() throws Exception {
        signIn("+243811111111");
        SetupUserActivity setup = Robolectric.buildActivity(SetupUserActivity.class).setup().get();
        EditText username = setup.findViewById(R.id.usernameInput);
        click(setup, R.id.nextButton);
        // Pressing next with every field empty puts the username_is_empty error on the username
        // field.
        assertEquals(setup.getString(R.string.username_is_empty), username.getError().toString());
        username.setText("kabeya");
        click(setup, R.id.nextButton);
        // After a username is typed, the same error text must still be there and nothing must
        // start, because the photo and display name are still missing.
        assertEquals(setup.getString(R.string.username_is_empty), username.getError().toString());
        // next returns null while no activity has been started, which proves the screen refused to
        // move on.
        assertNull(next(setup));

        click(setup, R.id.profileImage);
        cropPhoto(setup);
        type(setup, R.id.displayNameInput, "Paul Kabeya");
        click(setup, R.id.nextButton);
        // Saving is asynchronous, so the test waits for UserSession to report setup done before it
        // checks which screen comes next.
        Await.until(UserSession::isUserSetupDone);
        assertEquals("com.obrador.masolo.additions.ui.RegistrationActivity2", next(setup));

        // The one-element array lets the anonymous listener hand the snapshot out, because a local
        // variable captured by an inner class cannot be reassigned.
        Object[] user = new Object[1];
        FirebaseRefs.usersRef.child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        user[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // The read happens off the test thread; the wait ends once the listener has stored a
        // value.
        Await.until(() -> user[0] != null);
        assertEquals("kabeya", ((Map<?, ?>) user[0]).get("name"));
        assertTrue(String.valueOf(((Map<?, ?>) user[0]).get("photo")).contains("images"));
    }
}
