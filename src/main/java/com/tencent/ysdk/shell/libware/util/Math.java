package com.tencent.ysdk.shell.libware.util;

import java.util.Random;

/**
 * Within this package, this class hides java.lang.Math unless that name is written out in full.
 */
public class Math {

    private static final Random RANDOM = new Random();

    /** A random int from min to max, both included. */
    public static int getRandNumByLimit(int min, int max) {
        // max must not be less than min. For (3, 5), nextInt(3) gives 3, 4 or 5. A range wider
        // than Integer.MAX_VALUE makes nextInt throw.
        return min + RANDOM.nextInt(max - min + 1);
    }
}
