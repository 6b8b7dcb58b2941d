/*
 * Assigns each spawn entry one of eight sectors, cycling from a random start so that neighbouring
 * entries land in different sectors.
 */
package com.tormerel.hordenights.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class SectorDistributor {
    public static final int SECTOR_COUNT = 8;

    private SectorDistributor() {
    }

    /**
     * For example, start 6 with 3 entries gives 6, 7, 0. With more than eight entries, each block
     * of eight is shuffled in place through a subList view, the last partial block included. A
     * full block therefore still uses every sector once, only in random order. A count of zero
     * returns an empty list.
     */
    public static List<Integer> distribute(int entryCount, Random random) {
        if (entryCount < 0) {
            throw new IllegalArgumentException("Count cannot be negative");
        }
        List<Integer> sectors = new ArrayList<>(entryCount);
        int startingSector = random.nextInt(SECTOR_COUNT);
        for (int i = 0; i < entryCount; i++) {
            sectors.add((startingSector + i) % SECTOR_COUNT);
        }

        if (entryCount > SECTOR_COUNT) {
            for (int start = 0; start < entryCount; start += SECTOR_COUNT) {
                Collections.shuffle(sectors.subList(start, Math.min(start + SECTOR_COUNT, entryCount)), random);
            }
        }
        return sectors;
    }
}
