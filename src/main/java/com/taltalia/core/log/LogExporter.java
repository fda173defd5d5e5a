package com.taltalia.core.log;

import java.util.concurrent.Callable;

/**
 * Exports the app's log folder; the build information is taken from its supplier when a log is
 * exported.
 */
public class LogExporter {
    private static final LogExporter instance = new LogExporter();
    private String logDir;
    private Callable<String> buildInfo;

    public static LogExporter getInstance() {
        return instance;
    }

    public void start(String logDir, Callable<String> buildInfo) {
        this.logDir = logDir;
        this.buildInfo = buildInfo;
    }
}
