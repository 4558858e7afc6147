/*
 * Groups four device enums. Each getValue returns the protocol code, and every code follows
 * declaration order from 0.
 */
package com.symetia.common;

/**
 * Enums shared by the SDK classes; getValue() is the code sent to the device.
 */
public class STEnumType {

    /** 码流类型: 0 main, 1 sub. */
    public static enum STStreamType {

        /**
         * Besides main and sub, SUBANDMAIN takes code 2 and IMAGE code 3.
         */
        MAIN(0),
        SUB(1),
        SUBANDMAIN(2),
        IMAGE(3);

        private int value;

        private STStreamType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Rotation; the value is the bit index sent in ROTATE (0, 90, 180, 270 degrees). */
    public static enum STRotateType {

        /**
         * Codes 0-3 are quarter turns in order; NOMAL means no rotation.
         */
        NOMAL(0),
        ROTATE_90(1),
        ROTATE_180(2),
        ROTATE_270(3);

        private int value;

        private STRotateType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** 录像文件类型 (FILETYPE). */
    public static enum STFileDataType {

        /**
         * ALL takes code 0, ahead of the specific file types.
         */
        ALL(0),
        NORMAL(1),
        ALARM(2),
        BLACKBOX(3);

        private int value;

        private STFileDataType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** 设备参数类型 (PARAMTYPE of GETCONFIG). */
    public static enum STNetDevParamType {

        /**
         * ALL takes code 0; the single groups follow from 1.
         */
        ALL(0),
        NETWORK(1),
        RECORD(2),
        CAMERA(3);

        private int value;

        private STNetDevParamType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
