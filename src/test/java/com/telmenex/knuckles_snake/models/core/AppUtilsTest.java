/*
 * Checks AppUtils helpers on a SettingsStore over the Robolectric application: trimming the stored
 * selections to ids the player owns, formatting seconds as clock text, and turning seconds into
 * whole days.
 */
package com.telmenex.knuckles_snake.models.core;

import static org.junit.Assert.assertEquals;

import com.telmenex.knuckles_snake.models.utils.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private static HashSet<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    public void filtersKeepOnlyOwnedIdsAndKnucklesStoreTheOpenCount() {
        SettingsStore prefs = new SettingsStore(RuntimeEnvironment.getApplication());
        // Selected ids are stored as strings and owned ids as integers. Filtering keeps the
        // overlap, 0 and 5, because 3 and 4 are not owned and 9 was never selected.
        ArrayList<String> chosen = new ArrayList<>(Arrays.asList("0", "3", "4", "5"));
        prefs.putStringList("LIST_KNUCKLES_LOCK", chosen);
        prefs.putStringList("LIST_SNAKES_LOCK", chosen);
        ArrayList<Integer> owned = new ArrayList<>(Arrays.asList(0, 5, 9));

        AppUtils.filterUnlockedSnakes(prefs, owned);
        assertEquals(set("0", "5"), new HashSet<>(prefs.getStringList("LIST_SNAKES_LOCK")));
        // -1 here is the value for a key that has not been written.
        assertEquals("snakes leave the open count alone", -1, prefs.getInt("INT_SOUNDS_KNUCKLES_OPEN"));

        AppUtils.filterUnlockedKnuckles(prefs, owned);
        assertEquals(set("0", "5"), new HashSet<>(prefs.getStringList("LIST_KNUCKLES_LOCK")));
        // Filtering knuckles also writes the open count, 3 for this input.
        assertEquals(3, prefs.getInt("INT_SOUNDS_KNUCKLES_OPEN"));

        // An empty owned list clears the selection, while the count is held at a floor of 1.
        AppUtils.filterUnlockedKnuckles(prefs, new ArrayList<>());
        assertEquals(set(), new HashSet<>(prefs.getStringList("LIST_KNUCKLES_LOCK")));
        assertEquals("never below 1", 1, prefs.getInt("INT_SOUNDS_KNUCKLES_OPEN"));
    }

    @Test
    public void formatTimeShowsHoursOnlyWhenPresent() {
        // Under an hour the text is m:ss; from 3600 on it is h:mm:ss, so 3725 seconds, which is 1
        // h 2 min 5 s, gives 1:02:05.
        assertEquals("0:00", AppUtils.formatTime(0));
        assertEquals("2:05", AppUtils.formatTime(125));
        assertEquals("59:59", AppUtils.formatTime(3599));
        assertEquals("1:00:00", AppUtils.formatTime(3600));
        assertEquals("1:02:05", AppUtils.formatTime(3725));
    }

    @Test
    public void toDaysCountsWholeDays() {
        // Whole days by integer division by 86400 seconds: 86399 is still day 0, and 172800 begins
        // day 2.
        assertEquals(0, AppUtils.toDays(86399));
        assertEquals(1, AppUtils.toDays(86400));
        assertEquals(1, AppUtils.toDays(172799));
        assertEquals(2, AppUtils.toDays(172800));
    }
}
