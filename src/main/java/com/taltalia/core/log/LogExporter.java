package com.taltalia.core.log;

import com.selrivel.philipswelcomeeye.utils.ZipUtil;
import com.taltalia.bell.utils.DebugPrefs;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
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

    /** The log folder given to start, else the app's (DebugPrefs). */
    public String getLogDir() {
        return logDir != null ? logDir : DebugPrefs.getInstance().getLogPath();
    }

    /**
     * Writes the app's current log, read from the host's log as About's export reads it, into the
     * log folder and zips that folder, with the build information when there is a supplier, into a
     * zip in it, on an IO thread; emits the zip's file name.
     */
    public Observable<String> packLogs() {
        return Observable.fromCallable(() -> {
            File dir = new File(getLogDir());
            dir.mkdirs();
            String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            Process logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            try (InputStream in = logcat.getInputStream();
                 FileOutputStream out = new FileOutputStream(new File(dir, "logcat_" + stamp + ".txt"))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            if (buildInfo != null) {
                try (FileWriter out = new FileWriter(new File(dir, "build_info.txt"))) {
                    out.write(buildInfo.call());
                }
            }
            String name = "log_" + stamp + ".zip";
            File zip = new File(dir.getParentFile(), name);
            ZipUtil.zipFolder(dir.getPath(), zip.getPath());
            File packed = new File(dir, name);
            if (!zip.renameTo(packed)) {
                throw new java.io.IOException("cannot move " + zip + " to " + packed);
            }
            return name;
        }).subscribeOn(Schedulers.io());
    }
}
