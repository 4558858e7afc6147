/*
 * Two enums for a message to the device: the content kind (plain text or text-to-speech) and how
 * the device presents it. getValue is the code sent.
 */
package com.symetia.netdevice.devtype;

public class STNetDevSMSType {

    public static enum STNetSMSType {

        SMS_TEXT(0),
        SMS_TTS(1);

        private int value;

        private STNetSMSType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * FLAG_SHOW_AND_SPEAK has its own code 2, not the two other codes combined.
     */
    public static enum STNetSMSFlagType {

        FLAG_SHOW(0),
        FLAG_SPEAK(1),
        FLAG_SHOW_AND_SPEAK(2);

        private int value;

        private STNetSMSFlagType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
