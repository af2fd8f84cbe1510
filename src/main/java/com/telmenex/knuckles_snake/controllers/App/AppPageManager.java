/*
 * Routes navigation requests to fragments shown in one of two containers. Each request is a string
 * tag named after its sender, with optional params and a callback. Full pages go into the main
 * container and are mirrored in pageStack; popups go into a separate overlay container and are
 * mirrored in popupStack, and only the top popup is visible. Each push or pop updates the list,
 * the fragment back stack and backPressAllowed together. Transactions are committed only while the
 * attached AppActivity is resumed, and attachActivity must run before any page opens.
 */
package com.telmenex.knuckles_snake.controllers.App;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.controllers.fragments.GameFragment;
import com.telmenex.knuckles_snake.controllers.fragments.GameOverOrWonPopupFragment;
import com.telmenex.knuckles_snake.controllers.fragments.LearningPopupFragment;
import com.telmenex.knuckles_snake.controllers.fragments.MenuGamePopupFragment;
import com.telmenex.knuckles_snake.controllers.fragments.ReadyGamePopupFragment;
import com.telmenex.knuckles_snake.controllers.knuckles.BuyKnuckleFragment;
import com.telmenex.knuckles_snake.controllers.knuckles.SelectKnucklesFragment;
import com.telmenex.knuckles_snake.controllers.login.EmailSignInFragment;
import com.telmenex.knuckles_snake.controllers.login.LoginFragment;
import com.telmenex.knuckles_snake.controllers.login.LoginMailPopupFragment;
import com.telmenex.knuckles_snake.controllers.mainmenu.MainMenuFragment;
import com.telmenex.knuckles_snake.controllers.mainmenu.TakeLevelsFragment;
import com.telmenex.knuckles_snake.controllers.popups.BuySnakeFragment;
import com.telmenex.knuckles_snake.controllers.popups.SelectSnakeFragment;
import com.telmenex.knuckles_snake.controllers.settings.SettingsFragment;
import com.telmenex.knuckles_snake.controllers.splash.SplashFragment;
import com.telmenex.knuckles_snake.controllers.statistics.StatisticsFragment;
import com.telmenex.knuckles_snake.controllers.store.StoreFragment;
import com.telmenex.knuckles_snake.controllers.user.UserFragment;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.core.PageManager;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;

import java.util.ArrayList;

public class AppPageManager extends PageManager {

    /**
     * Held as AppActivity for isActivityResumed and string lookups; set by attachActivity.
     */
    private AppActivity appActivity;
    private Context context;
    private AppPageManager instance;
    /**
     * Starts false, so back presses only show a toast until a page has been pushed and
     * updateBackPressState has run.
     */
    private boolean backPressAllowed = false;

    /**
     * Pages believed to be on screen, root first; index 0 is the page showPage put in, later
     * entries were added on top by showPopupOrPage.
     */
    private ArrayList<PageFragment> pageStack = new ArrayList<>();
    /**
     * Open popups, bottom first; only the last is visible, because showPopup hides the previous
     * top.
     */
    private ArrayList<PageFragment> popupStack = new ArrayList<>();

    private FragmentManager fragmentManager;
    /**
     * Shared by showPopupOrPage and showPage, each of which begins a fresh transaction before
     * using it.
     */
    private FragmentTransaction fragmentTransaction;

    public AppPageManager(Context context) {
        super(context);
        this.context = context;
        instance = this;
    }

    @Override
    public void attachActivity(Activity activity){
        appActivity = (AppActivity) activity;
        super.attachActivity(activity);
        // Cached once; later transactions and back-stack pops go through this manager, so the
        // activity must be attached before navigation.
        fragmentManager = getActivity().getFragmentManager();
    }

