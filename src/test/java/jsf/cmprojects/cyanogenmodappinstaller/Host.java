/*
 * Keeps a test in step with Main's background work by running Robolectric's main looper in 10 ms
 * steps while real time passes.
 */
package jsf.cmprojects.cyanogenmodappinstaller;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the phone does between the app's steps: runs the main looper and its clock until a condition holds. */
final class Host {
    private Host() {
    }

    /** Runs the action, then waits for the toast that it brings and returns its text. */
    static String toastAfter(Runnable action) throws InterruptedException {
        // The count is taken before the action, so a toast the action shows at once is still seen.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds, about ten seconds; a timeout returns silently, so callers assert
        // afterwards.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // The sleep lets background threads progress; idleFor then runs what they posted and
            // advances the looper clock.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
