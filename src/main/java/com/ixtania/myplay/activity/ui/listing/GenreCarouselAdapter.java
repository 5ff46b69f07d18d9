/*
 * Binds one tile per content into a paging carousel and keeps track of the selected page.
 * setSelectedPosition rebinds the old page and the new page, so their alpha is updated. A tap
 * compares the page's bound position with the current selection: it scrolls the pager to another
 * page, or hands the selected page's content to the listener.
 */
package com.ixtania.myplay.activity.ui.listing;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.carousal.RecyclerViewPager;

import java.util.List;

/**
 * The pages of a genre carousel (one tile per content) shown in a RecyclerViewPager. The selected
 * page is drawn fully opaque, the others dimmed; a tap on the selected page opens its content, a
 * tap on another page scrolls to it.
 */
public class GenreCarouselAdapter extends RecyclerView.Adapter<GenreCarouselAdapter.PageHolder> {

    /**
     * The alpha of pages that are not selected; the selected page uses 1.
     */
    private static final float DIMMED_ALPHA = 0.6f;

    private final Activity activity;
    private final RecyclerViewPager pager;
    private final List<HomeListingContent> contents;
    private HomeListingListener actionListener;
    /**
     * Starts at 0, so the first page is drawn opaque before any selection is set.
     */
    private int selectedPosition = 0;

    static class PageHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView poster;

        PageHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text_title);
            poster = view.findViewById(R.id.iv_poster);
        }
    }

    /**
     * contents is kept by reference; pager is the view the pages scroll in.
     */
    public GenreCarouselAdapter(Activity activity, RecyclerViewPager pager, List<HomeListingContent> contents) {
        this.activity = activity;
        this.pager = pager;
        this.contents = contents;
    }

    public void setActionListener(HomeListingListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The page drawn as selected; -1 when none.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * For example, moving from 2 to 3 rebinds pages 2 and 3. An old or new value of -1, or one
     * past the end, is not notified.
     */
    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0 && old < getItemCount()) {
            notifyItemChanged(old);
        }
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as no pages.
        return contents == null ? 0 : contents.size();
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_listing_album, parent, false));
    }

    @Override
    public void onBindViewHolder(PageHolder holder, final int position) {
        final HomeListingContent content = contents.get(position);
        holder.title.setText(content.getTitle());
        ImageLoader.getInstance(activity).loadImage(null, content.getImageUrl(), holder.poster, R.drawable.background_home_tile_default);
        holder.itemView.setAlpha(position == selectedPosition ? 1f : DIMMED_ALPHA);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is fixed when the page is bound, but the selection is read when the
                // tap happens.
                if (position != selectedPosition) {
                    pager.smoothScrollToPosition(position);
                } else if (actionListener != null) {
                    actionListener.onContentClick(content);
                }
            }
        });
    }
}
