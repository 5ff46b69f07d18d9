/*
 * Lists media items in a RecyclerView, under an optional title header and an optional search
 * field. The full list lives in mediaItems. getShownItems derives the rows on screen from it, from
 * the search query and from the number of rows unlocked by pagination. ListingAdapter keeps that
 * result until refresh computes it again. setSearchEnabled must be called before the view is
 * created, as the search field is only added in onCreateView; showHeader is read each time
 * updateHeader runs.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of media items given by the hosting screen (arguments "fragment_argument_media_items"
 * and "title", later setMediaItems). A tap on a row asks the option listener to show the item's
 * details; the row's options button offers view details, save offline and share.
 */
public class MediaListingFragment extends BaseFragment {

    /**
     * Rows shown per page while pagination is on.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Public so a host can set it. onCreate fills it from the arguments only while it is still
     * empty, so a title set before then wins.
     */
    public String title;
    private final List<MediaItem> mediaItems = new ArrayList<MediaItem>();
    private MediaItemOptionListener optionListener;
    private boolean showHeader = false;
    private boolean searchEnabled = false;
    private boolean paginationEnabled = false;
    /**
     * Lower-cased, trimmed filter text; empty means every item matches.
     */
    private String query = "";
    /**
     * How many matching rows pagination lets the list show. It grows by PAGE_SIZE as the end is
     * reached and goes back to PAGE_SIZE when setMediaItems replaces the items.
     */
    private int shownCount = PAGE_SIZE;
    private TextView headerText;
    private ListingAdapter adapter;

