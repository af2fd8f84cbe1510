package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the signed-in user of Firebase Auth, which no registry here serves. Users are
 * made and kept in memory by FirebaseAuth.
 */
public class FirebaseUser {
    private final String uid;
    String email;
    String password;
    String displayName;
    boolean anonymous;

    FirebaseUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    /**
     * Gives this user the credential's e-mail and password, or its Google ID token. The uid stays
     * the same and the user is no longer anonymous. Fails when the e-mail or token already belongs
     * to another user.
     */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (credential.isGoogle()) {
            if (credential.idToken == null) {
                return Tasks.forException(new Exception("The Google credential has no ID token."));
            }
            FirebaseUser owner = auth.usersByGoogleToken.get(credential.idToken);
            if (owner != null && owner != this) {
                return Tasks.forException(new Exception("This Google account is already linked to another user."));
            }
            auth.usersByGoogleToken.put(credential.idToken, this);
        } else {
            FirebaseUser owner = auth.usersByEmail.get(credential.email);
            if (owner != null && owner != this) {
                return Tasks.forException(new Exception("This e-mail is already used by another account."));
            }
            email = credential.email;
            password = credential.password;
            auth.usersByEmail.put(credential.email, this);
        }
        anonymous = false;
        FirebaseUser user = this;
        return Tasks.forResult(() -> user);
    }
}
