/*
 * Wraps the app's private SharedPreferences file with typed getters and setters keyed by string
 * names. Lists are stored as string sets, so duplicates collapse and int lists round-trip through
 * text. Each setter commits with apply, which updates memory at once and writes to disk in the
 * background. Getters fall back to fixed defaults, so callers must treat -1, true or a lone "0"
 * entry as possibly meaning the key is absent.
 */
package com.telmenex.knuckles_snake.models.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class SettingsStore {

    private final SharedPreferences preferences;

    public SettingsStore(Context context){
        preferences = context.getSharedPreferences("KNUCKLES_Settings", Context.MODE_PRIVATE);
    }

    /**
     * Seeds first-run values: the lock lists and the world-save list start with a single 0 entry,
     * and both volumes start at full (1).
     */
    public void setDefaults(){
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("0");
        putStringList("LIST_SNAKES_LOCK", arrayList);
        putStringList("LIST_KNUCKLES_LOCK", arrayList);
        ArrayList<Integer> arrayList1 = new ArrayList<>();
        arrayList1.add(0);
        putIntList("INT_LIST_LOCAL_WORLDS_SAVES", arrayList1);
        putInt("INT_SOUNDS_KNUCKLES_OPEN", 1);
        putInt("INT_DELTA_COINS", 0);
        putBoolean("BOOL_IS_NEED_SHOW_LEARNING_PAGE", true);
        putFloat("FLOAT_MUSIC_0_1", 1);
        putFloat("FLOAT_SOUNDS_0_1", 1);
        putInt("INT_WORLD_INDEX", 0);
        putInt("INT_MISSION_INDEX", 0);
    }

    public void putFloat(String key, float value){
        SharedPreferences.Editor e = preferences.edit();
        e.putFloat(key, value);
        e.apply();
    }

    public void putInt(String key, int value){
        SharedPreferences.Editor e = preferences.edit();
        e.putInt(key, value);
        e.apply();
    }

    /**
     * A missing key starts from the set {"0"}, so the first append gives "0" plus value; appending
     * a value already present leaves the set unchanged.
     */
    public void appendToStringList(String key, String value){
        ArrayList<String> arrayList = new ArrayList<>(); arrayList.add("0");
        LinkedHashSet<String> stringSet = new LinkedHashSet<>(arrayList);
        ArrayList<String> strings = new ArrayList<>(preferences.getStringSet(key, stringSet));
        strings.add(value);
        putStringList(key, strings);
    }

    public void putStringList(String key, ArrayList<String> value){
        LinkedHashSet<String> stringSet = new LinkedHashSet<>(value);
        SharedPreferences.Editor e = preferences.edit();
        e.putStringSet(key, stringSet);
        e.apply();
    }

    public void putBoolean(String key, boolean value){
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean(key, value);
        e.apply();

    }

    public boolean getBoolean(String key){
        return preferences.getBoolean(key, true);
    }

    public int getInt(String key){
        return preferences.getInt(key, -1);
    }

    /**
     * Uses 0 as the base for a missing key, unlike getInt's -1, so adding 5 to an absent key
     * stores 5.
     */
    public void addToInt(String key, int value){
        putInt(key, preferences.getInt(key, 0) + value);
    }

    /**
     * A null list throws inside the loop and is stored as {"0"}; a null element stops conversion
     * there, keeping earlier entries plus "0".
     */
    public void putIntList(String key, ArrayList<Integer> value){
        ArrayList<String> stringArrayList = new ArrayList<>();
        try {
            for (int i : value) {
                stringArrayList.add(String.valueOf(i));
            }
        }catch (Exception e){
            stringArrayList.add("0");
            e.printStackTrace();
        }
        LinkedHashSet<String> stringSet = new LinkedHashSet<>(stringArrayList);
        SharedPreferences.Editor e = preferences.edit();
        e.putStringSet(key, stringSet);
        e.apply();
    }

    public float getFloat(String key){
        return preferences.getFloat(key, -1);
    }

    public ArrayList<String> getStringList(String key){
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("0");
        LinkedHashSet<String> stringSet = new LinkedHashSet<>(arrayList);
        return new ArrayList<>(preferences.getStringSet(key, stringSet));
    }

    /**
     * If any text fails to parse, the numbers read before it are kept and 0 is appended, e.g.
     * entries "3" then "x" give 3 followed by 0.
     */
    public ArrayList<Integer> getIntList(String key) {
        ArrayList<Integer> integers = new ArrayList<>();
        ArrayList<String> arrayList = new ArrayList<>(); arrayList.add("0");
        LinkedHashSet<String> stringSet = new LinkedHashSet<>(arrayList);
        ArrayList<String> ints = new ArrayList<>(preferences.getStringSet(key, stringSet));
        try {
            for (String text : ints) {
                integers.add(Integer.parseInt(text));
            }
        }catch (Exception e){
            integers.add(0);
            e.printStackTrace();
        }
        return integers;
    }
}
