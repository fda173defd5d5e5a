/*
 * Starts the push service when the app process is created and can pass its result on to a callback
 * supplied by the app. onCreate first runs HMSAgent.init when the device maker is HUAWEI and its
 * channel switch is open. It then calls LTFBAPushService's init with a callback that logs the
 * outcome and forwards it to any callback set through setInitPushCallback. Only the main process
 * opens the cache database behind getDaoInstance. A moderate or complete memory trim, or
 * onTerminate, releases the push service.
 */
package com.jaldezo.ltfbapush.main;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.jaldezo.ltfbapush.main.Huawei.HMSAgent;
import com.jaldezo.ltfbapush.main.greendao.DaoMaster;
import com.jaldezo.ltfbapush.main.greendao.DaoSession;

import java.util.List;

public class LTFBAPushApplication extends Application {
    private LTFBACallback callback;
    public LTFBAPushApplication() {

    }

    public void onCreate() {
        super.onCreate();
        // Comparing from the constant side means a null MANUFACTURER simply skips the call.
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (LTFBAConfigure.OPEN_HW_PUSH_CHANNEL) {
                HMSAgent.init(this);
            }
        }
        initLTFBAPushService();
        // Other processes of the app skip this, so getDaoInstance returns null in them.
        if (isMainProcess(this)){
            setupDatabase();
        }
    }

    /**
     * The field is read only when a result arrives, so a callback set later still gets results
     * that come after it is set; earlier results are only logged.
     */
    public void setInitPushCallback(LTFBACallback callback){
        this.callback = callback;
    }

    private void initLTFBAPushService() {
        LTFBAPushService.getSingleton().initLTFBAPush(getApplicationContext(), new LTFBACallback() {
            @Override
            public void onLTFBACallbackFailed(String errorCode, String errorMessage) {
                Log.w("LTFBAPush", "initLTGAPush onFailure code:" + errorCode + "   errorMessage:" + errorMessage);
                if (null != callback)
                    callback.onLTFBACallbackFailed(errorCode, errorMessage);
            }

            @Override
            public void onLTFBACallbackSuccess(String result) {
                Log.w("LTFBAPush", "initLTGAPush onSucceed  result : " + result);
                if (null != callback)
                    callback.onLTFBACallbackSuccess(result);
            }
        });
    }

    /**
     * 判断是否主程序
     */
    private boolean isMainProcess(Context context) {
        boolean isMainProcess = false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        // Counts as main only when an entry has this pid and a process name equal to the package
        // name.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                isMainProcess = true;
                break;
            }
        }
        return isMainProcess;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LTFBAPushService.getSingleton().release(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        switch (level) {
            // Only these two levels release the service; every other trim level is ignored.
            case TRIM_MEMORY_COMPLETE:
            case TRIM_MEMORY_MODERATE:
                LTFBAPushService.getSingleton().release(this);
                break;
        }
    }
    /**
     * Setups up the database.
     */
    private void setupDatabase() {
        //Initialize the push database
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "LTPushCache.db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
    }
    /**
     * Static and set only by setupDatabase, so it stays null until onCreate has run in the main
     * process.
     */
    private static DaoSession daoSession;
    public static DaoSession getDaoInstance() {
        return daoSession;
    }
}
