/*
 * Stand-in for the QR scanner activity. The camera is a device this host lacks: its picture is the
 * image file named by the system property "capture.image". The QR code in it is decoded with
 * zxing and returned as the String extra "result" with RESULT_OK; no readable code, or no picture,
 * gives RESULT_CANCELED.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CaptureActivity extends Activity {

	public static final String IMAGE_PROPERTY = "capture.image";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = decode(System.getProperty(IMAGE_PROPERTY));
		if (text != null) {
			Intent data = new Intent();
			data.putExtra(resultExtra(), text);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** The extra its caller reads the text from. */
	protected String resultExtra() {
		return "result";
	}

	private static String decode(String imagePath) {
		if (imagePath == null) {
			return null;
		}
		Bitmap bitmap;
		try (InputStream in = new FileInputStream(imagePath)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			return new QRCodeReader().decode(image).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
