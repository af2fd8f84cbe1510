package com.google.firebase.auth;

/**
 * Stand-in for the sign-in credential of Firebase Auth, which no registry here serves. It holds
 * either an e-mail and password or a Google ID token; EmailAuthProvider and GoogleAuthProvider
 * make it.
 */
public class AuthCredential {
    final String email;
    final String password;
    final String idToken;

    AuthCredential(String email, String password, String idToken) {
        this.email = email;
        this.password = password;
        this.idToken = idToken;
    }

    boolean isGoogle() {
        return email == null;
    }
}
