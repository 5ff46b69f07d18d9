package com.ixtania.myplay.activity.data.dao.ixtania;

/** What to do with an item once its details are fetched. */
public enum PlayerOption {
    OPTION_PLAY_NOW, OPTION_PLAY_NOW_AND_OPEN, OPTION_PLAY_NEXT, OPTION_ADD_TO_QUEUE, OPTION_SAVE_OFFLINE
}
