package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

/**
 * The home screen's bottom tabs. A tab is named by the id of its menu item (the layout's
 * app:menu); the listener hears the tab the user (or selectTab) selects or selects again.
 */
public class HomeBottomTabBar extends BottomNavigationView {

    public interface OnTabChangeListener {
        void onTabSelected(int tabId);

        void onTabReselected(int tabId);
    }

    private OnTabChangeListener tabChangeListener;
    private boolean notifyListener = true;

    public HomeBottomTabBar(Context context) {
        super(context);
        init();
    }

    public HomeBottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeBottomTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (notifyListener && tabChangeListener != null) {
                    tabChangeListener.onTabSelected(item.getItemId());
                }
                return true;
            }
        });
        setOnItemReselectedListener(new NavigationBarView.OnItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                if (notifyListener && tabChangeListener != null) {
                    tabChangeListener.onTabReselected(item.getItemId());
                }
            }
        });
    }

    /** Set once a tab was selected with the listener told. */
    private boolean tabShown;

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        tabChangeListener = listener;
    }

    /**
     * Selects the tab tabId and tells the listener.
     */
    public void selectTab(int tabId) {
        selectTab(tabId, true);
    }

    /**
     * Selects the tab tabId; the listener hears of it only when notify is true, also when the
     * tab is the one already selected at the start (the first tab, before any other selection).
     */
    public void selectTab(int tabId, boolean notify) {
        boolean first = !tabShown;
        tabShown = tabShown || notify;
        if (notify && first && tabId == getSelectedItemId() && tabChangeListener != null) {
            tabChangeListener.onTabSelected(tabId);
            return;
        }
        notifyListener = notify;
        try {
            setSelectedItemId(tabId);
        } finally {
            notifyListener = true;
        }
    }

    /**
     * Selects the tab at position (0 is the first) and tells the listener. A position outside
     * the tabs is ignored.
     */
    public void selectHomeTab(int position) {
        Menu menu = getMenu();
        if (position >= 0 && position < menu.size()) {
            selectTab(menu.getItem(position).getItemId(), true);
        }
    }

    public int getSelectedTabId() {
        return getSelectedItemId();
    }
}
