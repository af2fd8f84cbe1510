/*
 * Starts the process-wide state when the application is created. onCreate sets the default
 * Calligraphy font, builds one AppPageManager from the application context, and only then
 * publishes this object through getInstance. Until onCreate runs, getInstance returns null.
 */
package com.telmenex.knuckles_snake.controllers.App;

import android.app.Application;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.data.activity.AssetSoundFactory;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Process-wide holder reached through getInstance(). soundFactory and settingsStore stay null
 * until their setters run.
 */
public class App extends Application
{
    /**
     * Assigned last in onCreate, so a caller that finds it non-null also finds pageManager already
     * built.
     */
    private static App instance = null;
    private AssetSoundFactory soundFactory;
    private SettingsStore settingsStore;
    private AppPageManager pageManager;

    public static App getInstance() {
        return instance;
    }

    public void setSoundFactory(AssetSoundFactory soundFactory) {
        this.soundFactory = soundFactory;
    }

    public void setSettingsStore(SettingsStore settingsStore) {
        this.settingsStore = settingsStore;
    }

    public AppPageManager getPageManager() {
        return pageManager;
    }

    public SettingsStore getSettingsStore() {
        return settingsStore;
    }

    public AssetSoundFactory getSoundFactory() { return soundFactory; }

    @Override
    public void onCreate() {
        super.onCreate();
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("FontBit.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        pageManager = new AppPageManager(getApplicationContext());
        instance = this;
    }
}
