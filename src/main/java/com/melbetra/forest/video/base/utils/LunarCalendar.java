/*
 * Maps a Gregorian year number to its zodiac animal and its stem-branch name, using modular
 * arithmetic from a fixed base year.
 */
package com.melbetra.forest.video.base.utils;

/**
 * Names of a year in the Chinese calendar.
 */
public class LunarCalendar {

    private static final String[] ANIMALS = {"Rat", "Ox", "Tiger", "Rabbit", "Dragon", "Snake", "Horse", "Goat",
            "Monkey", "Rooster", "Dog", "Pig"};
    private static final String[] STEMS = {"Jia", "Yi", "Bing", "Ding", "Wu", "Ji", "Geng", "Xin", "Ren", "Gui"};
    private static final String[] BRANCHES = {"Zi", "Chou", "Yin", "Mao", "Chen", "Si", "Wu", "Wei", "Shen", "You",
            "Xu", "Hai"};

    /**
     * The leap month of the lunar year last converted, 0 for none; no date is converted here, so
     * it stays 0.
     */
    public int leapMonth = 0;

    /**
     * The zodiac animal of the year; 4 AD was a Rat year.
     */
    public String animalsYear(int year) {
        // floorMod keeps the index in 0-11 even for years below 4: year 3 gives 11 (Pig), and year
        // 16 gives 0 (Rat).
        return ANIMALS[Math.floorMod(year - 4, 12)];
    }

    /**
     * The stem-branch name of the year; 4 AD was Jia-Zi.
     */
    public String cyclical(int year) {
        int offset = year - 4;
        // Stems repeat every 10 years and branches every 12, so the names repeat every 60: year 64
        // gives offset 60 and Jia-Zi again.
        return STEMS[Math.floorMod(offset, 10)] + "-" + BRANCHES[Math.floorMod(offset, 12)];
    }
}
