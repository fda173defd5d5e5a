package com.taltalia.bell.entity;

/**
 * A device as the SDK session knows it.
 */
public class DeviceRecord {
}
