/*
 * Stand-in for the QR scanner activity under the name the other version's screens open: the
 * CaptureActivity stand-in, returning the decoded text as the String extra "device_add_info".
 */
package com.zxing.activity;

public class ScannerActivity extends CaptureActivity {

	@Override
	protected String resultExtra() {
		return "device_add_info";
	}
}
