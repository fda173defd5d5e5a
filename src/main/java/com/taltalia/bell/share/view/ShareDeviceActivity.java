/*
 * Builds a device's invite link in onCreate and shows it as selectable text and as a QR code, in a
 * layout made in code rather than from a resource. The device is looked up by the "dev_info_gid"
 * extra. The link's query gains that device's gid and name, and qrCode draws the same string into
 * a bitmap. If encoding fails, the error is logged, the image stays empty, and the title and link
 * still show.
 */
package com.taltalia.bell.share.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selrivel.philipswelcomeeye.R;
import com.taltalia.bell.db.DeviceDbHelper;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.core.util.Logger;

/**
 * Shares a device: the invite link (the page handed under "intent_url", its query carrying the
 * device's gid and name as utils.DeviceInfoParser reads them) as text and as a QR code to scan.
 */
public class ShareDeviceActivity extends Activity {
    private static final int QR_SIZE = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The gid extra is matched by DeviceDbHelper.BY_GID; the stored bean, not the extra,
        // supplies the gid and name put into the link.
        DeviceBean device = DeviceManager.getInstance().findDevice(this, getIntent().getStringExtra("dev_info_gid"), DeviceDbHelper.BY_GID);
        // buildUpon keeps the path and any query the intent_url page already has, then appends
        // both parameters encoded, so a name such as "Front door" becomes name=Front%20door.
        String link = Uri.parse(getIntent().getStringExtra("intent_url")).buildUpon()
                .appendQueryParameter("gid", device.getGid())
                .appendQueryParameter("name", device.getName())
                .build().toString();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // These values are pixels, not dp, so the padding looks smaller on denser screens.
        layout.setPadding(48, 48, 48, 48);
        TextView title = new TextView(this);
        title.setText(getString(R.string.DM_Share_Device) + ": " + device.getName());
        title.setTextSize(16);
        layout.addView(title);
        TextView linkText = new TextView(this);
        linkText.setText(link);
        linkText.setTextIsSelectable(true);
        layout.addView(linkText);
        ImageView code = new ImageView(this);
        // With MATCH_PARENT width and WRAP_CONTENT height, adjustViewBounds keeps the square
        // bitmap square as it scales to the layout's width.
        code.setAdjustViewBounds(true);
        try {
            code.setImageBitmap(qrCode(link));
        } catch (WriterException e) {
            Logger.error(e);
        }
        layout.addView(code, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private static Bitmap qrCode(String text) throws WriterException {
        // The matrix is QR_SIZE by QR_SIZE, quiet zone included, so each cell maps to exactly one
        // bitmap pixel below.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                // Pixel by pixel: 480 × 480 = 230,400 setPixel calls for each code.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
