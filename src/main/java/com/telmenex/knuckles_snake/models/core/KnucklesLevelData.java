/*
 * Catalogue of the 25 knuckles levels. fileNames holds asset paths "knuckles/knuck1.kns" through
 * "knuck25.kns", and costs is a parallel array with the same zero-based index, so index 0 is
 * knuck1. tierOfIndex maps a zero-based index to a tier from 1 to 5, and tierOfList applies it to
 * an index stored as a string in a list.
 */
package com.telmenex.knuckles_snake.models.core;

import java.util.ArrayList;

public class KnucklesLevelData {

    private final int baseCost = 500; // Price for a level if not listed in costs

    private final int levelCount = 25;

    public final int[] costs;

    public final ArrayList<String> fileNames = new ArrayList<>();

    public KnucklesLevelData() {
        for (int i = 1; i <= levelCount; i++) {
            fileNames.add("knuckles/knuck" + i + ".kns");
        }
        // costs is sized from fileNames so both arrays stay parallel.
        costs = new int[fileNames.size()];
        for (int i = 0; i < fileNames.size(); i++) {
            costs[i] = baseCost; // Default cost to all
        }

        // Overrides use zero-based indices, so costs[6] is the price of knuck7.
        costs[6] = 2000;
        costs[10] = 2000;

        costs[12] = 2777;
        costs[13] = 111;

        costs[15] = 2000;
        costs[16] = 2000;

        costs[17] = 3000;
        costs[18] = 4000;

        costs[19] = 3000;
        costs[20] = 2000;

        costs[21] = 3000;

        costs[23] = 4000;

        costs[24] = 5000;
    }

    /**
     * Every index priced 2000 is tier 2 and each index priced 4000 is tier 4. Index 24 (5000) is
     * tier 5. Indices 12, 13, 17, 19 and 21 are tier 3, which includes index 13 at 111. All
     * indices left at the base price of 500 are tier 1.
     */
    public static int tierOfIndex(int i) {
        switch (i) {

            case 24: {
                return 5;
            }
            case 18:
            case 23: {
                return 4;
            }
            case 12:
            case 13:
            case 17:
            case 19:
            case 21:{
                return 3;
            }
            case 6:
            case 10:
            case 15:
            case 16:
            case 20: {
                return 2;
            }
            default: {
                return 1;
            }
        }
    }

    /**
     * Parses the string at position i as a level index, so ["24"] with i 0 gives tier 5. An
     * out-of-range position or non-numeric string is logged and yields 1.
     */
    public static int tierOfList(ArrayList<String> l, int i) {
        try {
            String v = l.get(i);
            int id = Integer.parseInt(v);
            return tierOfIndex(id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 1;
    }
}
