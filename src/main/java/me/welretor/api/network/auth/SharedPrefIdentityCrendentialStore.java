/*
 * Keeps the credential as one Gson JSON string under a single key in the private "identity"
 * preferences file, so each store overwrites the last.
 */
package me.welretor.api.network.auth;

import android.content.Context;
import android.content.SharedPreferences;

import me.welretor.image.Utils;

public class SharedPrefIdentityCrendentialStore implements IdentityCredentialStore {
    private static final String CREDENTIAL = "identity_credential";
    private final SharedPreferences mPrefs;

    public SharedPrefIdentityCrendentialStore(Context context) {
        mPrefs = context.getSharedPreferences("identity", Context.MODE_PRIVATE);
    }

    @Override
    public void store(IdentityCredential credential) {
        // apply() updates memory at once and writes to disk later, so a following getCredential
        // already sees the new value.
        mPrefs.edit().putString(CREDENTIAL, Utils.createGsonParser().toJson(credential)).apply();
    }

    @Override
    public IdentityCredential getCredential() {
        // With nothing stored the string is null and Gson returns null, so callers get null here.
        return Utils.createGsonParser().fromJson(mPrefs.getString(CREDENTIAL, null), IdentityCredential.class);
    }
}
