/*
 * Before each test, signs in a fresh user with one contact, grants audio and camera permissions
 * and clears the user flags. pressCall opens NewCallActivity and clicks a call button on its first
 * row. The first test follows a voice call through CallingActivity to its end, then checks the
 * stored FireCall and the audio mode. The second checks that a user flag and an audio mode already
 * in communication each stop a new call.
 */
package com.obrador.masolo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.robolectric.RuntimeEnvironment;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.FireCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.store.FirebaseRefs;
import io.realm.Realm;
import testsupport.Await;

/** Calls from the calls list: the call rings nobody and is logged as missed; block and busy refusals. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    private String me;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Messenger.clear();
        me = Messenger.signIn("+243810000101");
        Messenger.contact("peerCall", "Bob", "+243810000102");
        // Clearing userFlags keeps a flag written by another test from refusing this call.
        FirebaseRefs.userFlags.removeValue();
    }

    private NewCallActivity pressCall(int buttonId) {
        NewCallActivity calls = Robolectric.buildActivity(NewCallActivity.class).setup().get();
        Messenger.row(calls.findViewById(R.id.rv_new_call), 0).findViewById(buttonId).performClick();
        return calls;
    }

    @Test
    public void voiceCallRingsNobodyAndIsLoggedMissed() {
        NewCallActivity calls = pressCall(R.id.btn_call);
        Messenger.confirm();
        // The confirmed call must start CallingActivity with the contact's uid and is_video false;
        // the read's default of true makes a missing extra fail.
        Intent callIntent = Messenger.next(calls);
        assertEquals(CallingActivity.class.getName(), callIntent.getComponent().getClassName());
        assertEquals("peerCall", callIntent.getStringExtra("uid"));
        assertFalse(callIntent.getBooleanExtra("is_video", true));

        CallingActivity calling = Robolectric.buildActivity(CallingActivity.class, callIntent).setup().get();
        // The test waits for the calling screen to finish by itself before reading the call log.
        Await.until(calling::isFinishing);
        FireCall call = Realm.getDefaultInstance().where(FireCall.class).findAll().last();
        // The newest stored call must have type 2 and point at the called contact.
        assertEquals(2, call.getType());
        assertEquals("peerCall", call.realmGet$user().getUid());
        AudioManager audio = (AudioManager) calling.getSystemService(Context.AUDIO_SERVICE);
        // Once the call screen is done, the audio mode must be back to normal.
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void blockedPeerAndActiveCallRefuseTheCall() {
        // A true flag stored under the peer's uid, then this user's uid, is expected to refuse the
        // video call.
        FirebaseRefs.userFlags.child("peerCall").child(me).setValue(true);
        NewCallActivity calls = pressCall(R.id.btn_video_call);
        Messenger.confirm();
        // The refusal shows as the latest dialog closing while no activity is started.
        Await.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(calls).getNextStartedActivity());

        AudioManager audio = (AudioManager) calls.getSystemService(Context.AUDIO_SERVICE);
        // An audio mode already in communication counts as a call in progress, so pressing call
        // only shows the toast checked below.
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        ShadowToast.reset();
        pressCall(R.id.btn_call);
        assertEquals(calls.getString(R.string.there_is_active_call_currently), ShadowToast.getTextOfLatestToast());
        // Resetting the mode keeps the in-communication state from reaching other tests.
        audio.setMode(AudioManager.MODE_NORMAL);
    }
}
