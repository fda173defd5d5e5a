package com.taltalia.core.util;

import java.io.File;

public class DirUtil {

    /**
     * Makes the folder and its missing parents; true when it exists afterwards.
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
