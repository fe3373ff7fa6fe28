/*
 * Test helpers shared by the core tests. signedIn resets the Realm and Firebase stores, cancels
 * leftover jobs and signs MY_PHONE in. runJobs then plays the part of the system scheduler and
 * runs whatever the code under test scheduled. read and incoming let a test check remote values
 * and feed in peer messages. Tests are expected to call signedIn first, so every later call starts
 * from empty stores and a known user.
 */
package store;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obrador.masolo.model.realms.Chat;
import com.obrador.masolo.model.realms.Message;
import com.obrador.masolo.model.realms.User;

import java.util.ArrayList;

import app.store.JobSchedulerHolder;
import app.store.UserSession;
import constants.MessageTypes;
import io.realm.Realm;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import testsupport.Await;
import testsupport.Screens;

/** Shared set-up of the core tests: empty stores, "me" signed in, jobs run as the system would, database reads. */
public final class CoreFixture {
    /**
     * The two phones and the peer uid are fixed so tests can assert on database paths and chat ids
     * without looking them up.
     */
    public static final String MY_PHONE = "+243810000001";
    public static final String PEER_PHONE = "+243810000002";
    public static final String PEER_UID = "peeruid0000000000000000000002";

    private CoreFixture() {
    }

    /** Clears the local and remote stores and signs "me" in; returns my uid. */
    public static String signedIn() {
        Realm realm = Realm.getDefaultInstance();
        // Realm only allows deleteAllFromRealm inside a write transaction, so all three deletions
        // share one transaction.
        realm.beginTransaction();
        realm.where(Message.class).findAll().deleteAllFromRealm();
        realm.where(Chat.class).findAll().deleteAllFromRealm();
        realm.where(User.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        // Removes the root reference, which wipes the whole remote tree, not just this user's
        // data.
        FirebaseDatabase.getInstance().getReference().removeValue();
        // Drops jobs left by an earlier test; otherwise the next runJobs would run them.
        JobSchedulerHolder.getScheduler().cancelAll();
        Screens.signIn(MY_PHONE);
        UserSession.setPhoneNumber(MY_PHONE);
        UserSession.setCountryCode("CD");
        // The uid comes from whoever Screens.signIn left signed in.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Runs the jobs the app scheduled (the system runs them once a network is up), until none is left. */
    @SuppressWarnings("unchecked")
    public static void runJobs() throws Exception {
        JobScheduler scheduler = JobSchedulerHolder.getScheduler();
        // Runs at most five rounds. A job that schedules new work while it runs is picked up in
        // the next round. Anything still pending after round five is left in the scheduler.
        for (int round = 0; round < 5 && !scheduler.getAllPendingJobs().isEmpty(); round++) {
            // The pending list is copied because cancel changes it during the loop.
            for (JobInfo job : new ArrayList<>(scheduler.getAllPendingJobs())) {
                // The job is cancelled before it runs, so if it reschedules itself it shows up as
                // new pending work, not as the same entry.
                scheduler.cancel(job.getId());
                JobService service = Robolectric.setupService(
                        (Class<? extends JobService>) Class.forName(job.getService().getClassName()));
                // JobParameters has no public constructor, so ReflectionHelpers finds one by these
                // thirteen parameter types. Only the job id and its extras carry real values. The
                // return value of onStartJob is ignored.
                service.onStartJob(ReflectionHelpers.callConstructor(JobParameters.class,
                        ClassParameter.from(android.os.IBinder.class, null),
                        ClassParameter.from(String.class, null),
                        ClassParameter.from(int.class, job.getId()),
                        ClassParameter.from(PersistableBundle.class, job.getExtras()),
                        ClassParameter.from(Bundle.class, null),
                        ClassParameter.from(android.content.ClipData.class, null),
                        ClassParameter.from(int.class, 0),
                        ClassParameter.from(boolean.class, false),
                        ClassParameter.from(boolean.class, false),
                        ClassParameter.from(boolean.class, false),
                        ClassParameter.from(android.net.Uri[].class, null),
                        ClassParameter.from(String[].class, null),
                        ClassParameter.from(android.net.Network.class, null)));
                // Runs anything the job posted to the main looper before the next job starts.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Reads a database value as another device would. */
    public static Object read(String path) {
        // One-element arrays let the anonymous listener hand results back to this method.
        Object[] value = new Object[1];
        boolean[] done = new boolean[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled read also counts as done, so it returns null instead of waiting out
                // the 20 s timeout.
                done[0] = true;
            }
        });
        Await.until(() -> done[0]);
        return value[0];
    }

    /** An incoming message from the peer, stored as the push service stores it. */
    public static Message incoming(String id, String text) {
        Message m = new Message();
        m.setMessageId(id);
        m.setFromId(PEER_UID);
        m.setToId(PEER_UID);
        m.setChatId(PEER_UID);
        m.setType(MessageTypes.RECEIVED_TEXT);
        m.setContent(text);
        m.setTimestamp(String.valueOf(System.currentTimeMillis()));
        // Only the fields the store reads are set. fromId, toId and chatId all equal PEER_UID.
        m.setMessageStat(2);
        return m;
    }
}
