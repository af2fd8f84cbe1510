/*
 * Login screen that offers Google, email and anonymous sign-in. In onStart it registers itself
 * with the auth manager and passes the current user to onUserChanged, so a user who is already
 * signed in goes straight through. onUserChanged shows the lock view, resets settings to their
 * defaults and loads the user through UserRepository, then opens the login-complete page; when the
 * repository's sync mode is the reset mode, it saves the user first. Email sign-in runs through a
 * posted page, and that page's result is fed back into onUserChanged.
 */
package com.telmenex.knuckles_snake.controllers.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseUser;
import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.auth.AuthManager;
import com.telmenex.knuckles_snake.data.profile.UserRepository;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.core.AppUtils;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;

public class LoginFragment extends PageFragment implements View.OnClickListener, AuthManager.AuthListener {
    private AuthManager authManager;
    private UserRepository playerData;

    @Override
    public void onUserChanged(FirebaseUser user) {
        // A null user does nothing, so the sign-in choices stay visible.
        if (user != null) {
            getPageManager().getLockView().show();
            // Runs on every call with a non-null user, including the call from onStart for a user
            // who is already signed in.
            getPageManager().getPrefs().setDefaults();
            this.playerData.loadUser(user, result -> {
                if (result != null) {
                    // A reset sync mode saves the signed-in user before continuing
                    if (this.playerData.syncMode == this.playerData.SYNC_RESET) {
                        // The auth manager is fetched again inside the callback before its user is
                        // read and saved.
                        this.authManager = getPageManager().getAuthManager();
                        this.playerData.saveCurrentUser(this.authManager.getUser(), saved -> getPageManager().openPage("LoginFragment_logInComplete", null));
                    } else {
                        getPageManager().openPage("LoginFragment_logInComplete", null);
                    }
                }
                // The lock is hidden whatever the load result was; a null result leaves the login
                // page showing without the lock.
                getPageManager().getLockView().hide();
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the request code and data, but not resultCode, so the Google sign-in started
        // with code 9001 can finish in the auth manager.
        this.authManager.handleSignInResult(requestCode, data);
    }

    @Override
    public void onClick(View view) {
        AudioHolder.clickSound.play(getPageManager().getPrefs().getFloat("FLOAT_SOUNDS_0_1"));
        // Each sign-in button needs checkNetwork to pass; the click sound plays before that check.
        if (AppUtils.checkNetwork(getActivity(), getPageManager())) {
            switch (view.getId()) {
                case R.id.loginAnonymousBtn:
                    this.authManager.signInAnonymously();
                    return;
                case R.id.loginEmailBtn:
                    getPageManager().postPage("LoginFragment_loginEmail", null, result -> {
                        if (result != null) {
                            // Email sign-ins are marked as non-Google before the returned object
                            // is cast to FirebaseUser and loaded. The cast requires the email
                            // page's result to be that type.
                            getPageManager().getPrefs().putBoolean("BOOLEAN_GOOGLE_ACCOUNT", false);
                            onUserChanged((FirebaseUser) result);
                        }
                    });
                    return;
                case R.id.loginGoogleBtn:
                    this.authManager.startGoogleSignIn(9001);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    @SuppressLint({"RestrictedApi"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // playerData must be set before onStart, because onStart calls onUserChanged, which uses
        // it.
        this.playerData = getPageManager().getUserRepository();
        assert view != null;
        view.findViewById(R.id.loginGoogleBtn).setOnClickListener(this);
        view.findViewById(R.id.loginEmailBtn).setOnClickListener(this);
        view.findViewById(R.id.loginAnonymousBtn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.authManager = getPageManager().getAuthManager();
        this.authManager.setListeners(this, this);
        onUserChanged(this.authManager.getUser());
    }
}
