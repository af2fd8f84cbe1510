/*
 * Covers the splash and login pages: loading a signed-in profile, retrying after a failed load,
 * the guest first run, and email and Google sign-in. stored reads a user's Firestore profile
 * document synchronously by registering a success listener and then running the main looper.
 * typeAndClick fills both fields of the email popup before pressing a button. Tests either launch
 * straight to the login page, or seed auth and preferences first so the splash finds them when it
 * starts.
 */
package com.telmenex.knuckles_snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.telmenex.knuckles_snake.controllers.login.EmailSignInFragment;
import com.telmenex.knuckles_snake.controllers.login.LoginFragment;
import com.telmenex.knuckles_snake.controllers.mainmenu.MainMenuFragment;
import com.telmenex.knuckles_snake.models.utils.UserModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

public class SignInTest extends AppTestBase {

    private UserModel stored(FirebaseUser user) {
        // A one-element array lets the lambda hand back the result; it stays null if the read has
        // not succeeded by the time idle returns.
        UserModel[] model = new UserModel[1];
        FirebaseFirestore.getInstance().collection("users").document(user.getUid()).get()
                .addOnSuccessListener(snapshot -> model[0] = snapshot.toObject(UserModel.class));
        idle();
        return model[0];
    }

    private void typeAndClick(String email, String password, int button) {
        ((EditText) popup().getView().findViewById(R.id.field_email)).setText(email);
        ((EditText) popup().getView().findViewById(R.id.field_password)).setText(password);
        click(button);
    }

    @Test
    public void splashLoadsTheSignedInProfileAndPushesPendingCoins() {
        // The stored profile holds 40 coins and 25 more are pending locally. The splash shows and
        // stores 65 and clears the pending delta to 0.
        FirebaseUser user = guestWithProfile(40, 0);
        prefs().putInt("INT_DELTA_COINS", 25);
        launch();
        assertTrue(page() instanceof MainMenuFragment);
        assertEquals("65", text(R.id.coinsCount));
        assertEquals(65, stored(user).getCoins());
        assertEquals(0, prefs().getInt("INT_DELTA_COINS"));
    }

    @Test
    public void failedProfileLoadShowsRetryAndRetryChecksAgain() {
        FirebaseAuth.getInstance().signInAnonymously();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With the first-run flag cleared, no profile is created, and since none is stored the
        // load fails and the retry button appears.
        prefs().putBoolean("BOOL_IS_FIRST_RUN_DATABASE", false);
        start();
        waitFor(() -> page().getView() != null
                && page().getView().findViewById(R.id.retryConnection).getVisibility() == View.VISIBLE);
        // The version label is filled in on the splash even while the load is failing.
        assertTrue(text(R.id.version).contains("1.0"));

        // Merging a profile with 7 coins into the user's document before retrying lets the second
        // check succeed.
        UserModel model = new UserModel();
        model.setCoins(7);
        FirebaseFirestore.getInstance().collection("users").document(user.getUid()).set(model, SetOptions.merge());
        click(R.id.retryConnection);
        waitFor(() -> page() instanceof MainMenuFragment);
        assertEquals("7", text(R.id.coinsCount));
    }

    @Test
    public void guestPlayCreatesTheProfileOnFirstRun() {
        openMainMenuAsGuest();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertTrue(user.isAnonymous());
        // On the first run the profile is created with the user's uid as its id, and the first-run
        // flag is then false.
        assertEquals(user.getUid(), stored(user).getId());
        assertFalse(prefs().getBoolean("BOOL_IS_FIRST_RUN_DATABASE"));
        assertEquals("0", text(R.id.coinsCount));
    }

    @Test
    public void emailPopupRequiresBothFieldsThenCreatesTheAccount() {
        launch();
        click(R.id.loginEmailBtn);
        assertTrue(popup() instanceof EmailSignInFragment);
        // Empty fields are refused before any account is made: Required. on the email field and no
        // current user.
        typeAndClick("", "", R.id.email_create_account_button);
        EditText email = popup().getView().findViewById(R.id.field_email);
        assertEquals("Required.", String.valueOf(email.getError()));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        String address = UUID.randomUUID() + "@mail.test";
        typeAndClick(address, "secret", R.id.email_create_account_button);
        waitFor(() -> page() instanceof MainMenuFragment);
        assertEquals(address, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // An email account leaves the Google flag false.
        assertFalse(prefs().getBoolean("BOOLEAN_GOOGLE_ACCOUNT"));
    }

    @Test
    public void emailSignInRefusesAWrongPasswordThenSignsIn() {
        String address = UUID.randomUUID() + "@mail.test";
        // Creating the account and then signing out means it exists while the app still starts on
        // the login page.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(address, "secret");
        FirebaseAuth.getInstance().signOut();
        launch();
        click(R.id.loginEmailBtn);
        typeAndClick(address, "wrong", R.id.email_sign_in_button);
        // idle lets the failed sign-in finish before the toast is read; the popup stays open for
        // another try.
        idle();
        assertEquals("Sign-in failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(popup() instanceof EmailSignInFragment);

        typeAndClick(address, "secret", R.id.email_sign_in_button);
        waitFor(() -> page() instanceof MainMenuFragment);
        assertEquals(address, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void googleSignInHandlesFailureThenAnAccount() {
        launch();
        click(R.id.loginGoogleBtn);
        // Google sign-in starts the Play services SignInHubActivity for a result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(request.getComponent().getClassName().endsWith("SignInHubActivity"));
        // A cancelled result keeps the login page and leaves no user.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(page() instanceof LoginFragment);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        click(R.id.loginGoogleBtn);
        answerGoogleSignIn();
        waitFor(() -> page() instanceof MainMenuFragment);
        assertFalse(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        // A Google sign-in sets the Google flag that email accounts leave false.
        assertTrue(prefs().getBoolean("BOOLEAN_GOOGLE_ACCOUNT"));
    }
}
