package com.obrador.masolo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.store.UserSession;
import store.CoreFixture;
import types.PresenceState;

/** A messenger screen on show marks the user online; leaving it leaves the last-seen time for the contacts. */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest {

    /** Any messenger screen: they all extend BaseActivity and track the session. */
    public static class Screen extends BaseActivity {
        @Override
        boolean shouldTrackSession() {
            return true;
        }
    }

    @Test
    public void onlineThenLastSeen() {
        String me = CoreFixture.signedIn();
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        assertEquals("Online", CoreFixture.read("presence/" + me));
        assertEquals(PresenceState.ONLINE, UserSession.getConnectionState());

        long before = System.currentTimeMillis();
        screen.pause();
        Object lastSeen = CoreFixture.read("presence/" + me);
        assertTrue(lastSeen instanceof Long && (Long) lastSeen >= before);
        assertEquals(PresenceState.LAST_SEEN, UserSession.getConnectionState());
    }
}
