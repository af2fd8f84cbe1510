/*
 * Main menu screen. onViewCreated binds the views and click listeners and takes the user
 * repository and settings from the page manager. It then resets a negative best record to 0 and
 * shows an error toast when the extras ask for one, builds the world selector, sets up the banner
 * and rewarded ads and fills the labels. onClick handles each button: some open a page directly,
 * while others post a page whose non-null result refreshes the ads and labels. Every game start
 * goes through startGame, which shows the lock, filters the unlocked skins and opens the game page
 * with the world and mission indexes.
 */
package com.telmenex.knuckles_snake.controllers.mainmenu;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.controllers.App.AppActivity;
import com.telmenex.knuckles_snake.ads.AdController;
import com.telmenex.knuckles_snake.auth.AuthManager;
import com.telmenex.knuckles_snake.data.profile.UserRepository;
import com.telmenex.knuckles_snake.models.core.AppUtils;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.core.PageManager;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;
import com.telmenex.knuckles_snake.models.utils.MusicUtils;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;
import com.telmenex.knuckles_snake.views.Widgets.WorldSelector.WorldSelectorWidget;
import com.telmenex.knuckles_snake.views.Widgets.WorldSelector.World;

import java.util.ArrayList;

public class MainMenuFragment extends PageFragment implements View.OnClickListener {
    private AdView bannerAd;
    private AdController rewardedAd;
    private TextView coinsLabel;
    private Button soundButton;
    private AuthManager authManager;
    private TextView recordLabel;
    private UserRepository playerData;
    private SettingsStore prefs;
    private WorldSelectorWidget worldSelector;

