package com.telmenex.knuckles_snake.controllers.App;

import android.app.Application;

import com.telmenex.knuckles_snake.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Process-wide holder reached through getInstance(). gameStore and userData stay null until their
 * setters run.
 */
public class App extends Application
{
    private static App instance = null;
    private com.telmenex.knuckles_snake.data.activity.AssetSoundFactory gameStore;
    private com.telmenex.knuckles_snake.models.utils.SettingsStore userData;
    private AppPageManager pageManager;

    public static App getInstance() {
        return instance;
    }

    public void setGameStore(com.telmenex.knuckles_snake.data.activity.AssetSoundFactory gameStore) {
        this.gameStore = gameStore;
    }

    public void setUserData(com.telmenex.knuckles_snake.models.utils.SettingsStore user) {
        this.userData = user;
    }

    public AppPageManager getPageManager() {
        return pageManager;
    }

    public com.telmenex.knuckles_snake.models.utils.SettingsStore getUserData() {
        return userData;
    }

    public com.telmenex.knuckles_snake.data.activity.AssetSoundFactory getGameStore() { return gameStore; }

    @Override
    public void onCreate() {
        super.onCreate();
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("FontBit.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        // The page manager is built before instance is published, so any caller that sees a
        // non-null getInstance() also gets a non-null getPageManager().
        pageManager = new AppPageManager(getApplicationContext());
        instance = this;
    }
}
