package com.taltalia.core.util;

import java.util.regex.Pattern;

/**
 * Makes text safe to use as a file name.
 */
public class FileNameUtil {
    private static Pattern illegalChars;

    /** Prepares the pattern of the characters a file name may not hold. */
    public static void init() {
        illegalChars = Pattern.compile("[\\\\/:*?\"<>|]");
    }

    /** name with each character a file name may not hold replaced by '_'. */
    public static String sanitize(String name) {
        if (illegalChars == null) {
            init();
        }
        return illegalChars.matcher(name).replaceAll("_");
    }
}
