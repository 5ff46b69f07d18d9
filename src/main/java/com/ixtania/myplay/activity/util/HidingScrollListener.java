/*
 * Moves a hide offset between 0 and maxOffset as a RecyclerView scrolls, so subclasses can slide a
 * bar out of view in step with the list. onScrolled adds vertical deltas to hideOffset and
 * totalScroll and reports the offset through onOffsetChanged. When scrolling stops,
 * onScrollStateChanged snaps the bar fully shown or fully hidden, firing onShown or onHidden. With
 * logging enabled, the same callback tracks whether a drag started and, once it ends, sends the
 * visible position to analytics under the tag or the current screen name.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.ui.HomeActivity;

public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Running sum of vertical deltas; while it stays below maxOffset the bar is always shown at
     * idle.
     */
    private int totalScroll;
    private int maxOffset;
    /**
     * 0 means fully shown and maxOffset fully hidden; onScrolled may push it past either bound
     * until the next clampOffset.
     */
    private int hideOffset = 0;
    private boolean visible = true;
    /**
     * Set on DRAGGING and cleared at IDLE, so a fling that settles after a drag still gets logged,
     * while scrolls that never pass through a drag do not.
     */
    boolean dragging = false;
    private boolean loggingEnabled = false;
    private boolean hidingEnabled = true;
    private String tag  = null;
    /**
     * Starts at 0; a report needs a position different from this one, so repeated stops on the
     * same row log once.
     */
    private int lastPosition;

    public abstract void onHidden();
    public abstract void onShown();
    public abstract void onOffsetChanged(int offset);

    public HidingScrollListener(Context context) {
        maxOffset = (int) (AppUtils2.getActionBarHeight(context) + context.getResources().getDimension(R.dimen.margin_1dp));
    }
    
    public HidingScrollListener(Context context, boolean for_analytics) {
        loggingEnabled = for_analytics;
        maxOffset = (int) (com.ixtania.myplay.activity.util.AppUtils2.getActionBarHeight(context) + context.getResources().getDimension(R.dimen.margin_1dp));
    }
public HidingScrollListener(Context context, boolean for_analytics,String tag) {
	this(context, for_analytics);
	this.tag = tag;
}
    
    private void clampOffset() {
        if (hideOffset > maxOffset) {
            hideOffset =  maxOffset;
        } else if (hideOffset < 0) {
            hideOffset =  0;
        }
    }

    private void hide() {
        if (hideOffset < maxOffset) {
            onHidden();
            hideOffset = maxOffset;
        }
        visible = false;
    }

    private void show() {
        if (hideOffset > 0) {
            onShown();
            hideOffset =  0;
        }
        visible = true;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (hidingEnabled) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // don't hide if scrolled back to the top
                if (totalScroll < maxOffset) {
                    show();
                } else {
                    // Snap example: while visible, an offset above 10 px hides (11 hides, 10
                    // shows); while hidden, more than 70 px left to maxOffset shows, e.g.
                    // maxOffset 100 with offset 20 leaves 80 and shows, offset 40 leaves 60 and
                    // hides.
                    if (visible) {
                        if (((float) hideOffset) > 10f) {
                            hide();
                        } else {
                            show();
                        }
                    } else {
                        if (((float) (maxOffset - hideOffset)) > 70f) {
                            show();
                        } else {
                            hide();
                        }
                    }
                }
            }
        }
        if (loggingEnabled) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE : {

                    System.out.println(
                            AnalyticsTracker2.getCurrentScreen()
                                    + " HidingScrollListenerTab SCROLL_STATE_IDLE ::::" + dragging);
                    if (dragging) {
                        // Log if user has scrolled through the page.
                        try {
                            int position =AnalyticsHelper.getVisiblePosition(recyclerView.getLayoutManager());

                            // Position 0 is never reported because of the > 0 check, and the sent
                            // value is position + 1, a 1-based row count.
                            if(position!=lastPosition&&position>0){
                        	if(!TextUtils.isEmpty(tag))
                        		AnalyticsTracker.trackScroll(tag, position+1);
                        	else
                            AnalyticsTracker.trackScroll(AnalyticsTracker2.getCurrentScreen(), position+1);
                            lastPosition = position;
                            }
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                    dragging = false;
                    break;
                }
                case RecyclerView.SCROLL_STATE_DRAGGING : {
                    dragging = true;
                    System.out.println(
                            AnalyticsTracker2.getCurrentScreen()
                                    + " HidingScrollListenerTab SCROLL_STATE_DRAGGING ::::" + dragging);
                    break;
                }
                case RecyclerView.SCROLL_STATE_SETTLING : {
                    System.out.println(
                            AnalyticsTracker2.getCurrentScreen()
                                    + " HidingScrollListenerTab SCROLL_STATE_SETTLING ::::" + dragging);
                    break;
                }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView r, int detectedScrollDx, int detectedScrollDy) {
        super.onScrolled(r, detectedScrollDx, detectedScrollDy);
        // Clamping first keeps the value passed to onOffsetChanged within 0..maxOffset, even when
        // the increment below overshoots.
        clampOffset();
        // to adjust view while PlayerBar state are changed from collapsed to expanded.
        if (hideOffset > 0 && HomeActivity.instance != null && !visible){
        	boolean isPlayerBarExpanded = HomeActivity.instance.isPlayerBarExpanded();
            if (isPlayerBarExpanded) {
            	visible = isPlayerBarExpanded;
            	hideOffset = 0;
            }
        }
        onOffsetChanged(hideOffset);

        // The offset only moves toward a bound it hasn't reached: positive dy grows it toward
        // maxOffset, negative dy shrinks it toward 0.
        if ((hideOffset < maxOffset && detectedScrollDy > 0) || (hideOffset > 0 && detectedScrollDy < 0)) {
            hideOffset += detectedScrollDy;
        }

        // A negative total is reset to 0 and this call's delta is dropped.
        if (totalScroll < 0) {
            totalScroll = 0;
        } else {
            totalScroll += detectedScrollDy;
        }
    }
}
