package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ixtania.myplay.activimd.R;

/**
 * The full player's bottom "more" menu: share, lyrics, similar songs, album, videos, info,
 * trivia, comments and view details. The entries that need the track's details are offered only
 * once they are loaded. The chosen entry's title goes to the listener.
 */
public class ActionListenerHolder {

    /**
     * Receives the title of the chosen entry.
     */
    public interface ActionListener {
        void onMenuItemSelected(String menuItem);
    }

    /**
     * Told when the menu closes, whether or not an entry was chosen.
     */
    public interface DismissListener {
        void onDismiss();
    }

    private final Activity activity;
    private final boolean isDetailsLoaded;
    private ActionListener listener;
    private DismissListener dismissListener;

    public ActionListenerHolder(Activity activity, boolean isRepeatRefreshing, boolean isDetailsLoaded,
                                boolean isLikeRefreshing, boolean isFavoriteAllowed,
                                boolean isDownloadRefreshing, boolean areControlsVisible) {
        this.activity = activity;
        this.isDetailsLoaded = isDetailsLoaded;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void showAt(View anchor) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.getMenu().add(activity.getString(R.string.main_actionbar_share));
        popup.getMenu().add("Lyrics");
        if (isDetailsLoaded) {
            popup.getMenu().add(activity.getString(R.string.player_more_menu_similar));
            popup.getMenu().add(activity.getString(R.string.player_more_menu_album));
            popup.getMenu().add(activity.getString(R.string.search_results_layout_bottom_text_for_video));
            popup.getMenu().add(activity.getString(R.string.video_player_info_page_top_row_upper_text));
            popup.getMenu().add(activity.getString(R.string.general_trivia));
            popup.getMenu().add(activity.getString(R.string.comments_title));
            popup.getMenu().add(activity.getString(R.string.media_details_custom_dialog_long_click_view_details));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (listener != null) {
                    listener.onMenuItemSelected(item.getTitle().toString());
                }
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
