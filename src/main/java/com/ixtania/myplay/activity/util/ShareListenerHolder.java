package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ixtania.myplay.activimd.R;

/**
 * The full player's secondary menu for radio. Its one entry, "Info", shows the station's
 * description; the chosen entry's title goes to the listener.
 */
public class ShareListenerHolder {

    /**
     * Receives the title of the chosen entry.
     */
    public interface ShareListener {
        void onInfoMenuSelected(String message);
    }

    /**
     * Told when the menu closes, whether or not an entry was chosen.
     */
    public interface DismissListener {
        void onDismiss();
    }

    private final Activity activity;
    private ShareListener listener;
    private DismissListener dismissListener;

    public ShareListenerHolder(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void showAt(View anchor) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.getMenu().add(activity.getString(R.string.video_player_info_page_top_row_upper_text));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (listener != null) {
                    listener.onInfoMenuSelected(item.getTitle().toString());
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
