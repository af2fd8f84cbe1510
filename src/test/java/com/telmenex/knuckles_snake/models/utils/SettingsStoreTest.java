package com.telmenex.knuckles_snake.models.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SettingsStore store = new SettingsStore(context);

    @Test
    public void setDefaultsWritesTheStartingValues() {
        store.setDefaults();
        assertEquals(Collections.singletonList("0"), store.getStringList("LIST_SNAKES_LOCK"));
        assertEquals(Collections.singletonList("0"), store.getStringList("LIST_KNUCKLES_LOCK"));
        assertEquals(Collections.singletonList(0), store.getIntList("INT_LIST_LOCAL_WORLDS_SAVES"));
        assertEquals(1, store.getInt("INT_SOUNDS_KNUCKLES_OPEN"));
        assertEquals(0, store.getInt("INT_DELTA_COINS"));
        assertEquals(0, store.getInt("INT_WORLD_INDEX"));
        assertEquals(0, store.getInt("INT_MISSION_INDEX"));
        assertEquals(1f, store.getFloat("FLOAT_MUSIC_0_1"), 0f);
        assertEquals(1f, store.getFloat("FLOAT_SOUNDS_0_1"), 0f);
        SharedPreferences raw = context.getSharedPreferences("KNUCKLES_Settings", Context.MODE_PRIVATE);
        assertTrue(raw.getBoolean("BOOL_IS_NEED_SHOW_LEARNING_PAGE", false));
        for (String key : new String[] {"LIST_SNAKES_LOCK", "LIST_KNUCKLES_LOCK", "INT_LIST_LOCAL_WORLDS_SAVES"}) {
            assertTrue(key, raw.contains(key));
        }
    }

    @Test
    public void missingKeysReadAsTheirFallbacks() {
        assertEquals(-1, store.getInt("NONE"));
        assertEquals(-1f, store.getFloat("NONE"), 0f);
        assertTrue(store.getBoolean("NONE"));
        assertEquals(Collections.singletonList("0"), store.getStringList("NONE"));
        assertEquals(Collections.singletonList(0), store.getIntList("NONE"));
    }

    @Test
    public void appendToStringListStartsFromZeroAndKeepsEachValueOnce() {
        store.appendToStringList("L", "7");
        assertEquals(new HashSet<>(Arrays.asList("0", "7")), new HashSet<>(store.getStringList("L")));
        store.appendToStringList("L", "7");
        assertEquals(2, store.getStringList("L").size());
        store.putStringList("M", new ArrayList<>(Collections.singletonList("3")));
        store.appendToStringList("M", "9");
        assertEquals(new HashSet<>(Arrays.asList("3", "9")), new HashSet<>(store.getStringList("M")));
    }

    @Test
    public void getIntListEndsWithZeroAtAnUnparsableEntry() {
        store.putStringList("L", new ArrayList<>(Collections.singletonList("abc")));
        assertEquals(Collections.singletonList(0), store.getIntList("L"));
    }

    @Test
    public void addToIntCountsAMissingKeyAsZero() {
        store.addToInt("N", 5);
        assertEquals(5, store.getInt("N"));
        store.addToInt("N", 3);
        assertEquals(8, store.getInt("N"));
    }
}
