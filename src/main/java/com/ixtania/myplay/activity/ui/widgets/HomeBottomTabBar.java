package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixtania.myplay.activimd.R;

/**
 * The home screen's bottom tabs: a row of one labelled tab per item of its menu (the layout's
 * app:menu), as many as the menu holds. A tab is named by the id of its menu item, which is also
 * its view's id; the listener hears the tab the user (or selectTab) selects, and the tab the user
 * taps again.
 */
public class HomeBottomTabBar extends LinearLayout {

    public interface OnTabChangeListener {
        void onTabSelected(int tabId);

        void onTabReselected(int tabId);
    }

    private final Menu menu;
    private OnTabChangeListener tabChangeListener;
    private int selectedTabId = View.NO_ID;

    public HomeBottomTabBar(Context context) {
        this(context, null);
    }

    public HomeBottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The tabs line up at the top of the bar, not on their labels' baselines.
        setBaselineAligned(false);
        menu = new PopupMenu(context, this).getMenu();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeBottomTabBar);
        int menuRes = a.getResourceId(R.styleable.HomeBottomTabBar_menu, 0);
        a.recycle();
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
        }
        int height = (int) (56 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            final int tabId = menu.getItem(i).getItemId();
            TextView tab = new TextView(context);
            tab.setId(tabId);
            tab.setText(menu.getItem(i).getTitle());
            tab.setGravity(Gravity.CENTER);
            // Six tabs share a phone's width: a label keeps to one line.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setSingleLine();
            tab.setEllipsize(TextUtils.TruncateAt.END);
            tab.setMinHeight(height);
            // The selected tab's label takes the app's colour.
            tab.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{getResources().getColor(R.color.myPrimaryDarkColornew), tab.getCurrentTextColor()}));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a finger on the selected tab selects it again.
                    if (tabShown && tabId == selectedTabId && tabChangeListener != null) {
                        tabChangeListener.onTabReselected(tabId);
                    } else {
                        selectTab(tabId, true);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (menu.size() > 0) {
            showSelected(menu.getItem(0).getItemId());
        }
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
     * Selects the tab tabId; the listener hears of it as selected only when notify is true and the
     * tab is not the selected one already (but for the first selection, at the start), before the
     * tab shows as selected. The selected tab (as when a tab is restored after Back) only shows
     * as selected. A tab not in the menu is ignored.
     */
    public void selectTab(int tabId, boolean notify) {
        if (menu.findItem(tabId) == null) {
            return;
        }
        boolean first = !tabShown;
        tabShown = tabShown || notify;
        if (notify && tabChangeListener != null && (tabId != selectedTabId || first)) {
            tabChangeListener.onTabSelected(tabId);
        }
        showSelected(tabId);
    }

    private void showSelected(int tabId) {
        selectedTabId = tabId;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i).getId() == tabId);
        }
    }

    /**
     * Selects the tab at position (0 is the first) and tells the listener. A position outside
     * the tabs is ignored.
     */
    public void selectHomeTab(int position) {
        if (position >= 0 && position < menu.size()) {
            selectTab(menu.getItem(position).getItemId(), true);
        }
    }

    public int getSelectedTabId() {
        return selectedTabId;
    }

    public Menu getMenu() {
        return menu;
    }

    /** The tabs' label colours (the selected tab's state is "selected"). */
    public void setItemTextColor(ColorStateList colors) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(colors);
        }
    }

    /** The tabs show labels, no icons: there is nothing to tint. */
    public void setItemIconTintList(ColorStateList colors) {
    }
}
