/*
 * Fills a RecyclerView with square tiles for a playlist bucket screen, using one tile layout for
 * the whole list based on the listing type string given at construction. getItemViewType maps that
 * string to code 1 (album), 3 (live radio or artist) or 4 (mood). onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder passes each position to the bind method for that code.
 * Each bind method stamps the content with this screen's source and the fragment's title, loads
 * the poster through the shared ImageLoader and sets a tap handler. Binding the last row asks the
 * fragment for the next page, which arrives through addItems; clear releases the adapter's
 * references.
 */
package com.ixtania.myplay.activity.ui.listing;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.fragments.PlaylistBucketFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.ImageLoader.ImageLoadCallback;
import com.ixtania.myplay.activity.util.ScreenSource;

import java.util.ArrayList;
import java.util.List;

public class HomeListingAdapter6 extends RecyclerView.Adapter {
    /**
     * Used as the inflation context and as a guard checked before starting an image load; clear
     * sets it to null.
     */
    private Activity activity;
    /**
     * The adapter's own copy of the content; the constructor and addItems copy incoming lists, so
     * later changes to a caller's list are not seen here.
     */
    private List<HomeListingContent> items = new ArrayList<>();
    private PlaylistBucketFragment fragment;
    private HomeListingListener listener;
    /**
     * Decides the tile layout for every row and, for albums, the source bucket prefix; it is
     * compared with equals, so matching is case-sensitive.
     */
    private String listingType;
    private ImageLoader imageLoader;
    /**
     * Passed as the last argument of every poster load; it is set from ImageLoader.REQUEST_TAG.
     */
    private String imageFolder;
    /**
     * Side length in pixels applied to both width and height of album and radio tiles, which makes
     * them square; mood tiles keep their layout size.
     */
    private int tileSize;

    public HomeListingAdapter6(PlaylistBucketFragment fragment, Activity activity,
                               String listingType, List<HomeListingContent> items, int tileSize) {
        this.activity = activity;
        this.fragment = fragment;
        this.listingType = listingType;
        this.items = new ArrayList<>(items);
        this.imageLoader = ImageLoader.getInstance(activity);
        this.imageFolder = ImageLoader.REQUEST_TAG;
        this.tileSize = tileSize;
    }

    private HomeListingContent getItem(int position) {
        if (items != null) {
            return this.items.get(position);
        }
        return null;
    }

    private String getImageUrl(HomeListingContent content) {
        return content.getImageUrl();
    }

    /**
     * Holder for code 1 tiles; podcastView is the badge shown for podcast content types.
     */
    private class AlbumViewHolder extends RecyclerView.ViewHolder {

        LanguageTextView titleView;
        ImageView posterView;
        ImageView selectorView;
        ImageView podcastView;

