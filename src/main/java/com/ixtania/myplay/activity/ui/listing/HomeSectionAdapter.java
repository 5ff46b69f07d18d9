/*
 * Builds a vertical list of content sections, each HomeListingData row holding its own horizontal
 * RecyclerView of tiles served by HomeListingAdapter3. getItemViewType sorts items into String
 * headers (2), podcast sections of type "110" or "109" shown as a single row (1), and all other
 * sections shown as a two-row grid (7). onCreateViewHolder creates the holder class for that code,
 * and onBindViewHolder chooses its work by holder class. Binding a section sets its title, a
 * "more" link that routes by section type, the inner adapter with the shared listener, and an
 * analytics scroll listener. Binding the last row asks the fragment to load more.
 */
package com.ixtania.myplay.activity.ui.listing;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.fragments.PodcastCategoryFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.widgets.TitleTextView;
import com.ixtania.myplay.activity.util.AnalyticsHelper;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Mixed list of String headers and HomeListingData sections; onBindViewHolder treats every
     * code 1 and code 7 row as HomeListingData.
     */
    private List<Object> items;
    /**
     * Passed to every inner HomeListingAdapter3, and used by the "more" link for type "22"
     * sections.
     */
    private HomeListingListener listener;
    private GenreCarouselAdapter activeAdapter;
    private PodcastCategoryFragment fragment;

    public HomeSectionAdapter(PodcastCategoryFragment fragment, Activity activity, List<Object> items, boolean loadAdBottom) {
        this.activity = activity;
        this.fragment = fragment;
        // Copied, so later changes to the caller's list are not seen until setItems is called.
        this.items = new ArrayList<>(items);
        // Both getInstance calls are made only for their effects; the returned instances are not
        // kept.
        ImageLoader.getInstance(activity);
        AdManager.getInstance(activity);
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        int cellWidth = metrics.widthPixels;
        int padding = (int) activity.getResources().getDimension(
                R.dimen.content_padding);
        int gap = padding / 2;
        int tileSize = (cellWidth - (padding * 2)) - gap;
        tileSize = tileSize / 2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a String gives 2, a section of type "109" gives 1 and a section of type
        // "22" gives 7; the check uses equals, so it is case-sensitive, and getType must not
        // return null.
        if ((items.get(position) instanceof String)) {
            return 2;
        } else if (((items.get(position) instanceof HomeListingData))) {
            if (!(((HomeListingData) items.get(position)).getType().equals("110") || ((HomeListingData) items.get(position)).getType().equals("109"))) {
                return 7;
            }
        }
        return 1;
    }

    public void refreshActiveRow() {
        if (this.activeAdapter != null) {
            int position = this.activeAdapter.getSelectedPosition();
            if (position >= 0) {
                this.activeAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Holder for String header rows; onBindViewHolder binds nothing for it beyond the load-more
     * check.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
            TitleTextView titleView = (TitleTextView) view.findViewById(R.id.text_title);
        }
    }

    public void setListener(HomeListingListener listener) {
        this.listener = listener;
    }

    public void setContentListener(SectionListener listener) {
    }

    /**
     * Replaces the list with a copy without notifying, so the caller must refresh the adapter for
     * the new rows to appear.
     */
    public void setItems(List<Object> itemsToAdd) {
        this.items = new ArrayList<>(itemsToAdd);
    }

    /**
     * Holder for code 1 sections, laid out as one horizontal row.
     */
    public static class LinearSectionViewHolder extends RecyclerView.ViewHolder {
        public TitleTextView titleView;

        public LinearSectionViewHolder(View view) {
            super(view);
            titleView = (TitleTextView) view.findViewById(R.id.text_title);
        }

    }

    /**
     * Holder for code 7 sections, laid out as a two-row horizontal grid.
     */
    public static class GridSectionViewHolder extends RecyclerView.ViewHolder {
        public TitleTextView titleView;

        public GridSectionViewHolder(View view) {
            super(view);
            titleView = (TitleTextView) view.findViewById(R.id.text_title);

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Work is chosen by holder class rather than view type, so header holders skip both
        // branches.
        if (viewHolder instanceof LinearSectionViewHolder) {
            ((LinearSectionViewHolder) viewHolder).titleView.setText(((HomeListingData) items.get(position)).getTitle());

            RecyclerView recyclerView = viewHolder.itemView.findViewById(R.id.recycler_view_continue_listening);
            TextView more = viewHolder.itemView.findViewById(R.id.text_more);

            List<HomeListingContent> contentI = ((HomeListingData) items.get(position)).getContents();
            AppLogger.logInfo("HomeListingAdapter", "Name:" + ((HomeListingData) items.get(position)).getTitle() + " :: Content Size:" + contentI.size());


            // The link appears only when the section has at least 10 items; grid sections use a
            // threshold of 2.
            if (contentI.size() >= 10) {
                more.setVisibility(View.VISIBLE);
                // The section is stored as the view's tag, so the click handler passes the section
                // bound at this time to openListing or showMoreBucket.
                more.setTag(items.get(position));
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null && v.getTag() != null) {
                            // Type "22" opens the listing through the listener with source "home",
                            // "userMydownload" opens the offline screen, and every other type
                            // opens the more bucket, which requires activity to be a HomeActivity.
                            if (((HomeListingData) items.get(position)).getType().equalsIgnoreCase("22")) {
                                listener.openListing((HomeListingData) v.getTag(), "home");
                            } else if (((HomeListingData) items.get(position)).getType().equalsIgnoreCase("userMydownload")) {
                                if (HomeActivity.instance != null) {
                                    HomeActivity.instance.showOfflineFragment();
                                }
                            } else {
                                ((HomeActivity) activity).showMoreBucket((HomeListingData) v.getTag(), false, true);
                            }
                        }
                    }
                });
            } else {
                more.setVisibility(View.GONE);
            }
            // A new LinearLayoutManager and a new HomeListingAdapter3 are created on every bind,
            // so a recycled holder always shows the current section's contents.
            recyclerView.setLayoutManager(new LinearLayoutManager(
                    activity.getApplicationContext(), RecyclerView.HORIZONTAL, false));

            HomeListingAdapter3 adapter = new HomeListingAdapter3(activity, (HomeListingData) items.get(position));
            adapter.setTextColor(activity.getResources().getColor(R.color.white));
            adapter.setListener(listener);

            recyclerView.setAdapter(adapter);
            AnalyticsHelper analyticsHelper = new AnalyticsHelper(
                    activity.getApplicationContext(),
                    recyclerView.getLayoutManager(),
                    ((HomeListingData) items.get(position)).getTitle());
            // Removing old listeners first stops a recycled row from reporting scroll analytics
            // for the section it showed before.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(analyticsHelper);


        } else if (viewHolder instanceof GridSectionViewHolder) {
            ((GridSectionViewHolder) viewHolder).titleView.setText(((HomeListingData) items.get(position)).getTitle());

            RecyclerView recyclerView = viewHolder.itemView.findViewById(R.id.recycler_view_continue_listening);
            TextView more = viewHolder.itemView.findViewById(R.id.text_more);

            List<HomeListingContent> contentI = ((HomeListingData) items.get(position)).getContents();
            AppLogger.logInfo("HomeListingAdapter", "Name:" + ((HomeListingData) items.get(position)).getTitle() + " :: Content Size:" + contentI.size());

            // A grid section shows the link from 2 items upward, so a section with only 1 item
            // hides it.
            if (contentI.size() >= 2) {
                more.setVisibility(View.VISIBLE);
                more.setTag(items.get(position));
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null && v.getTag() != null) {
                            if (((HomeListingData) items.get(position)).getType().equalsIgnoreCase("22")) {
                                listener.openListing((HomeListingData) v.getTag(), "home");
                            } else if (((HomeListingData) items.get(position)).getType().equalsIgnoreCase("userMydownload")) {
                                if (HomeActivity.instance != null) {
                                    HomeActivity.instance.showOfflineFragment();
                                }
                            } else {
                                ((HomeActivity) activity).showMoreBucket((HomeListingData) v.getTag(), false, true);
                            }
                        }
                    }
                });
            } else {
                more.setVisibility(View.GONE);
            }
            // A span count of 2 with horizontal orientation lays tiles out in two rows that scroll
            // sideways.
            recyclerView.setLayoutManager(new GridLayoutManager(
                    activity.getApplicationContext(), 2, RecyclerView.HORIZONTAL, false));

            HomeListingAdapter3 adapter = new HomeListingAdapter3(activity, (HomeListingData) items.get(position));
            adapter.setTextColor(activity.getResources().getColor(R.color.white));
            adapter.setListener(listener);

            recyclerView.setAdapter(adapter);
            AnalyticsHelper analyticsHelper = new AnalyticsHelper(
                    activity.getApplicationContext(),
                    recyclerView.getLayoutManager(),
                    ((HomeListingData) items.get(position)).getTitle());
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(analyticsHelper);
        }

        //Load more on scrolling
        int count = getItemCount();
        // Binding the last position, for example position 7 of 8 rows, calls loadMore on the
        // fragment; this also happens when the last row is a header.
        if (count > 0 && position == count - 1) {
            if (fragment != null) {
                fragment.loadMore();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three codes inflate the same layout and differ only in holder class; any other code
        // returns null, and getItemViewType never produces one.
        if (viewType == 2) {
            // Inflated with a null root, so the root's layout_ attributes are not resolved against
            // the parent.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);
            return new HeaderViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);
            return new LinearSectionViewHolder(view);
        } else if (viewType == 7) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);
            return new GridSectionViewHolder(view);
        }
        return null;
    }

    public static interface SectionListener {
    }
}
