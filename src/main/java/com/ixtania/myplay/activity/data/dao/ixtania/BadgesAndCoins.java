package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** A badge or coins notification: its messages, coins and how it is shown. */
public class BadgesAndCoins implements Serializable {
    private String topMessage;
    private String bottomMessage;
    private int coins;
    private int displayType;

    public String getTopMessage() {
        return topMessage;
    }

    public String getBottomMessage() {
        return bottomMessage;
    }

    public int getCoins() {
        return coins;
    }

    public int getDisplayType() {
        return displayType;
    }
}
