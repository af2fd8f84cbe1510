/*
 * Value object for one selectable world: name, id, level, unlock cost and unlocked flag, plus an
 * asset image path built from the id.
 */
package com.telmenex.knuckles_snake.views.Widgets.WorldSelector;

public class World
{
    private String name;
    private int id;
    private int level;
    private int unlockCost;
    private String imagePath;
    private boolean unlocked;

    public World(String name, int id, int level, int unlockCost, boolean unlocked)
    {
        this.name = name;
        this.id = id;
        this.level = level;
        this.unlockCost = unlockCost;
        this.unlocked = unlocked;
        // For id 3 the path is backgrounds/world3_mini.kns, which WorldCard opens from the app
        // assets.
        imagePath = "backgrounds/world" + String.valueOf(id) + "_mini.kns";
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public int getUnlockCost() {
        return unlockCost;
    }

    public int getId() {
        return id;
    }
}
