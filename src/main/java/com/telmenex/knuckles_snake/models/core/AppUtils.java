/*
 * Static helpers used across the app that keep no state between calls. They show and hide the soft
 * keyboard for a view and load drawables on old and new API levels. They format second counts as
 * clock text or whole days, and prune the stored knuckles and snakes lock lists down to a given
 * set of unlocked ids. They also flag an empty required text field and check connectivity. The
 * pruning helpers read and write a SettingsStore under fixed keys, and the network check reports
 * failure through PageManager.showToast.
 */
package com.telmenex.knuckles_snake.models.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;

import java.util.ArrayList;

public class AppUtils {

    /**
     * Does nothing for a null view; focus is requested first so the implicit soft-input request
     * targets this view.
     */
    public static void showKeyboard(Context c, final View view) {
        if (view != null) {
            view.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context c, final View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    public static Drawable getDrawableCompat(Context context, int id) {
        if (context != null) {
            final int version = Build.VERSION.SDK_INT;
            // From LOLLIPOP_MR1 upward the Context.getDrawable call is used; older devices fall
            // back to the Resources call.
            if (version >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                return context.getDrawable(id);
            } else {
                return context.getResources().getDrawable(id);
            }
        }
        // A null context yields null, so callers must handle a missing drawable.
        return null;
    }

    @SuppressLint("DefaultLocale")
    public static String formatTime(int seconds) {
        // "0:00" is what comes back if formatting throws.
        String time = "0:00";
        try {
            int hours = seconds / 3600;
            int minutes = (seconds % 3600) / 60;
            int secs = seconds % 60;
            // Hours appear only when non-zero: 125 gives 0 h, 2 min, 5 s, so "2:05"; 3725 gives 1
            // h, 2 min, 5 s, so "1:02:05".
            time = (hours == 0) ? // format the output string
                    String.format("%d:%02d", minutes, secs)
                    : String.format("%d:%02d:%02d", hours, minutes, secs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return time;
    }

    @SuppressLint("DefaultLocale")
    public static int toDays(int seconds) {
        // Integer division drops partial days: 86399 gives 0 and 172800 gives 2.
        return seconds / 86400;
    }

    /**
     * Keeps only the lock-list entries whose numeric value appears in unlocked, then writes the
     * list back. It also stores how many ids were unlocked.
     */
    public static void filterUnlockedKnuckles(SettingsStore prefs, ArrayList<Integer> unlocked) {
        ArrayList<String> original = prefs.getStringList("LIST_KNUCKLES_LOCK");
        // An empty unlocked list stores 1, not 0.
        prefs.putInt("INT_SOUNDS_KNUCKLES_OPEN", unlocked.size() > 0 ? unlocked.size() : 1);
        for (int i = 0; i < original.size(); i++) {
            // A non-numeric entry makes parseInt throw NumberFormatException, which is not caught
            // here.
            int ai = Integer.parseInt(original.get(i));
            boolean keep = false;
            for (int bi = 0; bi < unlocked.size(); bi++) {
                if (ai == unlocked.get(bi)) {
                    keep = true;
                    break;
                }
            }
            if (!keep) {
                original.remove(i);
                // Removing shifts the next entry into slot i, so i is stepped back to examine it.
                // For example, ["3","5","7"] with unlocked [7] ends as ["7"]; without the step
                // back "5" would be skipped and kept.
                i--;
            }
        }
        prefs.putStringList("LIST_KNUCKLES_LOCK", original);
    }

    /**
     * Same pruning as filterUnlockedKnuckles, but for the snakes key and without storing a count.
     */
    public static void filterUnlockedSnakes(SettingsStore prefs, ArrayList<Integer> unlocked) {
        ArrayList<String> original = prefs.getStringList("LIST_SNAKES_LOCK");
        for (int i = 0; i < original.size(); i++) {
            int ai = Integer.parseInt(original.get(i));
            boolean keep = false;
            for (int bi = 0; bi < unlocked.size(); bi++) {
                if (ai == unlocked.get(bi)) {
                    keep = true;
                    break;
                }
            }
            if (!keep) {
                original.remove(i);
                i--;
            }
        }
        prefs.putStringList("LIST_SNAKES_LOCK", original);
    }

    /**
     * Sets the resource error message when the field is empty and clears any earlier error
     * otherwise.
     */
    public static boolean validateRequired(Context context, EditText text) {
        if (TextUtils.isEmpty(text.getText().toString())) {
            text.setError(context.getString(R.string.required_edit_text));
            return false;
        }
        text.setError(null);
        return true;
    }

    public static boolean checkNetwork(Context context, PageManager pageManager) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network (null info) and states such as CONNECTING both count as offline.
        boolean connected = networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;

        if (!connected)
            pageManager.showToast(context.getString(R.string.no_internet_connection));

        return connected;
    }

}
