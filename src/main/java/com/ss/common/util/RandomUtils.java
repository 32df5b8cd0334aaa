package com.ss.common.util;

import java.util.Random;

public class RandomUtils {

    private static final Random random = new Random();

    /**
     * A random number from min (included) to max (excluded).
     */
    public static int randomInt(int max, int min) {
        return min + random.nextInt(max - min);
    }
}
