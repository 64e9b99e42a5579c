/*
 * Checks where the launcher activity sends the user: to the account chooser when nobody is signed
 * in, or to the topic list once a user is stored, in which case the launcher also finishes itself.
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.welretor.ui.OnboardingFlowActivity;
import me.welretor.ui.channels.TopicListActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @Test
    public void launcherOpensSignInWhenNobodyIsSignedIn() {
        OnboardingFlowActivity launcher = Robolectric.setupActivity(OnboardingFlowActivity.class);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SignInChooseAccountActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launcherOpensHomeForStoredUser() {
        // The stored user must exist before setupActivity, because the launcher's next screen has
        // already been recorded by the time setup returns.
        TestServer.signIn("1", "ada@example.com");
        OnboardingFlowActivity launcher = Robolectric.setupActivity(OnboardingFlowActivity.class);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TopicListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
