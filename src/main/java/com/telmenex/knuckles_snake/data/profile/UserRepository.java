/*
 * Keeps the signed-in player's Firestore profile in step with the device. loadUser reads the users
 * document, and mergeUserData adds coins collected offline and settles the world saves through
 * decideSyncMode; the result becomes currentUser. The add and unlock methods all load first,
 * change that model, then write it back with saveUser. Offline coins live in the INT_DELTA_COINS
 * preference and are cleared only after a write succeeds, so a failed save keeps them for the next
 * load. Each public method reports once to its callback, with null when there is no network or
 * anything fails.
 */
package com.telmenex.knuckles_snake.data.profile;

import android.content.Context;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.models.core.AppUtils;
import com.telmenex.knuckles_snake.models.core.PageManager;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;
import com.telmenex.knuckles_snake.models.utils.UserModel;

import java.util.ArrayList;

/**
 * Cloud sync repository for user profiles in Firestore.
 *
 * <p>Profiles are stored in the {@code users} collection. When a profile is
 * loaded, the locally stored world saves are reconciled with the online ones
 * in {@link #decideSyncMode(ArrayList)}.
 */
public class UserRepository
{
    /**
     * Written by decideSyncMode on every load, so it always reflects the most recent profile read.
     */
    public int syncMode;

    private final int SYNC_NONE = 0;
    private final int SYNC_PULL_REMOTE = 1;
    public final int SYNC_PUSH_LOCAL = 2;
    public final int SYNC_RESET = 3;

    private Context context;
    private FirebaseFirestore database;
    private PageManager notifier;
    private UserModel currentUser;
    private SettingsStore preferences;

    public UserRepository(PageManager notifier, Context context, SettingsStore preferences)
    {
        syncMode = SYNC_NONE;
        database = FirebaseFirestore.getInstance();
        this.notifier = notifier;
        this.context = context;
        // An empty model until the first load; saveCurrentUser writes whatever this holds.
        currentUser = new UserModel();
        this.preferences = preferences;
    }

    private void createNewUser(FirebaseUser firebaseUser)
    {
        // Reached only from the first-run branch of loadUser, after the read was refused.
        currentUser = new UserModel();
        currentUser.setEmail(firebaseUser.getEmail());
        currentUser.setName(firebaseUser.getDisplayName());
        // Coins collected before the profile existed go into it, as a load adds them.
        currentUser.setCoins(pendingCoins());
        ArrayList<Integer> level = new ArrayList<>();
        // One list [0] is shared as the snakes, knuckles and worlds value, so all three start with
        // a single zero entry.
        level.add(0, 0);
        currentUser.setSnakes(level);
        currentUser.setKnuckles(level);
        currentUser.setWorlds(level);
    }

    /**
     * Writes the given user model to Firestore under
     * {@code users/<uid>}, merged into the existing document.
     *
     * <p>After the write succeeds, {@link #clearPendingCoins()} runs and the
     * callback gets {@code true}. On failure, or without a network, the
     * callback gets {@code null}; a failed write also shows an error toast.
     */
    private void saveUser(FirebaseUser firebaseUser, UserModel userData,
                          PageManager.ResultCallback callback)
    {
        if(AppUtils.checkNetwork(context, notifier))
        {
            // The id and email always come from the signed-in Firebase user, overriding whatever
            // the model carried.
            database = FirebaseFirestore.getInstance();
            String userId = firebaseUser.getUid();
            userData.setId(userId);
            userData.setEmail(firebaseUser.getEmail());

            // Merge writes the model's fields into the document and leaves the fields the model
            // does not carry as they are.
            database
                    .collection("users")
                    .document(userId)
                    .set(userData, SetOptions.merge())
                    .addOnCompleteListener(task -> {
                        if(task.isSuccessful()) {
                            // Load and createNewUser already folded the pending coins into the
                            // model, so clearing them only after a successful write stops them
                            // being counted twice or lost.
                            clearPendingCoins();
                            callback.onResult(true);
                        }
                        else
                        {
                            callback.onResult(null);
                            notifier.showToast(context.getString(R.string.error_something));
                        }
                    });
        }
        else callback.onResult(null);
    }

