package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Auth, which no registry here serves. Accounts live in memory for the
 * life of the process and nothing leaves the machine. Results come back as completed tasks, so
 * their listeners still run later on the main thread.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    final Map<String, FirebaseUser> usersByGoogleToken = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Makes a new guest user with a fresh uid and signs it in.
     */
    public Task<AuthResult> signInAnonymously() {
        return signedIn(new FirebaseUser(UUID.randomUUID().toString(), true));
    }

    /**
     * Makes a new account for the e-mail and signs it in. Fails when the e-mail already has one.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (usersByEmail.containsKey(email)) {
            return Tasks.forException(new Exception("This e-mail is already used by another account."));
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString(), false);
        user.email = email;
        user.password = password;
        usersByEmail.put(email, user);
        return signedIn(user);
    }

    /**
     * Signs in the account of the e-mail when the password matches, and fails otherwise.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = usersByEmail.get(email);
        if (user == null || !user.password.equals(password)) {
            return Tasks.forException(new Exception("Wrong e-mail or password."));
        }
        return signedIn(user);
    }

    /**
     * An e-mail credential signs in like signInWithEmailAndPassword. A Google credential signs in
     * the user of its ID token, made on first use.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (!credential.isGoogle()) {
            return signInWithEmailAndPassword(credential.email, credential.password);
        }
        if (credential.idToken == null) {
            return Tasks.forException(new Exception("The Google credential has no ID token."));
        }
        FirebaseUser user = usersByGoogleToken.get(credential.idToken);
        if (user == null) {
            user = new FirebaseUser(UUID.randomUUID().toString(), false);
            usersByGoogleToken.put(credential.idToken, user);
        }
        return signedIn(user);
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(() -> user);
    }
}
