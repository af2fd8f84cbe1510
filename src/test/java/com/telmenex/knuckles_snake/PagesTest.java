/*
 * Drives the settings, statistics and user pages from the main menu as a guest, and checks what
 * each page shows and what it writes to preferences, auth state and started intents. Every test
 * starts with openMainMenuAsGuest, opens one page with its menu button, and leaves through backTo,
 * which also waits until the main menu is current again so that later clicks land on it. The small
 * helpers read views from page() at call time, so they must be called only while the expected page
 * is shown.
 */
package com.telmenex.knuckles_snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.telmenex.knuckles_snake.controllers.login.LoginFragment;
import com.telmenex.knuckles_snake.controllers.login.LoginMailPopupFragment;
import com.telmenex.knuckles_snake.controllers.mainmenu.MainMenuFragment;
import com.telmenex.knuckles_snake.controllers.settings.SettingsFragment;
import com.telmenex.knuckles_snake.controllers.statistics.StatisticsFragment;
import com.telmenex.knuckles_snake.controllers.user.UserFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

public class PagesTest extends AppTestBase {

    /**
     * Looks the bar up on whatever page is current at call time, so a reference from an earlier
     * page is never reused.
     */
    private SeekBar bar(int id) {
        return page().getView().findViewById(id);
    }

    /**
     * Returns VISIBLE, INVISIBLE or GONE; a missing id throws a NullPointerException here instead
     * of failing an assertion.
     */
    private int shown(int id) {
        return page().getView().findViewById(id).getVisibility();
    }

    private void backTo(int button) {
        // The click alone is not enough, because the tests assert on the main menu right after, so
        // this waits until the page switch is done.
        click(button);
        waitFor(() -> page() instanceof MainMenuFragment);
    }

    @Test
    public void settingsSaveTheVolumesOnlyOnSave() {
        openMainMenuAsGuest();
        click(R.id.settingsBtn);
        assertTrue(page() instanceof SettingsFragment);
        assertEquals(100, bar(R.id.seekBarSound).getProgress());
        assertEquals(100, bar(R.id.seekBarMusic).getProgress());
        assertEquals("Version 1.0 (build 1)", text(R.id.version));
        // Moving the music bar and then leaving with Back must not persist anything: the stored
        // music level stays at its full 1.0 even though the bar was at 0.
        bar(R.id.seekBarMusic).setProgress(0);
        backTo(R.id.backBtn);
        assertEquals(1f, prefs().getFloat("FLOAT_MUSIC_0_1"), 0f);

        click(R.id.settingsBtn);
        bar(R.id.seekBarSound).setProgress(40);
        bar(R.id.seekBarMusic).setProgress(0);
        backTo(R.id.saveBtn);
        assertEquals("Settings saved.", ShadowToast.getTextOfLatestToast());
        // Bar progress 40 out of 100 is stored as the 0-to-1 fraction 0.4; the tolerance absorbs
        // float rounding.
        assertEquals(0.4f, prefs().getFloat("FLOAT_SOUNDS_0_1"), 0.001f);
        assertEquals(0f, prefs().getFloat("FLOAT_MUSIC_0_1"), 0f);
        // The main menu reflects this save at once: its sound button reads Sound off.
        assertEquals("Sound off", text(R.id.soundBtn));
    }

    @Test
    public void statisticsShowPlayTimeAndKnucklesEaten() {
        openMainMenuAsGuest();
        // Both values are written before the page is opened, so the page has them to show when it
        // appears.
        prefs().putInt("INT_TOTAL_TIME_PLAYED", 125);
        prefs().putInt("INT_KNUCKLES_EATED", 7);
        click(R.id.quickGameRecord);
        assertTrue(page() instanceof StatisticsFragment);
        // 125 seconds is shown as minutes and zero-padded seconds: 2 minutes and 5 seconds gives
        // 2:05.
        assertEquals("2:05", text(R.id.totalTimeInGame));
        assertEquals("7", text(R.id.knucklesEated));
        backTo(R.id.backBtn);
    }

    @Test
    public void userPageLinksAGuestByEmailAndSendsFeedbackAndRating() {
        openMainMenuAsGuest();
        click(R.id.userBtn);
        assertTrue(page() instanceof UserFragment);
        // A guest sees the incognito badge and the convert button, and not the provider badge.
        assertEquals(View.VISIBLE, shown(R.id.typeUserAuthIncognito));
        assertEquals(View.VISIBLE, shown(R.id.convertAnonymBtn));
        assertEquals(View.GONE, shown(R.id.typeUserAuth));
        assertFalse(text(R.id.adsDescription).isEmpty());

        click(R.id.convertAnonymBtn);
        assertTrue(popup() instanceof LoginMailPopupFragment);
        click(R.id.linkEmailBtn);
        // Pressing link with empty fields keeps the popup open and puts Required. on the email
        // field.
        assertEquals("Required.", String.valueOf(((EditText) popup().getView().findViewById(R.id.field_email)).getError()));
        // A random address makes each run create a new account, so it is unlikely to clash with an
        // account left by another test.
        String address = UUID.randomUUID() + "@mail.test";
        ((EditText) popup().getView().findViewById(R.id.field_email)).setText(address);
        ((EditText) popup().getView().findViewById(R.id.field_password)).setText("secret");
        click(R.id.linkEmailBtn);
        // The popup closes once linking finishes, so waiting for null puts the following
        // assertions after the link.
        waitFor(() -> popup() == null);
        assertEquals("Your account is linked.", ShadowToast.getTextOfLatestToast());
        // After an email link the badge shows @ with the address, and the convert button is gone.
        assertEquals("@", text(R.id.typeUserAuth));
        assertEquals(address, text(R.id.userMail));
        assertEquals(View.GONE, shown(R.id.convertAnonymBtn));

        click(R.id.mailUsLinLay);
        // The mail row starts a chooser, and the real send intent is carried inside it as
        // EXTRA_INTENT, so it is unwrapped before its action is checked.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        click(R.id.rateUsLinLay);
        // Rating opens a market: URI for this app's package.
        assertEquals("market://details?id=com.telmenex.knuckles_snake",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        backTo(R.id.backBtn);
    }

    @Test
    public void userPageDonatesOnlyWhenPaidLinksGoogleAndLogsOut() {
        openMainMenuAsGuest();
        click(R.id.userBtn);
        // Without an approved purchase the billing flow fails, and the page shows the generic
        // error toast.
        click(R.id.donateBtn);
        waitFor(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // Approving the next purchase makes the second donate click succeed.
        BillingClient.approveNextPurchaseForTest();
        click(R.id.donateBtn);
        waitFor(() -> "Thank you for your purchase!".equals(ShadowToast.getTextOfLatestToast()));

        click(R.id.convertAnonymBtn);
        // Google linking goes through the same convert popup, and answerGoogleSignIn completes the
        // sign-in the popup started.
        click(R.id.linkGoogleBtn);
        answerGoogleSignIn();
        waitFor(() -> popup() == null);
        assertEquals("G", text(R.id.typeUserAuth));
        assertFalse(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());

        // Logging out returns to the login page, leaves no current user and sets the first-run
        // flag back to true.
        click(R.id.logoutBtn);
        waitFor(() -> page() instanceof LoginFragment);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(prefs().getBoolean("BOOL_IS_FIRST_RUN_DATABASE"));
    }
}
