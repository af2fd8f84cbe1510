package com.google.firebase.auth;

/**
 * Stand-in for the e-mail provider of Firebase Auth, which no registry here serves: it wraps an
 * e-mail and password in a credential.
 */
public class EmailAuthProvider {
    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password, null);
    }
}
