package app.messaging;

import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.Completable;

/**
 * Push topics as Rx: a group's members subscribe to the group's topic.
 */
public class Topics {

    public static Completable subscribe(final FirebaseMessaging messaging, final String topic) {
        return Completable.create(emitter -> messaging.subscribeToTopic(topic).addOnCompleteListener(task -> {
            if (task.isSuccessful()) emitter.onComplete();
            else emitter.tryOnError(task.getException());
        }));
    }
}
