/*
 * Shared setup and helpers for the chat tests, built on Messenger for sign-in, contacts and
 * database reads. setUp must run first in each test: it empties the store and the database,
 * cancels scheduled jobs, signs in, keeps the signed-in uid in me and adds the peer as a contact.
 * The other helpers seed messages, write small image files, lay out chat rows, run network jobs by
 * hand and read or write database paths. Helpers that change state idle the main looper, so
 * listeners in an open screen have reacted before the caller asserts.
 */
package com.obrador.masolo.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.PersistableBundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.obrador.masolo.R;
import com.obrador.masolo.job.NetworkJobService;
import com.obrador.masolo.model.realms.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import app.store.JobSchedulerHolder;
import store.DataManager;

/** Two users for the chat tests: "me", signed in here, and the peer Bob, who writes to the database. */
final class ChatTestSupport {
    /**
     * Fixed uid of the peer; it is also the chat id of every seeded message.
     */
    static final String PEER_UID = "peer0000000000000000000000b0";
    /**
     * Set by each setUp call from Messenger.signIn, so it is null until setUp first runs.
     */
    static String me;

    private ChatTestSupport() {
    }

    static void setUp() {
        // Local state, the database and jobs are cleared before signing in, so the new sign-in is
        // not wiped with them.
        Messenger.clear();
        FirebaseDatabase.getInstance().getReference().removeValue();
        JobSchedulerHolder.getScheduler().cancelAll();
        me = Messenger.signIn("+243810000101");
        Messenger.contact(PEER_UID, "Bob", "+243810000102");
    }

    static ChatActivity open() {
        // Builds a ChatActivity for the peer's uid and takes it through setup, as if the system
        // had started it from that intent.
        return Robolectric.buildActivity(ChatActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("uid", PEER_UID)).setup().get();
    }

    /** A message stored in the chat with Bob, as sending it here or receiving it from him leaves it. */
    static Message message(String id, int type, String content, boolean mine, long timestamp) {
        Message message = new Message();
        message.setMessageId(id);
        message.setType(type);
        message.setContent(content);
        // The mine flag only swaps sender and receiver; the chat id stays the peer's uid either
        // way, and the timestamp is stored as a decimal string of milliseconds.
        message.setFromId(mine ? me : PEER_UID);
        message.setToId(mine ? PEER_UID : me);
        message.setChatId(PEER_UID);
        message.setTimestamp(String.valueOf(timestamp));
        // Every seeded message gets the same preset stats, 1 and 2; tests that need another state
        // change it afterwards, as ChatTransferTest does with updateMessagesState.
        message.setMessageStat(1);
        message.setDownloadUploadStat(2);
        DataManager.getInstance().saveRecord(message);
        // After saving, the chat with the peer is created or updated from this message, which the
        // last-message checks rely on.
        DataManager.getInstance().createChatWithUser(message, DataManager.getInstance().findUserByUid(PEER_UID));
        return message;
    }

    /** A small JPEG in the app's cache. */
    static File jpeg(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 16 by 16 bitmap compressed at quality 90; the name sets only the path, and the
            // bytes are JPEG whatever the extension.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Lays the list out and returns the row at position. */
    static RecyclerView.ViewHolder row(ChatActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_chat);
        // Fixes a 1080 by 1920 size before asking for the holder, since none exist before layout;
        // a position without a row still returns null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Runs the jobs ServiceLauncher scheduled, as the system does once a network is up. */
    static void runJobs() {
        // Idles a second first so jobs scheduled by the preceding action are pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JobScheduler scheduler = JobSchedulerHolder.getScheduler();
        // Iterates over a copy because jobs are cancelled inside the loop; only NetworkJobService
        // jobs run, each cancelled first so it is not left pending after being run here.
        for (JobInfo job : new ArrayList<>(scheduler.getAllPendingJobs())) {
            if (!job.getService().getClassName().equals(NetworkJobService.class.getName())) continue;
            scheduler.cancel(job.getId());
            // Builds JobParameters by reflection with the job's id and extras; every other
            // argument is null, zero or false.
            JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                    ClassParameter.from(android.os.IBinder.class, null), ClassParameter.from(String.class, null),
                    ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                    ClassParameter.from(android.os.Bundle.class, null), ClassParameter.from(android.content.ClipData.class, null),
                    ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                    ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                    ClassParameter.from(android.net.Uri[].class, null), ClassParameter.from(String[].class, null),
                    ClassParameter.from(android.net.Network.class, null));
            // Calls onStartJob directly on a freshly set up service.
            Robolectric.setupService(NetworkJobService.class).onStartJob(params);
        }
        // Idles afterwards so callbacks the jobs posted complete.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object read(String path) {
        // Returns the value at the path, or null when nothing is there; ChatTextTest waits for a
        // path to become non-null this way.
        return Messenger.read(FirebaseDatabase.getInstance().getReference(path));
    }

    /** Writes a value as Bob's device would. */
    static void write(String path, Object value) {
        // Idles after writing so listeners held by the open chat run before the caller asserts.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
