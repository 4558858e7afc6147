/*
 * Converts a local "yyyyMMddHHmmss" text into whole epoch seconds, returned as a decimal string.
 */
package com.symetia.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class STCommanUtils {

    /**
     * "yyyyMMddHHmmss" in local time to epoch seconds, as text.
     */
    public static String dateToStamp(String date) throws ParseException {
        if (date == null) {
            throw new ParseException("null date", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // Lenient parsing is off, so out-of-range fields such as month 13 raise ParseException
        // instead of rolling over.
        format.setLenient(false);
        return String.valueOf(format.parse(date).getTime() / 1000);
    }
}
