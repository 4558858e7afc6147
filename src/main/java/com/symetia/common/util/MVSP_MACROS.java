/*
 * Shared constants; INVALID_ID marks an id that has not been set.
 */
package com.symetia.common.util;

public class MVSP_MACROS {

    /** An id not yet set. */
    public static final int INVALID_ID = -1;
}
