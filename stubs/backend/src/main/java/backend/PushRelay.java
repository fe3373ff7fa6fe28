// Stand-in for the app's push server (the server function that, when a message record is written under
// messages/<sender uid>/<message id>, sends it as a data push to the recipient's device): watches the
// Firebase database stand-in and hands each new message another user writes to this device's signed-in
// user to the service the app's manifest declares for com.google.firebase.MESSAGING_EVENT, as the
// system would deliver the push. A test rule: @Rule public PushRelay push = new PushRelay();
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

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PushRelay extends ExternalResource implements ValueEventListener {
    private final DatabaseReference messages = FirebaseDatabase.getInstance().getReference("messages");
    private final Set<String> seen = new HashSet<>();
    private boolean started;

    @Override
    protected void before() {
        messages.addValueEventListener(this);
    }

    @Override
    protected void after() {
        messages.removeEventListener(this);
    }

    /** The first snapshot holds what was written before the relay started: only later messages are sent. */
    @Override
    public void onDataChange(DataSnapshot snapshot) {
        FirebaseUser me = FirebaseAuth.getInstance().getCurrentUser();
        for (DataSnapshot sender : snapshot.getChildren()) {
            for (DataSnapshot message : sender.getChildren()) {
                if (seen.add(sender.getKey() + "/" + message.getKey()) && started && me != null
                        && me.getUid().equals(message.child("toId").getValue()) && !me.getUid().equals(sender.getKey())) {
                    send(sender.getKey(), message);
                }
            }
        }
        started = true;
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    /** The push carries the record's plain fields, the message id and the sender's phone from users/. */
    private void send(String fromId, DataSnapshot message) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (DataSnapshot field : message.getChildren()) {
            if (!(field.getValue() instanceof Map)) push.putExtra(field.getKey(), String.valueOf(field.getValue()));
        }
        push.putExtra("messageId", message.getKey()).putExtra("fromId", fromId).putExtra("from", fromId);
        FirebaseDatabase.getInstance().getReference("users").child(fromId).child("phone")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot phone) {
                        if (phone.getValue() != null) push.putExtra("fromPhone", String.valueOf(phone.getValue()));
                        deliver(push);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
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
