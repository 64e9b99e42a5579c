/*
 * Immutable value holder for one account offered at sign-in. The name parts, email and picture URI
 * are fixed when it is built and are only read back. Any of them may be null, and
 * SigninAccountHelper fills in only the email.
 */
package me.welretor;

import android.net.Uri;

/** A device account offered for sign-in. */
public class SigninAccount {
    private final String mFirstName;
    private final String mLastName;
    private final String mEmail;
    private final Uri mProfilePictureUri;

    public SigninAccount(String firstName, String lastName, String email, Uri profilePictureUri) {
        mFirstName = firstName;
        mLastName = lastName;
        mEmail = email;
        mProfilePictureUri = profilePictureUri;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public Uri getProfilePictureUri() {
        return mProfilePictureUri;
    }
}
