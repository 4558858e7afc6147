/*
 * Stateless helpers for laying out a month grid: a leap-year test, the month length and the
 * weekday of day 1, each used on its own.
 */
package com.melbetra.forest.video.base.utils;

import java.util.Calendar;

/**
 * Month facts for the calendar grid; months count from 1.
 */
public class SpecialCalendar {

    public boolean isLeapYear(int year) {
        // Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * Days in the month; month 0 is taken as the December before January.
     */
    public int getDaysOfMonth(boolean isLeapYear, int month) {
        // Folds any month into 1..12: 0 gives 12, 1 gives 1, 13 gives 1.
        switch ((month + 11) % 12 + 1) {
            case 2:
                return isLeapYear ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }

    /**
     * Weekday of the month's first day, 0 for Sunday to 6 for Saturday.
     */
    public int getWeekdayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() drops the current time so that only the date is set; Calendar months start at 0,
        // hence month - 1.
        calendar.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY gives 0..6.
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }
}
