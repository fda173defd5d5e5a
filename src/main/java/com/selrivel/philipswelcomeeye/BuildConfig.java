package com.selrivel.philipswelcomeeye;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
