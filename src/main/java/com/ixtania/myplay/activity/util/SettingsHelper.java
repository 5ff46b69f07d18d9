package com.ixtania.myplay.activity.util;

import android.content.Context;

import com.ixtania.myplay.activity.ui.UiState;

/** Marks, for the other screens, that the user changed their favourites. */
public class SettingsHelper {

    public SettingsHelper(Context context) {
    }

    /** The user's favourites changed (true) since the favourite lists were last loaded. */
    public void setFavoritesChanged(boolean changed) {
        UiState.setFavoritesChanged(changed);
    }
}