    @Override
    protected void handlePage(String tag, SparseArray params, ResultCallback callback) {

        if (tag.equals("AppPageManager_appLoad")) {
            showSplashPage();
        } else if (tag.equals("SplashFragment_closeOrLogin")) {
            // After the splash, a signed-in user skips the login page and goes straight to the
            // main menu.
            if (!getAuthManager().hasUser())
                showLoginPage();
            else showDefaultMainMenu();
        } else if (tag.equals("LoginFragment_loginEmail")) {
            showLoginMailPopup(callback);
        } else if (tag.equals("LoginFragment_logInComplete")) {
            showDefaultMainMenu();
        } else if (tag.equals("LoginMailPopupFragment_logInComplete")) {
            closeTopPopup();
        } else if(tag.equals("MainMenu_openUserFr")) {
            showUserPage();
        } else if(tag.equals("MainMenu_openSettingsFr")) {
            showSettingsPage(callback);
        } else if(tag.equals("MainMenu_openGameFr")){
            showGamePage(params);
        } else if(tag.equals("MainMenu_openTakeLevelsFr")){
            showTakeLevelsPopup(params,callback);
        } else if (tag.equals("MainMenu_openSelectKnucklesFr")){
            showSelectKnucklesPopup(callback);
        } else if (tag.equals("MainMenu_openSelectSnakeFr")){
            showSelectSnakePopup(callback);
        } else if(tag.equals("MainMenu_addCoins")){
            showPurchasePopup(callback);
        } else if(tag.equals("UserFragment_logOut")) {
            // Signs out before showing login, which as a page closes any popups and replaces the
            // whole page stack.
            App.getInstance().getPageManager().getAuthManager().getAuth().signOut();
            showLoginPage();
        } else if(tag.equals("UserFragment_back")
                || tag.equals("SettingsFragment_back")
                || tag.equals("StatisticsFragment_back")){
            goBack();
        } else if (tag.equals("UserFragment_linkAnonym")){
            showLoginLinkPopup(callback);
        } else if(tag.equals("LoginMailPopupFragment_logInComplete")){
            closeTopPopup();
        } else if(tag.equals("MainMenu_openStatistics")){
            showStatisticsPage();
        } else if(tag.equals("UserFragment_sendFeedback")){
            // Feedback and rating leave the app through an intent without changing either stack.
            sendFeedbackMail();
            clearLastPage();
        } else if(tag.equals("UserFragment_rateOnGooglePlay")){
            openPlayStoreRating();
            clearLastPage();
        } else if(tag.equals("GameFragment_setMainMenu")){
            showMainMenu(params);
        } else if(tag.equals("GameFragment_openStartGame")) {
            // Ignored while another game popup is on top, so two game popups never stack.
            if (canOpenGamePopup())
                showGameReadyPopup(params, callback);
        } else if(tag.equals("GameFragment_openMenu")){
            if (canOpenGamePopup())
                showGameMenuPopup(params, callback);
        } else if(tag.equals("GameFragment_openGameOverOrWonPage")){
            showGameOverOrWonPage(params);
        } else if(tag.equals("TakeLevelsPopupFragment_levelTaken")
                || tag.equals("SelectKnucklesFragment_save")){
            // Both the level pick and the knuckle save finish by closing the popup they came from.
            closeTopPopup();
        } else if(tag.equals("SelectKnucklesFragment_openBuyFr")){
            showBuyKnucklesPopup(params, callback);
        } else if(tag.equals("BuyKnuckleFragment_cancel")){
            closeTopPopup();
        } else if (tag.equals("BuyKnuckleFragment_addCoins")){
            showPurchasePopup(callback);
        } else if(tag.equals("SelectSnakePopupFragment_save")){
            closeTopPopup();
        } else if(tag.equals("SelectSnakePopupFragment_openBuyFr")){
            showBuySnakePopup(params, callback);
        } else if(tag.equals("BuySnakePopupFragment_cancel")){
            closeTopPopup();
        } else if(tag.equals("BuySnakePopupFragment_addCoins")){
            showPurchasePopup(callback);
        } else if(tag.equals("LearningPopupFragment_back")
                || tag.equals("ReadyGamePopupFragment_startGame")){
            closeTopPopup();
        } else if(tag.equals("ReadyGamePopupFragment_openLearningPage")){
            showLearningPopup();
        } else if(tag.equals("MenuGamePopupFragment_continueGame")
                || tag.equals("MenuGamePopupFragment_exitMainMenu")){
            closeTopPopup();
        } else if(tag.equals("MenuGamePopupFragment_tryAgain")){
            // Try again opens a fresh game page, which as a page also closes the menu popup and
            // any others.
            showGamePage(params);
        } else if(tag.equals("GameOverOrWonPopupFragment_exitMainMenu")){
            showDefaultMainMenu();
        } else if(tag.equals("GameOverOrWonPopupFragment_openGameFr")){
            showGamePage(params);
        } else if (tag.equals("AppPageManager_onBackPressed")) {
            // The click sound plays on every back press, even a refused one, at the volume stored
            // under this key.
            AudioHolder.clickSound.play(getPrefs().getFloat("FLOAT_SOUNDS_0_1"));

            if(backPressAllowed){
                // The order matters. The top popup closes first, then pages pop. Only a single
                // remaining page leads to the game menu or to the exit dialog: a lone GameFragment
                // opens its menu through openMenu instead of offering to exit. While the lock
                // view is showing, a toast is shown instead.
                if(!getLockView().isShowing()) {

                    if(popupStack.size() > 0) {
                        closeTopPopup();
                    } else if(pageStack.size() > 1){
                        goBack();
                    } else if(pageStack.size() == 1 && pageStack.get(0) instanceof GameFragment){
                        ((GameFragment) pageStack.get(0)).openMenu();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alert_dialog);
                        builder.setMessage(appActivity.getString(R.string.app_exit_description));
                        builder.setPositiveButton(appActivity.getString(R.string.yes_button),
                                (dialog, id) -> {
                                    AudioHolder.clickSound.play(getPrefs().getFloat("FLOAT_SOUNDS_0_1"));
                                    // finishAndRemoveTask also drops the task from recents and
                                    // exists from API 21; older versions close the task's
                                    // activities with finishAffinity.
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getActivity().finishAndRemoveTask();
                                    else getActivity().finishAffinity();
                                });

                        builder.setNegativeButton(appActivity.getString(R.string.no_button),
                                (dialog, id) -> {
                                    AudioHolder.clickSound.play(getPrefs().getFloat("FLOAT_SOUNDS_0_1"));
                                    dialog.cancel();
                                });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                } else showToast(appActivity.getString(R.string.app_back_pressed_locked_wnen_show_activity));
            }else showToast(appActivity.getString(R.string.app_back_pressed_locked_for_page));
            clearLastPage();
        }
    }

