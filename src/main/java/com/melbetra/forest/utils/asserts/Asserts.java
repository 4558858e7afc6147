package com.melbetra.forest.utils.asserts;

public class Asserts {

    public static void notNull(Object obj, String msg) {
        if (null == obj) {
            // A null argument stops the caller with the created exception.
            throw AssertException.exption(msg);
        }
    }
}
