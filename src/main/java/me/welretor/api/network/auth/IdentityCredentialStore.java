/*
 * Saves an identity credential and reads the stored one back.
 */
package me.welretor.api.network.auth;

public interface IdentityCredentialStore {
    void store(IdentityCredential credential);

    IdentityCredential getCredential();
}
