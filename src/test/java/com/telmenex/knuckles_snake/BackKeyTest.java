/*
 * Checks what the back key does at each level. It closes a popup first, then a page, and on the
 * main menu it asks before exiting. It also checks that back is refused with a toast while the
 * loading overlay shows or a game's ready popup is up.
 */
package com.telmenex.knuckles_snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.telmenex.knuckles_snake.controllers.App.App;
import com.telmenex.knuckles_snake.controllers.fragments.GameFragment;
import com.telmenex.knuckles_snake.controllers.fragments.ReadyGamePopupFragment;
import com.telmenex.knuckles_snake.controllers.mainmenu.MainMenuFragment;
import com.telmenex.knuckles_snake.controllers.settings.SettingsFragment;
import com.telmenex.knuckles_snake.controllers.store.StoreFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BackKeyTest extends AppTestBase {

    /**
     * Presses back and then runs the work it posted.
     */
    private void back() {
        activity.onBackPressed();
        idle();
    }

    /**
     * Takes the most recent dialog and insists that it is on screen.
     */
    private AlertDialog exitDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void backClosesThePopupThenThePageThenAsksToExit() {
        openMainMenuAsGuest();
        click(R.id.coinsLayout);
        assertTrue(popup() instanceof StoreFragment);
        back();
        waitFor(() -> popup() == null);
        click(R.id.settingsBtn);
        assertTrue(page() instanceof SettingsFragment);
        back();
        waitFor(() -> page() instanceof MainMenuFragment);

        // On the main menu, back opens the exit dialog. The negative button only closes it, and
        // the positive button finishes the activity.
        back();
        exitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        back();
        exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backIsBlockedByTheLockOverlayAndByGamePopups() {
        openMainMenuAsGuest();
        App.getInstance().getPageManager().getLockView().show();
        back();
        assertEquals("Please wait until loading ends.", ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof MainMenuFragment);
        App.getInstance().getPageManager().getLockView().hide();

        // Turns off the learning page so the quick game goes straight to its ready popup.
        prefs().putBoolean("BOOL_IS_NEED_SHOW_LEARNING_PAGE", false);
        click(R.id.quickGame);
        // A non-null screen shows the game view has had its first layout.
        waitFor(() -> page() instanceof GameFragment && popup() instanceof ReadyGamePopupFragment
                && ((GameFragment) page()).getCurrentScreen() != null);
        back();
        assertEquals("Use the buttons on this screen.", ShadowToast.getTextOfLatestToast());
        assertTrue(popup() instanceof ReadyGamePopupFragment);
    }
}
