package com.ixtania.myplay.activity.util;

/**
 * Keys and values of the "action taken" analytics events on the details screen.
 */
public enum ActionKey {
    ActionTaken,
    AddToPlaylist,
    Favorite,
    PlayAll,
    PlayAllTapped,
    Share,
    Videos,
    yes
}
