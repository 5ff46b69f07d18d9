package com.ixtania.myplay.activity.data.dao.ixtania;

/** The network a message is shared to. */
public enum SocialNetwork {
}
