/*
 * Builds the launcher activity under Robolectric after starting the test server, then builds
 * whichever activity it started and prints that screen's class, title and every visible non-empty
 * text, walking the view tree from the window's decor view down.
 */
package me.welretor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.welretor.ui.OnboardingFlowActivity;

/** The README's start command: the launcher under Robolectric, followed to the first screen it opens, printed. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        TestServer.start();
        Activity launcher = Robolectric.setupActivity(OnboardingFlowActivity.class);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Robolectric only records started activities and does not run them, so the next screen is
        // built by hand from the recorded intent's class name, and the intent is passed along so
        // its extras reach the screen.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        TestServer.waitFor(() -> true);
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Depth-first walk that prints a text view only if it is shown and has text, and still
     * descends into every container even when the container prints nothing.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
