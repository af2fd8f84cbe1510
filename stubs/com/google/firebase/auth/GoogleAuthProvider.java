package com.google.firebase.auth;

/**
 * Stand-in for the Google provider of Firebase Auth, which no registry here serves: it wraps a
 * Google ID token in a credential. The access token is not used.
 */
public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(null, null, idToken);
    }
}
