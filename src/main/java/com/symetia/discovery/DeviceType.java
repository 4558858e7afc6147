/*
 * Ordinals 0-3 follow declaration order, so reordering changes which code each kind gets.
 */
package com.symetia.discovery;

/**
 * Kind of a device found on the LAN (DEVICETYPE 0..3).
 */
public enum DeviceType {
    DEVICETYPE_PC,
    DEVICETYPE_DVR,
    DEVICETYPE_IPC,
    DEVICETYPE_NVR
}