    /**
     * Example: online coins of 1000 with a stored delta of 300 give 1300, while a delta of 7000 is
     * capped and gives 6000. The worlds list is then replaced according to syncMode before the
     * model becomes currentUser.
     */
    private void mergeUserData(UserModel onlineData)
    {
        /**
         * Merge local delta into the loaded model.
         */
        onlineData.setCoins(onlineData.getCoins() + pendingCoins());

        /**
         * Decide how the world saves are reconciled.
         */
        decideSyncMode(onlineData.getWorlds());

        // The preference now holds the online list, and the model keeps it too, so both sides
        // agree.
        if(syncMode == SYNC_PULL_REMOTE)
        {
            /**
             * Online saves win: store them locally.
             */
            preferences.putIntList("INT_LIST_LOCAL_WORLDS_SAVES",
                    onlineData.getWorlds());
        }
        else if(syncMode == SYNC_PUSH_LOCAL)
        {
            /**
             * Local saves win: they replace the online ones in the model.
             */
            ArrayList<Integer> localWorlds = preferences
                    .getIntList("INT_LIST_LOCAL_WORLDS_SAVES");
            // Only the model changes here; the online copy is updated when a later saveUser writes
            // this model.
            onlineData.setWorlds(localWorlds);
        }
        else if(syncMode == SYNC_RESET)
        {
            /**
             * Online saves were reset: reset the local ones too.
             */
            ArrayList<Integer> localWorlds = new ArrayList<>();
            // Both the stored saves and the model become [0], the same start value that
            // createNewUser uses.
            localWorlds.add(0);
            preferences.putIntList("INT_LIST_LOCAL_WORLDS_SAVES",
                    localWorlds);
            onlineData.setWorlds(localWorlds);
        }
        currentUser = onlineData;
    }

