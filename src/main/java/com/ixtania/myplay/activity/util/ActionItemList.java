package com.ixtania.myplay.activity.util;

import java.util.List;

/** Fills a menu's list of rows: each row a title and its icon (a glyph string resource). */
public class ActionItemList {

    private final List<ActionItem> items;

    /** Rows are added to this list. */
    public ActionItemList(List<ActionItem> items) {
        this.items = items;
    }

    public void addActionItem(String title, int icon) {
        items.add(new ActionItem(title, icon));
    }

    /** One row of a menu. */
    public static class ActionItem {
        private final String title;
        private final int icon;

        public ActionItem(String title, int icon) {
            this.title = title;
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public int getIcon() {
            return icon;
        }
    }
}