        public AlbumViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.text_title);
            posterView = view.findViewById(R.id.iv_poster);
            podcastView = view.findViewById(R.id.iv_podcast);
            selectorView = view.findViewById(R.id.iv_selector);
            RelativeLayout relativeLayout = view.findViewById(R.id.rlParent);
            // Width and height both get tileSize, so a tileSize of 300 gives a 300 by 300 tile
            // whatever the layout file declares.
            relativeLayout.getLayoutParams().height = tileSize;
            relativeLayout.getLayoutParams().width = tileSize;

        }

    }

    private class RadioViewHolder extends RecyclerView.ViewHolder {

        LanguageTextView titleView;
        ImageView posterView;
        ImageView selectorView;

        public RadioViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.text_title);
            posterView = view.findViewById(R.id.iv_poster);
            selectorView = view.findViewById(R.id.iv_selector);
            RelativeLayout relativeLayout = view.findViewById(R.id.rlParent);
            relativeLayout.getLayoutParams().height = tileSize;
            relativeLayout.getLayoutParams().width = tileSize;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            // RelativeLayout.TRUE is -1, so this turns on horizontal centring of the radio title
            // on top of the rules from the layout.
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            titleView.setLayoutParams(layoutParams);
        }

    }

    /**
     * Holder for code 4 tiles; it has no title view and keeps the inflated tile size.
     */
    private class MoodViewHolder extends RecyclerView.ViewHolder {

        ImageView posterView;
        ImageView selectorView;

        public MoodViewHolder(View view) {
            super(view);
            posterView = view.findViewById(R.id.iv_poster);
            selectorView = view.findViewById(R.id.iv_selector);
        }

    }

    /**
     * Binds a code 1 tile: tags the content for analytics, shows or hides the podcast badge, loads
     * the poster and sets a tap handler that opens the content in HomeActivity together with the
     * whole list.
     */
    private void bindAlbum(AlbumViewHolder viewHolder, int position) {
        final HomeListingContent content = getItem(position);
        content.setScreenSource(ScreenSource.playlist_page.toString());
        content.setScreenTitle(fragment.title);
        // The bucket name is the prefix plus the lowercased fragment title, so a "Pop" title in a
        // genre listing gives "genre_pop"; other listing types leave the source bucket unchanged.
        if (listingType.equals("genreBucketList")) {
            content.setSourceBucket("genre_" + fragment.title.toLowerCase());
        } else if (listingType.equals("browseBucketList")) {
            content.setSourceBucket("browse_" + fragment.title.toLowerCase());
        }

        // Type "110" or "109" shows the podcast badge; a null or other type hides it, which also
        // resets a badge left over on a recycled holder.
        if ((content.getType() != null && (content.getType().equalsIgnoreCase("110") || content.getType().equalsIgnoreCase("109"))))
            viewHolder.podcastView.setVisibility(View.VISIBLE);
        else
            viewHolder.podcastView.setVisibility(View.GONE);

        if (content != null) {
            viewHolder.titleView.setText(content.getTitle());
            try {
                String posterUrl = getImageUrl(content);
                // Clears the bitmap from whatever this recycled holder showed before, so the old
                // image is not displayed while the new load runs.
                viewHolder.posterView.setImageBitmap(null);
                if (activity != null && !TextUtils.isEmpty(posterUrl)) {
                    imageLoader.loadImage(new ImageLoadCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    }, posterUrl, viewHolder.posterView, R.drawable.background_home_tile_album_default, imageFolder);
                } else {
                    // When there is no URL or no activity, the loader gets a null callback, URL
                    // and folder, so the view receives only the placeholder drawable.
                    imageLoader.loadImage(null, null, viewHolder.posterView, R.drawable.background_home_tile_album_default, null);
                }
            } catch (Error e) {
                AppLogger.logDebug(HomeListingAdapter6.class + ":701", e.toString());
            }
            // Copy of position captured by the click handler, used for the analytics rank and for
            // opening the list at this index.
            final int position1 = position;
            viewHolder.selectorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener only acts as a gate here; the tap itself is handled through
                    // HomeActivity.instance.
                    if (listener != null) {
                        // Type "109" is tracked as a podcast category, with id, fragment title and
                        // content title in the label; every other type, including "110", gets the
                        // shorter playlist label.
                        if ((content.getType() != null && content.getType().equalsIgnoreCase("109"))) {
                            String ga_label = "Podcast_Category_" + content.getId() + "_" + fragment.title + "_" + content.getTitle();
                            // The event value is 1-based, so the first tile (position 0) is
                            // reported as 1.
                            AnalyticsTracker.trackEvent(AnalyticsTracker2.getCurrentScreen(), ga_label, AppUtils2.getContentName(content), position1 + 1);


                        } else {
                            // For example, id 42 under a fragment titled "Rock" yields
                            // "Playlist_Listing_42_Rock".
                            String ga_label = "Playlist_Listing_" + content.getId() + "_" + fragment.title;
                            AnalyticsTracker.trackEvent(AnalyticsTracker2.getCurrentScreen(), ga_label, AppUtils2.getContentName(content), position1 + 1);

                        }

                        if (HomeActivity.instance != null) {
                            // Passes the full items list and this index, so HomeActivity receives
                            // the content together with its neighbours.
                            HomeActivity.instance.openContentWithList(content, items, position1);
                        }
                    }
                }
            });
        }
    }

    /**
     * Binds a code 4 tile: poster only, falling back to the default album drawable, with taps
     * forwarded to the listener as a content click.
     */
    private void bindMood(MoodViewHolder viewHolder, int position) {
        final HomeListingContent content = getItem(position);
        content.setScreenSource(ScreenSource.playlist_page.toString());
        content.setScreenTitle(fragment.title);
        if (content != null) {
            try {
                String posterUrl = content.getImageUrl();
                viewHolder.posterView.setImageBitmap(null);
                if (activity != null && !TextUtils.isEmpty(posterUrl)) {
                    imageLoader.loadImage(new ImageLoadCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    }, posterUrl, viewHolder.posterView, R.drawable.background_home_tile_album_default, imageFolder);
                } else {
                    viewHolder.posterView.setImageResource(R.drawable.background_home_tile_album_default);
                }
                // Unlike bindAlbum and bindRadio, this handler is set inside the try, so it is
                // skipped when an Error is caught above it.
                viewHolder.selectorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onContentClick(content);
                        }
                    }
                });
            } catch (Error e) {
                AppLogger.logDebug(HomeListingAdapter6.class + ":701", e.toString());
            }
        }
    }

    /**
     * Binds a code 3 tile; artist listings use the activity-aware loader overload and the artist
     * placeholder, while live radio uses the album placeholder.
     */
    private void bindRadio(RadioViewHolder viewHolder, int position) {
        final HomeListingContent content = getItem(position);
        content.setScreenSource(ScreenSource.playlist_page.toString());
        content.setScreenTitle(fragment.title);
        if (content != null) {
            viewHolder.titleView.setText(content.getTitle());
            try {
                String posterUrl = getImageUrl(content);
                viewHolder.posterView.setImageBitmap(null);

                if (activity != null && !TextUtils.isEmpty(posterUrl)) {
                    // Only the placeholder and overload differ by listing type; the URL, view and
                    // folder are the same in both loads.
                    if (listingType.equals("artist")) {
                        imageLoader.loadImage(activity, new ImageLoadCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        }, posterUrl,
                                viewHolder.posterView, R.drawable.ic_artist_default, imageFolder);

                    } else {
                        imageLoader.loadImage(new ImageLoadCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        }, posterUrl, viewHolder.posterView, R.drawable.background_home_tile_album_default, imageFolder);
                    }

                } else {
                    // Without a URL or activity the placeholder is set directly, with no loader
                    // call.
                    if (listingType.equals("artist")) {
                        viewHolder.posterView.setImageResource(R.drawable.ic_artist_default);
                    } else {
                        viewHolder.posterView.setImageResource(R.drawable.background_home_tile_album_default);
                    }
                }
            } catch (Error e) {
                AppLogger.logDebug(HomeListingAdapter6.class + ":701", e.toString());
            }
            viewHolder.selectorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onContentClick(content);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count includes every appended page; after clear it is 0.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on listingType, never on the item, so all rows share one layout;
        // any listing type not named here, such as "genreBucketList", gets code 1.
        if (listingType.equals("live_radio") || listingType.equals("artist")) {
            return 3;
        } else if (listingType.equals("moodsBucketList")) {
            return 4;
        }
        return 1;
    }

    /**
     * Drops the activity, loader, folder and listing type and empties the list with a refresh;
     * getItemViewType and the bind methods read those fields, so only an empty adapter stays
     * usable afterwards.
     */
    public void clear() {
        activity = null;
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
        imageLoader = null;
        imageFolder = null;
        listingType = null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The case codes must match getItemViewType and onCreateViewHolder, because each case
        // casts the holder to the class created for that code.
        switch (getItemViewType(position)) {
            case 1:
                bindAlbum((AlbumViewHolder) viewHolder, position);
                break;
            case 3:
                bindRadio((RadioViewHolder) viewHolder, position);
                break;
            case 4:
                bindMood((MoodViewHolder) viewHolder, position);
                break;
            default:
                break;

        }
        //Load more on scrolling
        int count = getItemCount();
        // Fires whenever the last position is bound, so with 20 items, binding position 19 calls
        // loadMore; the fragment gets repeat calls if that row is bound again before more items
        // arrive.
        if (count > 0 && position == count - 1) {
            if (fragment != null) {
                fragment.loadMore();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Codes 1, 3 and 4 match getItemViewType; the layout after the switch is a fallback for
        // any other code.
        switch (viewType) {
            case 1:
                // Inflated with the parent and attachToRoot false, so the root's layout parameters
                // are resolved against the RecyclerView before the holder resizes them.
                return new AlbumViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_more_listing_album, parent, false));
            case 3:
                return new RadioViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_more_listing_radio, parent, false));
            case 4:
                return new MoodViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_listing_mood, parent, false));

        }
        return new AlbumViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_listing_album, parent, false));
    }

    public void setListener(HomeListingListener listener) {
        this.listener = listener;
    }

    /**
     * Appends a copy of the next page and refreshes all rows; the new last position becomes the
     * next loadMore trigger.
     */
    public void addItems(List<HomeListingContent> itemsToAdd) {
        this.items.addAll(new ArrayList<HomeListingContent>(itemsToAdd));
        notifyDataSetChanged();
    }
}
