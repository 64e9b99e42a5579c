/*
 * Lets the user pick a device account to sign in with, using accounts supplied through the
 * SigninAccountHelper listener. With no accounts it goes straight to SigninEnterEmailActivity, and
 * a RESULT_OK from that screen finishes this one with RESULT_OK. Picking an account either runs
 * the inherited V2 login or, in identity-service mode, only stores the username and finishes.
 * Login errors show one of two alerts, and mCurrentlyHasNoAccess remembers which one so setupUI
 * can show it again after a configuration change rebuilds the layout.
 */
package me.welretor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.api.services.ResponseException;
import me.welretor.model.GlobalUser;
import me.welretor.ui.WebViewActivity;
import me.welretor.views.CircularPersonView;

public class SignInChooseAccountActivity extends SignInBaseActivity implements SigninAccountHelper.SigninAccountsListListener {

    /**
     * Request code for SigninEnterEmailActivity, checked in onActivityResult.
     */
    private static final int ENTER_EMAIL_ADDRESS_ACTIVITY = 0;
    /**
     * NO_ACCESS and GENERIC_ERROR are values of mCurrentlyHasNoAccess; its initial 0 means no
     * alert is showing.
     */
    private static final int NO_ACCESS = 1;
    private static final int GENERIC_ERROR = 2;
    private Context mContext;
    private TableLayout mAccountsList;
    private TextView mNoAccessAlertTextView;
    private TransitionDrawable mAlertTransitionDrawable;
    private Button mUseAnotherAccount;
    /**
     * Kept across onConfigurationChanged so setupUI can refill the new layout without querying
     * accounts again.
     */
    private List<SigninAccount> mAccounts;
    private int mCurrentlyHasNoAccess = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_choose_account);
        mContext = this;
        mAccounts = new ArrayList<>();
        setupUI();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again and every view reference is rebuilt; the account list and
        // alert state carry over from fields.
        setContentView(R.layout.signin_choose_account);
        setupUI();
    }

    @Override
    public void onAccountsRetrieved(List<SigninAccount> accounts) {
        mAccounts = accounts;
        // No accounts means there is nothing to choose from, so the email entry screen opens
        // straight away.
        if (mAccounts == null || mAccounts.isEmpty()) {
            Intent intent = new Intent(mContext, SigninEnterEmailActivity.class);
            startActivityForResult(intent, ENTER_EMAIL_ADDRESS_ACTIVITY);
        } else {
            fillAccountListView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as the user backing out of email entry, leaves this screen open.
        if (resultCode == RESULT_OK && requestCode == ENTER_EMAIL_ADDRESS_ACTIVITY) {
            setResult(RESULT_OK);
            finish();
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
        // 1404 and 1405 are server error codes for this account
        if (e.getErrorCode() == 1404) {
            // The username is stored and the screen finishes with RESULT_OK, as if the account had
            // been chosen successfully.
            StateManager.keepUsername(this, emailAddress);
            setResult(RESULT_OK);
            finish();

        } else if (e.getErrorCode() == 1405) {
            showNoAccessAlert();
        } else {
            showGenericAlert();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MetricBuilder.create().setMetricType("view").setIdentifier("accountPicker").track();
    }

    private void setupUI() {
        mAlertTransitionDrawable = getAlertTransitionDrawable();
        // Inflated again on every setup, so the button added to the rebuilt list is never one
        // still attached to an old layout.
        mUseAnotherAccount = (Button) getLayoutInflater().inflate(R.layout.signin_use_another_account_button, null);
        TextView guestModeView = (TextView) findViewById(R.id.signin_guest_mode);
        boolean guestModeEnabled = getResources().getBoolean(R.bool.guest_mode_enabled);
        // Guest mode is only made visible here, and only when the boolean resource enables it.
        if (guestModeEnabled) {
            guestModeView.setVisibility(TextView.VISIBLE);
        }

        TextView privacyPolicyTextView = (TextView) findViewById(R.id.signin_privacy_policy);
        mAccountsList = (TableLayout) findViewById(R.id.signin_accounts_list);
        TextView emailSupportTextView = (TextView) findViewById(R.id.signin_email_support);
        mNoAccessAlertTextView = (TextView) findViewById(R.id.signin_no_access_text);
        View noAccessContainer = findViewById(R.id.signin_no_access_container);

        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        emailSupportTextView.setPaintFlags(emailSupportTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mUseAnotherAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MetricBuilder.create().setMetricType("action").setIdentifier("anotherAccountButton").addMetadata("View", "accountPicker").track();
                Intent intent = new Intent(mContext, SigninEnterEmailActivity.class);
                startActivityForResult(intent, ENTER_EMAIL_ADDRESS_ACTIVITY);
            }
        });
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MetricBuilder.create().setMetricType("action").setIdentifier("privacyPolicy").addMetadata("View", "accountPicker").track();
                startActivity(WebViewActivity.createIntent(mContext, getResources().getString(R.string.privacy_policy_url)));
            }
        });

        emailSupportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MetricBuilder.create().setMetricType("action").setIdentifier("emailSupport").addMetadata("View", "accountPicker").track();
                sendSupportEmail();
            }
        });
        guestModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authenticateGuest();
            }
        });

        // An empty list triggers a fresh account lookup, while a list already loaded is redrawn
        // directly.
        if (mAccounts == null || mAccounts.isEmpty()) {
            SigninAccountHelper.getUserAccounts(this, this);
        } else {
            onAccountsRetrieved(mAccounts);
        }

        noAccessContainer.setBackgroundDrawable(mAlertTransitionDrawable);

        // Shows the alert again, for example after a rotation, since the new layout starts without
        // it.
        if (mCurrentlyHasNoAccess == NO_ACCESS) {
            showNoAccessAlert();
        } else if (mCurrentlyHasNoAccess == GENERIC_ERROR) {
            showGenericAlert();
        }
    }

    private void fillAccountListView() {
        if (mAccounts != null && !mAccounts.isEmpty()) {
            TableLayout.LayoutParams params = new TableLayout.LayoutParams();
            params.setMargins(getResources().getDimensionPixelSize(R.dimen.v3_center_margin), 0,
                    getResources().getDimensionPixelSize(R.dimen.v3_center_margin), getResources().getDimensionPixelSize(R.dimen.v3_list_bottom_margin));

            // indexOf returns the first equal element, so two equal accounts would both report the
            // lower index in the metric.
            for (final SigninAccount account : mAccounts) {
                mAccountsList.addView(getAccountView(account, mAccounts.indexOf(account)), params);
            }
        }

        TableLayout.LayoutParams useAnotherAccountParams = new TableLayout.LayoutParams();
        useAnotherAccountParams.setMargins(getResources().getDimensionPixelSize(R.dimen.v3_center_button_margin), 0,
                getResources().getDimensionPixelSize(R.dimen.v3_center_button_margin), 0);

        // The "use another account" button is always added after the account rows.
        mAccountsList.addView(mUseAnotherAccount, useAnotherAccountParams);
    }

    private View getAccountView(final SigninAccount account, final int index) {
        final View accountView = getLayoutInflater().inflate(R.layout.signin_account_item, null);

        final CircularPersonView picture = (CircularPersonView) accountView.findViewById(R.id.signin_account_picture);
        final TextView name = (TextView) accountView.findViewById(R.id.signin_account_name);
        final TextView email = (TextView) accountView.findViewById(R.id.signin_account_email);

        // With no first or last name the email fills the name slot and the email line is hidden;
        // with no email either, the row keeps its layout defaults.
        if (account.getFirstName() == null && account.getLastName() == null) {
            if (account.getEmail() != null) {
                name.setText(account.getEmail());
                email.setVisibility(TextView.GONE);
            }
        } else {

            String firstName = "";
            String lastName = "";
            // Example: first "Ann", last null gives "Ann " with a trailing space; first null, last
            // "Lee" gives "Lee".
            if (account.getFirstName() != null) firstName = account.getFirstName() + " ";
            if (account.getLastName() != null) lastName = account.getLastName();
            if (account.getEmail() != null) email.setText(account.getEmail());
            if (account.getProfilePictureUri() != null) {
                picture.setGenericData(account.getProfilePictureUri().toString(), firstName + lastName);
            } else {
                picture.setGenericData("", firstName + lastName);
            }
            picture.shouldHandleClicks(false);
            name.setText(firstName + lastName);
        }

        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MetricBuilder.create().setMetricType("action").setIdentifier("accountSelectButton")
                        .addMetadata("View", "accountPicker").addMetadata("Index", index)
                        .addMetadata("Count", mAccounts == null ? 0 : mAccounts.size()).track();
                String emailAddress = account.getEmail();
                // Only the V2 path is run from here, with a null password; in identity mode the
                // username is stored and the screen finishes with RESULT_OK instead.
                if (!isIdentityService) {
                    authenticate(emailAddress, null);
                } else {
                    StateManager.keepUsername(SignInChooseAccountActivity.this, emailAddress);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        return accountView;
    }

    private void showGenericAlert() {
        // Stored before showing the alert so setupUI can restore it after a rebuild.
        mCurrentlyHasNoAccess = GENERIC_ERROR;
        showAlert(R.string.generic_error_message);
    }

    private void showNoAccessAlert() {
        mCurrentlyHasNoAccess = NO_ACCESS;
        showAlert(R.string.email_does_not_have_access);
    }

    private void showAlert(int messageResId) {
        mNoAccessAlertTextView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        // Fades the container background from transparent to the alert colour over the configured
        // duration.
        mAlertTransitionDrawable.startTransition(getResources().getInteger(R.integer.v3_animation_duration));
        mNoAccessAlertTextView.setText(messageResId);
        mNoAccessAlertTextView.setVisibility(TextView.VISIBLE);
    }

}
