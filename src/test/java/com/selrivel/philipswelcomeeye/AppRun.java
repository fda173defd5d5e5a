package com.selrivel.philipswelcomeeye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.goolink.service.AlarmMessage;
import com.selrivel.philipswelcomeeye.database.DBService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app in Robolectric the way Android does, and reads what a screen shows. */
public final class AppRun {

    private AppRun() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants what the manifest asks for, as an install would. */
    public static void grantManifestPermissions() throws Exception {
        PackageInfo info = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app()).grantPermissions(info.requestedPermissions);
    }

    /** A doorbell the user added earlier: its tb_device row as the add screen stores it. */
    public static void storeDevice(String name, String gid, String password, int channels) {
        DBService db = new DBService(app());
        db.executeSQL("insert into tb_device (_name, _gid, _username, _passwd, _channels) values (?,?,?,?,?)",
                new Object[] {name, gid, "admin", password, channels});
        db.close();
    }

    public static void storeDevice(String name, String gid) {
        storeDevice(name, gid, "123456", 2);
    }

    /** An alarm as the push service broadcasts it. */
    public static void push(String gid, String channel, String type, String time) {
        Intent push = new Intent(AlarmMessage.ACTION);
        push.putExtra(AlarmMessage.EXTRA_GID, gid);
        push.putExtra(AlarmMessage.EXTRA_DEVICE_NAME, "Front door");
        push.putExtra(AlarmMessage.EXTRA_CHANNEL_ID, channel);
        push.putExtra(AlarmMessage.EXTRA_TYPE_CODE, type);
        push.putExtra(AlarmMessage.EXTRA_ALARM_TIME, time);
        app().sendBroadcast(push);
        idle(0);
    }

    /** The device's tb_call_log rows. */
    public static ArrayList<HashMap<String, Object>> callLog(String gid) {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        DBService db = new DBService(app());
        db.queryCallLog(rows, "select * from tb_call_log where _gid=?", new String[] {gid});
        db.close();
        return rows;
    }

    /** Opens the LAUNCHER activity and follows what it starts until the app settles. */
    public static Activity launch() throws Exception {
        grantManifestPermissions();
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = start(intent);
        idle(2000);
        return follow(activity);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(0);
        return activity;
    }

    /** Opens every activity the given one started, in turn, and returns the last. */
    public static Activity follow(Activity activity) throws Exception {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = start(next);
        }
        return activity;
    }

    /**
     * Runs the main looper, 100 ms of app time a step, while real time passes for background
     * threads, until the condition holds or 10 s have gone by.
     */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(100);
            Thread.sleep(10);
        }
        return true;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A finger's tap on the middle of the view as laid out on screen: the touch goes to its
     * window, which hands it to whatever view is drawn there.
     */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
