package com.ixtania.myplay.activity.data.dao.ixtania.social;

import java.io.Serializable;

/** A leaderboard of the users' scores, of one type over one period. */
public class ProfileLeaderboard implements Serializable {

    /** Whose scores are ranked (the constant's name is sent). */
    public enum TYPE {
        EVERYONE,
        FRIENDS
    }

    /** Over which time the scores count: the last seven days or all time. */
    public enum PERIOD {
        SEVEN_DAYS,
        ALL_TIME
    }
}
