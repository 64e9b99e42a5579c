/*
 * Launcher that routes a signed-in user straight to the topic list. Otherwise it runs sign-in as a
 * chain of activities started for result: choose an account first, then enter email when no user
 * is set yet but a username is. Every path ends by finishing this activity, either after opening
 * home or on its own.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.welretor.SignInChooseAccountActivity;
import me.welretor.SigninEnterEmailActivity;
import me.welretor.StateManager;
import me.welretor.ui.channels.TopicListActivity;

/** The launcher: sign-in while nobody is signed in, then the home screen. */
public class OnboardingFlowActivity extends Activity {
    private static final int CHOOSE_ACCOUNT = 1;
    private static final int ENTER_EMAIL = 2;

    public static Intent createIntent(Context context) {
        return new Intent(context, OnboardingFlowActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null state means this is the first creation. After re-creation, a sign-in screen
        // started earlier is still pending, so launching it again would stack a second copy.
        if (savedInstanceState == null) {
            if (StateManager.getGlobalUser(this) != null) {
                openHome();
            } else {
                startActivityForResult(new Intent(this, SignInChooseAccountActivity.class), CHOOSE_ACCOUNT);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request that returns OK while a user is set goes home, whichever sign-in step
        // produced it.
        if (resultCode == RESULT_OK && StateManager.getGlobalUser(this) != null) {
            openHome();
        } else if (resultCode == RESULT_OK && requestCode == CHOOSE_ACCOUNT && StateManager.getUsername(this) != null) {
            // an account was chosen but it still needs a password (1404, or identity mode)
            startActivityForResult(new Intent(this, SigninEnterEmailActivity.class), ENTER_EMAIL);
        } else {
            // A cancelled step, or OK with neither a user nor a username, ends the whole flow.
            finish();
        }
    }

    private void openHome() {
        startActivity(TopicListActivity.createIntent(this));
        // Finishing here means pressing back on the home screen does not return to this activity,
        // which has no view.
        finish();
    }
}
