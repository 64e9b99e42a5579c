/*
 * Drives sign-in for its subclasses: each path ends in onAuthenticationSuccess or
 * onAuthenticationError, which subclasses implement. onCreate must run first: it reads the
 * identity-service flag, loads or creates the install id and builds the credential store that the
 * other calls rely on. The authenticate method picks the identity-service flow or the V2 flow from
 * the boolean resource. Branch referral login runs in onStart, only on the two login screens.
 * Successful logins pass through onGlobalUser, which persists the user before notifying the
 * subclass. The class also builds support emails and the alert background transition.
 */
package me.welretor;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.android.volley.VolleyError;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.MetricSessionHandler;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.network.auth.IdentityCredential;
import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.api.network.auth.IdentityRequestProgressDialogCallback;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.model.GlobalUser;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public abstract class SignInBaseActivity extends ActionBarActivity {

    private MetricSessionHandler mMetricSessionHandler;
    /**
     * Install id sent with guest, V2 and Branch logins; created once and persisted, so it stays
     * the same across launches.
     */
    private String mInstallId;
    private IdentityCredentialStore mIdentityCredentialStore;
    private Branch mBranch;
    /**
     * Read from a boolean resource in onCreate; subclasses read it to choose between
     * authenticating directly and only recording the username.
     */
    protected boolean isIdentityService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMetricSessionHandler = MetricSessionHandler.getInstance(this);
        isIdentityService = getResources().getBoolean(R.bool.identity_service_authentication);
        // When no install id is stored yet, a random UUID is generated and saved; later launches
        // reuse the stored value.
        if(StringUtils.isEmpty(StateManager.getInstallId(this))) {
            mInstallId = UUID.randomUUID().toString();
            StateManager.keepInstallId(this, mInstallId);
        }
        else {
            mInstallId = StateManager.getInstallId(this);
        }
        mIdentityCredentialStore = new SharedPrefIdentityCrendentialStore(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Branch is only started when the shared utility allows it and this instance is one of the
        // two login screens.
        if(Utils.shouldUseBranch(this) && isBranchLoginScreen()){
            mBranch = Branch.getInstance(getApplicationContext());
            checkForReferralToken();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // mBranch is never reset to null, so once a Branch session has been started, every later
        // stop closes it.
        if(mBranch!=null){
            mBranch.closeSession();
        }
        // Background time is reported only when the whole app, not just this activity, has left
        // the foreground.
        if(Utils.isApplicationBroughtToBackground()){
            mMetricSessionHandler.onAppInBackGround();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mMetricSessionHandler.onAppReturnedToForeground();
    }

    private boolean isBranchLoginScreen(){
        return this instanceof SignInChooseAccountActivity || this instanceof SigninEnterEmailActivity;
    }

    private void checkForReferralToken(){
        // The dialog is indeterminate and cannot be cancelled, so it stays up until the Branch
        // callback dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Loading...", true, false);

        Branch.BranchReferralInitListener branchReferralInitListener = new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // Dismissal is guarded and its exceptions are reported, not thrown, so a failed
                // dismiss cannot stop the token check below.
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        CrashReportUtils.reportException(e);
                        DDLog.d(getClass().getName(), "Error dismissing dialog!", e);
                    }
                }
                // A failed session reports its error with no parameters.
                String token = referringParams == null ? null : referringParams.optString("SeamlessLoginToken");
                // A missing or blank token means no seamless login; the user carries on with the
                // normal screen.
                if(StringUtils.isNotBlank(token)){
                    authenticateWithBranch(token);
                }
            }
        };

        mBranch.initSession(branchReferralInitListener, getIntent().getData(), this);
    }

    private void authenticateWithBranch(String token){
        // On success the login metric is recorded before onGlobalUser, and an empty user list is
        // ignored.
        NetworkRequestProgressDialogCallback<List<GlobalUser>> networkRequestProgressDialogCallback = new NetworkRequestProgressDialogCallback<List<GlobalUser>>(this, R.string.login_logging_in) {
            @Override
            public void onResult(ApiResponse<List<GlobalUser>> response) {
                if (response != null && response.getValue() != null && !response.getValue().isEmpty()) {
                    trackBranchLogin();
                    GlobalUser user = response.getValue().get(0);
                    onGlobalUser(user);
                }
            }

            @Override
            public void onError(ResponseException e) {
                //Fail silently so the user can still log in with their own credentials
                DDLog.e("Unable to login to DD servers with branch.io token");
            }
        };
        // Error toasts are turned off so a failed Branch login stays invisible to the user.
        networkRequestProgressDialogCallback.setShowErrorToast(false);
        ServerApi.authenticateWithBranch(token, mInstallId, networkRequestProgressDialogCallback);
    }

    /** Authenticate the user as a guest. */
    protected void authenticateGuest() {
        // Takes the first user in the response; a null or empty list gives neither success nor
        // error.
        ServerApi.authenticateGuest(mInstallId, new NetworkRequestProgressDialogCallback<List<GlobalUser>>(this, R.string.login_logging_in) {
            @Override
            public void onResult(ApiResponse<List<GlobalUser>> response) {
                if (response != null && response.getValue() != null) {
                    if (response.getValue() != null && !response.getValue().isEmpty()) {
                        GlobalUser user = response.getValue().get(0);
                        onGlobalUser(user);
                    }
                }
            }

            @Override
            public void onError(ResponseException e) {
                // Guest errors pass a null email address to the subclass.
                onAuthenticationError(null, e);
            }
        });
    }

    protected void authenticate(String emailAddress, String password) {
        if (isIdentityService) {
            authenticateIdentity(emailAddress, password);
        } else {
            authenticateV2(emailAddress, password);
        }
    }

    private void authenticateIdentity(final String emailAddress, String password) {

        // Blank input throws at once, before any request, so callers must supply both values in
        // identity mode.
        if (StringUtils.isBlank(emailAddress) || StringUtils.isBlank(password)) {
            throw new IllegalArgumentException("Identity service login needs email and password to work");
        }
        ServerApi.authenticateIdentity(emailAddress, password, new IdentityRequestProgressDialogCallback<IdentityCredential>(this, R.string.login_logging_in) {
            @Override
            public void handleResult(IdentityCredential identityResponse) {
                if (identityResponse != null) {
                    // The credential is stored before the global-user request is made.
                    mIdentityCredentialStore.store(identityResponse);
                    ServerApi.getGlobalUser(new NetworkRequestProgressDialogCallback<GlobalUser>(SignInBaseActivity.this, R.string.login_logging_in) {
                        @Override
                        public void onResult(ApiResponse<GlobalUser> response) {
                            onGlobalUser(response.getValue());
                        }

                        @Override
                        public void onError(ResponseException e) {
                            onAuthenticationError(emailAddress, e);
                        }
                    });
                } else {
                    // A null credential is routed into the error handler instead of signing in.
                    onErrorResponse(new ResponseException("identity response is null"));
                }
            }

            @Override
            public void handleError(VolleyError volleyError) {
                // Stays 0 when the failure has no HTTP response, for example a network failure.
                int errorCode = 0;
                if (volleyError.networkResponse != null) {
                    errorCode = volleyError.networkResponse.statusCode;
                    // attempt to parse server error into structured data
                    Map<String, String> errorMap = Utils.deserializeJsonToMap(volleyError.networkResponse.data);
                    String error = errorMap.get("error");
                    // Only an invalid_grant body is refined through parseErrorType; any other body
                    // keeps the HTTP status code as the error code.
                    if ("invalid_grant".equalsIgnoreCase(error)) {
                        String errorDescription = errorMap.get("error_description");
                        errorCode = parseErrorType(errorDescription);
                    }
                }
                onAuthenticationError(emailAddress, new ResponseException(volleyError.getMessage(), errorCode));
            }
        });
    }

    /**
     * Checks are ordered, so a description holding both "invalid" and "locked" yields 2502. A null
     * or unmatched description gives 0, since containsIgnoreCase is false for null input.
     */
    private int parseErrorType(String errorDescription) {
        if (StringUtils.containsIgnoreCase(errorDescription, "locked")) {
            return 2502;
        } else if (StringUtils.containsIgnoreCase(errorDescription, "expired")) {
            return 2501;
        } else if (StringUtils.containsIgnoreCase(errorDescription, "invalid")) {
            return 2500;
        } else {
            return 0;
        }
    }

    private void authenticateV2(final String emailAddress, String password) {
        GlobalUser globalUser = StateManager.getGlobalUser(this);
        // If the cached user's name equals the entered email, success is reported from the cached
        // user with no request to the server.
        if (globalUser != null && emailAddress != null && emailAddress.equals(globalUser.getUserName())) {
            StateManager.setGlobalUser(this, globalUser);
            onAuthenticationSuccess(globalUser);
        } else {
            // Otherwise stored preferences and the cached user are both cleared before the request
            // is sent.
            StateManager.clearSharedPref(this, false);
            StateManager.clearGlobalUser(this);

            ServerApi.authenticateV2(emailAddress, password, mInstallId, new NetworkRequestProgressDialogCallback<List<GlobalUser>>(this, R.string.login_logging_in) {
                @Override
                public void onResult(ApiResponse<List<GlobalUser>> response) {
                    if (response != null && response.getValue() != null) {
                        if (response.getValue() != null && !response.getValue().isEmpty()) {
                            GlobalUser user = response.getValue().get(0);
                            onGlobalUser(user);
                        }
                    }
                }

                @Override
                public void onError(ResponseException e) {
                    onAuthenticationError(emailAddress, e);
                }
            });
        }
    }

    /**
     * Every network login path funnels through here, so the user is always persisted before the
     * subclass sees success.
     */
    private void onGlobalUser(GlobalUser user) {
        StateManager.setGlobalUser(this, user);
        onAuthenticationSuccess(user);
    }

    protected abstract void onAuthenticationSuccess(GlobalUser globalUser);

    protected abstract void onAuthenticationError(String emailAddress, ResponseException e);

    /**
     * Two layers, transparent to the alert colour; startTransition on the result fades the
     * background in.
     */
    protected TransitionDrawable getAlertTransitionDrawable() {
        ColorDrawable startColor = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        ColorDrawable endColor = new ColorDrawable(getResources().getColor(R.color.v3_alert_background_color));
        ColorDrawable[] color = {startColor, endColor};
        return new TransitionDrawable(color);
    }

    protected void sendSupportEmail() {
        Resources res = getResources();
        // Fills the template with app name, device info, version name and package name, in that
        // order.
        sendSupportEmailFromTemplate(res.getString(R.string.unable_to_login_template, res.getString(R.string.app_name), getDeviceInfo(),
                getVersionName(), getPackageName()));
    }

    protected void sendSupportEmail(String fromEmailAddress) {
        Resources res = getResources();
        // This template takes the user's email address in place of the package name, second among
        // its arguments.
        sendSupportEmailFromTemplate(res.getString(R.string.unable_to_login_email_template, res.getString(R.string.app_name), fromEmailAddress,
                getDeviceInfo(), getVersionName()));
    }

    private void sendSupportEmailFromTemplate(String template) {
        Resources res = getResources();
        // The subject is "<app name>: <unable to login text>", addressed to the support address
        // resource.
        Intent i = UIUtils.newEmailIntent(res.getString(R.string.support_email_address),
                res.getString(R.string.app_name) + ": " + res.getString(R.string.unable_to_login), template, null);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Produces text such as "MODEL (PRODUCT), Android 9.0" from the Build constants.
     */
    private String getDeviceInfo() {
        return Build.MODEL + " (" + Build.PRODUCT + "), Android " + Build.VERSION.RELEASE;
    }

    private String getVersionName() {
        // Starts as the error string, so that text is returned if the package lookup fails.
        String versionName = getResources().getString(R.string.error);
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        }
        return versionName;
    }

    /**
     * Unlike onGlobalUser, this also records the username separately.
     */
    protected void saveGlobalUser(GlobalUser globalUser) {
        String username = globalUser.getUserName();
        StateManager.keepUsername(this, username);
        StateManager.setGlobalUser(this, globalUser);
    }
    private void trackBranchLogin(){
        MetricBuilder.create().setMetricType("checkpoint").setIdentifier("seamlessloginsuccess").track();
    }
}
