/*
 * Tests the sign-in screens against the test server: the account chooser, the email and password
 * screen, identity-service mode, guest sign-in, seamless sign-in from a link, and the chooser's
 * links. EnterEmail subclasses the email screen to keep the last ResponseException so tests can
 * wait for an error and read its code. Results move from the email screen to the chooser and then
 * to the launcher by feeding recorded intents back with receiveResult, since Robolectric does not
 * return results between activities itself.
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.api.services.ResponseException;
import me.welretor.ui.OnboardingFlowActivity;
import me.welretor.ui.WebViewActivity;
import me.welretor.ui.channels.TopicListActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /** The email screen, keeping the last sign-in error. */
    public static class EnterEmail extends SigninEnterEmailActivity {
        /**
         * Null until the first authentication error on this screen instance. Each test that waits
         * for an error uses a new screen so that the wait starts from null.
         */
        ResponseException error;

        @Override
        protected void onAuthenticationError(String emailAddress, ResponseException e) {
            error = e;
            // The error is stored before the real handler runs, so the value is already there when
            // the screen's own error display happens.
            super.onAuthenticationError(emailAddress, e);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    private SignInChooseAccountActivity chooserWithAccount(String email) {
        // Removes all device accounts first, so the chooser's first row is the single account
        // added here.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
        return Robolectric.setupActivity(SignInChooseAccountActivity.class);
    }

    /** Taps the first account of the chooser and waits for the chooser to finish or show an alert. */
    private SignInChooseAccountActivity chooseAccount(String email) throws Exception {
        SignInChooseAccountActivity chooser = chooserWithAccount(email);
        ((TableLayout) chooser.findViewById(R.id.signin_accounts_list)).getChildAt(0).performClick();
        // Stops on either outcome: the chooser finishes on success or shows the no-access alert on
        // failure.
        TestServer.waitFor(() -> chooser.isFinishing() || chooser.findViewById(R.id.signin_no_access_text).isShown());
        return chooser;
    }

    private String alert(Activity activity) {
        return ((TextView) activity.findViewById(R.id.signin_no_access_text)).getText().toString();
    }

    @Test
    public void choosingAnAccountSignsIn() throws Exception {
        SignInChooseAccountActivity chooser = chooseAccount("ada@example.com");
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("1", StateManager.getUserId(chooser));
    }

    @Test
    public void accountNeedingPasswordLeadsToEmailScreenThenHome() throws Exception {
        SignInChooseAccountActivity chooser = chooseAccount("alan@example.com");
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // This account signs in the chooser with RESULT_OK but only stores the user name; the user
        // id is set later by the password screen.
        assertEquals("alan@example.com", StateManager.getUsername(chooser));

        OnboardingFlowActivity launcher = Robolectric.setupActivity(OnboardingFlowActivity.class);
        Intent chooserIntent = shadowOf(launcher).getNextStartedActivity();
        // Feeding the chooser's OK back to the launcher makes it open the email screen next,
        // rather than home.
        shadowOf(launcher).receiveResult(chooserIntent, Activity.RESULT_OK, null);
        Intent enterEmail = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SigninEnterEmailActivity.class.getName(), enterEmail.getComponent().getClassName());

        EnterEmail screen = Robolectric.buildActivity(EnterEmail.class).setup().get();
        // The email field is prefilled from the stored user name.
        assertEquals("alan@example.com", ((EditText) screen.findViewById(R.id.signin_email)).getText().toString());
        ((EditText) screen.findViewById(R.id.signin_password)).setText("enigma");
        screen.findViewById(R.id.signin_button).performClick();
        TestServer.waitFor(screen::isFinishing);
        assertEquals("2", StateManager.getUserId(screen));

        shadowOf(launcher).receiveResult(enterEmail, Activity.RESULT_OK, null);
        // With the email screen's OK returned, the launcher moves on to the topic list.
        assertEquals(TopicListActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chooserShowsNoAccessAndGenericErrors() throws Exception {
        SignInChooseAccountActivity chooser = chooseAccount("nobody@example.com");
        // An unknown account shows the no-access text, and a server failure shows the generic
        // error. Neither one stores a global user.
        assertEquals(chooser.getString(R.string.email_does_not_have_access), alert(chooser));
        chooser = chooseAccount("barbara@example.com");
        assertEquals(chooser.getString(R.string.generic_error_message), alert(chooser));
        assertEquals(null, StateManager.getGlobalUser(chooser));
    }

    @Test
    public void identityModeKeepsChosenNameForEmailScreen() {
        SignInChooseAccountActivity chooser = chooserWithAccount("grace@example.com");
        // Set after setup and before the tap. In identity mode the chooser finishes straight away
        // without waiting for the server and keeps the chosen name for the email screen.
        chooser.isIdentityService = true;
        ((TableLayout) chooser.findViewById(R.id.signin_accounts_list)).getChildAt(0).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals("grace@example.com", StateManager.getUsername(chooser));
    }

    @Test
    public void noDeviceAccountOpensEmailScreenWhoseResultReachesTheCaller() throws Exception {
        SignInChooseAccountActivity chooser = Robolectric.setupActivity(SignInChooseAccountActivity.class);
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(SigninEnterEmailActivity.class.getName(), next.getComponent().getClassName());
        // Neither new-task nor clear-task may be set: Android does not deliver an activity result
        // back across a new task, and the result has to reach the chooser.
        assertEquals(0, next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        EnterEmail screen = Robolectric.buildActivity(EnterEmail.class, next).setup().get();
        shadowOf(screen).setCallingActivity(chooser.getComponentName());
        ((EditText) screen.findViewById(R.id.signin_email)).setText("ada@example.com");
        screen.findViewById(R.id.signin_button).performClick();
        TestServer.waitFor(screen::isFinishing);
        // Hands the email screen's result back to the chooser, which must finish with RESULT_OK in
        // turn.
        shadowOf(chooser).receiveResult(next, shadowOf(screen).getResultCode(), null);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
    }

    @Test
    public void accountWithoutEmailIsAskedOfTheServerDespiteACachedUser() throws Exception {
        TestServer.signIn("1", "ada@example.com");
        SignInChooseAccountActivity chooser = Robolectric.setupActivity(SignInChooseAccountActivity.class);
        // An account with no email is injected directly. Even though user "1" is already stored,
        // the tap must ask the server, which then answers with no access.
        chooser.onAccountsRetrieved(Collections.singletonList(new SigninAccount("Ada", null, null, null)));
        ((TableLayout) chooser.findViewById(R.id.signin_accounts_list)).getChildAt(0).performClick();
        TestServer.waitFor(() -> chooser.findViewById(R.id.signin_no_access_text).isShown());
        assertEquals(chooser.getString(R.string.email_does_not_have_access), alert(chooser));
    }

    @Test
    public void emailScreenShowsServerErrorAndEmptyFieldError() throws Exception {
        EnterEmail screen = Robolectric.buildActivity(EnterEmail.class).setup().get();
        screen.findViewById(R.id.signin_button).performClick();
        // Clicking with an empty email sets a field error at once, without a server call.
        assertNotNull(((EditText) screen.findViewById(R.id.signin_email)).getError());

        ((EditText) screen.findViewById(R.id.signin_email)).setText("alan@example.com");
        ((EditText) screen.findViewById(R.id.signin_password)).setText("wrong");
        screen.findViewById(R.id.signin_button).performClick();
        TestServer.waitFor(() -> screen.error != null);
        // A wrong password comes back as error 1401, shows the error view and leaves the screen
        // open.
        assertEquals(1401, screen.error.getErrorCode());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.signin_error).getVisibility());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void identityServiceStoresTokenThenGlobalUser() throws Exception {
        EnterEmail screen = Robolectric.buildActivity(EnterEmail.class).setup().get();
        screen.isIdentityService = true;
        ((EditText) screen.findViewById(R.id.signin_email)).setText("grace@example.com");
        ((EditText) screen.findViewById(R.id.signin_password)).setText("cobol");
        screen.findViewById(R.id.signin_button).performClick();
        TestServer.waitFor(screen::isFinishing);
        // Identity sign-in stores an access token and then the global user with id "3".
        assertNotNull(new SharedPrefIdentityCrendentialStore(screen).getCredential().getAccessToken());
        assertEquals("3", StateManager.getUserId(screen));
    }

    @Test
    public void identityErrorsMapToCodes() throws Exception {
        // Each row gives an email, a password and the expected error code (2500, 2501 or 2502).
        String[][] cases = {{"grace@example.com", "wrong", "2500"}, {"ken@example.com", "unix", "2501"},
                {"linus@example.com", "kernel", "2502"}};
        for (String[] c : cases) {
            EnterEmail screen = Robolectric.buildActivity(EnterEmail.class).setup().get();
            screen.isIdentityService = true;
            ((EditText) screen.findViewById(R.id.signin_email)).setText(c[0]);
            ((EditText) screen.findViewById(R.id.signin_password)).setText(c[1]);
            screen.findViewById(R.id.signin_button).performClick();
            TestServer.waitFor(() -> screen.error != null);
            assertEquals(Integer.parseInt(c[2]), screen.error.getErrorCode());
        }
    }

    @Test
    public void guestSignIn() throws Exception {
        SignInChooseAccountActivity chooser = chooserWithAccount("ada@example.com");
        View guest = chooser.findViewById(R.id.signin_guest_mode);
        assertTrue(guest.isShown());
        guest.performClick();
        TestServer.waitFor(chooser::isFinishing);
        // The guest user name starts with "guest-" followed by this install's id.
        assertTrue(StateManager.getGlobalUser(chooser).getUserName().startsWith("guest-" + StateManager.getInstallId(chooser)));
    }

    @Test
    public void referralLinkSignsInSeamlessly() throws Exception {
        // A view intent carrying a SeamlessLoginToken query parameter signs in without any input
        // and records a seamlessloginsuccess checkpoint metric.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("welretor://open?SeamlessLoginToken=seamless-grace"));
        EnterEmail screen = Robolectric.buildActivity(EnterEmail.class, link).setup().get();
        TestServer.waitFor(screen::isFinishing);
        assertEquals("3", StateManager.getUserId(screen));
        TestServer.waitFor(() -> TestServer.hasMetric("checkpoint", "seamlessloginsuccess"));
    }

    @Test
    public void privacyPolicyAndSupportLinks() {
        SignInChooseAccountActivity chooser = chooserWithAccount("ada@example.com");
        chooser.findViewById(R.id.signin_privacy_policy).performClick();
        Intent web = shadowOf(chooser).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The privacy link opens WebViewActivity with the privacy policy URL resource as its url
        // extra.
        assertEquals(chooser.getString(R.string.privacy_policy_url), web.getStringExtra("url"));

        chooser.findViewById(R.id.signin_email_support).performClick();
        Intent email = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The support link sends a SENDTO intent whose data, with its scheme removed, is the
        // support email address resource.
        assertEquals(chooser.getString(R.string.support_email_address), email.getData().getSchemeSpecificPart());
    }
}
