// Stand-in for the platform's infrastructure library: small shared helpers.
package com.ai.bss.infrastructure.util;

import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

public class CommonUtils {
    public static final Pattern INTEGER_PATTERN = Pattern.compile("^[-+]?\\d+$");

    /**
     * A random whole number from min to max, both included.
     */
    public static int getRandom(int max, int min) {
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }
}
