/*
 * Runs after ContentLoader finds the current channel, posted through runOnUiThread. It refreshes
 * the title, the casting views and the cast state, then redraws the channel list when the adapter
 * exists.
 */
package com.ixtania.myplay.activity.ui;

class UiRefresh implements Runnable {
    final ContentLoader contentLoader;

    UiRefresh(ContentLoader contentLoader) {
        this.contentLoader = contentLoader;
    }

    public void run() {
        this.contentLoader.activity.updateTitleText();
        this.contentLoader.activity.updateCastingViews();
        this.contentLoader.activity.syncCastState();
        if (this.contentLoader.activity.adapter != null) {
            this.contentLoader.activity.adapter.notifyDataSetChanged();
        }
    }
}
