/*
 * Drives the main menu as a guest. It checks the profile numbers and world pager, each button's
 * page, the sound toggle and the world and mission passed to new games. It also checks the
 * rewarded ad's no-fill path and its reward.
 */
package com.telmenex.knuckles_snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.google.android.gms.ads.MobileAds;
import com.telmenex.knuckles_snake.controllers.App.App;
import com.telmenex.knuckles_snake.controllers.fragments.GameFragment;
import com.telmenex.knuckles_snake.controllers.knuckles.SelectKnucklesFragment;
import com.telmenex.knuckles_snake.controllers.mainmenu.MainMenuFragment;
import com.telmenex.knuckles_snake.controllers.mainmenu.TakeLevelsFragment;
import com.telmenex.knuckles_snake.controllers.popups.SelectSnakeFragment;
import com.telmenex.knuckles_snake.controllers.settings.SettingsFragment;
import com.telmenex.knuckles_snake.controllers.statistics.StatisticsFragment;
import com.telmenex.knuckles_snake.controllers.store.StoreFragment;
import com.telmenex.knuckles_snake.controllers.user.UserFragment;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


public class MainMenuTest extends AppTestBase {

    /**
     * After a click, checks the class of the popup if one is open, otherwise of the page. It then
     * presses back and waits until the menu shows with no popup, so calls can run one after
     * another.
     */
    private void assertOpens(int button, Class<? extends PageFragment> opened) {
        click(button);
        PageFragment shown = popup() != null ? popup() : page();
        assertEquals(opened, shown.getClass());
        activity.onBackPressed();
        idle();
        waitFor(() -> page() instanceof MainMenuFragment && popup() == null);
    }

    /**
     * Extras 0 and 1 hold the world and mission indexes. The final wait ensures the game view has
     * been set up.
     */
    private void assertGameStarted(int world, int mission) {
        waitFor(() -> page() instanceof GameFragment);
        assertEquals(world, page().getExtras().get(0));
        assertEquals(mission, page().getExtras().get(1));
        waitFor(() -> ((GameFragment) page()).getCurrentScreen() != null);
    }

    private MediaPlayer music() {
        return track(AudioHolder.musicPlayer);
    }

    @Test
    public void mainMenuShowsTheProfileAndOpensEachPage() {
        openMainMenuAsGuest();
        assertEquals("0", text(R.id.coinsCount));
        assertEquals("0", text(R.id.quickGameRecord));
        ViewPager worlds = page().getView().findViewById(R.id.pager_introduction);
        // Two worlds give two pager pages and two indicator dots.
        assertEquals(2, worlds.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) page().getView().findViewById(R.id.viewPagerCountDots)).getChildCount());

        assertOpens(R.id.settingsBtn, SettingsFragment.class);
        assertOpens(R.id.userBtn, UserFragment.class);
        assertOpens(R.id.quickGameRecord, StatisticsFragment.class);
        assertOpens(R.id.coinsLayout, StoreFragment.class);
        assertOpens(R.id.selectKnuckles, SelectKnucklesFragment.class);
        assertOpens(R.id.changeSnake, SelectSnakeFragment.class);
    }

    @Test
    public void soundButtonPlaysAndPausesTheMenuMusic() {
        openMainMenuAsGuest();
        assertTrue(music().isPlaying());
        assertTrue(music().isLooping());
        assertEquals("Sound on", text(R.id.soundBtn));
        click(R.id.soundBtn);
        assertFalse(music().isPlaying());
        assertEquals("Sound off", text(R.id.soundBtn));
        // Sound off stores a music volume of 0.
        assertEquals(0f, prefs().getFloat("FLOAT_MUSIC_0_1"), 0f);
        click(R.id.soundBtn);
        assertTrue(music().isPlaying());
        // Pausing the activity pauses the music. The resume afterwards returns it to a running
        // state for leaveApp.
        controller.pause();
        assertFalse(music().isPlaying());
        controller.resume();
    }

    @Test
    public void worldCardOffersTheUnlockedLevelsAndStartsTheChosenMission() {
        // A stored world save of 1 gives the first row two level buttons. The second button starts
        // world 0, mission 1 and stores both indexes.
        guestWithProfile(0, 1);
        launch();
        click(R.id.cardView);
        assertTrue(popup() instanceof TakeLevelsFragment);
        TableLayout table = popup().getView().findViewById(R.id.tableLayout);
        TableRow row = (TableRow) table.getChildAt(0);
        assertEquals(2, row.getChildCount());
        row.getChildAt(1).findViewById(R.id.levelBtn).performClick();
        idle();
        assertGameStarted(0, 1);
        assertEquals(0, prefs().getInt("INT_WORLD_INDEX"));
        assertEquals(1, prefs().getInt("INT_MISSION_INDEX"));
    }

    @Test
    public void adventureStartsTheSavedMissionFromZeroWhenNegative() {
        openMainMenuAsGuest();
        // Negative stored indexes start world 0, mission 0, and the mission index is saved back as
        // 0.
        prefs().putInt("INT_WORLD_INDEX", -3);
        prefs().putInt("INT_MISSION_INDEX", -2);
        click(R.id.goToAdventure);
        assertGameStarted(0, 0);
        assertEquals(0, prefs().getInt("INT_MISSION_INDEX"));
    }

    @Test
    public void quickGameStartsTheBonusGame() {
        openMainMenuAsGuest();
        click(R.id.quickGame);
        // A quick game passes -1 for both world and mission.
        assertGameStarted(-1, -1);
    }

    @Test
    public void rewardedAdReportsNoFillThenAddsTheReward() {
        openMainMenuAsGuest();
        // The first request reports no fill in a toast and leaves the lock overlay hidden.
        click(R.id.ads50CoinButton);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The video could not be loaded (no video to show)", ShadowToast.getTextOfLatestToast());
        assertFalse(App.getInstance().getPageManager().getLockView().isShowing());

        // After a test ad worth 50 is queued, the next click adds 50 coins to the label and to the
        // profile.
        MobileAds.getRewardedVideoAdInstance(activity).deliverTestAd(50);
        click(R.id.ads50CoinButton);
        waitFor(() -> "50".equals(text(R.id.coinsCount)));
        assertEquals(50, profile().getCoins());
    }
}