    /**
     * Compares the online world saves with the local ones and sets
     * {@link #syncMode}:
     * <ul>
     *   <li>{@link #SYNC_RESET} when the online saves start with -1,</li>
     *   <li>{@link #SYNC_PULL_REMOTE} when the online saves are further
     *       (more entries, or a higher last entry),</li>
     *   <li>{@link #SYNC_PUSH_LOCAL} when the local saves are further,</li>
     *   <li>{@link #SYNC_NONE} otherwise.</li>
     * </ul>
     */
    private void decideSyncMode(ArrayList<Integer> onlineWorldsSaves)
    {
        // Reset first so that a mode from an earlier load never carries over, even when the checks
        // below throw.
        syncMode = SYNC_NONE;

        ArrayList<Integer> localWorldsSave = preferences
                .getIntList("INT_LIST_LOCAL_WORLDS_SAVES");

        // An empty or null online list, or a null local list, throws here; the catch leaves
        // syncMode at SYNC_NONE, so nothing is reconciled.
        try {
            if(onlineWorldsSaves.get(0) == -1)
            {
                /**
                 * ONLINE DATA NEED TO BE DELETED
                 */
                syncMode = SYNC_RESET;
            }
            else if(localWorldsSave.size() > onlineWorldsSaves.size())
            {
                /**
                 * LOCAL NEED TO BE SAVED TO ONLINE
                 */
                syncMode = SYNC_PUSH_LOCAL;
            }
            else if(localWorldsSave.size() < onlineWorldsSaves.size())
            {
                /**
                 * ONLINE DATA NEED TO BE UPLOADED TO LOCAL
                 */
                syncMode = SYNC_PULL_REMOTE;
            }
            else
            {
                // With equal lengths the last entries decide. Example: local [0, 3, 5] against
                // online [0, 3, 4] gives 5 > 4, so SYNC_PUSH_LOCAL; equal last entries keep
                // SYNC_NONE.
                int lLevel = localWorldsSave.get(localWorldsSave.size() - 1);
                int rLevel = onlineWorldsSaves.get(onlineWorldsSaves.size() - 1);

                if(lLevel > rLevel)
                {
                    /**
                     * LOCAL NEED TO BE SAVED TO ONLINE
                     */
                    syncMode = SYNC_PUSH_LOCAL;
                }
                else if(lLevel < rLevel)
                {
                    /**
                     * ONLINE DATA NEED TO BE UPLOADED TO LOCAL
                     */
                    syncMode = SYNC_PULL_REMOTE;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the locally collected coin delta; a missing value (-1) counts
     * as 0 and the delta is capped at 5000.
     */
    private int pendingCoins()
    {
        int deltaCoins = preferences.getInt("INT_DELTA_COINS");
        // Only -1 is turned into 0, so any other negative delta is returned as it is; at the other
        // end, 7000 becomes 5000.
        if(deltaCoins == -1)
            deltaCoins = 0;
        if(deltaCoins > 5000)
            deltaCoins = 5000;
        return deltaCoins;
    }

    private void clearPendingCoins()
    {
        // Called only from saveUser, after a successful write.
        preferences.putInt("INT_DELTA_COINS", 0);
    }

    public UserModel getCurrentUser() {
        return currentUser;
    }

    /**
     * Adds the given number to current knuckles account, also add coins,
     * and then save the result to firestore.
     */
    public void addKnucklesAndCoins(FirebaseUser firebaseUser,
                                    int knucklesToAdd, long coinsToAdd,
                                    PageManager.ResultCallback callback)
    {
        // The profile is reloaded before every change, so the update applies to the merged online
        // data and not to a possibly stale currentUser.
        if(AppUtils.checkNetwork(context, notifier))
        {
            loadUser(firebaseUser, user -> {
                if (user != null) {
                    currentUser = (UserModel) user;
                    // The new balance must be at least zero, which lets a negative coinsToAdd
                    // spend coins. Example: 100 coins with -150 gives -50, so nothing is changed
                    // or saved and the callback gets null.
                    if(currentUser.getCoins() + coinsToAdd > -1L) {
                        currentUser.addToKnuckles(knucklesToAdd);
                        currentUser.setCoins(currentUser.getCoins() + coinsToAdd);
                        // The knuckles and coins go out in one write; the wrapper passes
                        // saveUser's true or null on unchanged.
                        saveUser(firebaseUser, currentUser,
                                KnucklesCallback.wrap(callback));
                    }
                    else
                        callback.onResult(null);
                } else {
                    callback.onResult(null);
                    notifier.showToast(context.getString(R.string.error_something));
                }
            });
        }
        else callback.onResult(null);
    }

    /**
     * Adds the given number to current coins account, and then
     * save the result to firestore.
     */
    public void addCoins(FirebaseUser firebaseUser,
                         long coinsToAdd,
                         PageManager.ResultCallback callback)
    {
        if(AppUtils.checkNetwork(context, notifier))
        {
            loadUser(firebaseUser, user -> {
                if (user != null) {
                    currentUser = (UserModel) user;
                    if(currentUser.getCoins() + coinsToAdd > -1L) {
                        currentUser.setCoins(currentUser.getCoins() + coinsToAdd);
                        // saveUser only answers true or null, so this maps any non-null result to
                        // true.
                        saveUser(firebaseUser, currentUser, result -> {
                            if (result != null)
                                callback.onResult(true);
                            else callback.onResult(null);
                        });
                    }
                    else
                        callback.onResult(null);
                } else {
                    callback.onResult(null);
                    notifier.showToast(context.getString(R.string.error_something));
                }
            });
        }
        else callback.onResult(null);
    }

    /**
     * Unlocks the premium features flag on the loaded user model
     * and then save result to firestore.
     */
    public void unlockPremium(FirebaseUser firebaseUser,
                              PageManager.ResultCallback callback)
    {
        if(AppUtils.checkNetwork(context, notifier))
        {
            loadUser(firebaseUser, user -> {
                if (user != null) {
                    currentUser = (UserModel) user;
                    // Premium is set without any coin check; it is saved together with the merged
                    // coins and worlds.
                    currentUser.setPremium(true);
                    saveUser(firebaseUser, currentUser, result -> {
                        if (result != null)
                            callback.onResult(true);
                        else callback.onResult(null);
                    });
                } else {
                    callback.onResult(null);
                    notifier.showToast(context.getString(R.string.error_something));
                }
            });
        }
        else callback.onResult(null);
    }

    /**
     * Adds the given number to current snakes account, also add coins,
     * and then save the result to firestore.
     */
    public void addSnakesAndCoins(FirebaseUser firebaseUser,
                                  int snakesToAdd, long coinsToAdd,
                                  PageManager.ResultCallback callback)
    {
        if(AppUtils.checkNetwork(context, notifier))
        {
            loadUser(firebaseUser, user -> {
                if (user != null) {
                    currentUser = (UserModel) user;
                    if(currentUser.getCoins() + coinsToAdd > -1L) {
                        // Same as addKnucklesAndCoins, with snakes in place of knuckles and the
                        // result passed through SnakesCallback.
                        currentUser.addToSnakes(snakesToAdd);
                        currentUser.setCoins(currentUser.getCoins() + coinsToAdd);
                        saveUser(firebaseUser, currentUser,
                                SnakesCallback.wrap(callback));
                    }
                    else
                        callback.onResult(null);
                } else {
                    callback.onResult(null);
                    notifier.showToast(context.getString(R.string.error_something));
                }
            });
        }
        else callback.onResult(null);
    }

    /**
     * Saves the current user model without loading the online data first.
     */
    public void saveCurrentUser(FirebaseUser firebaseUser,
                                PageManager.ResultCallback callback)
    {
        // No reload or merge happens here, so if loadUser has not run, this writes the empty
        // starting model with the Firebase id and email filled in.
        saveUser(firebaseUser, currentUser, callback);
    }

    /**
     * Loads the firestore record for the given user.
     * On the first run the read fails with a PERMISSION_DENIED error;
     * then a new profile is created, saved and loaded again.
     */
    public void loadUser(FirebaseUser firebaseUser,
                         PageManager.ResultCallback callback)
    {
        if(AppUtils.checkNetwork(context, notifier))
        {
            database = FirebaseFirestore.getInstance();
            database
                    .collection("users")
                    .document(firebaseUser.getUid())
                    .get()
                    .addOnSuccessListener(documentSnapshot -> {
                        UserModel onlineData = documentSnapshot.toObject(UserModel.class);
                        // mergeUserData replaces currentUser, so the callback below gets the
                        // merged model rather than the raw document.
                        mergeUserData(onlineData);
                        callback.onResult(currentUser);
                    }).addOnFailureListener(e -> {
                // The flag gates profile creation: a refused read leads to a new profile only
                // while the flag is still set.
                boolean isFirstTimeRun = preferences.getBoolean(
                        "BOOL_IS_FIRST_RUN_DATABASE");
                // The failure is matched by its exact message text; any other error, or a cleared
                // flag, returns null.
                if (e.getMessage()
                        .equals("PERMISSION_DENIED: Missing or insufficient permissions.")
                        && isFirstTimeRun) {
                    createNewUser(firebaseUser);
                    saveUser(firebaseUser, currentUser, result -> {
                        if (result != null) {
                            // The flag is cleared before reloading, so if the second read is
                            // refused too, the call ends with null instead of creating profiles
                            // again and again.
                            preferences.putBoolean("BOOL_IS_FIRST_RUN_DATABASE",
                                    false);
                            // Reloading sends the fresh profile through mergeUserData, so the
                            // callback receives a merged model just as on a normal load.
                            loadUser(firebaseUser, callback);
                        }
                        else callback.onResult(null);
                    });
                }
                else
                    callback.onResult(null);
            });
        }
        else callback.onResult(null);
    }
}
