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
}
