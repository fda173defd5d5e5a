/*
 * Robolectric tests drive the manual add-device form from the main screen through to the tb_device
 * table. Each test reaches the form through openDeviceAdd, fills its fields, presses confirm, and
 * then reads the table through device(), which opens a fresh DBService for each lookup. The
 * successful case also writes a QR code image with writeQr, and the scanner started from the GID
 * field reads that image through the capture.image system property. Native graphics mode is set,
 * so the QR bitmap's pixels and PNG encoding are real.
 */
package com.selrivel.philipswelcomeeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selrivel.philipswelcomeeye.activity.DeviceAddActivity;
import com.selrivel.philipswelcomeeye.activity.MainTabActivity;
import com.selrivel.philipswelcomeeye.database.DBService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J7: adding a device by hand, from the device tab's add button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceAddTest {

    /**
     * Serves as the QR code's content and as the key the table is searched by; one of the refusal
     * tests also stores a device under it beforehand.
     */
    private static final String GID = "GLNK00000001";

    @After
    public void tearDown() {
        // writeQr sets this property for the whole JVM, so it is cleared after every test to keep
        // a later scanner from reading a leftover image.
        System.clearProperty("capture.image");
    }

    @Test
    public void formWithScannedGidStoresTheDeviceAndListsIt() throws Exception {
        // The image file and the property must both exist before the scanner activity is started
        // from the GID field's icon below.
        writeQr(GID, new File("target/qr-gid.png"));
        DeviceAddActivity add = openDeviceAdd();
        setText(add, R.id.et_dev_name, "Front door");
        setText(add, R.id.et_dev_userpwd, "123456");

        // The QR icon at the right of the GID field opens the scanner; its result fills the field.
        EditText gidField = add.findViewById(R.id.et_GID);
        // Compound drawables come in the order left, top, right, bottom, so index 2 is the icon at
        // the right end of the field.
        Drawable icon = gidField.getCompoundDrawables()[2];
        // This is the centre of the icon: the field's width minus its right padding is the icon's
        // right edge, and half the icon's width back from there is its middle. For example, a
        // width of 600, padding of 10 and an icon 40 wide give 600 - 10 - 20 = 570.
        float x = gidField.getWidth() - gidField.getPaddingRight() - icon.getBounds().width() / 2f;
        // A single ACTION_DOWN at the icon's centre, at half the field's height, is the touch that
        // has to produce the scan intent read on the next line.
        gidField.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                x, gidField.getHeight() / 2f, 0));
        // Robolectric only records started activities, so the scanner is run by hand. Its result
        // code and result intent are then passed back to the form the way onActivityResult would
        // receive them.
        Intent scan = shadowOf(add).getNextStartedActivity();
        Activity capture = AppRun.start(scan);
        shadowOf(add).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals(GID, gidField.getText().toString());

        // After the eye icon is clicked, HideReturnsTransformationMethod on the password field
        // means its text is shown in plain form.
        add.findViewById(R.id.iv_show_pwd).performClick();
        assertTrue(((EditText) add.findViewById(R.id.et_dev_userpwd)).getTransformationMethod()
                instanceof HideReturnsTransformationMethod);

        // The channel field opens a dialog with a list, and clicking position 0 makes the field
        // show "1".
        add.findViewById(R.id.et_dev_channel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView channels = dialog.findViewById(R.id.lv_adddev);
        channels.performItemClick(null, 0, 0);
        assertEquals("1", ((TextView) add.findViewById(R.id.et_dev_channel)).getText().toString());

        add.findViewById(R.id.btn_confirm).performClick();
        // follow returns the activity that confirm started. idle(500) lets delayed work run before
        // the row and the list are checked, including the status report asserted below.
        Activity main = AppRun.follow(add);
        AppRun.idle(500);

        assertTrue(main instanceof MainTabActivity);
        HashMap<String, Object> row = device("_gid", GID);
        assertEquals("Front door", row.get("_name"));
        // The username is stored as "admin" even though the test never types one.
        assertEquals("admin", row.get("_username"));
        assertEquals("123456", row.get("_passwd"));
        assertEquals(1, row.get("_channels"));
        assertEquals("", row.get("_reserve1")); // each value in its own column, up to the last one given
        // The device SDK took the GID and reported the device online, which the list stores.
        assertEquals(1, row.get("_status"));
        // The new name must appear among the texts visible on the main screen, so the list has to
        // be refreshed with the stored row.
        assertTrue(AppRun.visibleTexts(main.getWindow().getDecorView()).contains("Front door"));
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        DeviceAddActivity add = openDeviceAdd();
        // A name made only of a space is refused just like an empty one.
        setText(add, R.id.et_dev_name, " ");
        setText(add, R.id.et_GID, GID);
        add.findViewById(R.id.btn_confirm).performClick();

        // A refusal shows this toast, stores no row and starts no further screen, as the three
        // assertions check.
        assertTrue(ShadowToast.showedToast(add.getString(R.string.DM_Input_Device_Name)));
        assertNull(device("_gid", GID));
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void storedNameOrGidIsRefused() throws Exception {
        // The name and the GID are checked separately: the first attempt reuses only the stored
        // name, and the second reuses only the stored GID, and each gives its own toast.
        AppRun.storeDevice("Back door", GID);
        DeviceAddActivity add = openDeviceAdd();
        setText(add, R.id.et_dev_name, "Back door");
        setText(add, R.id.et_GID, "GLNK00000002");
        add.findViewById(R.id.btn_confirm).performClick();
        assertTrue(ShadowToast.showedToast(add.getString(R.string.DM_Device_exist)));

        setText(add, R.id.et_dev_name, "Garden");
        setText(add, R.id.et_GID, GID);
        add.findViewById(R.id.btn_confirm).performClick();
        assertTrue(ShadowToast.showedToast(add.getString(R.string.DM_GID_Exist)));

        // Neither refused attempt left a row, whether searched by the new GID or by the new name.
        assertNull(device("_gid", "GLNK00000002"));
        assertNull(device("_name", "Garden"));
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    /** Device tab (+) -> AddListActivity -> "online device" -> "add by hand". */
    private static DeviceAddActivity openDeviceAdd() throws Exception {
        Activity screen = AppRun.launch();
        // The screen offers one of two add buttons, and whichever one is shown is used.
        int add = screen.findViewById(R.id.btn_add_device).isShown() ? R.id.btn_add_device : R.id.iv_add_dev;
        screen = click(screen, add);
        screen = click(screen, R.id.btn_online_device);
        return (DeviceAddActivity) click(screen, R.id.btn_add_device_manual);
    }

    /**
     * Clicks a view and returns the activity that the click started, so a chain of screens can be
     * walked one click at a time.
     */
    private static Activity click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return AppRun.follow(screen);
    }

    private static void setText(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The column name is pasted into the SQL text while the value is bound as a parameter. The
     * result is null when no row matches, and the database is closed before returning.
     */
    private static HashMap<String, Object> device(String column, String value) {
        DBService db = new DBService(AppRun.app());
        HashMap<String, Object> row = db.queryDevice("select * from tb_device where " + column + "=?", new String[] {value});
        db.close();
        return row;
    }

    /** A QR code of the text as a PNG, named to the scanner by the capture.image setting. */
    static void writeQr(String text, File png) throws Exception {
        // Encodes the text into a 200 by 200 module matrix, and each set module becomes a black
        // pixel while the rest become white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Creates the target directory if it is absent, so the stream below can open the file.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The absolute path lets the scanner find the file whatever its working directory is.
        System.setProperty("capture.image", png.getAbsolutePath());
    }
}
