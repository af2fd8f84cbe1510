/*
 * Links the current account to an email and password or to Google. In onStart it registers itself
 * with the auth manager. A non-null user arriving in onUserChanged shows a success toast, becomes
 * the fragment result and opens the login-complete page. The settings flag for a Google account is
 * written when linking is requested. The keyboard is shown when the view is created and hidden
 * when it is destroyed.
 */
package com.telmenex.knuckles_snake.controllers.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseUser;
import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.auth.AuthManager;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.core.AppUtils;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;

public class LoginMailPopupFragment extends PageFragment implements View.OnClickListener, AuthManager.AuthListener {
    private AuthManager authManager;
    private EditText emailField;
    private EditText passwordField;

    /**
     * Short-circuits, so the password field is not checked when the email check fails.
     */
    private boolean fieldsFilled() {
        return AppUtils.validateRequired(getActivity(), this.emailField) && AppUtils.validateRequired(getActivity(), this.passwordField);
    }

    @Override
    public void onUserChanged(FirebaseUser user) {
        // A null user is ignored and the pop-up stays open.
        if (user != null) {
            getPageManager().showToast(getString(R.string.link_successfull));
            setResult(user);
            getPageManager().openPage("LoginMailPopupFragment_logInComplete", null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the request code and data, but not resultCode, to the auth manager so Google
        // linking can finish.
        this.authManager.handleSignInResult(requestCode, data);
    }

    @Override
    public void onClick(View view) {
        AudioHolder.clickSound.play(getPageManager().getPrefs().getFloat("FLOAT_SOUNDS_0_1"));
        switch (view.getId()) {
            case R.id.linkEmailBtn:
                // If the fields fail validation, nothing is linked and the flag is left as it was.
                if (fieldsFilled()) {
                    this.authManager.linkWithEmail(this.emailField.getText().toString(), this.passwordField.getText().toString());
                    // The account-type flag is written as soon as linking starts, before its
                    // outcome is known.
                    getPageManager().getPrefs().putBoolean("BOOLEAN_GOOGLE_ACCOUNT", false);
                    return;
                }
                return;
            case R.id.linkGoogleBtn:
                this.authManager.linkWithGoogle();
                // The Google branch sets the flag to true, the counterpart of the false set in the
                // email branch.
                getPageManager().getPrefs().putBoolean("BOOLEAN_GOOGLE_ACCOUNT", true);
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        assert view != null;
        this.emailField = view.findViewById(R.id.field_email);
        this.passwordField = view.findViewById(R.id.field_password);
        view.findViewById(R.id.linkEmailBtn).setOnClickListener(this);
        view.findViewById(R.id.linkGoogleBtn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppUtils.hideKeyboard(getActivity(), getView());
    }

    @Override
    public void onStart() {
        super.onStart();
        this.authManager = getPageManager().getAuthManager();
        // Passes this fragment for both listener arguments each time it starts.
        this.authManager.setListeners(this, this);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Uses the application context to show the keyboard for the email field.
        AppUtils.showKeyboard(getActivity().getApplicationContext(), this.emailField);
    }
}
