/*
 * Builds a new popup menu of six fixed entries each time showAt is called, anchored to the given
 * view or the one from the constructor. A chosen entry is passed on by its title, and the dismiss
 * listener is told when the menu closes. Both listeners are read when those events happen, so they
 * may be set after the menu is shown.
 */
package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ixtania.myplay.activimd.R;

/**
 * The full player's top settings menu: audio settings, equalizer, sleep mode, gym mode, MP3
 * download and "trend this". The chosen entry's title goes to the listener.
 */
public class PlaybackListenerHolder {

    /**
     * Receives the title of the chosen entry.
     */
    public interface PlaybackListener {
        void onItemSelected(String menuItem);
    }

    /**
     * Told when the menu closes, whether or not an entry was chosen.
     */
    public interface DismissListener {
        void onDismiss();
    }

    private final Activity activity;
    private final View anchor;
    private PlaybackListener listener;
    private DismissListener dismissListener;

    public PlaybackListenerHolder(Activity activity, View anchor, boolean isArtistAllowed, boolean isYouTubeAllowed) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void showAt(View anchorView) {
        // A null anchorView falls back to the anchor given to the constructor.
        PopupMenu popup = new PopupMenu(activity, anchorView != null ? anchorView : anchor);
        // Entries are added by title alone, without ids, so the title is the only way the listener
        // can tell them apart; it must compare against these same strings.
        popup.getMenu().add(activity.getString(R.string.full_player_setting_menu_Audio_Settings));
        popup.getMenu().add(activity.getString(R.string.full_player_setting_menu_Equalizer_Settings));
        popup.getMenu().add(activity.getString(R.string.full_player_setting_menu_Sleep_Mode));
        popup.getMenu().add(activity.getString(R.string.full_player_setting_menu_Gym_Mode));
        popup.getMenu().add(activity.getString(R.string.full_player_setting_menu_Download_Mp3));
        popup.getMenu().add(activity.getString(R.string.full_player_setting_menu_Trend_This));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (listener != null) {
                    listener.onItemSelected(item.getTitle().toString());
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        popup.show();
    }
}
