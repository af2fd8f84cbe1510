/*
 * Mutable record of a user's profile, coin balance and owned world, snake and knuckles ids, all
 * starting empty or zero. It can be created empty and filled through setters or built in one call.
 * @Keep stops code shrinking from removing it.
 */
package com.telmenex.knuckles_snake.models.utils;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class UserModel {

    private String name = "";
    private String email = "";
    private boolean premium = false;
    private long coins = 0;
    private ArrayList<Integer> worlds = new ArrayList<>();
    private String id = "";
    private ArrayList<Integer> snakes = new ArrayList<>();
    private ArrayList<Integer> knuckles = new ArrayList<>();


    public UserModel(){
    }

    /**
     * Stores the given lists as they are, not copies, so later changes to them by the caller show
     * up here and the reverse.
     */
    public UserModel(String name, String email, boolean premium, long coins, ArrayList<Integer> worlds,
                     String id, ArrayList<Integer> snakes, ArrayList<Integer> knuckles){
        this.name = name;
        this.email = email;
        this.premium = premium;
        this.coins = coins;
        this.worlds = worlds;
        this.id = id;
        this.snakes = snakes;
        this.knuckles = knuckles;
    }

    /**
     * Appends without a duplicate check; throws NullPointerException if the list was set to null.
     */
    public void addToKnuckles(int id){
        knuckles.add(id);
    }

    public void addToSnakes(int id){
        snakes.add(id);
    }

    public void addToWorld(int id){
        worlds.add(id);
    }

    public long getCoins() {
        return coins;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the live internal list, so a caller's edits change this model directly.
     */
    public ArrayList<Integer> getKnuckles() {
        return knuckles;
    }

    public String getName() {
        return name;
    }

    public boolean getPremium() {
        return premium;
    }

    public ArrayList<Integer> getSnakes() {
        return snakes;
    }

    public ArrayList<Integer> getWorlds() {
        return worlds;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Replaces the list reference; a null here makes addToKnuckles fail.
     */
    public void setKnuckles(ArrayList<Integer> knuckles) {
        this.knuckles = knuckles;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setSnakes(ArrayList<Integer> snakes) {
        this.snakes = snakes;
    }

    public void setWorlds(ArrayList<Integer> worlds) {
        this.worlds = worlds;
    }
}
