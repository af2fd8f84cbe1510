/*
 * Abstract navigation hub. Subclasses override handlePage to act on a page name. openPage,
 * navigateTo and postPage queue the request on the main thread and route it through runPageAction.
 * runPageAction drops a request equal to the previous one, tracked in a static field shared by all
 * instances, except the splash close-or-login action; clearLastPage resets that guard. The
 * constructor creates the SettingsStore and UserRepository, and attachActivity must run before
 * toasts, auth or billing are used.
 */
package com.telmenex.knuckles_snake.models.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.telmenex.knuckles_snake.auth.AuthManager;
import com.telmenex.knuckles_snake.data.billing.BillingManager;
import com.telmenex.knuckles_snake.data.profile.UserRepository;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;
import com.telmenex.knuckles_snake.views.BaseViews.lock.LockView;

public abstract class PageManager {
    public static interface ResultCallback {
         void onResult(Object result);
    }
    /**
     * Queues the page without a result callback, so the call returns before the page is handled.
     */
    public void openPage(String page, SparseArray extras) {
        postPage(page, extras, null);
    }
    public LockView getLockView() {
        return lockView;
    }
    private Toast toast;
    private Activity activity;
    private AuthManager authManager;
    private BillingManager billingManager;
    private Context context;
    private UserRepository userRepository;
    private SettingsStore prefs;
    private LockView lockView;

    private final String tag ="PageManager";
    /**
     * Default handler logs and throws; runPageAction catches and logs the exception.
     */
    protected void handlePage(String page, SparseArray extras, ResultCallback resultCallback) throws Exception{
        Log.e(tag, "Page manager not processing '" + page + "', with data data:" + extras.toString() );
        throw new Exception("Not handled page action");
    }
    public void navigateTo(String page) {
        this.openPage(page, null);
    }


    /**
     * Static, so the duplicate guard is shared by every PageManager instance.
     */
    private static String lastPage = null;

    public PageManager(Context c){
        context = c;
        prefs  = new SettingsStore(context);
        userRepository = new UserRepository(this, context, prefs);
    }
    public void cancelToast(){
        if(activity != null && toast != null){
            toast.cancel();
        }
    }

    protected void runPageAction(String page, SparseArray extras, ResultCallback resultCallback){
        try{
            // The same page action is ignored when called twice in a row, except for the splash close/login action
            if( lastPage != null && lastPage.equals(page) && !"SplashFragment_closeOrLogin".equals(page)){
                Log.e(tag, "try to call page action '" + page + "', but this action already called");
                return;
            }
            // lastPage is recorded before handling, so a request whose handler throws still blocks
            // an identical next request until clearLastPage runs.
            lastPage = page;
            this.handlePage(page, extras, resultCallback);
        }catch(Exception e){
            Log.e(tag, e.toString());
        }
    }
    /**
     * Creates the AuthManager and BillingManager and supplies the context for toasts; before this
     * call, showToast is a no-op and the auth calls have no manager to use.
     */
    public void attachActivity(Activity a){
        activity = a;
        authManager = new AuthManager(activity);
        billingManager = new BillingManager( this);
    }
    public void showToast(String text){
        if(activity != null){
            // The previous toast is cancelled so messages replace each other instead of queuing.
            cancelToast();
            toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
            toast.show();
        }
    }
    public void refreshUser(){
        authManager.refreshUser();
    }
    public void postPage(final String page, final SparseArray extras, final ResultCallback resultCallback){
        // Posting to the main looper lets callers on any thread navigate, and it defers the page
        // action until after the current call returns.
        Handler handler = new Handler(Looper.getMainLooper()); handler.post(() -> {
            try{
                runPageAction(page, extras, resultCallback);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        });
    }

    protected void clearLastPage(){
        lastPage = null;
    }

    public UserRepository getUserRepository() {
        return userRepository;
    }
    public Activity getActivity(){
        return activity;
    }
    public AuthManager getAuthManager(){
        // Refreshes the user on every access before returning the manager.
        authManager.refreshUser();
        return authManager;
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }
    public SettingsStore getPrefs() {
        return prefs;
    }
    public void setLockView(LockView lockView) {
        this.lockView = lockView;
    }
}
