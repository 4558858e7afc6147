/*
 * Converts between date-time strings, millisecond epoch values, Date objects and
 * hour-minute-second counts. Methods that take a format pattern build a fresh SimpleDateFormat in
 * the default locale. The fixed conversions share two static formatters, one for the dashed
 * "yyyy-MM-dd HH:mm:ss" layout and one for the compact "yyyyMMddHHmmss" layout. Parse failures are
 * logged or printed rather than thrown, and each method then falls back to 0, null or its own
 * input, so a bad string never reaches the caller as an error. The public long helpers chain
 * through the private stringToDate, dateToString and longToDate conversions.
 */
package com.melbetra.forest.utils;

import com.symetia.rmmapdemo.utils.LogManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    private static final String TAG = "DateUtils";
    /**
     * Shared by getCurrentTime, date2Millisecond, dateStr2Seconds, both formatDateTime methods,
     * timestamp2Date and strToStrLong; it uses the default locale and the zone in effect when the
     * class loads, until strToStrLong resets that zone.
     */
    private static final SimpleDateFormat mDateTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Compact 14-digit layout, used by dateStr2SecondsByhms and the two formatDateTime
     * conversions.
     */
    private static final SimpleDateFormat mDateHmsFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private static long dateToLong(Date date) {
        return date.getTime();
    }

    public static long stringToLong(String strTime, String formatType) {
        Date date = stringToDate(strTime, formatType); // String类型转成date类型
        // An unparseable string becomes 0, which callers cannot tell apart from the epoch itself.
        if (date == null) {
            return 0;
        }
        return dateToLong(date); // date类型转成long类型
    }

    public static long addTime(String strTime, String formatType, long time) {
        if (strTime == null) {
            return 0;
        }
        // An unparseable string counts as 0 here, so the result is then just time.
        return (stringToLong(strTime, formatType) + time);
    }

    public static long subTime(String strTime, String formatType, long time) {
        // Same as addTime but subtracting; an unparseable string again counts as 0, giving -time.
        return (stringToLong(strTime, formatType) - time);
    }

    /**
     * Formats and then reparses with the same pattern, so the result is truncated to the pattern's
     * precision: with "yyyy-MM-dd" the time of day is dropped and the Date lands on local
     * midnight.
     */
    private static Date longToDate(long currentTime, String formatType) {
        Date dateOld = new Date(currentTime); // 根据long类型的毫秒数生命一个date类型的时间
        String sDateTime = dateToString(dateOld, formatType); // 把date类型的时间转换为string
        return stringToDate(sDateTime, formatType); // 把String类型转换为Date类型
    }


    private static Date stringToDate(String strTime, String formatType) {
        // An invalid or null pattern makes the SimpleDateFormat constructor throw, unlike parse
        // errors, which are caught below.
        SimpleDateFormat formatter = new SimpleDateFormat(formatType, Locale.getDefault());
        Date date = null;
        try {
            date = formatter.parse(strTime);
        } catch (ParseException e) {
            LogManager.e(TAG, e.getLocalizedMessage());
        }
        return date;
    }

    public static String longToString(long currentTime, String formatType) {
        Date date = longToDate(currentTime, formatType); // long类型转成Date类型
        return dateToString(date, formatType); // date类型转成String
    }


    private static String dateToString(Date data, String formatType) {
        return new SimpleDateFormat(formatType, Locale.getDefault()).format(data);
    }

    public static String getCurrentTime() {
        Date now = new Date(System.currentTimeMillis()); // 获取当前系统时间
        return mDateTimestampFormat.format(now); // 时间显示格式
    }

    /**
     * Parses the dashed layout in the shared formatter's zone, and a parse failure leaves ms at 0.
     * The Calendar step only round-trips the Date, so the value equals the parsed Date's getTime.
     */
    public static long date2Millisecond(String dateStr) {
        Calendar calendar = Calendar.getInstance();
        long ms = 0;
        try {
            calendar.setTime(mDateTimestampFormat.parse(dateStr));
            ms = calendar.getTimeInMillis();
        } catch (ParseException e) {
            LogManager.e(TAG, e.getMessage());
        }

        return ms;
    }

    /**
     * 把秒表示的时间，转换格式
     * 秒
     *
     * @param second
     * @return
     */
    public static String second2Date(int second) {
        // Splits a second count into hours, minutes and seconds with no wrap at a day: 3725 gives
        // 01:02:05, and 90000 gives 25:00:00.
        int hour = second / 3600;
        int minute = (second % 3600) / 60;
        int seconds = second % 60;
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.getDefault(), "%02d", hour)).append(":");
        sb.append(String.format(Locale.getDefault(), "%02d", minute)).append(":");
        sb.append(String.format(Locale.getDefault(), "%02d", seconds));
        return sb.toString();
    }

    public static int date2Seconds(Date date) {
        // Only the time-of-day fields of the Date, in the default zone, are counted, so the date
        // part is ignored: a value at 01:02:03 on any day gives 3723.
        return date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds();
    }

    public static int dateStr2Seconds(String date) {
        int seconds = 0;
        try {
            // A parse failure leaves 0, the same result as a midnight time.
            seconds = date2Seconds(mDateTimestampFormat.parse(date));
        } catch (ParseException e) {
            LogManager.e(TAG, e.getMessage());
        }

        return seconds;
    }

    public static int dateStr2SecondsByhms(String date) {
        int seconds = 0;
        try {
            // Same as dateStr2Seconds but for the compact layout, whose last six digits supply the
            // time of day.
            seconds = date2Seconds(mDateHmsFormat.parse(date));
        } catch (ParseException e) {
            LogManager.e(TAG, e.getMessage());
        }

        return seconds;
    }

    /**
     * Reformats compact text into the dashed layout and returns the input unchanged when it does
     * not parse.
     */
    public static String formatDateTime(String strDate) {
        try {
            Date date = mDateHmsFormat.parse(strDate);
            return mDateTimestampFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * The reverse of formatDateTime, with the same fallback to the input.
     */
    public static String formatDateTimeByhms(String strDate) {
        try {
            Date date = mDateTimestampFormat.parse(strDate);
            return mDateHmsFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Builds the compact 14-digit layout from the Calendar's fields in its own zone; MONTH is
     * zero-based, hence the +1.
     */
    public static String getCurrentTime(Calendar c) {
        StringBuilder time = new StringBuilder();
        time.append(String.format(Locale.getDefault(), "%04d",c.get(Calendar.YEAR)));
        time.append(String.format(Locale.getDefault(), "%02d",c.get(Calendar.MONTH) + 1));
        time.append(String.format(Locale.getDefault(), "%02d",c.get(Calendar.DAY_OF_MONTH)));
        time.append(String.format(Locale.getDefault(), "%02d",c.get(Calendar.HOUR_OF_DAY)));
        time.append(String.format(Locale.getDefault(), "%02d",c.get(Calendar.MINUTE)));
        time.append(String.format(Locale.getDefault(), "%02d",c.get(Calendar.SECOND)));
        return time.toString();
    }

    public static String timestamp2Date(long timestamp, long gmtTime){
        // Values with fewer than 13 digits are taken as seconds and scaled to milliseconds:
        // 1234567890 has 10 digits and becomes 1234567890000.
        if(String.valueOf(timestamp).length() < 13){
            timestamp = timestamp * 1000;
        }

        // gmtTime is subtracted in milliseconds after the scaling, and the result is formatted in
        // the shared formatter's zone.
        long time = timestamp - gmtTime;
        Date date = new Date(time);
        return mDateTimestampFormat.format(date);
    }

    public static String timestamp2Time(long timestamp) {
        // Formats a millisecond value as clock time in the default zone; the date part is not
        // shown, and no seconds scaling is applied.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return df.format(new Date(timestamp));
    }

    public static String strToStrLong(long timestamp) {
        // The input is always treated as seconds here, unlike timestamp2Date, which decides from
        // the digit count.
        long currentTime = timestamp * 1000;
        // This resets the zone on the shared formatter, and every other method that uses
        // mDateTimestampFormat then sees that zone.
        mDateTimestampFormat.setTimeZone(TimeZone.getDefault());
        return mDateTimestampFormat.format(new Date(currentTime));
    }
}
