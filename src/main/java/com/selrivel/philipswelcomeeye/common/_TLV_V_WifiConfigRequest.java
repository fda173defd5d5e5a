package com.selrivel.philipswelcomeeye.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Wi-Fi settings sent to a device with command 435: name (the device's GID), ssid and password,
 * 64 bytes each, zero-padded, in that order.
 */
public class _TLV_V_WifiConfigRequest {
	public static final int Data_Size = 192;

	public byte[] name = new byte[64];
	public byte[] ssid = new byte[64];
	public byte[] password = new byte[64];

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(Data_Size);
		out.write(name);
		out.write(ssid);
		out.write(password);
		return out.toByteArray();
	}
}