    /**
     * params may be null, which is what showDefaultMainMenu passes.
     */
    private void showMainMenu(SparseArray params) {
        MainMenuFragment fr = new MainMenuFragment();
        fr.setup(R.layout.fragment_main_menu,this, params);
        showPage(fr);
    }

    private void showTakeLevelsPopup(SparseArray params, ResultCallback callback) {
        TakeLevelsFragment fr = new TakeLevelsFragment();
        fr.setup(R.layout.popup_take_level,this, params, callback);
        showPopup(fr);
    }

    @SuppressLint("ResourceType")
    private void showPopupOrPage(PageFragment fragment){
        // The class name is used as both fragment tag and back-stack name, which showPage and
        // closeAllPopups rely on to pop back to an entry.
        String fr_tag = fragment.getClass().getSimpleName();

        if (getActivity() != null && appActivity.isActivityResumed()) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_right)
                    .add(R.id.fragmentContainer, fragment, fr_tag)
                    .addToBackStack(fr_tag)
                    .commit();
            pageStack.add(fragment);
            updateBackPressState();
        }
    }

    private void showLoginMailPopup(ResultCallback callback) {
        EmailSignInFragment fr = new EmailSignInFragment();
        fr.setup(R.layout.popup_login_mail,this, callback);
        showPopup(fr);
    }

    private void showGamePage(SparseArray params) {
        GameFragment fr = new GameFragment();
        fr.setup(R.layout.fragment_game, this, params);
        showPage(fr);
    }

    private void showBuyKnucklesPopup(SparseArray params, ResultCallback callback) {
        BuyKnuckleFragment fr = new BuyKnuckleFragment();
        fr.setup(R.layout.popup_buy_knuckles,this, params, callback);
        showPopup(fr);
    }

    @SuppressLint("ResourceType")
    private void showPopup(PageFragment fragment){
        String fr_tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
        if(popupStack.size() != 0){
            transaction.setCustomAnimations(R.anim.popup_slide_in_left, R.anim.popup_slide_out_left);
            transaction.hide((PageFragment)popupStack.get(popupStack.size()-1));
        } else {
            getActivity().findViewById(R.id.popupFragmentContainer).setVisibility(View.VISIBLE);
            transaction.setCustomAnimations(R.anim.popup_slide_in_up, 0);
            getActivity().findViewById(R.id.popupFragmentContainer).startAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.alpha_0to1_show));
        }

        transaction
                .add(R.id.popupFragmentContainer, fragment, fr_tag)
                .addToBackStack(fr_tag);
        // The commit and the push onto popupStack happen only while resumed; otherwise popupStack
        // keeps its old size.
        if(appActivity.isActivityResumed()) {
            transaction.commit();
            popupStack.add(fragment);
        }

        updateBackPressState();
    }

    private void showLoginLinkPopup(ResultCallback callback) {
        LoginMailPopupFragment fr = new LoginMailPopupFragment();
        fr.setup(R.layout.popup_login_link, this, callback);
        showPopup(fr);
    }

    private void showGameOverOrWonPage(SparseArray params) {
        GameOverOrWonPopupFragment fr = new GameOverOrWonPopupFragment();
        fr.setup(R.layout.popup_game_over_or_won,this, params);
        showPopup(fr);
    }

    private void showBuySnakePopup(SparseArray params, ResultCallback callback) {
        BuySnakeFragment fr = new BuySnakeFragment();
        fr.setup(R.layout.popup_buy_snake,this, params, callback);
        showPopup(fr);
    }

    @SuppressLint("ResourceType")
    private void showPage(PageFragment fragment){
        if(popupStack.size() > 0) closeAllPopups();

        String fr_tag = fragment.getClass().getSimpleName();
        if (getActivity() != null) {

            PageFragment uselessFr = null;
            if (pageStack.size() > 0) {
                if (pageStack.size() > 1) {
                    // Remove all pages from manager stack
                    String rootTag = pageStack.get(1).getClass().getSimpleName();
                    fragmentManager.popBackStack(rootTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                uselessFr = (PageFragment) fragmentManager.findFragmentByTag(pageStack.get(0).getClass().getSimpleName());
                // Cleared before the resumed check below, so when no commit happens the list stays
                // empty.
                pageStack.clear();
            }

            fragmentTransaction = fragmentManager.beginTransaction();
            // The old page goes down before the new one comes up, so its music stops first.
            // setReorderingAllowed exists from API 26.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) fragmentTransaction.setReorderingAllowed(false);
            // Only the outgoing page animates, fading out; the incoming page appears at once.
            fragmentTransaction.setCustomAnimations(0, R.anim.fade_out, 0, R.anim.fade_out);
            if(uselessFr != null) fragmentTransaction.remove(uselessFr);
            // replace also takes out anything else in the main container, and the new entry goes
            // on the back stack under its own class name.
            fragmentTransaction.replace(R.id.fragmentContainer, fragment, fr_tag).addToBackStack(fr_tag);
            if(appActivity.isActivityResumed()){
                fragmentTransaction.commit();
                pageStack.add(fragment);
            }

            updateBackPressState();
        }
    }

    private void showSettingsPage(ResultCallback callback) {
        SettingsFragment fr = new SettingsFragment();
        fr.setup(R.layout.fragment_settings,this, callback);
        showPopupOrPage(fr);
    }

    private void showGameReadyPopup(SparseArray params, ResultCallback callback) {
        ReadyGamePopupFragment fr = new ReadyGamePopupFragment();
        fr.setup(R.layout.popup_game_ready,this, params, callback);
        showPopup(fr);
    }

    private void showSelectKnucklesPopup(ResultCallback callback) {
        SelectKnucklesFragment fr = new SelectKnucklesFragment();
        fr.setup(R.layout.popup_select_knuckles,this, callback);
        showPopup(fr);
    }

    private void showGameMenuPopup(SparseArray params, ResultCallback callback) {
        MenuGamePopupFragment fr = new MenuGamePopupFragment();
        fr.setup(R.layout.popup_game_menu,this, params, callback);
        showPopup(fr);
    }

    private void showSelectSnakePopup(ResultCallback callback) {
        SelectSnakeFragment fr = new SelectSnakeFragment();
        fr.setup(R.layout.popup_select_snake,this,callback);
        showPopup(fr);
    }

    private void showPurchasePopup(ResultCallback callback) {
        StoreFragment fr = new StoreFragment();
        fr.setup(R.layout.popup_purchase,this,callback);
        showPopup(fr);
    }

    private void showSplashPage() {
        SplashFragment fr = new SplashFragment();
        fr.setup(R.layout.fragment_splash, this);
        showPage(fr);
    }

    private void showDefaultMainMenu(){
        showMainMenu(null);
    }

    private void showLoginPage() {
        LoginFragment fr = new LoginFragment();
        fr.setup(R.layout.fragment_login, this);
        showPage(fr);
    }

    private void showUserPage() {
        UserFragment fr = new UserFragment();
        fr.setup(R.layout.fragment_user, this);
        showPopupOrPage(fr);
    }

    private void showLearningPopup() {
        LearningPopupFragment fr = new LearningPopupFragment();
        fr.setup(R.layout.popup_learning, this);
        showPopup(fr);
    }

    private void showStatisticsPage() {
        StatisticsFragment fr = new StatisticsFragment();
        fr.setup(R.layout.fragment_statistics, this);
        showPopupOrPage(fr);
    }

    private void goBack(){
        // Pops one back-stack entry and the matching last page, so the page beneath shows again;
        // the back-press path calls it only when more than one page is tracked.
        if (getActivity() != null) {
            fragmentManager.popBackStack();
            pageStack.remove(pageStack.size()-1);
            updateBackPressState();
        }
    }

    @SuppressLint("ResourceType")
    private void closeTopPopup(){

        if(popupStack.size() > 0) {
            // Once the activity has saved its state the back stack cannot change. The popup then
            // stays open and tracked, and the same close can be asked for again. isStateSaved
            // exists from API 26.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getActivity().getFragmentManager().isStateSaved()) {
                clearLastPage();
                return;
            }
            FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
            PageFragment top = popupStack.get(popupStack.size() - 1);

            if(popupStack.size() > 1) {
                PageFragment belowTop = popupStack.get(popupStack.size() - 2);
                transaction.setCustomAnimations(R.anim.popup_slide_in_right, R.anim.popup_slide_out_right);
                transaction.remove(top);
                transaction.show(belowTop);
                if(appActivity.isActivityResumed()) transaction.commit();
            } else {
                View popupFragmentContainer = getActivity().findViewById(R.id.popupFragmentContainer);
                AlphaAnimation animation = new AlphaAnimation(1.0f,0.0f);
                final View finalPopupFragmentContainer = popupFragmentContainer;
                animation.setDuration(300);
                animation.setStartOffset(200);
                animation.setFillAfter(false);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation anim) {

                    }
                    public void onAnimationRepeat(Animation anim) {
                    }
                    public void onAnimationEnd(Animation anim) {
                        // Hidden only after the fade, so the container stays visible while the
                        // last popup slides out.
                        finalPopupFragmentContainer.setVisibility(View.GONE);
                    }
                });

                popupFragmentContainer.startAnimation(animation);
                transaction.setCustomAnimations(0, R.anim.popup_slide_out_down);
                transaction.remove(top);
                if(appActivity.isActivityResumed()) transaction.commit();
            }

            // Pops the back-stack entry showPopup added for this popup, then drops it from
            // popupStack so both keep the same length.
            getActivity().getFragmentManager().popBackStack();
            popupStack.remove(popupStack.size()-1);
            updateBackPressState();
        }

    }

    // Back press is allowed unless a game popup is on top
    private void updateBackPressState(){
        // With no page tracked the flag keeps its old value; otherwise an open popup's answer
        // overrides the page's.
        if(pageStack.size() > 0){
            backPressAllowed = isPageBackAllowed();

            if(popupStack.size() > 0){
                backPressAllowed = isPopupBackAllowed();
            }
        }
    }

    private boolean isPageBackAllowed(){
        PageFragment page = pageStack.get(pageStack.size()-1);
        return true;
    }

    /**
     * Returns false for the four game popup types, so back is refused while one of them is on top.
     */
    private boolean isPopupBackAllowed(){
        PageFragment popup = popupStack.get(popupStack.size() - 1);
        if(popup != null) {
            if(popup instanceof MenuGamePopupFragment) return false;
            else if(popup instanceof ReadyGamePopupFragment) return false;
            else if(popup instanceof LearningPopupFragment) return false;
            else if(popup instanceof GameOverOrWonPopupFragment) return false;
        }
        return true;
    }

    private void closeAllPopups(){
        // Pops back to the first popup's entry inclusive, removing every popup in one step. It
        // then fades out and hides the overlay the way closeTopPopup does for its last popup.
        if(popupStack.size() > 0) {
            String rootTag = popupStack.get(0).getClass().getSimpleName();
            fragmentManager.popBackStack(rootTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            popupStack.clear();

            View popupFragmentContainer = getActivity().findViewById(R.id.popupFragmentContainer);
            AlphaAnimation animation = new AlphaAnimation(1.0f,0.0f);
            final View finalPopupFragmentContainer = popupFragmentContainer;
            animation.setDuration(300);
            animation.setStartOffset(200);
            animation.setFillAfter(false);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation anim) {}
                public void onAnimationRepeat(Animation anim) {}
                public void onAnimationEnd(Animation anim) {
                    finalPopupFragmentContainer.setVisibility(View.GONE);
                }
            });
            popupFragmentContainer.startAnimation(animation);

            updateBackPressState();
        }
    }

    private void sendFeedbackMail() {
        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the subject comes from
        // resources.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","team@feedback.example", null));

        intent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.mail_us_feedback));
        getActivity().startActivity(Intent.createChooser(intent, getActivity().getResources().getString(R.string.mail_us_feedback)));
    }

    private void openPlayStoreRating() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The market scheme asks the store app to open this package's page.
            intent.setData(Uri.parse("market://details?id=com.telmenex.knuckles_snake"));
            getActivity().startActivity(intent);
    }

    private boolean canOpenGamePopup(){
        // Checks the same four popup types as isPopupBackAllowed; with no popup open, a game popup
        // may always open.
        if(popupStack.size() > 0 && popupStack.get(popupStack.size() - 1) != null) {
            PageFragment popup = popupStack.get(popupStack.size() - 1);
            if(popup instanceof MenuGamePopupFragment) return false;
            else if(popup instanceof ReadyGamePopupFragment) return false;
            else if(popup instanceof LearningPopupFragment) return false;
            else if(popup instanceof GameOverOrWonPopupFragment) return false;
        }
        return true;
    }
}
