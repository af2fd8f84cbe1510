/*
 * Hosts every page and popup in a single activity, which it attaches to the shared page manager,
 * and tracks whether it is resumed. The page manager checks that flag before it commits fragment
 * transactions. Lifecycle callbacks hold a partial wake lock while in the foreground and pass
 * pause, resume and destroy on to the ad controller. Back presses go to the page manager as a
 * tagged request.
 */
package com.telmenex.knuckles_snake.controllers.App;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.LinearLayout;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.ads.AdController;
import com.telmenex.knuckles_snake.views.BaseViews.lock.LockView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AppActivity extends Activity {

    private LinearLayout lockViewContainer;
    private LinearLayout backgroundLayout;
    private AdController adManager;
    /**
     * True only between onResume and onPause; AppPageManager skips fragment commits while it is
     * false.
     */
    private boolean resumed = false;

    PowerManager.WakeLock wakeLock;

    public AdController getAdManager() {
        return adManager;
    }

    @Override
    protected void attachBaseContext(Context newBase)  {
        // Wrapping the base context lets Calligraphy apply the font set in App.onCreate to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public boolean isActivityResumed() { return resumed;}


    @Override
    public void onBackPressed() {
        App.getInstance().getPageManager().openPage("AppPageManager_onBackPressed", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        adManager = new AdController(this, "ca-app-pub-0000000000000000~0000000000");
        lockViewContainer = findViewById(R.id.lockViewContainer);
        backgroundLayout = findViewById(R.id.backgroundLayout);

        AppPageManager pageManager = App.getInstance().getPageManager();
        // The lock view lives in its own container, added here and hidden until needed; the
        // back-press handler checks isShowing on it.
        pageManager.setLockView(new LockView(this));
        lockViewContainer.addView(pageManager.getLockView());
        pageManager.getLockView().hide();
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"MyWakelockTag");
        // attachActivity must come before openPage because page changes reach the fragment manager
        // through the attached activity.
        pageManager.attachActivity(this);
        pageManager.openPage("AppPageManager_appLoad", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adManager.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        try
        {
            if (wakeLock.isHeld())
            {
                wakeLock.release();
            }
        }catch (Exception ex) { ex.printStackTrace();}

        adManager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        try
        {
            // The timeout lets the lock lapse on its own if onPause does not release it first;
            // failures are only logged.
            wakeLock.acquire(10*60*1000L /*10 minutes*/);
        }catch (Exception ex) { ex.printStackTrace();}
        adManager.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        App.getInstance().getPageManager().refreshUser();
    }
}
