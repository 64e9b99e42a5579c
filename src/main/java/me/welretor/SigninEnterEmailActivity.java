/*
 * Sign-in screen for a typed email and password, built on SignInBaseActivity. It prefills the
 * saved username, checks the fields when the button is pressed, then calls the inherited
 * authenticate. The base class reports back through onAuthenticationSuccess, which stores the user
 * and finishes with RESULT_OK, or through onAuthenticationError, which shows a message in the
 * inline error view.
 */
package me.welretor;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import me.welretor.analytics.MetricBuilder;
import me.welretor.api.services.ResponseException;
import me.welretor.model.GlobalUser;

import org.apache.commons.lang3.StringUtils;

/** Sign-in with a typed email address and password. */
public class SigninEnterEmailActivity extends SignInBaseActivity {
    private EditText mEmail;
    private EditText mPassword;
    private TextView mError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_enter_email);
        mEmail = (EditText) findViewById(R.id.signin_email);
        mPassword = (EditText) findViewById(R.id.signin_password);
        mError = (TextView) findViewById(R.id.signin_error);
        // Prefills the username StateManager kept; when none is stored the field stays empty.
        mEmail.setText(StateManager.getUsername(this));
        findViewById(R.id.signin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MetricBuilder.create().setMetricType("view").setIdentifier("enterEmail").track();
    }

    private void signIn() {
        // The email is trimmed but the password is not, so leading or trailing spaces count as
        // part of the password.
        String email = mEmail.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (StringUtils.isBlank(email)) {
            mEmail.setError(getString(R.string.error));
        } else if (isIdentityService && StringUtils.isBlank(password)) {
            mPassword.setError(getString(R.string.error));
        } else {
            // Hides the error left from an earlier attempt before trying again.
            mError.setVisibility(View.GONE);
            authenticate(email, StringUtils.isBlank(password) ? null : password);
        }
    }

    @Override
    protected void onAuthenticationSuccess(GlobalUser globalUser) {
        saveGlobalUser(globalUser);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onAuthenticationError(String emailAddress, ResponseException e) {
        // Error code 1405 gets its own no-access message. Any other error shows the exception's
        // message, or the generic text when that message is blank.
        mError.setText(e.getErrorCode() == 1405 ? getString(R.string.email_does_not_have_access)
                : StringUtils.defaultIfBlank(e.getMessage(), getString(R.string.generic_error_message)));
        mError.setVisibility(View.VISIBLE);
    }
}
