/*
 * Shows one scrolling list whose first positions are MediaItem rows and whose remaining positions
 * are home listings, each drawn as a horizontal nested list through HomeListingAdapter3. The item
 * count is the sum of both lists, and getItemViewType splits them at mediaItems.size(), so binding
 * subtracts that size to index a listing. Row taps and the per-row popup menu call the
 * MediaItemOptionListener, and binding the last media item calls the LoadMoreListener for paging.
 * The data setters replace content and rebind everything. The listener fields are read when a row
 * is bound or tapped, so changing them affects later binds and taps.
 */
package com.ixtania.myplay.activity.ui.listing;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.LoadMoreListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of media items (albums, playlists, songs) with an options menu per row. Binding the last
 * item asks the LoadMoreListener for the next page; home listings set through setHomeData are
 * shown after the items, one row each.
 */
public class MediaItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Titles of placeholder rows (not real items) start with this.
     */
    public static final String PLACEHOLDER_TITLE_PREFIX = "placeholder_";

    /**
     * View types from getItemViewType: positions below mediaItems.size() are TYPE_ITEM, all later
     * ones TYPE_LISTING.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LISTING = 1;

    private final Activity activity;
    /**
     * Never null, because the constructor and setMediaItems put an empty list in place of null;
     * the caller's list object is stored as is and returned by getMediaItems.
     */
    private List<MediaItem> mediaItems;
    /**
     * Filled by setHomeData, which clears it and copies the given entries in, so later changes to
     * the caller's list do not reach it.
     */
    private final List<HomeListingData> homeListings = new ArrayList<>();
    private MediaItemOptionListener optionListener;
    private LoadMoreListener loadMoreListener;
    private HomeListingListener homeListener;
    /**
     * When false, the more button is hidden (GONE), so the popup menu cannot be opened from a row.
     */
    private final boolean showOptions;
    /**
     * When non-empty, written onto every media item as it is bound.
     */
    private final String sourceSection;
    /**
     * Read only when a popup is built, so a change affects menus opened afterwards without needing
     * a rebind; true adds the remove entry with id 4.
     */
    private boolean favoriteMode = false;

    public MediaItemListAdapter(List<MediaItem> mediaItems, Activity activity, MediaItemOptionListener optionListener,
                                LoadMoreListener loadMoreListener, HomeListingListener homeListener,
                                boolean showOptions, String sourceSection) {
        // Null becomes an empty list so getItemCount, getItemViewType and binding can use size()
        // without null checks.
        this.mediaItems = mediaItems != null ? mediaItems : new ArrayList<MediaItem>();
        this.activity = activity;
        this.optionListener = optionListener;
        this.loadMoreListener = loadMoreListener;
        this.homeListener = homeListener;
        this.showOptions = showOptions;
        this.sourceSection = sourceSection;
    }

    /**
     * In favorite mode the options menu offers removal from the favorites.
     */
    public void setFavoriteMode(boolean favoriteMode) {
        this.favoriteMode = favoriteMode;
    }

    public void setMediaItemOptionListener(MediaItemOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    public void setMediaItems(List<MediaItem> mediaItems) {
        this.mediaItems = mediaItems != null ? mediaItems : new ArrayList<MediaItem>();
        // Listings always follow the items, so a new item count shifts every listing position,
        // which a full rebind covers.
        notifyDataSetChanged();
    }

    /**
     * The activity that opens what is tapped in the home listings.
     */
    public void setHomeActivity(HomeActivity homeActivity) {
        // Nested adapters already bound keep the previous listener until their listing row is
        // bound again, since bindListing hands the listener to each new nested adapter.
        this.homeListener = homeActivity;
    }

    public void setHomeData(List<HomeListingData> listings) {
        // Clearing first makes each call a replacement rather than an append; null leaves no
        // listings.
        homeListings.clear();
        if (listings != null) {
            homeListings.addAll(listings);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example 10 items and 2 listings give 12 positions, 10 and 11 being listings.
        return mediaItems.size() + homeListings.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < mediaItems.size() ? TYPE_ITEM : TYPE_LISTING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LISTING) {
            // ViewHolder is abstract, hence the empty anonymous subclass; its views are looked up
            // again in bindListing on every bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_home_content_listing, parent, false)) {
            };
        }
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_downloads, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_LISTING) {
            // With 10 media items, position 11 maps to listing index 1.
            bindListing(holder, homeListings.get(position - mediaItems.size()));
            return;
        }
        // The position at bind time, captured for the click handlers and passed to the listener
        // with the item.
        final int itemPosition = position;
        final MediaItem item = mediaItems.get(position);
        final ItemViewHolder row = (ItemViewHolder) holder;
        row.title.setText(item.getTitle());
        // Falls back to the album name when the artist name is empty.
        row.subtitle.setText(!TextUtils.isEmpty(item.getArtistName()) ? item.getArtistName() : item.getAlbumName());
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            Glide.with(activity).load(item.getImageUrl()).into(row.image);
        } else {
            // Clearing the image keeps a recycled row from showing the previous item's picture.
            row.image.setImageDrawable(null);
        }
        if (!TextUtils.isEmpty(sourceSection)) {
            // The item object itself is changed, so the listeners receive it with the source
            // section set.
            item.setSourceSection(sourceSection);
        }
        // A row tap does the same as the popup's details entry (id 3).
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionListener != null) {
                    optionListener.onMediaItemOptionShowDetailsSelected(item, itemPosition);
                }
            }
        });
        row.more.setVisibility(showOptions ? View.VISIBLE : View.GONE);
        row.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(v, item, itemPosition);
            }
        });
        // Only the last media item triggers paging, never a listing row; with 20 items that is
        // position 19, and it fires on every bind of that row, including rebinds after scrolling
        // back or after notifyDataSetChanged. An empty list gives size() - 1 = -1, so nothing
        // fires.
        if (loadMoreListener != null && position == mediaItems.size() - 1) {
            loadMoreListener.loadMore();
        }
    }

    /**
     * Builds a new horizontal layout manager and HomeListingAdapter3 on each bind, sets the title
     * and hides the row's more link.
     */
    private void bindListing(RecyclerView.ViewHolder holder, HomeListingData listing) {
        ((TextView) holder.itemView.findViewById(R.id.text_title)).setText(listing.getTitle());
        holder.itemView.findViewById(R.id.text_more).setVisibility(View.GONE);
        RecyclerView nested = holder.itemView.findViewById(R.id.recycler_view_continue_listening);
        nested.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        HomeListingAdapter3 nestedAdapter = new HomeListingAdapter3(activity, listing);
        nestedAdapter.setListener(homeListener);
        nested.setAdapter(nestedAdapter);
    }

    private void showOptions(View anchor, final MediaItem item, final int position) {
        // Every menu entry calls the option listener, so without one no menu is shown.
        if (optionListener == null) {
            return;
        }
        PopupMenu popup = new PopupMenu(activity, anchor);
        Menu menu = popup.getMenu();
        // Item ids 1 to 4 match the switch cases below; the fourth argument sets the display
        // order.
        menu.add(0, 1, 0, R.string.media_details_custom_dialog_long_click_add_to_queue);
        menu.add(0, 2, 1, R.string.media_details_custom_dialog_long_click_general_save_offline);
        menu.add(0, 3, 2, R.string.media_details_custom_dialog_long_click_view_details);
        if (favoriteMode) {
            menu.add(0, 4, 3, R.string.media_details_custom_dialog_long_click_delete);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case 1:
                        optionListener.onMediaItemOptionAddToQueueSelected(item, position);
                        return true;
                    case 2:
                        optionListener.onMediaItemOptionSaveOfflineSelected(item, position);
                        return true;
                    case 3:
                        optionListener.onMediaItemOptionShowDetailsSelected(item, position);
                        return true;
                    case 4:
                        optionListener.onMediaItemOptionRemoveSelected(item, position);
                        return true;
                    default:
                        // Ids this menu did not add return false to mark the click as not handled.
                        return false;
                }
            }
        });
        popup.show();
    }

    /**
     * Looks up the four row views once when the holder is created, so binding does not search the
     * layout again.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final ImageView image;
        final View more;

        ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.player_queue_line_top_text);
            subtitle = itemView.findViewById(R.id.player_queue_text_media_type_and_name);
            image = itemView.findViewById(R.id.player_queue_media_image);
            more = itemView.findViewById(R.id.player_queue_line_button_more);
        }
    }
}
