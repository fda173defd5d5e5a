package com.taltalia.bell.utils;

import android.net.Uri;

import com.taltalia.bell.entity.DeviceShareInfo;

/**
 * Reads an invite link, whose query holds the shared device's "gid" and "name".
 */
public class DeviceInfoParser {

    public static DeviceShareInfo parse(String link) {
        Uri uri = Uri.parse(link.trim());
        return new DeviceShareInfo(uri.getQueryParameter("gid"), uri.getQueryParameter("name"));
    }
}
