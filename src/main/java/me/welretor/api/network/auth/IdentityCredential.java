/*
 * Holds the identity service's token response as Gson fills it; each field is bound to its
 * snake_case JSON key, and only the access token is read back.
 */
package me.welretor.api.network.auth;

import com.google.gson.annotations.SerializedName;

/** The identity service's tokens for the signed-in account. */
public class IdentityCredential {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("expires_in")
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }
}
