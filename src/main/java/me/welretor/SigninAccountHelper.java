/*
 * Lists the device's accounts of type "com.google" through AccountManager and hands them to a
 * listener as SigninAccount objects that carry only the email.
 */
package me.welretor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The device's Google accounts, offered for sign-in. */
public class SigninAccountHelper {
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public interface SigninAccountsListListener {
        void onAccountsRetrieved(List<SigninAccount> accounts);
    }

    /**
     * Calls the listener synchronously and exactly once before returning, with an empty list when
     * the device has no such account.
     */
    public static void getUserAccounts(Activity activity, SigninAccountsListListener listener) {
        List<SigninAccount> accounts = new ArrayList<>();
        for (Account account : AccountManager.get(activity).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            accounts.add(new SigninAccount(null, null, account.name, null));
        }
        listener.onAccountsRetrieved(accounts);
    }
}
