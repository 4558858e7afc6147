package com.melbetra.forest.utils.asserts;

public class Asserts {

    public static void notNull(Object obj, String msg) {
        if (null == obj) {
            // The exception is created but neither thrown nor returned, so a null argument leaves
            // the caller running as before.
            AssertException.exption(msg);
        }
    }
}
