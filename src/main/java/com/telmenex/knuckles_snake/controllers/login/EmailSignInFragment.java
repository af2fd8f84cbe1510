/*
 * Collects an email and a password and either signs in or creates an account through the auth
 * manager, which it takes in onStart. Both buttons require both fields to pass validation. When
 * the asynchronous callback returns a non-null result, it is stored as the fragment result and the
 * login-complete page is opened. The keyboard is shown for the email field once the view exists.
 */
package com.telmenex.knuckles_snake.controllers.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.auth.AuthManager;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.core.AppUtils;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;

public class EmailSignInFragment extends PageFragment implements View.OnClickListener {
    private AuthManager authManager;
    private EditText emailField;
    private EditText passwordField;

    /**
     * The && short-circuits, so the password field is not checked when the email check fails.
     */
    private boolean fieldsFilled() {
        return AppUtils.validateRequired(getActivity(), this.emailField) && AppUtils.validateRequired(getActivity(), this.passwordField);
    }

    /**
     * A null result opens nothing, so the user stays on this page.
     */
    private void handleAuthResult(Object result) {
        if (result != null) {
            setResult(result);
            getPageManager().openPage("LoginMailPopupFragment_logInComplete", null);
        }
    }

    @Override
    public void onClick(View view) {
        AudioHolder.clickSound.play(getPageManager().getPrefs().getFloat("FLOAT_SOUNDS_0_1"));
        // The click sound plays before validation, so rejected taps still make a sound.
        if (fieldsFilled()) {
            switch (view.getId()) {
                case R.id.email_create_account_button:
                    this.authManager.createAccount(this.emailField.getText().toString(), this.passwordField.getText().toString(), result -> handleAuthResult(result));
                    return;
                case R.id.email_sign_in_button:
                    this.authManager.signInWithEmailPassword(this.emailField.getText().toString(), this.passwordField.getText().toString(), result -> handleAuthResult(result));
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        assert view != null;
        this.emailField = view.findViewById(R.id.field_email);
        this.passwordField = view.findViewById(R.id.field_password);
        view.findViewById(R.id.email_sign_in_button).setOnClickListener(this);
        view.findViewById(R.id.email_create_account_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // authManager is assigned here rather than in onCreateView, so onClick relies on onStart
        // having run first.
        this.authManager = getPageManager().getAuthManager();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppUtils.showKeyboard(getActivity().getApplicationContext(), this.emailField);
    }
}
