/*
 * Signs the player in with Firebase by Google account, by email and password or anonymously, and
 * can link a Google or email credential to the user already signed in. Each Firebase task shows
 * the page manager's lock view and hides it on completion. Google, link and anonymous results go
 * to the AuthListener, while email account creation and sign-in report to a per-call callback.
 * Google sign-in needs setListeners first, because the host fragment launches the sign-in screen
 * and its result must be passed to handleSignInResult. The cached currentUser is read at
 * construction and changes only through refreshUser.
 */
package com.telmenex.knuckles_snake.auth;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.controllers.App.App;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.core.PageManager;

public class AuthManager {
	private PageManager pageManager;
	private FirebaseAuth firebaseAuth;
	private FirebaseUser currentUser;
	private GoogleSignInClient signInClient;
	private Activity activity;
	private AuthListener listener;
	private PageFragment host;

	public interface AuthListener {
		void onUserChanged(FirebaseUser user);
	}

	public AuthManager(Activity activity) {
		this.firebaseAuth = FirebaseAuth.getInstance();
		this.currentUser = firebaseAuth.getCurrentUser();
		this.activity = activity;
		this.pageManager = App.getInstance().getPageManager();
	}

	/**
	 * Exchanges the Google ID token for a Firebase credential and signs in with it. On success it
	 * records in prefs that a Google account is used and passes the new current user to the
	 * listener, which must be set.
	 */
	private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
		pageManager.getLockView().show();
		AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

		getAuth().signInWithCredential(credential).addOnCompleteListener(activity, task -> {
			if (task.isSuccessful()) {
				pageManager.getLockView().hide();

				FirebaseUser user = getAuth().getCurrentUser();
				pageManager.getPrefs().putBoolean("BOOLEAN_GOOGLE_ACCOUNT", true);
				AuthManager.this.listener.onUserChanged(user);
			} else {
				onSignInFailed();
			}
		});
	}

	/**
	 * Needs a signed-in user; on success the listener gets the user from the link result.
	 */
	private void linkWithCredential(AuthCredential credential) {
		pageManager.getLockView().show();
		FirebaseUser user = getAuth().getCurrentUser();
		// links the credential to the user that is currently signed in
		user.linkWithCredential(credential).addOnCompleteListener(activity, task -> {
			if (task.isSuccessful()) {
				pageManager.getLockView().hide();
				FirebaseUser newUser = task.getResult().getUser();
				AuthManager.this.listener.onUserChanged(newUser);
			} else {
				onSignInFailed();
			}
		});
	}

	/**
	 * Shared failure path: hides the lock view, shows the auth error toast and reports a null user
	 * if a listener is set.
	 */
	private void onSignInFailed() {
		pageManager.getLockView().hide();
		Toast.makeText(activity, activity.getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
		if (listener != null) {
			listener.onUserChanged(null);
		}
	}

	/**
	 * Re-reads the current user from Firebase into the cache that hasUser and getUser return.
	 */
	public void refreshUser() {
		currentUser = firebaseAuth.getCurrentUser();
	}

	/**
	 * The host fragment supplies both the web client ID and the launch, so the result comes back
	 * to that fragment with the given request code.
	 */
	public void startGoogleSignIn(int requestCode) {
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(host.getString(R.string.default_web_client_id)).requestEmail().build();
		this.signInClient = GoogleSignIn.getClient(activity.getApplicationContext(), gso);
		Intent intent = signInClient.getSignInIntent();
		host.startActivityForResult(intent, requestCode);
	}

	/**
	 * 9002 sends the account's credential to linkWithCredential and 9001 sends the account to
	 * firebaseAuthWithGoogle. Other codes do nothing.
	 */
	public void handleSignInResult(int requestCode, Intent data) {
		AuthCredential credential;
		Task<GoogleSignInAccount> task;
		switch (requestCode) {
		case 9002:
			task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				// getResult throws ApiException when the Google sign-in did not succeed, and that
				// path reports a null user.
				credential = GoogleAuthProvider.getCredential(task.getResult(ApiException.class).getIdToken(), null);
				linkWithCredential(credential);
			} catch (ApiException e) {
				e.printStackTrace();
				listener.onUserChanged(null);
			}

			break;
		case 9001:
			task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				GoogleSignInAccount account = task.getResult(ApiException.class);
				firebaseAuthWithGoogle(account);
			} catch (ApiException e) {
				e.printStackTrace();
				listener.onUserChanged(null);
			}
			break;
		}
	}

	/**
	 * Must be called before startGoogleSignIn and before any flow that reports through the
	 * listener.
	 */
	public void setListeners(AuthListener customListener, PageFragment host) {
		this.host = host;
		this.listener = customListener;
	}

	/**
	 * This goes through linkWithCredential, so unlike signInWithEmailPassword it needs a user
	 * already signed in.
	 */
	public void linkWithEmail(String email, String password) {
		AuthCredential credential = EmailAuthProvider.getCredential(email, password);
		linkWithCredential(credential);
	}

	/**
	 * On failure it shows the error toast and passes null to the callback; on success it passes
	 * the newly current user.
	 */
	public void createAccount(String email, String password, final PageManager.ResultCallback callback) {
		pageManager.getLockView().show();
		getAuth().createUserWithEmailAndPassword(email, password).addOnCompleteListener(activity, task -> {
			pageManager.getLockView().hide();
			FirebaseUser user = null;
			if (task.isSuccessful()) {
				user = getAuth().getCurrentUser();
			} else {
				Toast.makeText(activity, activity.getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
			}
			callback.onResult(user);
		});
	}

	/**
	 * Same shape as createAccount: the callback always runs, with either the signed-in user or
	 * null after a toast.
	 */
	public void signInWithEmailPassword(String email, String password, final PageManager.ResultCallback callback) {
		pageManager.getLockView().show();
		getAuth().signInWithEmailAndPassword(email, password).addOnCompleteListener(activity, task -> {
			pageManager.getLockView().hide();
			FirebaseUser user = null;
			if (task.isSuccessful()) {
				user = getAuth().getCurrentUser();
			} else {
				Toast.makeText(activity, activity.getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
			}
			callback.onResult(user);
		});
	}

	/**
	 * Reflects the cached user, which can lag behind Firebase until refreshUser is called.
	 */
	public boolean hasUser() {return currentUser != null;}

	public FirebaseAuth getAuth() {return firebaseAuth;}

	public FirebaseUser getUser() {return currentUser;}

	/**
	 * The completion listener is registered without the activity, so unlike the other flows it is
	 * not tied to the activity's lifecycle; success passes the anonymous user to the listener.
	 */
	public void signInAnonymously() {
		pageManager.getLockView().show();
		getAuth().signInAnonymously().addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				pageManager.getLockView().hide();

				FirebaseUser user = getAuth().getCurrentUser();
				AuthManager.this.listener.onUserChanged(user);
			} else {
				onSignInFailed();
			}
		});
	}

	/**
	 * Uses 9002, so the result takes the credential path through linkWithCredential.
	 */
	public void linkWithGoogle() {startGoogleSignIn(9002);}
}
