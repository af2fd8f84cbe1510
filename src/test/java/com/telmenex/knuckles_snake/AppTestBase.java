/*
 * Each test starts signed out with no remembered last page. It launches the real activity and then
 * acts only through clicks, back presses and store writes, polling with waitFor until the UI
 * reaches the expected page. page() reads the page container and popup() reads the popup
 * container. text() and click() prefer the top popup and fall back to the page. A few helpers seed
 * Firestore profiles or answer sign-in and read private fields by reflection.
 */
package com.telmenex.knuckles_snake;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.telmenex.knuckles_snake.controllers.App.App;
import com.telmenex.knuckles_snake.controllers.App.AppActivity;
import com.telmenex.knuckles_snake.controllers.mainmenu.MainMenuFragment;
import com.telmenex.knuckles_snake.data.activity.Music;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.core.PageManager;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;
import com.telmenex.knuckles_snake.models.utils.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Starts AppActivity as Android does and drives it the way a player would. The host set-up gives
 * what a device has and Robolectric lacks: media info for MediaPlayer and a drawable surface for
 * the game view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.SurfaceViewWithSurface.class)
public abstract class AppTestBase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;
    /**
     * One 720x1280 canvas, reused by waitFor on every round to draw the decor view.
     */
    private final Canvas frame = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));

    /**
     * Replaces getHolder for every SurfaceView in these tests. lockCanvas hands out a new Canvas
     * over one fixed bitmap, and unlockCanvasAndPost discards it, so the game's drawing code runs
     * without a display.
     */
    @Implements(SurfaceView.class)
    public static class SurfaceViewWithSurface extends ShadowSurfaceView {
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0));
            private final Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);

            @Override
            public Surface getSurface() {
                return surface;
            }

            @Override
            public Canvas lockCanvas() {
                return new Canvas(screen);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Before
    public void setUpHost() {
        // Every media source reports a 1000 ms duration and no preparation delay, so players
        // prepare and start right away.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The static lastPage would otherwise carry over from an earlier test in the same JVM.
        ReflectionHelpers.setStaticField(PageManager.class, "lastPage", null);
        // Signing out makes each test start as a new player, which is why LaunchTest expects the
        // login page.
        FirebaseAuth.getInstance().signOut();
    }

    /** Launches the app and waits until the splash page has handed over to the next page. */
    protected AppActivity launch() {
        start();
        waitFor(() -> !(page() instanceof com.telmenex.knuckles_snake.controllers.splash.SplashFragment));
        return activity;
    }

    protected AppActivity start() {
        // setup() takes the activity through create, start, resume and visible, as a device launch
        // does.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Sends the app to the background, which also stops a running game loop. */
    @After
    public void leaveApp() {
        // Skipped once the activity is finishing, for example after the exit dialog's positive
        // button.
        if (controller != null && !activity.isFinishing()) {
            controller.pause().stop();
        }
    }

    /** Runs posted work while real and looper time pass, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        // Real-time limit of 15 seconds. Each round advances the looper by 10 ms and then sleeps
        // 10 ms, so work on other threads can finish while posted work runs. A condition that
        // stays false fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the main-looper tasks that fall due within the next 10 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (activity != null) {
                // Draws a frame, as the display does, so scrolling views settle.
                activity.getWindow().getDecorView().draw(frame);
            }
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Launches the app and plays as a guest until the main menu shows. */
    protected void openMainMenuAsGuest() {
        launch();
        click(R.id.loginAnonymousBtn);
        waitFor(() -> page() instanceof MainMenuFragment);
    }

    protected SettingsStore prefs() {
        return App.getInstance().getPageManager().getPrefs();
    }

    protected UserModel profile() {
        return App.getInstance().getPageManager().getUserRepository().getCurrentUser();
    }

    /** Signs in a new guest whose profile the store already holds, as on a later start. */
    protected FirebaseUser guestWithProfile(long coins, int worldSave) {
        // The profile is stored under the new user's uid. Merging keeps other fields, so
        // guestWithProfile(0, 1) stores 0 coins and a worlds list of [1].
        FirebaseAuth.getInstance().signInAnonymously();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        UserModel model = new UserModel();
        model.setCoins(coins);
        model.setWorlds(new ArrayList<>(Arrays.asList(worldSave)));
        FirebaseFirestore.getInstance().collection("users").document(user.getUid()).set(model, SetOptions.merge());
        return user;
    }

    /** Answers the pending Google sign-in request with an account, as the sign-in page does. */
    protected void answerGoogleSignIn() {
        // Takes the pending startActivityForResult intent and replies to it with RESULT_OK and an
        // account extra. A random token and a far-off expiry make each answer distinct.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        GoogleSignInAccount account = GoogleSignInAccount.create("id", "token-" + UUID.randomUUID(),
                "player@gmail.test", "Player", null, Long.MAX_VALUE / 2, "obfuscated", new HashSet<>());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
    }

    /** Gives the signed-in player coins in the profile store and in the loaded profile. */
    protected void giveCoins(long coins) {
        // Changes both the loaded profile and the stored document, so the UI and the store agree
        // on the count.
        UserModel profile = profile();
        profile.setCoins(coins);
        FirebaseFirestore.getInstance().collection("users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).set(profile, SetOptions.merge());
    }

    /** The text of a view in the top popup, else in the page. */
    protected String text(int id) {
        // Looks in the top popup first. If the popup lacks the id, it searches the page instead.
        View view = popup() != null ? popup().getView().findViewById(id) : null;
        if (view == null) {
            view = page().getView().findViewById(id);
        }
        return ((TextView) view).getText().toString();
    }

    /** The media player behind a music track. */
    protected static MediaPlayer track(Music music) {
        // Reads Music's private field named track by reflection.
        return ReflectionHelpers.getField(music, "track");
    }

    protected void idle() {
        // Runs all tasks already due without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The top page in the page container. */
    protected PageFragment page() {
        return (PageFragment) activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The top popup, or null. */
    protected PageFragment popup() {
        PageFragment top = null;
        // The last fragment in the list that sits in the popup container, is visible and is not
        // being removed is taken as the top one. The result is null when none matches.
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f.getId() == R.id.popupFragmentContainer && !f.isHidden() && !f.isRemoving()) {
                top = (PageFragment) f;
            }
        }
        return top;
    }

    /** Clicks a view of the top popup, or of the page when no popup is open. */
    protected void click(int id) {
        PageFragment target = popup() != null ? popup() : page();
        View view = target.getView().findViewById(id);
        // performClick returns true only when a click listener ran, so this assertion fails on a
        // view that has no listener.
        assertTrue(view.performClick());
        idle();
    }
}
