package com.google.firebase.auth;

/**
 * Stand-in for the result of a Firebase Auth sign-in, which no registry here serves: it only
 * gives the user that the sign-in produced.
 */
public interface AuthResult {
    FirebaseUser getUser();
}
