/*
 * Shows the app version and a privacy-policy link, and hides a log-export feature behind a tap
 * sequence. Taps on the icon, the version text and the app name change logTapCount, and tapping
 * the name while the count is -18 opens a confirm dialog. On yes, createDir picks the folder and
 * file names, and createLog dumps logcat on a pool thread, writes and zips it, then posts a
 * message to MyHandle. On success MyHandle calls sendLog to share the zip. When that activity
 * returns, onActivityResult deletes the files in the log folder.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.utils.FileUtils;
import com.selrivel.philipswelcomeeye.utils.LogUtils;
import com.selrivel.philipswelcomeeye.utils.SdCard;
import com.selrivel.philipswelcomeeye.utils.ThreadPool;
import com.selrivel.philipswelcomeeye.utils.ZipUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 关于界面
 */
public class AboutActivity extends Activity implements View.OnClickListener {
    private TextView btnWeb;
    private ImageView ivBack;
    private TextView tvVersion;

    private AlertDialog loadingDialog;
    MyHandle myHandle = new MyHandle(this);

    /**
     * Set by createDir and read later by createLog, sendLog and onActivityResult, so they stay
     * null until the user confirms an export.
     */
    private String logName;
    private String zipName;
    private String path;
    /**
     * Secret-sequence counter: the icon subtracts 1, the version text multiplies by 3, and the app
     * name checks for -18 and then resets it to 0.
     */
    private int logTapCount;
    /**
     * Request code for the share activity started in sendLog; onActivityResult uses it to know
     * when to clean up the log folder.
     */
    public static final int REQUEST_MAIL = 4;

    /**
     * Carries results from the background export back to the thread that created the activity. It
     * holds the activity only weakly, so a message that arrives after the activity is gone is
     * dropped.
     */
    private static class MyHandle extends Handler {
        private final WeakReference<AboutActivity> weakReference;

