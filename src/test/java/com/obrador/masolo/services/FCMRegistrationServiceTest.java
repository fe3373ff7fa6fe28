/*
 * Exercises the push service and its notification actions. A data message built with
 * RemoteMessage.Builder goes to onMessageReceived, and the posted notification is read from the
 * shadow NotificationManager. Its action PendingIntents are unwrapped to their saved intents and
 * handed directly to the receivers they name. CoreFixture.runJobs then flushes the queued work
 * before results are read from DataManager and from database paths keyed by the signed-in user's
 * id.
 */
package com.obrador.masolo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.app.RemoteInput;
import android.os.Bundle;
import android.os.Looper;

import java.util.Map;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.obrador.masolo.receivers.HandleReplyReceiver;
import com.obrador.masolo.receivers.MarkAsReadReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.store.UserSession;
import constants.MessageTypes;
import store.CoreFixture;
import store.DataManager;

/** The push service: an incoming message is stored and notified; its mark-as-read action marks the chat read; a new token is saved. */
@RunWith(RobolectricTestRunner.class)
public class FCMRegistrationServiceTest {

    @Test
    public void incomingMessageIsNotifiedAndMarkedReadFromTheNotification() throws Exception {
        // signedIn returns the user's id, which keys the database path checked at the end.
        String me = CoreFixture.signedIn();
        FCMRegistrationService service = Robolectric.setupService(FCMRegistrationService.class);
        // The data keys are what the service reads; type "1" is expected to be stored as
        // RECEIVED_TEXT.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("messageId", "m1")
                .addData("fromId", CoreFixture.PEER_UID).addData("fromPhone", CoreFixture.PEER_PHONE)
                .addData("type", "1").addData("content", "Hello").addData("timestamp", "1700000000000").build());

        Context context = ApplicationProvider.getApplicationContext();
        // The first posted notification is taken to be this message's.
        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Two actions: index 0 is used as the reply and index 1 as mark-as-read.
        assertEquals(2, n.actions.length);
        // Receiving the message alone leaves the chat with one unread message.
        assertEquals(1, DataManager.getInstance().findChat(CoreFixture.PEER_UID).getUnReadCount());
        assertEquals(MessageTypes.RECEIVED_TEXT, DataManager.getInstance().findMessageById("m1").getType());

        // The system hands the action's broadcast to the receiver it names.
        Intent read = shadowOf(n.actions[1].actionIntent).getSavedIntent();
        assertEquals(MarkAsReadReceiver.class.getName(), read.getComponent().getClassName());
        new MarkAsReadReceiver().onReceive(context, read);
        // Idling the main looper runs work the receiver posted before the jobs are flushed.
        shadowOf(Looper.getMainLooper()).idle();
        CoreFixture.runJobs();

        // After mark-as-read, both the local message and its database entry must reach stat 3.
        assertEquals(3, DataManager.getInstance().findMessageById("m1").getMessageStat());
        assertEquals(3L, ((Number) CoreFixture.read("messageStat/" + me + "/m1")).longValue());
    }

    @Test
    public void replyFromTheNotificationIsSentToTheSender() throws Exception {
        String me = CoreFixture.signedIn();
        Robolectric.setupService(FCMRegistrationService.class).onMessageReceived(new RemoteMessage.Builder("app")
                .addData("messageId", "m1").addData("fromId", CoreFixture.PEER_UID).addData("fromPhone", CoreFixture.PEER_PHONE)
                .addData("type", "1").addData("content", "Hello").addData("timestamp", "1700000000000").build());
        Context context = ApplicationProvider.getApplicationContext();
        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);

        // Action 0 carries the reply intent.
        Intent reply = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        Bundle typed = new Bundle();
        typed.putCharSequence("KEY_TEXT_REPLY", "Thanks");
        // addResultsToIntent attaches the typed text as the system would after a reply. The bundle
        // key must match the action's RemoteInput result key for the receiver to find it.
        RemoteInput.addResultsToIntent(n.actions[0].getRemoteInputs(), reply, typed);
        new HandleReplyReceiver().onReceive(context, reply);
        CoreFixture.runJobs();

        // The first entry under this user's messages is taken as the reply, which holds because
        // this test sends only one.
        Map<?, ?> sent = (Map<?, ?>) ((Map<?, ?>) CoreFixture.read("messages/" + me)).values().iterator().next();
        assertEquals("Thanks", sent.get("content"));
        assertEquals(CoreFixture.PEER_UID, sent.get("toId"));
    }

    @Test
    public void newTokenIsSavedUnderTheUser() throws Exception {
        String me = CoreFixture.signedIn();
        // The flag is cleared first, so the final assertion shows that onNewToken set it.
        UserSession.setTokenSaved(false);
        Robolectric.setupService(FCMRegistrationService.class).onNewToken("token-1");
        CoreFixture.runJobs();

        // The token is stored under the signed-in user's id.
        assertEquals("token-1", CoreFixture.read("notificationTokens/" + me));
        assertTrue(UserSession.isTokenSaved());
    }
}
