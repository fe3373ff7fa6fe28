/*
 * Helpers for the messenger tests: sign a phone number in, wait for rows, started screens, dialogs
 * and database values, and seed or wipe the local Realm store that the screens read through
 * DataManager. Each helper that returns a result blocks the test thread through Await.until, which
 * polls a condition, so callers get a finished value rather than a callback. clear, group and
 * contact all work on the same default Realm the app uses. The tests shown call clear before
 * signIn, and then seed contacts before building an activity.
 */
package com.obrador.masolo.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.FirebaseException;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.obrador.masolo.model.realms.Chat;
import com.obrador.masolo.model.realms.FireCall;
import com.obrador.masolo.model.realms.Group3;
import com.obrador.masolo.model.realms.Message;
import com.obrador.masolo.model.realms.Status;
import com.obrador.masolo.model.realms.User;
import com.obrador.masolo.model.realms.UserStatuses;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.FirebaseRefs;

import java.util.concurrent.TimeUnit;

import app.store.UserSession;
import store.DataManager;
import testsupport.Await;

/** Sign-in and contacts for the messenger tests. */
final class Messenger {

    /**
     * Only static helpers; the private constructor keeps the class from being instantiated.
     */
    private Messenger() {
    }

    /** Phone sign-in through the stand-in's code, as the app does it; returns the uid. */
    static String signIn(String phone) {
        // A one-element array lets the anonymous callback hand back the verification id, since a
        // captured local must be effectively final.
        final String[] id = new String[1];
        // Only onCodeSent records anything; the completed and failed callbacks are empty, so a
        // failed verification leaves id[0] null and the wait below unsatisfied.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        id[0] = verificationId;
                    }

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                    }
                });
        // The credential below needs the verification id, so this waits until onCodeSent has run.
        Await.until(() -> id[0] != null);
        // The code comes from lastIssuedCode for the same number, so no SMS is read; the returned
        // task is not waited on, and the lines below read getCurrentUser directly.
        FirebaseAuth.getInstance().signInWithCredential(
                PhoneAuthProvider.getCredential(id[0], PhoneAuthProvider.lastIssuedCode(phone)));
        // Sets the session the way the app does after sign-in, so screens that read UserSession
        // see this phone number and uid.
        UserSession.setPhoneNumber(phone);
        UserSession.setUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Row i of a list, once laid out. */
    static View row(RecyclerView list, int i) {
        // Measures and lays out on every poll, because a RecyclerView creates view holders only
        // during layout; rows the adapter receives later appear on a later poll.
        Await.until(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            return list.findViewHolderForAdapterPosition(i) != null;
        });
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The next screen the activity starts. */
    static Intent next(Activity activity) {
        // The assignment inside the condition keeps the intent that was taken:
        // getNextStartedActivity removes it from the queue, so calling it again after the wait
        // would return the following one or null.
        Intent[] next = new Intent[1];
        Await.until(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Presses the positive button of the dialog on screen. */
    static void confirm() {
        // Handles both the framework AlertDialog and the AppCompat one, because screens may show
        // either kind.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** Reads one value from the database stand-in. */
    static Object read(DatabaseReference ref) {
        // Arrays let the listener write results; done is set in both callbacks, so a cancelled
        // read ends the wait and returns null.
        Object[] value = {null};
        boolean[] done = {false};
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                done[0] = true;
            }
        });
        Await.until(() -> done[0]);
        return value[0];
    }

    /** Empties the messenger's store (the in-memory Realm lives as long as the test JVM). */
    static void clear() {
        // All six model types are emptied inside one transaction on the default instance.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (Class<? extends RealmModel> kind : Arrays.asList(User.class, Chat.class, Message.class,
                Status.class, UserStatuses.class, FireCall.class)) {
            realm.where(kind).findAll().deleteAllFromRealm();
        }
        realm.commitTransaction();
    }

    /** A group as the app stores it (a User carrying a Group3), with its chat. */
    static void group(String gid, String name, List<User> members, String... admins) {
        // A group is stored as a User with groupBool set and its Group3 details attached, so it is
        // saved and looked up by uid like any contact.
        User group = new User();
        group.setUid(gid);
        group.setUserName(name);
        group.setGroupBool(true);
        Group3 details = new Group3();
        details.setGroupId(gid);
        details.setActive(true);
        details.setUsers(members);
        // Admins go into the tags list, created empty and then filled from the varargs, so passing
        // no admins leaves an empty list.
        details.setTags(new RealmList<>());
        details.getTags().addAll(Arrays.asList(admins));
        group.setGroup(details);
        DataManager.getInstance().saveRecord(group);
        // Reads the group back by uid and creates its chat from that stored record.
        DataManager.getInstance().createChatForUser(DataManager.getInstance().findUserByUid(gid));
    }

    /** A contact on the app, as contact sync stores it, with its record on the server. */
    static User contact(String uid, String name, String phone) {
        // The server record under users/uid gets only name and phone; the local copy also sets
        // storedInContacts, matching what contact sync stores.
        Map<String, Object> record = new HashMap<>();
        record.put("name", name);
        record.put("phone", phone);
        FirebaseRefs.users.child(uid).setValue(record);
        User user = new User();
        user.setUid(uid);
        user.setUserName(name);
        user.setPhone(phone);
        user.setStoredInContacts(true);
        DataManager.getInstance().saveRecord(user);
        // Returns the record read back from the store, not the object built above.
        return DataManager.getInstance().findUserByUid(uid);
    }
}
