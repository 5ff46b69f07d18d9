package com.ixtania.myplay.activity.data.dao.ixtania;

/** What an activity request does with the user's activity feed (the constant's name is sent). */
public enum MIActivityType {
    /** Clears the feed. */
    DEL
}
