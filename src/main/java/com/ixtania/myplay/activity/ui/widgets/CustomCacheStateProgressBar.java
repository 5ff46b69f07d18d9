package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;

/**
 * Shows where an item stands in the offline cache: a download glyph when it is not cached, a
 * check when it is, and a progress ring while it is queued or caching (with the percentage when
 * the count is shown).
 * The setters that lists call off the main thread (setNotCachedStateVisibility, showProgressOnly,
 * setisDefualtImageGray) only record how the bar is to show; setCacheState and setProgress redraw.
 */
public class CustomCacheStateProgressBar extends FrameLayout {

    private final ProgressBar progressBar;
    private final GlymphTextView icon;
    private final TextView countText;
    private CacheState cacheState = CacheState.NOT_CACHED;
    private int progress;
    private boolean notCachedStateVisible;
    private boolean cacheCountVisible;
    private boolean progressOnly;
    private boolean defaultImageGray;
    private int iconColor = Color.WHITE;

    public CustomCacheStateProgressBar(Context context) {
        this(context, null);
    }

    public CustomCacheStateProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCacheStateProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        icon = new GlymphTextView(context);
        icon.setGravity(Gravity.CENTER);
        addView(icon, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        countText = new TextView(context);
        countText.setGravity(Gravity.CENTER);
        addView(countText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refresh();
    }

    /**
     * Identifies the item the bar stands for: its id, the album or playlist it is shown in (0 or
     * -1 when none), whether it is a video, and its type. The view's tag stays the caller's.
     */
    public void setData(long id, long albumId, long playlistId, boolean isVideo, MediaType mediaType) {
        setContentDescription(mediaType + " " + id + (isVideo ? " video" : "")
                + (albumId > 0 ? " album " + albumId : "") + (playlistId > 0 ? " playlist " + playlistId : ""));
    }

    public void setCacheState(CacheState cacheState) {
        this.cacheState = cacheState == null ? CacheState.NOT_CACHED : cacheState;
        refresh();
    }

    /**
     * Cache progress in percent, shown while the item is queued or caching.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        refresh();
    }

    /**
     * Whether the download glyph shows for an item that is not cached.
     */
    public void setNotCachedStateVisibility(boolean visible) {
        notCachedStateVisible = visible;
    }

    /**
     * Whether the percentage shows while caching.
     */
    public void setCacheCountVisibility(boolean visible) {
        cacheCountVisible = visible;
        refresh();
    }

    /**
     * While queued or caching, shows only the progress, without the glyph.
     */
    public void showProgressOnly(boolean progressOnly) {
        this.progressOnly = progressOnly;
    }

    public void setWhiteIconOnly(boolean white) {
        if (white) {
            iconColor = Color.WHITE;
            refresh();
        }
    }

    public void setBlackIconOnly(boolean black) {
        if (black) {
            iconColor = Color.BLACK;
            refresh();
        }
    }

    /**
     * Whether the glyph of an item that is not cached is drawn gray.
     */
    public void setisDefualtImageGray(boolean gray) {
        defaultImageGray = gray;
    }

    /**
     * backgroundOrColor is either a drawable resource (R.drawable.*, for an item not yet cached)
     * drawn behind the glyph, which is then white, or a colour for the glyph with no background.
     * redraw applies it at once; otherwise with the next state change.
     */
    public void setDefaultWhiteColor(int backgroundOrColor, boolean redraw) {
        // Resource ids are positive; opaque colours such as Color.WHITE are negative ints.
        if (backgroundOrColor > 0) {
            setBackgroundResource(backgroundOrColor);
            iconColor = Color.WHITE;
        } else {
            setBackground(null);
            iconColor = backgroundOrColor;
        }
        if (redraw) {
            refresh();
        }
    }

    /**
     * Sets the width and height of the bar in pixels.
     */
    public void setSize(int size) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(size, size);
        } else {
            params.width = size;
            params.height = size;
        }
        setLayoutParams(params);
    }

    private void refresh() {
        boolean inProgress = cacheState == CacheState.QUEUED || cacheState == CacheState.CACHING;
        progressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        progressBar.setProgress(cacheState == CacheState.QUEUED ? 0 : progress);
        countText.setVisibility(inProgress && cacheCountVisible ? View.VISIBLE : View.GONE);
        countText.setText(progress + "%");
        countText.setTextColor(iconColor);

        if (cacheState == CacheState.CACHED) {
            icon.setImageResource(R.string.ic_check);
            icon.setTextColor(iconColor);
            icon.setVisibility(View.VISIBLE);
        } else if (inProgress) {
            icon.setImageResource(R.string.ic_download);
            icon.setTextColor(iconColor);
            icon.setVisibility(progressOnly ? View.GONE : View.VISIBLE);
        } else {
            // NOT_CACHED, and PARTIAL, which still has tracks to download.
            icon.setImageResource(R.string.ic_download);
            icon.setTextColor(defaultImageGray ? Color.GRAY : iconColor);
            icon.setVisibility(notCachedStateVisible || cacheState == CacheState.PARTIAL ? View.VISIBLE : View.GONE);
        }
    }
}
