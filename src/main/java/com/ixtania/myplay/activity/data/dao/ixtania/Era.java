package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.Calendar;

/** A span of release years for the discovery radio. */
public class Era implements Serializable {
    private static final int DEFAULT_FROM = 1950;
    private static final int DEFAULT_MIDDLE = 2000;

    private int from;
    private int to;

    public Era(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    /** The first year of the slider: decades run from here to the middle year. */
    public static int getDefaultFrom() {
        return DEFAULT_FROM;
    }

    /** From this year on the slider moves year by year. */
    public static int getDefaultMiddle() {
        return DEFAULT_MIDDLE;
    }

    /** The current year. */
    public static int getDefaultTo() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static String getYearLabel(int year) {
        return String.valueOf(year);
    }

    /** "1990 - 2005", or the one year when both ends are the same. */
    public String getDisplayName() {
        return from == to ? getYearLabel(from) : getYearLabel(from) + " - " + getYearLabel(to);
    }
}
