/*
 * Launches the app as a new player. It checks the default font, the hidden lock overlay placed
 * first in its container, the ad manager, the held wake lock and the login page.
 */
package com.telmenex.knuckles_snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.telmenex.knuckles_snake.controllers.App.App;
import com.telmenex.knuckles_snake.controllers.login.LoginFragment;
import com.telmenex.knuckles_snake.views.BaseViews.lock.LockView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/** Starts the app as Android does; a new player arrives on the login page. */
public class LaunchTest extends AppTestBase {
    @Test
    public void launchSetsUpTheAppAndOpensTheLoginPageForANewPlayer() {
        launch();
        assertEquals("FontBit.ttf", CalligraphyConfig.get().getFontPath());
        LockView lock = App.getInstance().getPageManager().getLockView();
        assertEquals(lock, ((ViewGroup) activity.findViewById(R.id.lockViewContainer)).getChildAt(0));
        assertFalse(lock.isShowing());
        assertNotNull(activity.getAdManager());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(page() instanceof LoginFragment);
    }
}
