/*
 * Tests UserRepository against Firebase Auth and Firestore, with a SettingsStore over the
 * Robolectric application as its local store. Each test starts from a freshly signed-in anonymous
 * user. storeOnline and storeLocal seed the remote profile and the local list of world saves, and
 * load calls loadUser, runs the main looper and returns whatever the callback received. The string
 * no answer marks a callback that never ran, which keeps that case apart from a callback given
 * null.
 */
package com.telmenex.knuckles_snake.data.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.telmenex.knuckles_snake.controllers.App.App;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;
import com.telmenex.knuckles_snake.models.utils.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserRepositoryTest {
    private SettingsStore prefs;
    private UserRepository repo;
    private FirebaseUser user;

    @Before
    public void setUp() {
        prefs = new SettingsStore(RuntimeEnvironment.getApplication());
        repo = new UserRepository(App.getInstance().getPageManager(), RuntimeEnvironment.getApplication(), prefs);
        FirebaseAuth.getInstance().signInAnonymously();
        user = FirebaseAuth.getInstance().getCurrentUser();
    }

    private void storeOnline(long coins, List<Integer> worlds) {
        UserModel m = new UserModel();
        m.setCoins(coins);
        m.setWorlds(new ArrayList<>(worlds));
        FirebaseFirestore.getInstance().collection("users").document(user.getUid()).set(m, SetOptions.merge());
    }

    /** Loads the profile and returns what the callback got. */
    private Object load() {
        Object[] got = {"no answer"};
        repo.loadUser(user, result -> got[0] = result);
        // The callback is only read after the main looper has run, so answers posted there have
        // arrived.
        shadowOf(Looper.getMainLooper()).idle();
        return got[0];
    }

    private void storeLocal(List<Integer> worlds) {
        prefs.putIntList("INT_LIST_LOCAL_WORLDS_SAVES", new ArrayList<>(worlds));
    }

    private HashSet<Integer> local() {
        return new HashSet<>(prefs.getIntList("INT_LIST_LOCAL_WORLDS_SAVES"));
    }

    @Test
    public void loadReconcilesTheWorldSaves() {
        // online, local, mode, saves the loaded profile carries (and local ones after the load)
        Object[][] cases = {
                {Arrays.asList(-1, 2), Arrays.asList(0, 1), 3, Collections.singletonList(0)},
                {Arrays.asList(0, 1, 2), Arrays.asList(0, 1), 1, Arrays.asList(0, 1, 2)},
                {Arrays.asList(0, 2), Arrays.asList(0, 1), 1, Arrays.asList(0, 2)},
                {Arrays.asList(0, 1), Arrays.asList(0, 1, 2), 2, Arrays.asList(0, 1, 2)},
                {Arrays.asList(0, 1), Arrays.asList(0, 2), 2, Arrays.asList(0, 2)},
                {Arrays.asList(0, 1), Arrays.asList(0, 1), 0, Arrays.asList(0, 1)}};
        // Every row reuses the same user document, and set with merge replaces its coins and
        // worlds fields each time.
        for (Object[] c : cases) {
            // Rows read: a -1 online resets both lists to [0] with mode 3. When the online list
            // holds the further world 2, it wins with mode 1; when the local list holds it, the
            // local list wins with mode 2. Equal lists give mode 0.
            storeOnline(0, (List<Integer>) c[0]);
            storeLocal((List<Integer>) c[1]);
            UserModel loaded = (UserModel) load();
            String label = "online " + c[0] + ", local " + c[1];
            // syncMode is read straight off the repository after each load, so it reflects only
            // the latest call.
            assertEquals(label, c[2], repo.syncMode);
            HashSet<Integer> expected = new HashSet<>((List<Integer>) c[3]);
            // Both are compared as sets so order does not matter, and the local list must equal
            // the loaded one once the load is done.
            assertEquals(label, expected, new HashSet<>(loaded.getWorlds()));
            assertEquals(label, expected, local());
        }
    }

    @Test
    public void loadAddsPendingCoinsCappedAtFiveThousand() {
        storeOnline(100, Collections.singletonList(0));
        assertEquals("a missing delta counts as 0", 100, ((UserModel) load()).getCoins());
        prefs.putInt("INT_DELTA_COINS", 250);
        // The stored 100 plus a pending 250 gives 350.
        assertEquals(350, ((UserModel) load()).getCoins());
        prefs.putInt("INT_DELTA_COINS", 7000);
        // A pending 7000 is cut to 5000, so the result is 100 + 5000 = 5100.
        assertEquals(5100, ((UserModel) load()).getCoins());
    }

    @Test
    public void firstRunCreatesSavesAndLoadsANewProfile() {
        prefs.putInt("INT_DELTA_COINS", 120);
        // No profile is stored and the first-run flag was never cleared, so loadUser creates one
        // and adds the 120 coins pending before it existed.
        UserModel loaded = (UserModel) load();
        assertEquals("coins collected before the profile existed", 120, loaded.getCoins());
        assertEquals(user.getUid(), loaded.getId());
        // A new profile starts with only world, snake and knuckle 0.
        assertEquals(Collections.singletonList(0), loaded.getWorlds());
        assertEquals(Collections.singletonList(0), loaded.getSnakes());
        assertEquals(Collections.singletonList(0), loaded.getKnuckles());
        assertFalse(prefs.getBoolean("BOOL_IS_FIRST_RUN_DATABASE"));
    }

    @Test
    public void savesWithoutANetworkGiveNullOnTheFirstRunToo() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so the second half can put it back.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Object[] saved = {"no answer"};
        // With no active network, saveCurrentUser answers null at once, before any looper run.
        repo.saveCurrentUser(user, result -> saved[0] = result);
        assertNull(saved[0]);

        // The first-run read fails once the network is back, and it drops before the save.
        shadowOf(network).setActiveNetworkInfo(online);
        Object[] got = {"no answer"};
        // loadUser is called while the network is up, and the network is removed before the looper
        // runs.
        repo.loadUser(user, result -> got[0] = result);
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(got[0]);
    }

    @Test
    public void missingProfileAfterTheFirstRunGivesNull() {
        prefs.putBoolean("BOOL_IS_FIRST_RUN_DATABASE", false);
        // With the first-run flag cleared and no stored profile, the load gives null; a second
        // call gives null as well.
        assertNull(load());
        assertNull("nothing was created", load());
    }
}
