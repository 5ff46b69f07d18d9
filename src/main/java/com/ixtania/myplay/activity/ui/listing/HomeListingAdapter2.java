/*
 * Drives an outer vertical list with at most two rows: row 0 shows the header title and row 1
 * hosts a horizontal RecyclerView built from the first element of the listing data.
 * setListingItems copies the data and refreshes row 1, while setShowEmptyMessage refreshes row 0.
 * On each bind of row 1 the content type picks the nested adapter, HomeListingAdapter4 for type
 * "22" or HomeListingAdapter3 otherwise, which gets the shared HomeListingListener and the
 * expanded flag.
 */
package com.ixtania.myplay.activity.ui.listing;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsHelper;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a heading row and, when continue listening is enabled, a row
 * holding a nested horizontal listing.
 */
public class HomeListingAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so row 1 binds with its section hidden until data arrives.
     */
    private List<HomeListingData> listingItems = new ArrayList<>();
    private Activity activity;
    private String headerTitle;
    /**
     * Decides whether the second row exists; only the activity constructor turns it on.
     */
    private boolean continueListening = false;
    private HomeListingListener homeListingListener;
    /**
     * Passed on to the nested adapter as its favourites flag. No notify is sent, so a change shows
     * only on the next bind of row 1.
     */
    private boolean expanded = false;
    private boolean showEmptyMessage = true;

   public HomeListingAdapter2(Activity activity, String headerTitle) {
        this.activity = activity;
        this.headerTitle = headerTitle;
        this.continueListening = true;
    }
    /**
     * This constructor leaves activity null and continueListening false, so only the heading row
     * is shown.
     */
    public HomeListingAdapter2(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public void setHomeListingListener(HomeListingListener homeListingListener) {
        this.homeListingListener = homeListingListener;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * With false the heading row, the message for an empty list, is left out of sight.
     */
    public void setShowEmptyMessage(boolean showEmptyMessage) {
        this.showEmptyMessage = showEmptyMessage;
        // Row 0 is the heading, so only it is rebound.
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {

        // Two rows, heading and listing, when continue listening is on; otherwise the heading
        // alone.
        if (continueListening) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With continue listening on, position 0 gives 0 (heading) and position 1 gives 1
        // (listing). With it off only position 0 exists.
        return continueListening && position == 1 ? 1 : 0;
    }

    public void setListingItems(List<HomeListingData> listingItems) {
        // Copies the list, so later changes to the caller's list do not reach the adapter. Only
        // row 1 is refreshed.
        this.listingItems = new ArrayList<>(listingItems);
        notifyItemChanged(1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ListingViewHolder) {
            ListingViewHolder viewHolder = (ListingViewHolder) holder;
            // Empty or null data hides the whole continue-listening section rather than showing an
            // empty row.
            if (AppUtils2.isNullOrEmpty(listingItems)) {
                viewHolder.itemView.findViewById(R.id.ll_continue_listening)
                        .setVisibility(View.GONE);
            } else {
                viewHolder.itemView.findViewById(R.id.ll_continue_listening)
                        .setVisibility(View.VISIBLE);
                // Only the first listing entry is used; any further entries are ignored.
                viewHolder.bindTitle(listingItems.get(0).getTitle());
                RecyclerView nestedRecyclerView = (RecyclerView) holder.itemView
                        .findViewById(R.id.recycler_view_continue_listening);

                TextView moreTextView = (TextView) holder.itemView
                        .findViewById(R.id.text_more);

                if (listingItems.get(0).isMoreHidden()) {
                    moreTextView.setVisibility(View.GONE);
                } else {
                    List list = listingItems.get(0).getContents();
                    AppLogger.logInfo("HomeListingAdapter", "Name:" + listingItems.get(0).getTitle() + " :: Content Size:" + list.size());
                    moreTextView.setVisibility(View.GONE);
                }
                nestedRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                // The type is compared as a string, and a null type would throw here.
                if (listingItems.get(0).getType().equals("22")) {
                    HomeListingAdapter4 nestedRecyclerAdapter = new HomeListingAdapter4(
                            activity, listingItems.get(0));
                    nestedRecyclerAdapter.setShowFavorites(expanded);
                    nestedRecyclerAdapter.setHideOptions(true);
                    // The recommended videos' download buttons save them offline.
                    nestedRecyclerAdapter.setShowCacheState(true);
                    nestedRecyclerAdapter.setListener(homeListingListener);
                    nestedRecyclerView.setAdapter(nestedRecyclerAdapter);
                } else {
                    // A HomeListingAdapter3 stored on the holder is reused and refilled rather
                    // than replaced; otherwise a new one is created and attached.
                    if (viewHolder.nestedAdapter != null && viewHolder.nestedAdapter instanceof HomeListingAdapter3) {
                        HomeListingAdapter3 nestedRecyclerAdapter = (HomeListingAdapter3) viewHolder.nestedAdapter;
                        AppLogger.logInfo("HomeContentListingAdapter","HomeContentListingAdapter: Available :: 0");
                        nestedRecyclerAdapter.setListener(homeListingListener);
                        nestedRecyclerAdapter.setListingData(listingItems.get(0));
                    } else {
                        HomeListingAdapter3 nestedRecyclerAdapter = new HomeListingAdapter3(
                                activity, listingItems.get(0));

                        nestedRecyclerAdapter.setShowFavorite(expanded);
                        nestedRecyclerAdapter.setListener(homeListingListener);
                        nestedRecyclerView.setAdapter(nestedRecyclerAdapter);
                    }
                }
                // Scroll tracking is hooked up again on every bind of the listing row, under the
                // first entry's title.
                AnalyticsHelper.trackBucketScroll(activity, nestedRecyclerView, listingItems.get(0).getTitle());
            }
        } else {
            HeadingViewHolder headingViewHolder = (HeadingViewHolder) holder;
            headingViewHolder.headingView.setText(headerTitle);
            // With showEmptyMessage false the heading is hidden but row 0 still exists.
            headingViewHolder.headingView.setVisibility(showEmptyMessage ? View.VISIBLE : View.GONE);
            // Bold is applied on top of the current typeface on each bind.
            headingViewHolder.headingView.setTypeface(headingViewHolder.headingView.getTypeface(), Typeface.BOLD);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // Inflating with no parent drops the layout's root params, so full-width, wrap-height
            // params are set by hand.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);

            ListingViewHolder vh = new ListingViewHolder(v);
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return vh;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_layout, parent, false);
            return new HeadingViewHolder(v);
        }

    }

    // view holder for the listing items
    private class ListingViewHolder extends RecyclerView.ViewHolder {
        /**
         * The nested adapter, kept on the holder so later binds can reuse it.
         */
        public RecyclerView.Adapter nestedAdapter;

        public ListingViewHolder(View v) {
            super(v);
        }

        public void bindTitle(String title) {
            TextView titleView = (TextView) itemView
                    .findViewById(R.id.text_title);
            titleView.setText(title);
        }
    }

    class HeadingViewHolder extends RecyclerView.ViewHolder {

        private final LanguageTextView headingView;

        public HeadingViewHolder(View rootView) {
            super(rootView);
            headingView = rootView.findViewById(R.id.txt_heading);
        }
    }

}