    public void setOptionListener(MediaItemOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /**
     * With search on, a field over the list keeps only the rows whose title holds the typed text.
     */
    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    /**
     * With pagination on, the list shows PAGE_SIZE rows and adds the next ones when its last row
     * is reached.
     */
    public void setPaginationEnabled(boolean paginationEnabled) {
        this.paginationEnabled = paginationEnabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Items from the arguments are added to any already set; a missing argument leaves the
            // list as it was.
            List<MediaItem> items = (List<MediaItem>) args.getSerializable("fragment_argument_media_items");
            if (items != null) {
                mediaItems.addAll(items);
            }
            if (TextUtils.isEmpty(title)) {
                title = args.getString("title");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);

        headerText = new TextView(getActivity());
        rootView.addView(headerText);

        if (searchEnabled) {
            EditText searchField = new EditText(getActivity());
            searchField.setSingleLine(true);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Matching is case-insensitive because both the query and each title are
                    // lower-cased. shownCount is kept, so a new query still shows at most
                    // shownCount matching rows.
                    query = s.toString().trim().toLowerCase();
                    adapter.refresh();
                }
            });
            rootView.addView(searchField);
        }

        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ListingAdapter();
        list.setAdapter(adapter);
        rootView.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // Shows the header at once, without the fade, when a header was asked for and a title
        // exists.
        updateHeader(false, true);
        return rootView;
    }

    /**
     * Puts title into the header. The header shows only when visible is true and the host asked
     * for a header; animate fades it in.
     */
    public void updateHeader(boolean animate, boolean visible) {
        // Before onCreateView the header does not exist yet; the title is still used once the view
        // is built.
        if (headerText == null) {
            return;
        }
        headerText.setText(title);
        boolean show = visible && showHeader && !TextUtils.isEmpty(title);
        headerText.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show && animate) {
            headerText.setAlpha(0f);
            headerText.animate().alpha(1f);
        }
    }

    public void setMediaItems(List<MediaItem> items) {
        mediaItems.clear();
        if (items != null) {
            mediaItems.addAll(items);
        }
        shownCount = PAGE_SIZE;
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * The rows the list shows now: those matching the search, cut to the pages reached.
     */
    private List<MediaItem> getShownItems() {
        List<MediaItem> shown = new ArrayList<MediaItem>();
        for (MediaItem item : mediaItems) {
            // While a query is typed, an item without a title is dropped; with an empty query it
            // is kept.
            if (query.length() == 0 || (item.getTitle() != null && item.getTitle().toLowerCase().contains(query))) {
                shown.add(item);
            }
        }
        // Example: 45 matching items with shownCount 20 give the first 20. The subList views the
        // local list built on this call.
        if (paginationEnabled && shown.size() > shownCount) {
            return shown.subList(0, shownCount);
        }
        return shown;
    }

    private void showOptions(View anchor, final MediaItem item, final int position) {
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        // onMenuItemClick compares against ids 1, 2 and 3; any id other than 1 or 2 is handled as
        // share.
        popup.getMenu().add(0, 1, 0, R.string.media_details_custom_dialog_long_click_view_details);
        popup.getMenu().add(0, 2, 1, R.string.media_details_custom_dialog_long_click_general_save_offline);
        popup.getMenu().add(0, 3, 2, R.string.main_actionbar_share);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Without a listener the tap is still consumed and nothing happens.
                if (optionListener == null) {
                    return true;
                }
                if (menuItem.getItemId() == 1) {
                    optionListener.onMediaItemOptionShowDetailsSelected(item, position);
                } else if (menuItem.getItemId() == 2) {
                    optionListener.onMediaItemOptionSaveOfflineSelected(item, position);
                } else {
                    optionListener.onMediaItemOptionShareSelected(item, position);
                }
                return true;
            }
        });
        popup.show();
    }

    private class ListingAdapter extends RecyclerView.Adapter<ListingAdapter.ItemHolder> {
        /**
         * Filled when the adapter is built in onCreateView, from whatever items and query exist
         * then.
         */
        private List<MediaItem> shownItems = getShownItems();

        void refresh() {
            shownItems = getShownItems();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return shownItems.size();
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_listing_video, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, final int position) {
            // position indexes the shown rows, and it is what the listener receives. While a
            // search filters the list, it is not an index into mediaItems.
            final MediaItem item = shownItems.get(position);
            holder.title.setText(item.getTitle());
            holder.subTitle.setText(item.getAlbumName());
            String[] imageUrls = ImageUrlBuilder.getVideoImageUrls(item.getImages());
            // The first video image URL is used, then the thumbnail; with neither, the default
            // tile is shown.
            String imageUrl = imageUrls != null && imageUrls.length > 0 ? imageUrls[0] : item.getThumbnailUrl();
            if (TextUtils.isEmpty(imageUrl)) {
                holder.poster.setImageResource(R.drawable.background_home_tile_video_default);
            } else {
                Glide.with(holder.poster).load(imageUrl).placeholder(R.drawable.background_home_tile_video_default).into(holder.poster);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optionListener != null) {
                        optionListener.onMediaItemOptionShowDetailsSelected(item, position);
                    }
                }
            });
            holder.options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptions(v, item, position);
                }
            });
            // Binding the last shown row unlocks another page while unshown items remain. Example
            // with 45 items: binding row 19 raises shownCount to 40, and binding row 39 raises it
            // to 60. That refresh shows all 45, after which 60 < 45 fails and no more pages are
            // added.
            if (paginationEnabled && position == shownItems.size() - 1 && shownCount < mediaItems.size()) {
                shownCount += PAGE_SIZE;
                // The refresh is posted so notifyDataSetChanged runs after the current bind, since
                // RecyclerView does not accept data change notices while it is laying out rows.
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView subTitle;
            final ImageView poster;
            final View options;

            ItemHolder(View itemView) {
                super(itemView);
                // These ids must exist in item_more_listing_video, or the fields are null and
                // binding fails.
                title = (TextView) itemView.findViewById(R.id.text_title);
                subTitle = (TextView) itemView.findViewById(R.id.text_sub_title);
                poster = (ImageView) itemView.findViewById(R.id.iv_poster);
                options = itemView.findViewById(R.id.iv_options);
            }
        }
    }
}
