/*
 * Checks the knuckle level tiers: each of the 25 costs must map to its tier, and tierOfList must
 * read a tier from a list of string ids.
 */
package com.telmenex.knuckles_snake.models.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class KnucklesLevelDataTest {
    @Test
    public void tiersFollowTheCosts() {
        // 111 is the one cheap level ranked with the 3000 group
        Map<Integer, Integer> tierOfCost = new HashMap<>();
        int[][] pairs = {{500, 1}, {2000, 2}, {111, 3}, {2777, 3}, {3000, 3}, {4000, 4}, {5000, 5}};
        for (int[] p : pairs) {
            tierOfCost.put(p[0], p[1]);
        }
        // The costs come from a fresh instance; a cost missing from the map would make get return
        // null and fail with a NullPointerException.
        int[] costs = new KnucklesLevelData().costs;
        assertEquals(25, costs.length);
        for (int i = 0; i < costs.length; i++) {
            assertEquals("level " + i, tierOfCost.get(costs[i]).intValue(), KnucklesLevelData.tierOfIndex(i));
        }
    }

    @Test
    public void tierOfListReadsTheEntryAndFallsBackToOne() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("24", "x", "18"));
        // Entry 0 is 24, which gives tier 5, and entry 2 is 18, which gives tier 4; a non-number
        // and an index past the end both fall back to 1.
        assertEquals(5, KnucklesLevelData.tierOfList(list, 0));
        assertEquals(4, KnucklesLevelData.tierOfList(list, 2));
        assertEquals(1, KnucklesLevelData.tierOfList(list, 1));
        assertEquals(1, KnucklesLevelData.tierOfList(list, 3));
    }
}
