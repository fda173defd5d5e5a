package com.taltalia.bell.entity;

/**
 * Settings of one screen, kept while it is open.
 */
public class LocalSettings {
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
