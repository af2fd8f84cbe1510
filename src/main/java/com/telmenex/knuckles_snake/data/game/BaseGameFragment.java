/*
 * Runs the game inside a page. After the render container's first layout, setupGameView builds one
 * off-screen bitmap at a fixed virtual size. It hands that bitmap to both the GameLoopView and the
 * AndroidGraphics renderer, then asks createScreen for the screen that the loop's update delegate
 * will drive. Later lifecycle callbacks stop and start the loop and pause and resume that screen.
 * setScreen swaps screens, and it needs a current screen to exist already.
 */
package com.telmenex.knuckles_snake.data.game;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.controllers.App.App;
import com.telmenex.knuckles_snake.data.GameLoopView;
import com.telmenex.knuckles_snake.data.MessageReceiver;
import com.telmenex.knuckles_snake.data.ui.GameHost;
import com.telmenex.knuckles_snake.data.graphics.AndroidGraphics;
import com.telmenex.knuckles_snake.data.graphics.Graphics;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;
import com.telmenex.knuckles_snake.screens.Screen;

/**
 * Main game fragment.
 */

public class BaseGameFragment extends PageFragment implements GameHost
{
    // virtual resolution in portrait orientation
    private final int virtualWidth = 720, virtualHeight = 1280;

    //keep Screen
    Screen currentScreen;

    //provide Graphics to screen
    protected Graphics renderer;

    //view running the game loop
    GameLoopView gameView;

    //provide user preference thru interface
    SettingsStore preferences;

    //container of the game view
    FrameLayout renderLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The game view and the screen only exist after the first layout.
        if (gameView == null)
            return;
        // The loop is stopped before the screen is paused. The screen is disposed only when the
        // activity itself is finishing, so a trip to the background keeps it for onResume.
        gameView.stop();
        currentScreen.pause();
        if (getActivity().isFinishing())
            currentScreen.dispose();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Both checks matter when the fragment resumes before its first layout. In that case
        // setupGameView starts the loop and resumes the screen itself.
        if (gameView != null)
            gameView.start();

        if (currentScreen != null)
            currentScreen.resume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        renderLayout = view.findViewById(R.id.render);

        // Setup waits for the container's first global layout. The listener then removes itself,
        // so the view, bitmap and screen are built once per created view and not on every later
        // layout pass.
        renderLayout
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        setupGameView();

                        renderLayout
                                .getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });
    }

    private void setupGameView()
    {
        // Stores the settings in the field, while getPreferences reads App again on every call.
        preferences = App.getInstance().getSettingsStore();

        // In landscape the width and height are swapped, giving a 1280x720 buffer; portrait gives
        // 720x1280.
        boolean isLandscape = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        // ARGB_4444 takes two bytes per pixel, so either orientation needs 720 * 1280 * 2 =
        // 1,843,200 bytes.
        Bitmap buffer = Bitmap.createBitmap(isLandscape ? virtualHeight : virtualWidth,
                isLandscape ? virtualWidth : virtualHeight,
                Bitmap.Config.ARGB_4444);
        // The view and the renderer built below share this one bitmap.
        gameView = new GameLoopView(this, buffer);

        //set current screen
        currentScreen = createScreen(gameView.getUpdateDelegateForScreen());

        //create graphics
        renderer = new AndroidGraphics(getActivity().getAssets(), buffer);

        //attach game view to the layout
        renderLayout.addView(gameView);
        // onResume has already run with a null gameView, so the loop and screen are started here.
        gameView.start();
        currentScreen.resume();
    }

    /**
     * Hook for the screen to run; this class returns null. The argument is the game view's update
     * delegate.
     */
    public Screen createScreen(MessageReceiver updater)
    {
        return null;
    }

    /**
     * Empty in this class; it does nothing unless overridden.
     */
    public void onCustomEvent(int what, Object obj)
    {

    }

    @Override
    public void setScreen(Screen screen)
    {
        // The old screen is paused and disposed before the new one is resumed, so the old one
        // never runs alongside it. update(0.0f) then gives the new screen one step with no elapsed
        // time. Because this.currentScreen is dereferenced, calling this before setupGameView
        // throws a NullPointerException.
        if (screen == null)
            throw new IllegalArgumentException("Screen must not be null");

        this.currentScreen.pause();
        this.currentScreen.dispose();

        screen.resume();
        screen.update(0.0f);
        this.currentScreen = screen;
    }

    @Override
    public SettingsStore getPreferences()
    {
        // Reads the store from App on each call instead of the preferences field, so it also works
        // before the first layout.
        return App.getInstance().getSettingsStore();
    }

    @Override
    public Graphics getRenderer()
    {
        return renderer;
    }

    public Screen getCurrentScreen()
    {
        return currentScreen;
    }
}
