/*
 * Two enums for a file sent to the device: the file's kind and where it is stored; getValue is the
 * code sent.
 */
package com.symetia.netdevice.devtype;

public class STNetDevSendFileType {

    public static enum SendFileType {

        FILE_CONFIG(0),
        FILE_AUDIO(1),
        FILE_IMAGE(2);

        private int value;

        private SendFileType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Destinations are the device itself (0), the SD card (1) and USB storage (2).
     */
    public static enum SendFileLocationType {

        LOCATION_DEVICE(0),
        LOCATION_SD(1),
        LOCATION_USB(2);

        private int value;

        private SendFileLocationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