        private MyHandle(AboutActivity instance) {
            weakReference = new WeakReference<AboutActivity>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AboutActivity activity = weakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    // Export finished: hide the wait dialog, then share the zip.
                    case 0:
                        activity.loadingDialog.dismiss();
                        activity.sendLog();
                        break;
                    // Sent by createLog when the export failed.
                    case 1:
                        activity.loadingDialog.dismiss();
                        break;
                }
            }
        }

    }

    private ImageView ivIcon;


    private TextView tvAppName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BellApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_about);
        // initView must run first, because initListener and initData both use the views it looks
        // up.
        initView();
        initListener();
        initData();
    }

    protected void initView() {
        tvVersion = (TextView) findViewById(R.id.tv_version_about);
        btnWeb = (TextView) findViewById(R.id.btnWeb);
        ivBack = (ImageView) findViewById(R.id.iv_back_about);
        ivIcon = (ImageView) findViewById(R.id.iv_picture);
        tvAppName = (TextView) findViewById(R.id.tv_app_name);
    }

    protected void initListener() {
        btnWeb.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivIcon.setOnClickListener(this);
        tvAppName.setOnClickListener(this);
        tvVersion.setOnClickListener(this);


        // Not cancelable, so the user cannot leave it while the export runs; MyHandle dismisses it
        // for both outcomes.
        loadingDialog = new AlertDialog.Builder(this).setMessage("Is running,please wait...").setCancelable(false).create();

    }

    protected void initData() {
        setVersionName();

        logTapCount = 0;
    }

    /**
     * Shows "Version " plus the package's versionName. If the lookup throws, the stack trace is
     * printed and the label keeps its layout text.
     */
    private void setVersionName() {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            String versionName = pi.versionName;
            Date d = new Date(getApkUpdateTime(this));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = sdf.format(d);
            tvVersion.setText("Version " + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the installed APK at sourceDir as a zip and returns the modification time of its
     * classes.dex entry, in milliseconds. It returns 0 if the entry is missing or the package
     * lookup or file read fails. The zip is closed in finally on every path.
     */
    public static long getApkUpdateTime(Context pContext) {
        PackageManager pm = pContext.getPackageManager();
        ZipFile zf = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pContext.getPackageName(), 0);
            zf = new ZipFile(packageInfo.applicationInfo.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");


            return ze == null ? 0 : ze.getTime();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zf != null) {
                    zf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }


    @Override
    public void onClick(View v) {
        // Any click whose id is not listed below resets the counter to 0. The back button and the
        // web link leave it unchanged.
        switch (v.getId()) {
            case R.id.iv_back_about:
                finish();
                break;
            case R.id.tv_app_name:
                // Worked example: six icon taps give -6, then one version tap gives -18. Or two
                // icon taps give -2, and two version taps give -6 and then -18.
                if (logTapCount == -18) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setMessage("Do you want to send log to mailbox?");
                    dialog.setNegativeButton("no", null);
                    dialog.setPositiveButton("yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            loadingDialog.show();
                            createDir();
                            createLog();
                        }
                    });
                    dialog.show();
                }
                // Reset after every name tap, matched or not, so the sequence must be entered
                // again.
                logTapCount = 0;
                break;

            case R.id.iv_picture:
                logTapCount--;
                break;
            case R.id.tv_version_about:
                logTapCount *= 3;
                break;
            case R.id.btnWeb:
                Intent browserIntent = new Intent();
                browserIntent.setAction("android.intent.action.VIEW");
                // Opens the privacy-policy address from a string resource. If no app can handle
                // the view intent, startActivity throws, and the exception is only logged.
                Uri content_url = Uri.parse(this.getString(R.string.ST_Privacy_Policy_URL));
                browserIntent.setData(content_url);
                try {
                    startActivity(browserIntent);
                } catch (Exception e) {
                    LogUtils.i("Exception: " + e.getMessage());
                }
                break;
            default:
                logTapCount = 0;
                break;
        }

    }

    /**
     * Must run before createLog. The folder is the SD card path plus app name plus "/log/", and
     * both file names share one timestamp so the zip matches its text file.
     */
    private void createDir() {
        path = SdCard.getInstance().getSdCardPath() + "/" + getString(R.string.app_name) + "/log/";
        FileUtils.mkdir(path);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String nowDate = simpleDateFormat.format(new Date());
        logName = "logcat_" + nowDate + ".txt";
        zipName = "logcat_" + nowDate + ".zip";
    }

    /**
     * Runs off the UI thread because reading the whole log can block. "logcat -d -v time" dumps
     * the current buffer with timestamps and exits, so the read loop ends.
     */
    private void createLog() {
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    List<String> commandLine = new ArrayList<String>();
                    commandLine.add("logcat");
                    commandLine.add("-d");
                    commandLine.add("-v");
                    commandLine.add("time");
                    Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    StringBuffer stringBuffer = new StringBuffer();
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuffer.append(line + '\n');
                    }
                    File file = new File(path + logName);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // Opened in append mode, so an existing file with the same name is added to,
                    // not replaced.
                    FileOutputStream fileOutputStream = new FileOutputStream(file, true);
                    fileOutputStream.write(stringBuffer.toString().getBytes());
                    fileOutputStream.close();
                    bufferedReader.close();

                    ZipUtil.zipFolder(path + logName, path + zipName);
                    // Reached only if writing and zipping did not throw; every exception sends 1
                    // instead, so the wait dialog is always dismissed.
                    myHandle.sendEmptyMessage(0);
                } catch (IOException e) {
                    e.getStackTrace();
                    myHandle.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    myHandle.sendEmptyMessage(1);
                }

            }
        });

    }

    /**
     * Sends the zip as an octet-stream attachment through a file URI. The subject and body are the
     * app name, a dash and zipName with its last four characters (".zip") removed: "logcat_X.zip"
     * becomes "logcat_X".
     */
    private void sendLog() {
        // 创建Intent
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("application/octet-stream");

        // 添加附件，附件为文件路径
        Uri uri = Uri.parse("file://" + path + "/" + zipName);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        // 设置邮件主题
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + "-" + zipName.substring(0, zipName.length() - 4));

        // 设置邮件内容
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "-" + zipName.substring(0, zipName.length() - 4));

        startActivityForResult(intent, REQUEST_MAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_MAIL:
                // Runs whatever resultCode the share activity returns, so the log files are
                // removed whether or not they were sent.
                FileUtils.delAllFile(path);
                break;
        }
    }
}
