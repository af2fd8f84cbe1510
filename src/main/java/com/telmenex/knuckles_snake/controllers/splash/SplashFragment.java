/*
 * Shows a splash screen whose background red channel fades from 200 down to 40 while a background
 * thread creates the shared settings store and sound factory, then checks the signed-in user and
 * either opens the next page or shows retry controls. onStart starts a loading thread unless the
 * fade has finished and both stores exist, in which case it goes straight to the user check.
 * onPause interrupts and drops the thread, and the fade position is kept in loadingProgress so a
 * later start resumes from there. Views are changed only through runnables posted to the Handler.
 */
package com.telmenex.knuckles_snake.controllers.splash;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.controllers.App.App;
import com.telmenex.knuckles_snake.data.activity.AssetSoundFactory;
import com.telmenex.knuckles_snake.auth.AuthManager;
import com.telmenex.knuckles_snake.data.profile.UserRepository;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.core.PageManager;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;

public class SplashFragment extends PageFragment implements View.OnClickListener{
    /**
     * Bound to the Looper of the thread that constructs the fragment; the loading thread posts
     * every view change and the final user check here.
     */
    private Handler handler = new Handler();
    private Thread loadingThread;
    /**
     * 200 also marks that the stores were never created, and 40 marks a finished fade, which
     * onStart and the loading thread both test.
     */
    private int loadingProgress = 200;  // red level of the background, counts down to 40
    private TextView versionText, retryTitle;
    private ConstraintLayout mainLayout;
    private UserRepository userProfile;
    private AuthManager authManager;
    private TextView retryButton;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.versionText = view.findViewById(R.id.version);
        this.mainLayout = view.findViewById(R.id.mainLayout);
        this.retryButton = view.findViewById(R.id.retryConnection);
        this.retryTitle = view.findViewById(R.id.retryConnectionTitle);
        this.retryButton.setOnClickListener(this);
        this.retryTitle.setOnClickListener(this);
        this.auth = FirebaseAuth.getInstance();
        this.userProfile = getPageManager().getUserRepository();  // for verify authentication
        showVersion(versionText);
    }


    @Override
    public void onStart() {
        super.onStart();
        this.authManager = getPageManager().getAuthManager();  // Login Manager for generate current user
        if(loadingProgress != 40 || App.getInstance().getSettingsStore() == null || App.getInstance().getSoundFactory() == null) { // Needs to load the resources or create a new stores
            // A Thread can be started only once, and onPause clears this field, so a new thread is
            // normally built on each start.
            if (loadingThread == null) {
                loadingThread = createLoadingThread();
            }
            loadingThread.start();
        } else {
            checkAndProceed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override  // in pause delete the thread for loading resources because in resume the thread is not started (springs Exception)
    public void onPause() {
        super.onPause();
        if (loadingThread != null) {
            // The field is cleared before interrupting, so onStart never calls start() again on a
            // thread that has already run.
            Thread dyingThread = loadingThread;
            loadingThread = null;
            dyingThread.interrupt();
        }
    }


    private Thread createLoadingThread() {
        return new Thread() {
            @Override
            public void run() {
                try {
                    // A thread restarted mid-fade has loadingProgress below 200 and skips store
                    // creation and sound loading. A thread interrupted during the 600 ms sleep
                    // leaves the value at 200, so the next thread creates them again.
                    if(loadingProgress == 200) {  // First execution
                        App.getInstance().setSettingsStore(new SettingsStore(getActivity().getApplicationContext()));  // Generate user store
                        App.getInstance().setSoundFactory(new AssetSoundFactory(getActivity()));
                        initSounds();
                        sleep(600);  // in first run wait for store init
                    }
                    // From 200 this is 161 steps of 6 ms, about a second. Each step saves red
                    // before sleeping, so an interrupt leaves the position for the next thread.
                    // finalRed is a copy because the lambda needs an effectively final value.
                    for(int red = loadingProgress; red >= 40; red--){ // intensity
                        loadingProgress = red;
                        int finalRed = red;
                        handler.post(() -> mainLayout.setBackgroundColor(Color.rgb(finalRed, 43, 46))); // escapes the error "Only the original thread that created a view hierarchy can touch its views."
                        sleep(6);
                    }
                    // check for load resources
                    while(App.getInstance().getSettingsStore() == null || App.getInstance().getSoundFactory() == null) {
                        App.getInstance().setSettingsStore(new SettingsStore(getActivity().getApplicationContext()));
                        App.getInstance().setSoundFactory(new AssetSoundFactory(getActivity()));
                    }

                    // Reached only after the fade completes; an interrupt jumps to the catch and
                    // skips this post.
                    handler.post(SplashFragment.this::checkAndProceed); // Verify/Create Firebase User - go to login or main fragment

                } catch (InterruptedException ie) {
                    // When the thread is stopped in onPause()
                    ie.printStackTrace();
                }
            }

        };
    }


    /**
     * Fills R.string.versions with the version name followed by the version code. If the package
     * lookup fails, the text is left unchanged.
     */
    private void showVersion(TextView textView) {
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            String versionNumber = String.valueOf(info.versionCode);
            String v = info.versionName;
            String versions = String.format(getResources().getString(R.string.versions), v, versionNumber);
            textView.setText(versions);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for a stored INT_DELTA_COINS above zero.
     */
    private boolean hasPendingCoins() {
        SettingsStore prefs = getPageManager().getPrefs();
        int pendingCoins = prefs.getInt("INT_DELTA_COINS");
        return pendingCoins > 0;
    }

    /**
     * For a signed-in user, loads the profile first. If coins are pending or the sync mode is
     * push-local or reset, the user is saved and the save reports through the callback; otherwise
     * the load result is passed on. With no user, false is reported without loading.
     */
    private void verifyUser(FirebaseUser user, PageManager.ResultCallback callback) {
        if (user != null) {
            this.userProfile.loadUser(user, result -> {
                // pending coins, local saves to push or a reset require saving the current user
                if (!(this.hasPendingCoins() ||
                        this.userProfile.syncMode == this.userProfile.SYNC_PUSH_LOCAL ||
                        this.userProfile.syncMode == this.userProfile.SYNC_RESET)) {
                    callback.onResult(result);
                } else {
                    this.userProfile.saveCurrentUser(authManager.getUser(), callback);
                }
            });
        } else {
            callback.onResult(false);
        }
    }

    /**
     * Runs on the loading thread. A stored sound volume outside 0 to 1 is reset to 1, so later
     * click sounds play at a valid level.
     */
    private void initSounds() {
        // create click sound
        AudioHolder.clickSound = App.getInstance().getSoundFactory().createSound("sounds/click.ogg");
        // button sounds
        SettingsStore settings = getPageManager().getPrefs();
        float value = settings.getFloat("FLOAT_SOUNDS_0_1");
        if (value < 0 || value > 1) {
            settings.putFloat("FLOAT_SOUNDS_0_1", 1);
        }
    }


    /**
     * Hides the retry controls before checking, so they reappear only when the callback gets a
     * null result.
     */
    private void checkAndProceed() {
        this.retryButton.setVisibility(View.GONE);
        this.retryTitle.setVisibility(View.GONE);
        this.verifyUser(this.authManager.getUser(), user -> {
            if (user != null) {
                getPageManager().openPage("SplashFragment_closeOrLogin", null);
            } else {
                this.retryButton.setVisibility(View.VISIBLE);
                this.retryTitle.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Both retry views share this listener, and each click runs the whole user check again.
     */
    @Override
    public void onClick(View view) {

        checkAndProceed();

    }

    FirebaseAuth auth;
}
