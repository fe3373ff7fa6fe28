// Stand-in for the app's push server (the server function that, when a message record is written under
// messages/, groupMessages/ or broadcastMessages/<sender uid>/<message id>, sends it as a data push to each
// recipient: the user its toId names, or every other member of the group or broadcast list it names, as
// groups/ or broadcasts/<toId>/users hold them; a group's push carries the groupId): watches the Firebase
// database stand-in and hands each push to the service the app's manifest declares for
// com.google.firebase.MESSAGING_EVENT, as the system would deliver it, on the device of its recipient: this
// device while the recipient is signed in here (a push for another user waits until that user signs in, and is
// delivered when he does).
// A test rule: @Rule public PushRelay push = new PushRelay();
package backend;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushRelay extends ExternalResource implements ValueEventListener, FirebaseAuth.AuthStateListener {
    private static final String[] NODES = {"messages", "groupMessages", "broadcastMessages"};
    private final DatabaseReference root = FirebaseDatabase.getInstance().getReference();
    private final Set<String> seen = new HashSet<>();
    private final List<Object[]> waiting = new ArrayList<>();   // {recipient uid, push}
    private boolean started, delivering;

    @Override
    protected void before() {
        root.addValueEventListener(this);
        FirebaseAuth.getInstance().addAuthStateListener(this);
    }

    @Override
    protected void after() {
        root.removeEventListener(this);
        FirebaseAuth.getInstance().removeAuthStateListener(this);
    }

    @Override
    public void onAuthStateChanged(FirebaseAuth auth) {
        if (started) deliverDue();
    }

    /** The first snapshot holds what was written before the relay started: only later messages are sent. */
    @Override
    public void onDataChange(DataSnapshot snapshot) {
        for (String node : NODES) {
            for (DataSnapshot sender : snapshot.child(node).getChildren()) {
                for (DataSnapshot message : sender.getChildren()) {
                    if (seen.add(node + "/" + sender.getKey() + "/" + message.getKey()) && started) {
                        send(snapshot, node, sender.getKey(), message);
                    }
                }
            }
        }
        started = true;
        deliverDue();
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    /** The push carries the record's fields, the message id and the sender's phone from users/. */
    private void send(DataSnapshot db, String node, String fromId, DataSnapshot message) {
        String toId = String.valueOf(message.child("toId").getValue());
        List<String> recipients = new ArrayList<>();
        if (node.equals("messages")) {
            recipients.add(toId);
        } else {
            String list = node.equals("groupMessages") ? "groups" : "broadcasts";
            for (DataSnapshot member : db.child(list).child(toId).child("users").getChildren()) recipients.add(member.getKey());
        }
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (DataSnapshot field : message.getChildren()) {
            // A data push holds strings: a nested field (a shared contact's numbers) goes as JSON.
            Object value = field.getValue();
            push.putExtra(field.getKey(), value instanceof Map ? new JSONObject((Map<?, ?>) value).toString() : String.valueOf(value));
        }
        push.putExtra("messageId", message.getKey()).putExtra("fromId", fromId).putExtra("from", fromId);
        Object phone = db.child("users").child(fromId).child("phone").getValue();
        if (phone != null) push.putExtra("fromPhone", String.valueOf(phone));
        if (node.equals("groupMessages")) push.putExtra("groupId", toId);
        for (String uid : recipients) {
            if (!uid.equals(fromId)) waiting.add(new Object[]{uid, push});
        }
    }

    /**
     * Delivers the pushes waiting for the user signed in on this device (a sign-in writes the phone index), one at a
     * time in the order they were sent: a push being handled lets the main looper run, and a push sent meanwhile
     * waits its turn.
     */
    private void deliverDue() {
        if (delivering) return;
        delivering = true;
        try {
            for (Object[] push = nextDue(); push != null; push = nextDue()) deliver((Intent) push[1]);
        } finally {
            delivering = false;
        }
    }

    private Object[] nextDue() {
        FirebaseUser me = FirebaseAuth.getInstance().getCurrentUser();
        for (Object[] push : waiting) {
            if (me != null && me.getUid().equals(push[0])) return waiting.remove(waiting.indexOf(push));
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Intent push) {
        Context app = RuntimeEnvironment.getApplication();
        push.setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager().resolveService(push, 0);
        if (service == null) return;
        push.setClassName(app.getPackageName(), service.serviceInfo.name);
        try {
            Robolectric.buildService((Class<? extends Service>) Class.forName(service.serviceInfo.name), push)
                    .create().startCommand(0, 1).destroy();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
