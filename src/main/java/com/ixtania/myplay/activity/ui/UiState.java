package com.ixtania.myplay.activity.ui;

/**
 * App-wide states of the user interface that the screens set for one another.
 */
public class UiState {

    private static boolean fullScreenMode;
    private static boolean favoritesChanged;

    private UiState() {
    }

    /**
     * The home screen shows a full-screen page (true) or its normal frame again.
     */
    public static void setFullScreenMode(boolean fullScreen) {
        fullScreenMode = fullScreen;
    }

    /**
     * The user's favourites changed since the favourite lists were last loaded.
     */
    public static void setFavoritesChanged(boolean changed) {
        favoritesChanged = changed;
    }
}
