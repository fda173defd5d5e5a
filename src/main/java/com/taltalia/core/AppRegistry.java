/*
 * Keeps each registered id once, in first-registration order, because a repeated add to the set
 * changes nothing. register is synchronized so calls from several threads cannot corrupt the set.
 */
package com.taltalia.core;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The application ids this process runs as.
 */
public class AppRegistry {
    private static final AppRegistry instance = new AppRegistry();
    private final Set<String> appIds = new LinkedHashSet<>();

    public static AppRegistry getInstance() {
        return instance;
    }

    public synchronized void register(String appId) {
        appIds.add(appId);
    }
}
