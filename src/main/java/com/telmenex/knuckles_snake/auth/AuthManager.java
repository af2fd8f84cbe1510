package com.telmenex.knuckles_snake.auth;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.d;
import com.google.android.gms.e.c;
import com.google.android.gms.e.g;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.b_2;
import com.google.firebase.auth.e;
import com.google.firebase.auth.p;
import com.google.firebase.auth.u;
import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.controllers.App.App;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.core.PageManager;

/**
 * Each sign-in flow shows the loading indicator first and hides it when the result arrives.
 * Results go to the listener or to a callback.
 */
public class AuthManager {
	private PageManager appState;
	private FirebaseAuth firebaseAuth;
	private p currentUser;
	private d signInClient;
	private Activity activity;
	private AuthListener listener;
	private PageFragment host;

	public interface AuthListener {
		void onUserChanged(p user);
	}

	/**
	 * currentUser is read only here and in refreshUser(). The sign-in paths report users without
	 * updating it, so hasUser() and getUser() show the last refresh.
	 */
	public AuthManager(Activity activity) {
		this.firebaseAuth = FirebaseAuth.getInstance();
		this.currentUser = firebaseAuth.a();
		this.activity = activity;
		this.appState = App.getInstance().getPageManager();
	}

	private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
		appState.getScreen().showLoading();
		b_2 credential = u.a(account.b(), null);

		getAuth().a(credential).a(activity, (c<com.google.firebase.auth.c>) task -> {
			if (task.b()) {
				appState.getScreen().hideLoading();

				p user = getAuth().a();
				// Only this path sets the Google account flag in prefs.
				appState.getPrefs().putBoolean("BOOLEAN_GOOGLE_ACCOUNT", true);
				// listener is used without a null check, so setListeners must run before sign-in
				// starts.
				AuthManager.this.listener.onUserChanged(user);
			} else {
				onSignInFailed();
			}
		});
	}

	private void signInWithCredential(b_2 credential) {
		appState.getScreen().showLoading();
		// This needs a user already signed in, since user is used without a null check.
		p user = getAuth().a();
		// links the credential to the user that is currently signed in
		user.a(credential).a(activity, (c<com.google.firebase.auth.c>) task -> {
			if (task.b()) {
				appState.getScreen().hideLoading();
				p newUser = task.d().a();
				AuthManager.this.listener.onUserChanged(newUser);
			} else {
				onSignInFailed();
			}
		});
	}

	private void onSignInFailed() {
		appState.getScreen().hideLoading();
		Toast.makeText(activity, activity.getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
		if (listener != null) {
			listener.onUserChanged(null);
		}
	}

	public void refreshUser() {
		currentUser = firebaseAuth.a();
	}

	/**
	 * host must be set through setListeners first. Its activity result should be passed with the
	 * same request code to handleSignInResult.
	 */
	public void startGoogleSignIn(int requestCode) {
		GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.f)
				.a(host.getString(R.string.default_web_client_id)).b().d();
		this.signInClient = com.google.android.gms.auth.api.signin.a_2.a(activity.getApplicationContext(), gso);
		Intent intent = signInClient.a();
		host.startActivityForResult(intent, requestCode);
	}

	/**
	 * 9002 sends the account's credential to signInWithCredential and 9001 sends the account to
	 * firebaseAuthWithGoogle. Other codes do nothing.
	 */
	public void handleSignInResult(int requestCode, Intent data) {
		b_2 credential;
		g<GoogleSignInAccount> task;
		switch (requestCode) {
		case 9002:
			task = com.google.android.gms.auth.api.signin.a_2.a(data);
			try {
				credential = u.a(task.a(com.google.android.gms.common.api.b_2.class).b(), null);
				signInWithCredential(credential);
			} catch (com.google.android.gms.common.api.b_2 e) {
				com.google.f.a.a.a.a.a_2.a(e);
				// A failed Google result reports null without the error toast that onSignInFailed
				// shows.
				listener.onUserChanged(null);
			}

			break;
		case 9001:
			task = com.google.android.gms.auth.api.signin.a_2.a(data);
			try {
				GoogleSignInAccount account = task.a(com.google.android.gms.common.api.b_2.class);
				firebaseAuthWithGoogle(account);
			} catch (com.google.android.gms.common.api.b_2 e) {
				com.google.f.a.a.a.a.a_2.a(e);
				listener.onUserChanged(null);
			}
			break;
		}
	}

	public void setListeners(AuthListener customListener, PageFragment host) {
		this.host = host;
		this.listener = customListener;
	}

	/**
	 * This goes through signInWithCredential, so unlike signInWithEmailPassword it needs a user
	 * already signed in.
	 */
	public void signInWithEmail(String email, String password) {
		b_2 credential = e.a(email, password);
		signInWithCredential(credential);
	}

	public void createAccount(String email, String password, final PageManager.ResultCallback callback) {
		appState.getScreen().showLoading();
		getAuth().b(email, password).a(activity, (c<com.google.firebase.auth.c>) task -> {
			// Loading is hidden on both outcomes. The callback always runs, with null on failure.
			appState.getScreen().hideLoading();
			p user = null;
			if (task.b()) {
				user = getAuth().a();
			} else {
				Toast.makeText(activity, activity.getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
			}
			callback.onResult(user);
		});
	}

	public void signInWithEmailPassword(String email, String password, final PageManager.ResultCallback callback) {
		appState.getScreen().showLoading();
		getAuth().a(email, password).a(activity, (c<com.google.firebase.auth.c>) task -> {
			appState.getScreen().hideLoading();
			p user = null;
			if (task.b()) {
				user = getAuth().a();
			} else {
				Toast.makeText(activity, activity.getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
			}
			callback.onResult(user);
		});
	}

	public boolean hasUser() {return currentUser != null;}

	public FirebaseAuth getAuth() {return firebaseAuth;}

	public p getUser() {return currentUser;}

	public void signInAnonymously() {
		appState.getScreen().showLoading();
		getAuth().d().a((c<com.google.firebase.auth.c>) task -> {
			if (task.b()) {
				appState.getScreen().hideLoading();

				p user = getAuth().a();
				AuthManager.this.listener.onUserChanged(user);
			} else {
				onSignInFailed();
			}
		});
	}

	/**
	 * Uses 9002, so the result takes the credential path through signInWithCredential.
	 */
	public void signInWithGoogle() {startGoogleSignIn(9002);}
}