    /**
     * The first world takes its level from save index 0, and the second is a locked "coming soon"
     * entry at level 0. When saves is empty, get(0) throws before anything is added, the exception
     * is printed and an empty list is returned.
     */
    private ArrayList<World> buildWorldList(ArrayList<Integer> saves) {
        ArrayList<World> worlds = new ArrayList<>();
        try {
            worlds.add(new World(getString(R.string.world1_title), 0, saves.get(0), 33, true));
            worlds.add(new World(getString(R.string.coming_soon), 1, 0, 20, false));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return worlds;
    }

    private void loadWorlds() {
        ArrayList<World> worlds = buildWorldList(this.prefs.getIntList("INT_LIST_LOCAL_WORLDS_SAVES"));

        // The callback ignores its argument and reads the selected world from the widget. A locked
        // world only plays the click sound.
        this.worldSelector.setWorlds(worlds, result -> {
            AudioHolder.clickSound.play(getPageManager().getPrefs().getFloat("FLOAT_SOUNDS_0_1"));
            World chosenWorld = this.worldSelector.getSelectedWorld();
            if (chosenWorld.isUnlocked()) {
                SparseArray<Object> args = new SparseArray<>();
                // TakeLevelsFragment reads key 2 as the current level and key 1 as the world
                // title.
                args.put(2, chosenWorld.getLevel());
                args.put(1, chosenWorld.getName());
                getPageManager().postPage("MainMenu_openTakeLevelsFr", args, level -> {
                    if (level != null) {
                        int worldIdx = chosenWorld.getId();
                        // The returned level is cast to int and used as the mission index. It is
                        // stored with the world index so that the Adventure button resumes from
                        // there.
                        int missionIdx = (int) level;

                        this.prefs.putInt("INT_WORLD_INDEX", worldIdx);
                        this.prefs.putInt("INT_MISSION_INDEX", missionIdx);
                        startGame(worldIdx, missionIdx);
                    }
                });
            }
        });
    }

    /**
     * The lock is shown with a loading message and is not hidden here. Before opening the game
     * page with world at key 0 and mission at key 1, the unlocked knuckles and snakes are filtered
     * into settings.
     */
    private void startGame(int worldIdx, int missionIdx) {
        getPageManager().getLockView().showWithMessage(getString(R.string.loading_title));
        AppUtils.filterUnlockedKnuckles(this.prefs, this.playerData.getCurrentUser().getKnuckles());
        AppUtils.filterUnlockedSnakes(this.prefs, this.playerData.getCurrentUser().getSnakes());
        SparseArray<Object> args = new SparseArray<>();
        args.put(0, worldIdx);
        args.put(1, missionIdx);
        getPageManager().openPage("MainMenu_openGameFr", args);
    }

    /**
     * Besides the coin count, this sets the sound icon from the stored music volume (0 means off)
     * and shows the stored best record.
     */
    private void refreshCoins() {
        this.coinsLabel.setText(String.valueOf(this.playerData.getCurrentUser().getCoins()));
        this.soundButton.setText(getString(this.prefs.getFloat("FLOAT_MUSIC_0_1") != 0 ? R.string.sound_enabled_icon : R.string.sound_disabled_icon));
        this.recordLabel.setText(String.valueOf(this.prefs.getInt("INT_BEST_RECORD_KNUCKLES")));
    }

    /**
     * For premium users the banner is hidden and no request is made; otherwise a new banner
     * request is sent on each call. In both cases the rewarded-ad controller is taken from the
     * activity, which must be an AppActivity, so showRewardAd can use it.
     */
    private void refreshAds() {
        if (this.playerData.getCurrentUser().getPremium()) {
            this.bannerAd.setVisibility(View.GONE);
        } else {
            this.bannerAd.setVisibility(View.VISIBLE);
            AdRequest.Builder builder = new AdRequest.Builder();
            this.bannerAd.loadAd(builder.build());
        }
        this.rewardedAd = ((AppActivity) getPageManager().getActivity()).getAdManager();
        if (this.rewardedAd != null) {
            this.rewardedAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        }
    }

    private void refreshSoundIcon() {
        // Unlike refreshCoins, this picks the icon from the boolean that MusicUtils.playMusic(0)
        // returns.
        this.soundButton.setText(getString(MusicUtils.playMusic(0) ? R.string.sound_enabled_icon : R.string.sound_disabled_icon));
    }

    /**
     * Requires a network. If there is no ad controller, the lock is shown and then hidden at once.
     * Otherwise the installed listener hides the lock, shows a toast with the error appended when
     * there is an error, and for a non-zero reward adds that many coins through the repository and
     * updates the label. A zero reward only hides the lock.
     */
    private void showRewardAd() {
        if (AppUtils.checkNetwork(getActivity().getApplicationContext(), getPageManager())) {
            getPageManager().getLockView().show();
            if (this.rewardedAd == null) {
                getPageManager().getLockView().hide();
                return;
            }
            this.rewardedAd.setListener((value, error) -> {
                getPageManager().getLockView().hide();
                if (error != null) {
                    getPageManager().showToast(getString(R.string.ad_mob_reward_video_load_failed) + error);
                } else if (value != 0) {
                    getPageManager().getLockView().show();
                    this.playerData.addCoins(this.authManager.getUser(), value, result -> {
                        if (result != null) {
                            this.coinsLabel.setText(String.valueOf(this.playerData.getCurrentUser().getCoins()));
                            getPageManager().showToast(getString(R.string.ad_mob_congritulations_reward));
                        }
                        getPageManager().getLockView().hide();
                    });
                }
            });
        }
    }

    private void checkRecordAndErrors() {
        if (this.prefs.getInt("INT_BEST_RECORD_KNUCKLES") < 0) {
            this.prefs.putInt("INT_BEST_RECORD_KNUCKLES", 0);
        }
        // The size check stops get(2) from being read when there are no extras. The toast appears
        // only when key 2 holds -666.
        if (getExtras().size() > 0 && getExtras().get(2) != null && (int) getExtras().get(2) == -666) {
            getPageManager().showToast(getString(R.string.game_create_world_error));
        }
    }

    @Override
    public void notifyResult() {
        // After the base handling, resumes the music that onPause pauses.
        super.notifyResult();
        AudioHolder.musicPlayer.play();
    }

    @Override
    public void onClick(View v) {
        AudioHolder.clickSound.play(getPageManager().getPrefs().getFloat("FLOAT_SOUNDS_0_1"));
        // Cases that break assign all three locals for the postPage call at the end; cases that
        // return never reach it.
        PageManager pageManager;
        String pageName;
        PageManager.ResultCallback resultCallback;
        switch (v.getId()) {
            case R.id.ads50CoinButton:
                showRewardAd();
                return;
            case R.id.changeSnake:
                // Filters the unlocked snakes into settings before the selection page opens, as
                // startGame does.
                AppUtils.filterUnlockedSnakes(this.prefs, this.playerData.getCurrentUser().getSnakes());
                pageManager = getPageManager();
                pageName = "MainMenu_openSelectSnakeFr";
                resultCallback = result -> {
                    if (result != null) {
                        refreshAds();
                        refreshCoins();
                    }
                };
                break;
            case R.id.coinsLayout:
                pageManager = getPageManager();
                pageName = "MainMenu_addCoins";
                resultCallback = result -> {
                    if (result != null) {
                        refreshAds();
                        refreshCoins();
                    }
                };
                break;
            case R.id.goToAdventure:
                // A stored negative index is changed to 0 and written back; for example, a stored
                // -1 starts world 0, mission 0.
                int currentWorld = this.prefs.getInt("INT_WORLD_INDEX");
                int currentMission = this.prefs.getInt("INT_MISSION_INDEX");
                if (currentWorld < 0) {
                    currentWorld = 0;
                    this.prefs.putInt("INT_WORLD_INDEX", 0);
                }
                if (currentMission < 0) {
                    currentMission = 0;
                    this.prefs.putInt("INT_MISSION_INDEX", 0);
                }
                startGame(currentWorld, currentMission);
                return;
            case R.id.quickGame:
                // Negative indices start a quick game
                startGame(-this.prefs.getInt("INT_WORLD_INDEX") - 1, -1);
                return;
            case R.id.quickGameRecord:
                getPageManager().navigateTo("MainMenu_openStatistics");
                return;
            case R.id.selectKnuckles:
                // Filters the unlocked knuckles before the selection page opens.
                AppUtils.filterUnlockedKnuckles(this.prefs, this.playerData.getCurrentUser().getKnuckles());
                pageManager = getPageManager();
                pageName = "MainMenu_openSelectKnucklesFr";
                resultCallback = result -> {
                    if (result != null) {
                        refreshAds();
                        refreshCoins();
                    }
                };
                break;
            case R.id.settingsBtn:
                pageManager = getPageManager();
                pageName = "MainMenu_openSettingsFr";
                resultCallback = result -> {
                    // Only a Boolean true result refreshes the sound icon.
                    if (result != null && (boolean) result) {
                        refreshSoundIcon();
                    }
                };
                break;
            case R.id.soundBtn:
                // Any non-zero volume becomes 0, and 0 becomes 1.0.
                this.prefs.putFloat("FLOAT_MUSIC_0_1", this.prefs.getFloat("FLOAT_MUSIC_0_1") == 0 ? 1.0f : 0.0f);
                refreshSoundIcon();
                return;
            case R.id.userBtn:
                getPageManager().openPage("MainMenu_openUserFr", null);
                return;
            default:
                return;
        }
        pageManager.postPage(pageName, null, resultCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        AudioHolder.musicPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSoundIcon();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.authManager = getPageManager().getAuthManager();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        this.bannerAd = v.findViewById(R.id.adViewBanner);
        this.coinsLabel = v.findViewById(R.id.coinsCount);
        this.soundButton = v.findViewById(R.id.soundBtn);
        this.recordLabel = v.findViewById(R.id.quickGameRecord);
        this.recordLabel.setOnClickListener(this);
        v.findViewById(R.id.settingsBtn).setOnClickListener(this);
        v.findViewById(R.id.userBtn).setOnClickListener(this);
        this.soundButton.setOnClickListener(this);
        v.findViewById(R.id.coinsLayout).setOnClickListener(this);
        this.worldSelector = v.findViewById(R.id.worldSelectorWidgetMainM);
        this.worldSelector.setOnClickListener(this);
        v.findViewById(R.id.goToAdventure).setOnClickListener(this);
        v.findViewById(R.id.quickGame).setOnClickListener(this);
        v.findViewById(R.id.selectKnuckles).setOnClickListener(this);
        v.findViewById(R.id.changeSnake).setOnClickListener(this);
        v.findViewById(R.id.ads50CoinButton).setOnClickListener(this);
        // Fetched after the listeners are set but before the four calls below:
        // checkRecordAndErrors and loadWorlds read prefs, and refreshAds and refreshCoins read
        // playerData.
        this.playerData = getPageManager().getUserRepository();
        this.prefs = getPageManager().getPrefs();
        checkRecordAndErrors();
        loadWorlds();
        refreshAds();
        refreshCoins();
    }
}
