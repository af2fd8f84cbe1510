/*
 * Runs the game screen and its surrounding controls. onCreateView reads the world and mission
 * indexes from the extras, and this also opens the start page. It then binds the views, sets up
 * the banner and starts the background blink. The start page's non-null result sends command 0 to
 * the current screen. The rotate buttons send commands 1 and 2, and the menu button pauses the
 * screen and opens the in-game menu. onCustomEvent takes values sent back from the game to update
 * the labels and to pass the finished game's array on, together with worldIndex, missionIndex and
 * elapsedTime, to the game-over page.
 */
package com.telmenex.knuckles_snake.controllers.fragments;

import android.animation.ValueAnimator;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.data.MessageReceiver;
import com.telmenex.knuckles_snake.data.game.BaseGameFragment;
import com.telmenex.knuckles_snake.data.profile.UserRepository;
import com.telmenex.knuckles_snake.models.core.AppUtils;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;
import com.telmenex.knuckles_snake.models.utils.MusicUtils;
import com.telmenex.knuckles_snake.screens.GameScreen;
import com.telmenex.knuckles_snake.screens.LoadingScreen;
import com.telmenex.knuckles_snake.screens.Screen;

public class GameFragment
        extends BaseGameFragment
        implements View.OnClickListener {
    /**
     * Set in initViews; setupAds reads the premium flag from it, so initViews must run first.
     */
    private UserRepository userData;
    private ImageView backgroundView;
    private TextView timeText, coinsText, knucklesEatenText;
    private AdView adView;
    /**
     * Stays -1 when extra 0 is absent; the pages it is passed to test worldIndex > -1 to tell a
     * world mission from a quick game.
     */
    private int worldIndex = -1;
    private int missionIndex = -1;
    /**
     * Last value received through event 3, copied to key 4 of the game-over arguments.
     */
    private int elapsedTime = 0;
    /**
     * Kept only so onDestroyView can cancel the endlessly repeating animator.
     */
    private ValueAnimator blinkAnimator;

    /**
     * Each action has both a button and its enclosing layout wired to this listener, so a tap on
     * either does the same thing in onClick.
     */
    private void initViews(View fragmentRootView) {
        userData = getPageManager().getUserRepository();
        assert (fragmentRootView != null);
        fragmentRootView.findViewById(R.id.menuBtn).setOnClickListener(this);
        fragmentRootView.findViewById(R.id.menuLinLay).setOnClickListener(this);
        fragmentRootView.findViewById(R.id.rotateRight).setOnClickListener(this);
        fragmentRootView.findViewById(R.id.rotateLeft).setOnClickListener(this);
        fragmentRootView.findViewById(R.id.rotateRightLayout).setOnClickListener(this);
        fragmentRootView.findViewById(R.id.rotateLeftLayout).setOnClickListener(this);
        adView = fragmentRootView.findViewById(R.id.adViewBanner);
        backgroundView = fragmentRootView.findViewById(R.id.backgrImView);
        timeText = fragmentRootView.findViewById(R.id.timeTV);
        coinsText = fragmentRootView.findViewById(R.id.coinsCount);
        knucklesEatenText = fragmentRootView.findViewById(R.id.knuckleEated);
    }

    /**
     * The view's background must be a TransitionDrawable, or the cast throws ClassCastException.
     * Only the animated fraction is used, so the single float value passed to ofFloat does not
     * matter. It repeats until the view is destroyed.
     */
    private void startBlinkAnimation(final ImageView view){
        final TransitionDrawable drawable = (TransitionDrawable) view.getBackground();
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Guards each transition so it fires once per pass rather than on every frame while
            // the fraction stays under 0.1 or over 0.9.
            private boolean started = false;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With REVERSE mode and a linear 1000 ms duration, the fraction goes 0 to 1 in one
                // second and 1 back to 0 in the next, so the drawable starts its transition near 0
                // and reverses it near 1, about every second.
                double animatedValue = valueAnimator.getAnimatedFraction();
                if( animatedValue < 0.1 && !started ){
                    started = true;
                    drawable.startTransition(100);
                }else if( animatedValue > 0.9 && started ){
                    started = false;
                    drawable.reverseTransition(100);
                }
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setDuration(1000);
        blinkAnimator = valueAnimator;
        valueAnimator.start();
    }

    private void setupAds() {
        // Premium users get the banner hidden and no ad request is made.
        if (userData.getCurrentUser().getPremium()) adView.setVisibility(View.GONE);
        else {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Keys 0 and 1 of the extras; a missing key keeps the -1 default. openStartGame is called at
     * the end, so these values are ready when the start page is requested.
     */
    private void readArguments() {
        if (getExtras().get(0) != null) worldIndex = (int) getExtras().get(0);
        if (getExtras().get(1) != null) missionIndex = (int) getExtras().get(1);
        openStartGame();
    }

    private void openStartGame() {
        SparseArray<Object> args = new SparseArray<>();
        args.put(0, worldIndex);
        args.put(1, missionIndex);
        // A null result from the start page leaves the screen without command 0, so the game does
        // not start.
        getPageManager().postPage("GameFragment_openStartGame", args, result -> {
            if (result != null)
                this.getCurrentScreen().handleCommand(0);
        });
    }

    @Override
    public Screen createScreen(MessageReceiver receiver) {
        // The Handler is created without a looper argument, so it uses the calling thread's
        // looper; the lock view is hidden one second after the screen is built.
        new Handler().postDelayed(() -> getPageManager().getLockView().hide(), 1000);
        return new LoadingScreen(this, this.getActivity().getApplicationContext(),
                receiver, worldIndex, missionIndex);
    }

    public void openMenu() {
        // The screen is paused before the menu is posted, so the game stands still while the menu
        // is shown.
        getCurrentScreen().pause();
        SparseArray<Object> args = new SparseArray<>();
        args.put(0, worldIndex);
        args.put(1, missionIndex);

        getPageManager().postPage("GameFragment_openMenu", args, result -> {
            if (result != null) {
                // 0 resumes through the same command the start page uses, 1 goes to the main menu,
                // and any other code or a null result does nothing.
                int retCode = (int) result;
                if (retCode == 0) {
                    getCurrentScreen().handleCommand(0);
                } else if (retCode == 1) {
                    getPageManager().openPage("GameFragment_setMainMenu", null);
                }
            }
        });
    }

    @Override
    public void onCustomEvent(int eventID, Object value) {
        // 0 is the knuckles-eaten count, 1 the coins, 2 the finished game's array and 3 the
        // elapsed time; other IDs are ignored.
        switch (eventID) {
            case 0:
                knucklesEatenText.setText(String.valueOf(value));
                break;
            case 1:
                coinsText.setText(String.valueOf(value));
                break;
            case 2:
                SparseArray<Object> array = (SparseArray<Object>) value;
                // The value at key 2 is also what GameOverOrWonPopupFragment reads as coins
                // earned, so the same key carries both the outcome code and the coin count.
                int code = (int) array.get(2);
                // -666 returns straight to the main menu, which reports the world error
                if (code == -666) {
                    getPageManager().openPage("GameFragment_setMainMenu", array);
                } else {
                    // Only keys 0, 1 and 4 are filled here; the rest of the array is passed on as
                    // the game sent it.
                    array.put(0, worldIndex);
                    array.put(1, missionIndex);
                    array.put(4, elapsedTime);
                    getPageManager().openPage("GameFragment_openGameOverOrWonPage", array);
                }
                break;
            case 3:
                elapsedTime = (int) value;
                timeText.setText(AppUtils.formatTime((int) value));
                break;
        }
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        // The music is stopped after the base class has handled the result.
        AudioHolder.musicPlayer.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuBtn:
            case R.id.menuLinLay:
                // Only the menu buttons play the click sound, at the volume stored under
                // FLOAT_SOUNDS_0_1; rotation taps are silent.
                AudioHolder.clickSound.play(getPageManager().getPrefs().getFloat("FLOAT_SOUNDS_0_1"));
                openMenu();
                break;
            case R.id.rotateRight:
            case R.id.rotateRightLayout:
                this.getCurrentScreen().handleCommand(1);
                break;
            case R.id.rotateLeft:
            case R.id.rotateLeftLayout:
                this.getCurrentScreen().handleCommand(2);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the base view comes first, then the arguments, which also post the
        // start page. Next come the views, then the ads, which need userData from initViews, and
        // last the blink, which needs backgroundView.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        readArguments();
        initViews(view);
        setupAds();
        startBlinkAnimation(backgroundView);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this the infinite animator would keep running after the view is gone.
        blinkAnimator.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Music is paused here and restarted by MusicUtils in onResume.
        AudioHolder.musicPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MusicUtils.playMusic(1);
        try {

            // A ready game reopens the start page and a paused one reopens the menu. Any other
            // state just resumes the music, and exceptions are logged and ignored.
            if (this.getCurrentScreen() != null && getCurrentScreen() instanceof GameScreen) {
                int state = ((GameScreen) getCurrentScreen()).state;
                if (state == GameScreen.STATE_READY) openStartGame();
                else if (state == GameScreen.STATE_PAUSED) openMenu();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
