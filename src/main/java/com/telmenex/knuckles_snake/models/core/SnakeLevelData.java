/*
 * Catalogue of the 15 snake levels. fileNames holds "snakes/snake1.kns" through "snake15.kns", and
 * costs is a parallel array with the same index. Each level starts at a base price of 1000, and
 * selected zero-based indices are overridden.
 */
package com.telmenex.knuckles_snake.models.core;

import java.util.ArrayList;

public class SnakeLevelData {
    private final int baseCost = 1000; // Price for a level if not listed in costs

    private final int levelCount = 15;

    public final ArrayList<String> fileNames = new ArrayList<>();

    public final int[] costs;

    public SnakeLevelData() {
        for (int i = 1; i <= levelCount; i++) {
            fileNames.add("snakes/snake" + i + ".kns");
        }
        costs = new int[fileNames.size()];
        for (int i = 0; i < fileNames.size(); i++) {
            costs[i] = baseCost; // Default cost to all
        }

        // Indices are zero-based, so costs[1] is the price of snake2.
        costs[1] = 3000;
        costs[2] = 2000;
        costs[3] = 4000;

        costs[8] = 2000;
        costs[9] = 2000;
        costs[10] = 2000;
        costs[11] = 2000;
        costs[12] = 2000;

        costs[13] = 1976;
        costs[14] = 1990;
    }
}
