/*
 * Turns a RecyclerView's vertical scroll into a percentage of a fixed usable range, which it hands
 * to subclasses through onScrollPercentChanged, and reports to analytics where a drag came to
 * rest. The constructor fixes the range. Each onScrolled call clamps the tracked distance, reports
 * it, then adds the new dy. onScrollStateChanged marks drags and tracks the resting position once
 * the list goes idle.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.ui.LinearTvActivity;

public abstract class HidingScrollListener2 extends RecyclerView.OnScrollListener {

    private int scrolledDistance = 0;
    private boolean isEnabled;
    boolean isDragging;
    private int scrollRange;
    private int scrollOffset;
    int totalDy = 0;
    private int lastPosition;

    /**
     * The usable range is the given range minus twice player_margin minus the width offset, so
     * 1000 with a 24px margin and a 52px offset gives 900. It must not be 0, since onScrolled
     * divides by it.
     */
    public HidingScrollListener2(Context context, int scrollRange, int i) {
        this.isEnabled = true;
        this.scrollRange = ((int) context.getResources().getDimension(R.dimen.player_margin)) * 2;
        this.scrollRange = scrollRange - this.scrollRange;
        this.scrollRange -= AppUtils2.getWidthOffset(context);
    }

    private void clampScrolledDistance() {
        if (this.scrolledDistance > this.scrollRange) {
            this.scrolledDistance = this.scrollRange;
        } else if (this.scrolledDistance < 0) {
            this.scrolledDistance = 0;
        }
    }

    public int getTotalDy() {
        return totalDy;
    }

    public abstract void onScrollPercentChanged(int value);

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        Log.i("onScrolled::", "onScrolled:::::::: newState:" + newState + " :: dy:" + newState);
        if (!this.isEnabled) {
            return;
        }
        int position;
        switch (newState) {
            case 0:
                System.out.println(AnalyticsTracker2.getCurrentScreen() + " HidingScrollListenerTab SCROLL_STATE_IDLE ::::" + this.isDragging);
                // Only an idle state reached after a drag is tracked. It is tracked only when the
                // visible position minus one is a valid adapter position, above 0 and different
                // from the last tracked one, and the event adds the one back.
                if (isDragging) {
                    position = AnalyticsHelper.getVisiblePosition(recyclerView.getLayoutManager());
                    position = position - 1;
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter instanceof LinearTvActivity.ChannelAdapter && ((LinearTvActivity.ChannelAdapter) adapter).isValidPosition(position) && this.lastPosition != position && position > 0) {
                        AnalyticsTracker.trackScroll(AnalyticsTracker2.getCurrentScreen(), (position) + 1);
                        this.lastPosition = position;
                    }
                }
                this.isDragging = false;
                return;
            case 1:
                this.isDragging = true;
                System.out.println(AnalyticsTracker2.getCurrentScreen() + " HidingScrollListenerTab SCROLL_STATE_DRAGGING ::::" + this.isDragging);
                return;
            case RecyclerView.SCROLL_STATE_SETTLING:
                System.out.println(AnalyticsTracker2.getCurrentScreen() + " HidingScrollListenerTab SCROLL_STATE_SETTLING ::::" + this.isDragging);
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        clampScrolledDistance();
        // The percent is taken before dy is added, so it lags one event behind: a range of 400 and
        // a distance of 100 give 25. A running totalDy of exactly 0 reports 0 instead.
        int scrolledPer = (scrolledDistance * 100) / scrollRange;
        totalDy += dy;
        if (totalDy == 0) {
            onScrollPercentChanged(0);
        } else {
            onScrollPercentChanged(scrolledPer);
        }
        // Upward dy is added only while totalDy is under the range. After scrolling far past the
        // range, the distance therefore stays at its maximum until totalDy falls back below it.
        if (scrolledDistance < scrollRange && dy > 0) {
            scrolledDistance += dy;
        } else if (totalDy < scrollRange) {
            scrolledDistance += dy;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        } else {
            scrollOffset = scrollOffset + dy;
        }
    }
}
