/*
 * Blocks the test thread until a condition holds. It drains the paused main looper, checks the
 * condition, then waits for new messages, and throws once the time runs out.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowPausedLooper;

/** Runs the main looper until a condition holds: network answers and Firebase callbacks arrive there. */
public final class Await {

    private Await() {
    }

    public static void until(BooleanSupplier done) {
        until(done, 20);
    }

    public static void until(BooleanSupplier done, int seconds) {
        // The cast assumes Robolectric's paused looper mode; in any other mode it throws
        // ClassCastException.
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (true) {
            main.idle();
            if (done.getAsBoolean()) {
                return;
            }
            long leftMs = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime());
            if (leftMs <= 0) {
                throw new AssertionError("timed out after " + seconds + " s");
            }
            // Waits at most 200 ms at a time, or less near the deadline, so the condition is
            // rechecked often.
            main.poll(Math.min(leftMs, 200));
        }
    }
}
