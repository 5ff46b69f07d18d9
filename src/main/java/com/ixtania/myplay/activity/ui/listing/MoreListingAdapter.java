/*
 * Shows a grid of HomeListingContent tiles for a "more" screen, using one of five tile layouts
 * chosen from the list-type string given at construction. onCreateViewHolder inflates the layout
 * for that view type, and each holder sizes its tile root to tileSize on both sides.
 * onBindViewHolder sends each row to the matching bind method. That method sets the title, starts
 * the image load through ImageLoader and attaches click handlers. The handlers pass the item to
 * the HomeListingListener, the hosting MoreBucketFragment or HomeActivity.instance. Binding the
 * final row also calls the fragment's onContentLoaded(null). release() and clear() drop the held
 * references, and after that the click handlers that check the listener do nothing.
 */
package com.ixtania.myplay.activity.ui.listing;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.services.FavoriteArtistService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.widgets.CustomFavoriteView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter class used in every 'more' type list view.
 * 
 */
public class MoreListingAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType. Both switches key on them, so each value must
     * stay distinct and be matched by one holder class in onCreateViewHolder.
     */
    private static final int TYPE_DEFAULT = 1;
    private static final int TYPE_RADIO = 3;
    private static final int TYPE_MOOD = 4;
    private static final int TYPE_PODCAST = 5;
    private static final int TYPE_PODCAST_ALBUM = 6;
    /**
     * Obtained once in the constructor from the activity and reused by every bind; clear() sets it
     * to null.
     */
    private ImageLoader imageLoader;
    /**
     * The adapter's own backing list, filled from a copy in the constructor and extended by
     * addItems.
     */
    private List<HomeListingContent> items = new ArrayList<>();
    /**
     * Tag passed with every image request started from a non-empty URL.
     */
    private String imageTag;
    /**
     * Fixed for the adapter's lifetime. It alone decides the view type of every row, and it
     * switches on the artist-only follow control and placeholder.
     */
    private String listType;
    /**
     * Receives content clicks. Every handler checks it for null first, so after release() taps are
     * ignored.
     */
    private HomeListingListener listener;
    private Activity activity;
    /**
     * Hosting fragment. It is told when the last row is bound and when a short "21" window is
     * clicked, and its bucketTitle is read for click tracking.
     */
    private MoreBucketFragment fragment;
    /**
     * Assigned to both width and height of each tile's root view, so every tile is square.
     */
    private int tileSize;

    /**
     * Instantiates a new more adapter.
     *
     * @param fragment        the fragment hosting the list
     * @param currentActivity the current activity
     * @param listType        the list type
     * @param items           the items we want to display
     * @param tileSize        the tile size
     */
    public MoreListingAdapter(MoreBucketFragment fragment, Activity currentActivity, String listType, List<HomeListingContent> items, int tileSize) {
        this.activity = currentActivity;
        this.fragment = fragment;
        this.listType = listType;
        // Copying means later changes to the caller's list don't reach the adapter, and addItems
        // never alters the caller's list.
        this.items = new ArrayList<HomeListingContent>(items);

        // The loader needs the activity as context; the request tag is fixed here and reused for
        // every load.
        imageLoader = ImageLoader.getInstance(currentActivity);
        imageTag = ImageLoader.REQUEST_TAG;
        this.tileSize = tileSize;
    }

    private HomeListingContent getItem(int i) {
        // Returns null only when the list field is null; an out-of-range index throws from
        // List.get.
        return (items != null) ? items.get(i) : null;
    }

    private String getImageUrl(HomeListingContent item) {
        return item.getImageUrl();
    }

    /**
     * Sets the item click listener.
     *
     * @param listener the new item click listener
     */
    public void setItemClickListener(HomeListingListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live backing list rather than a copy, so a caller that edits it changes what the
     * adapter shows without any change notification.
     */
    public List<HomeListingContent> getItems() {
        return items;
    }

    /**
     * The screen goes away: the adapter lets go of it and of its listener.
     */
    public void release() {
        // Breaks the links to the screen. Afterwards the last-row callback is skipped, clicks do
        // nothing because the listener is null, and image binds fall back to placeholders because
        // the activity is null.
        fragment = null;
        listener = null;
        activity = null;
    }

    /**
     * Adds the items to the adapter list.
     *
     * @param items the items we wish to add
     */
    public void addItems(List<HomeListingContent> items) {
        // Artist lists with new items announce only the appended range. With 20 rows present and
        // 10 added, notifyItemRangeInserted(20, 10) rebinds positions 20 to 29 only. Every other
        // list type, and an empty artist batch, falls to a full refresh.
        if (this.listType.equals("artist") && !AppUtils2.isNullOrEmpty(items)) {
            int count = this.items.size();
            // The size is read before appending, so count is the index of the first new row.
            this.items.addAll(new ArrayList<HomeListingContent>(items));
            notifyItemRangeInserted(count, items.size());
        } else {
            this.items.addAll(new ArrayList<HomeListingContent>(items));
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on listType, never on position, so every row in one adapter uses
        // the same layout. For example "artist" gives TYPE_RADIO, "109" gives TYPE_PODCAST_ALBUM
        // and any unlisted string gives TYPE_DEFAULT.
        if (listType.equals("live_radio") || listType.equals("artist") || listType.equals("artist_detail")) {
            return TYPE_RADIO;
        } else if(listType.equals("moodsBucketList")) {
            return TYPE_MOOD;
        } else if (listType.equals("podcastCategoriesBucket")) {
            return TYPE_PODCAST;
        } else if (listType.equals("109") || listType.equals("110") || listType.equals("podcast_detail")) {
            return TYPE_PODCAST_ALBUM;
        } else {
            return TYPE_DEFAULT;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // These casts hold because onCreateViewHolder builds the holder class for the same
        // view-type value.
        switch (getItemViewType(position)) {
            case TYPE_RADIO:
                bindRadioViewHolder((RadioViewHolder) holder, position);
                break;
            case TYPE_MOOD:
                bindMoodViewHolder((MoodViewHolder) holder, position);
                break;
            case TYPE_PODCAST:
                bindPodcastCategoryViewHolder((PodcastCategoryViewHolder) holder, position);
                break;
            case TYPE_PODCAST_ALBUM:
                bindPodcastAlbumViewHolder((PodcastAlbumViewHolder) holder, position);
                break;
            default:
                bindAlbumViewHolder((AlbumViewHolder) holder, position);
        }
        // When the row just bound is the last one, the hosting fragment is told through
        // onContentLoaded(null). With 25 items this happens when position 24 is bound. The count >
        // 0 check keeps an empty list from matching index -1.
        int count = getItemCount();
        if (count > 0 && position == count - 1) {
            if(fragment != null) {
                fragment.onContentLoaded(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Layouts are inflated with the activity's inflater and attachToRoot false, so the
        // RecyclerView attaches the view itself. TYPE_PODCAST_ALBUM and the default share one
        // layout but get different holder classes, which pick different bind and click logic.
        switch (viewType) {
            case TYPE_RADIO:
                return new RadioViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_more_listing_radio, parent, false));
            case TYPE_MOOD:
                return new MoodViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_listing_mood, parent, false));
            case TYPE_PODCAST:
                return new PodcastCategoryViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_more_listing_podcast_category, parent, false));
            case TYPE_PODCAST_ALBUM:
                return new PodcastAlbumViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_more_listing_album, parent, false));
            default:
                return new com.ixtania.myplay.activity.ui.listing.MoreListingAdapter.AlbumViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_more_listing_album, parent, false));
        }
    }

    /**
     * Holder for live radio, artist and artist-detail tiles; only this holder has the follow
     * control.
     */
    private class RadioViewHolder extends RecyclerView.ViewHolder {

        LanguageTextView titleTextView;
        ImageView imageView;
        ImageView playButtonImageView;
        CustomFavoriteView favoriteImageView;
        /**
         * Instantiates a new radio view holder.
         *
         * @param itemView the item view
         */
        public RadioViewHolder(View itemView) {
            super(itemView);
            titleTextView = (LanguageTextView) itemView.findViewById(R.id.text_title);
            imageView = (ImageView) itemView.findViewById(R.id.iv_poster);
            playButtonImageView = (ImageView) itemView.findViewById(R.id.iv_selector);
            favoriteImageView = (CustomFavoriteView) itemView.findViewById(R.id.iv_follow_state);
            RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.rlParent);
            // Forces the square tile size before the first layout pass.
            layout.getLayoutParams().height = tileSize;
            layout.getLayoutParams().width = tileSize;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
            // Centers the title horizontally inside its RelativeLayout parent; the layout params
            // must be set back for the rule to take effect.
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            titleTextView.setLayoutParams(layoutParams);
            // Because listType never changes, the follow control's visibility is decided once per
            // holder instead of at every bind.
            if (listType.equals("artist") || listType.equals("artist_detail")) {
                favoriteImageView.setVisibility(View.VISIBLE);
            } else {
                favoriteImageView.setVisibility(View.GONE);
            }

        }
    }

    private class MoodViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ImageView playButtonImageView;


        /**
         * Instantiates a new mood view holder.
         *
         * @param itemView the item view
         */
        public MoodViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_poster);
            playButtonImageView = (ImageView) itemView.findViewById(R.id.iv_selector);

        }
    }

    private void bindRadioViewHolder(RadioViewHolder holder, int position) {

        final HomeListingContent content = getItem(position);
        // Tags the item with the "more" screen source and section before any click handler
        // captures it, so whatever receives the item carries these values.
        content.setScreenSource(ScreenSource.musicmore.toString());
        content.setSourceSection("music_more");
        if (content != null) {
            holder.titleTextView.setText(content.getTitle());
            try {
                String imageUrlPresent = getImageUrl(content);
                // Clears the bitmap left over from a recycled holder, so the old image doesn't
                // show while the new load runs.
                holder.imageView.setImageBitmap(null);
                if (activity != null && !TextUtils.isEmpty(imageUrlPresent)) {
                    // Artist tiles use the overload that takes the activity and an artist
                    // placeholder. Radio tiles use the album-tile placeholder.
                    if (this.listType.equals("artist") || this.listType.equals("artist_detail")) {
                        imageLoader.loadImage(activity, new ImageLoader.ImageLoadCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                            }
                        }, imageUrlPresent, holder.imageView, R.drawable.ic_artist_default, imageTag);

                    } else {
                        imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                            }
                        }, imageUrlPresent, holder.imageView, R.drawable.background_home_tile_album_default, imageTag);
                    }
                } else {
                    // With no URL, or after release() has nulled the activity, the matching
                    // placeholder is set directly and no load is started.
                    if (this.listType.equals("artist") || this.listType.equals("artist_detail")) {
                        holder.imageView.setImageResource(R.drawable.ic_artist_default);
                    } else {
                        holder.imageView.setImageResource(R.drawable.background_home_tile_album_default);
                    }
                }
            } catch (Error e) {
                // Only Errors, such as running out of memory while decoding, are logged here.
                // Exceptions from the image code still reach the caller.
                AppLogger.logDebug(MoreListingAdapter.class + ":701", e.toString());
            }

            // The handler captures this row's item, so a recycled holder gets a fresh handler at
            // every bind.
            holder.playButtonImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onContentClick(content);
                    }
                }
            });

            // Binds the follow control to this artist's id, using MediaType.ARTIST_OLD as the
            // type.
            holder.favoriteImageView.setData(content.getId(), MediaType.ARTIST_OLD);
            holder.favoriteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The follow state is re-read from FavoriteArtistService on each tap rather
                    // than trusted from the item. If the artist is already followed, the tap
                    // returns with nothing changed. Otherwise the state goes from 0 to 1 and the
                    // followed icon is shown. The item is then converted to a MediaItem and
                    // handed, with its position, to HomeActivity.instance to perform the follow.
                    boolean isLikedArtist = FavoriteArtistService.isFollowed(content.getId() + "");


                    content.setFollowState(isLikedArtist ? 1 : 0);
                    if (content.getFollowState() == 1) {
                        return;
                    } else {
                        content.setFollowState(content.getFollowState() == 0 ? 1 : 0);
                        if (content.getFollowState() == 1) {
                            holder.favoriteImageView.setImageResource(R.drawable.ic_artist_followed);

                        } else {
                            holder.favoriteImageView.setImageResource(R.drawable.ic_artist_add_follow);
                        }
                        MediaItem mediaItem = AppUtils2.toMediaItem(content);
                        if (HomeActivity.instance != null) {
                            HomeActivity.instance.toggleArtistFollow(mediaItem, position);
                        }
                    }

                }
            });
        }
    }
    /**
     * Mood tiles have no title; only the artwork and the play button are bound.
     */
    private void bindMoodViewHolder(MoodViewHolder holder, int position) {

        final HomeListingContent content = getItem(position);
        content.setScreenSource(ScreenSource.musicmore.toString());
        content.setSourceSection("music_more");
        if (content != null) {

            try {
                String imageUrlPresent = content.getImageUrl();
                holder.imageView.setImageBitmap(null);
                if (activity != null && !TextUtils.isEmpty(imageUrlPresent)) {
                    imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    }, imageUrlPresent, holder.imageView, R.drawable.background_home_tile_album_default, imageTag);


                } else {

                    // With no URL the loader is still called, with null callback, URL and tag, so
                    // it can place the album placeholder in the view.
                    imageLoader.loadImage(null, null, holder.imageView, R.drawable.background_home_tile_album_default, null);

                }

                // The click handler is attached inside the try, so an Error thrown while loading
                // the image also skips attaching it.
                holder.playButtonImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onContentClick(content);
                        }
                    }
                });
            } catch (Error e) {
                AppLogger.logDebug(MoreListingAdapter.class + ":701", e.toString());
            }

        }
    }

    /**
     * Holder for the default album-style tile, which shows a podcast badge and a play-now overlay.
     */
    private class AlbumViewHolder extends RecyclerView.ViewHolder {

        LanguageTextView titleTextView;
        ImageView imageView;
        ImageView playButtonImageView;
        ImageView podcastImageView;
        ImageView playNowImageView;

        /**
         * Instantiates a new album view holder.
         *
         * @param itemView the item view
         */
        public AlbumViewHolder(View itemView) {
            super(itemView);
            titleTextView = (LanguageTextView) itemView.findViewById(R.id.text_title);
            imageView = (ImageView) itemView.findViewById(R.id.iv_poster);
            podcastImageView = (ImageView) itemView.findViewById(R.id.iv_podcast);
            playButtonImageView = (ImageView) itemView.findViewById(R.id.iv_selector);
            playNowImageView = (ImageView) itemView.findViewById(R.id.iv_play);
            RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.rlParent);
            layout.getLayoutParams().height = tileSize;
            layout.getLayoutParams().width = tileSize;

        }
    }

    private void bindAlbumViewHolder(AlbumViewHolder holder, int position) {

        final HomeListingContent content = getItem(position);
        content.setScreenSource(ScreenSource.musicmore.toString());
        content.setSourceSection("music_more");
        if (content != null) {
            holder.titleTextView.setText(content.getTitle());
            // The podcast badge shows only for types "110" and "109" (compared ignoring case); a
            // null type hides it.
            if (content.getType() != null && (content.getType().equalsIgnoreCase("110") || content.getType().equalsIgnoreCase("109"))) {
                holder.podcastImageView.setVisibility(View.VISIBLE);
            } else {
                holder.podcastImageView.setVisibility(View.GONE);
            }
            try {
                String imageUrlPresent = getImageUrl(content);
                holder.imageView.setImageBitmap(null);
                if (activity != null && !TextUtils.isEmpty(imageUrlPresent)) {
                    imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    }, imageUrlPresent, holder.imageView, R.drawable.background_home_tile_album_default, imageTag);


                } else {

                    imageLoader.loadImage(null, null, holder.imageView, R.drawable.background_home_tile_album_default, null);

                }
            } catch (Error e) {
                AppLogger.logDebug(MoreListingAdapter.class + ":701", e.toString());
            }

            // The play-now overlay appears only for type "21", matching the queue-building branch
            // in the click handler.
            if ("21".equals(content.getType())) {
                holder.playNowImageView.setVisibility(View.VISIBLE);
            } else {
                holder.playNowImageView.setVisibility(View.GONE);
            }

            // A tap does nothing unless a listener is set. For type "21" the item gets a window of
            // up to 10 items starting at itself. With 30 items and a tap on position 5, items 5 to
            // 14 are attached and the listener receives the item. With 12 items, items 5 to 11 are
            // attached and the fragment receives it, or the listener if the fragment has been
            // released. Type "110" attaches the whole list; every non-"21" type then opens through
            // HomeActivity with the full list and position.
            holder.playButtonImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The tracked position is 1-based, so the first tile reports 1.
                        AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), fragment.bucketTitle, AppUtils2.getContentName(content), position + 1);
                        if ("21".equals(content.getType())) {

                            // The test is >= because positions position through position + 9 need
                            // size to be at least position + 10.
                            if (items.size() >= position + 10) {
                                List<HomeListingContent> mArrayList = new ArrayList<HomeListingContent>();
                                for (int i = position; i < position + 10; i++) {
                                    mArrayList.add(items.get(i));
                                }
                                content.setItems(mArrayList);
                                listener.onContentClick(content);
                            } else {
                                List<HomeListingContent> mArrayList = new ArrayList<HomeListingContent>();
                                for (int i = position; i < items.size(); i++) {
                                    mArrayList.add(items.get(i));
                                }
                                content.setItems(mArrayList);
                                if(fragment != null) {
                                    fragment.onContentLoaded(content);
                                } else {
                                    listener.onContentClick(content);
                                }
                            }
                        } else {
                            // The size check always passes here, since the tapped item belongs to
                            // the list.
                            if ("110".equals(content.getType()) && items.size() >= 1) {
                                List<HomeListingContent> mArrayList = new ArrayList<HomeListingContent>();
                                for (int i = 0; i < items.size(); i++) {
                                    mArrayList.add(items.get(i));
                                }
                                content.setItems(mArrayList);
                                HomeActivity.instance.openContentWithList(content, items, position);
                            }else{
                                if(HomeActivity.instance != null) {
                                    HomeActivity.instance.openContentWithList(content, items, position);
                                }
                            }
                        }
                    }
                }
            });

        }
    }
    /**
     * Holder for podcast category cards; the CardView itself is sized square and takes the tap.
     */
    private class PodcastCategoryViewHolder extends RecyclerView.ViewHolder {

        LanguageTextView titleTextView;
        CardView rlParent;
        /**
         * Instantiates a new podcast category view holder.
         *
         * @param itemView the item view
         */
        public PodcastCategoryViewHolder(View itemView) {
            super(itemView);
            titleTextView = (LanguageTextView) itemView.findViewById(R.id.text_title);
            rlParent = (CardView) itemView.findViewById(R.id.rlParent);
            rlParent.getLayoutParams().height = tileSize;
            rlParent.getLayoutParams().width = tileSize;
        }
    }

    private void bindPodcastCategoryViewHolder(PodcastCategoryViewHolder holder, int position) {

        final HomeListingContent content = getItem(position);
        content.setScreenSource(ScreenSource.musicmore.toString());
        content.setSourceSection("music_more");
        if (content != null) {
            holder.titleTextView.setText(content.getTitle());
            // The card color comes from the item's background-color string. Color.parseColor
            // throws IllegalArgumentException for a string it doesn't recognize, and that is not
            // caught in this method.
            holder.rlParent.setCardBackgroundColor(Color.parseColor(content.getBackgroundColor()));
            // The branching matches the album click handler, except the whole list is attached
            // when the item's type equals "podcastCategoriesBucket" instead of "110".
            holder.rlParent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), fragment.bucketTitle, AppUtils2.getContentName(content), position + 1);
                        if ("21".equals(content.getType())) {

                            // Same 10-item window rule as in the album handler: with size at least
                            // position + 10 the listener gets the item, otherwise the tail goes to
                            // the fragment or listener.
                            if (items.size() >= position + 10) {
                                List<HomeListingContent> mArrayList = new ArrayList<HomeListingContent>();
                                for (int i = position; i < position + 10; i++) {
                                    mArrayList.add(items.get(i));
                                }
                                content.setItems(mArrayList);
                                listener.onContentClick(content);
                            } else {
                                List<HomeListingContent> mArrayList = new ArrayList<HomeListingContent>();
                                for (int i = position; i < items.size(); i++) {
                                    mArrayList.add(items.get(i));
                                }
                                content.setItems(mArrayList);
                                if(fragment != null) {
                                    fragment.onContentLoaded(content);
                                } else {
                                    listener.onContentClick(content);
                                }
                            }
                        } else {
                            if (content.getType().equals("podcastCategoriesBucket") && items.size() >= 1) {
                                List<HomeListingContent> mArrayList = new ArrayList<HomeListingContent>();
                                for (int i = 0; i < items.size(); i++) {
                                    mArrayList.add(items.get(i));
                                }
                                content.setItems(mArrayList);
                                HomeActivity.instance.openContentWithList(content, items, position);
                            }else{
                                if(HomeActivity.instance != null) {
                                    HomeActivity.instance.openContentWithList(content, items, position);
                                }
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Holder for podcast album tiles in "109", "110" and podcast_detail lists; it shares the album
     * layout.
     */
    private class PodcastAlbumViewHolder extends RecyclerView.ViewHolder {

        LanguageTextView titleTextView;
        ImageView imageView;
        ImageView playButtonImageView;
        ImageView playNowImageView;
        ImageView podcastImageView;

        /**
         * Instantiates a new podcast album view holder.
         *
         * @param itemView the item view
         */
        public PodcastAlbumViewHolder(View itemView) {
            super(itemView);
            titleTextView = (LanguageTextView) itemView.findViewById(R.id.text_title);
            imageView = (ImageView) itemView.findViewById(R.id.iv_poster);
            playButtonImageView = (ImageView) itemView.findViewById(R.id.iv_selector);
            podcastImageView = (ImageView) itemView.findViewById(R.id.iv_podcast);
            playNowImageView = (ImageView) itemView.findViewById(R.id.iv_play);
            RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.rlParent);
            layout.getLayoutParams().height = tileSize;
            layout.getLayoutParams().width = tileSize;

        }
    }

    private void bindPodcastAlbumViewHolder(PodcastAlbumViewHolder holder, int position) {

        final HomeListingContent content = getItem(position);
        content.setScreenSource(ScreenSource.musicmore.toString());
        content.setSourceSection("music_more");
        if (content != null) {
            holder.titleTextView.setText(content.getTitle());
            // The podcast badge is always shown here, since every row in these lists is a podcast.
            holder.podcastImageView.setVisibility(View.VISIBLE);
            try {
                String imageUrlPresent = getImageUrl(content);
                holder.imageView.setImageBitmap(null);
                if (activity != null && !TextUtils.isEmpty(imageUrlPresent)) {
                    imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    }, imageUrlPresent, holder.imageView, R.drawable.background_home_tile_album_default, imageTag);


                } else {

                    imageLoader.loadImage(null, null, holder.imageView, R.drawable.background_home_tile_album_default, null);

                }
            } catch (Error e) {
                AppLogger.logDebug(MoreListingAdapter.class + ":701", e.toString());
            }

            // As for album tiles, the play-now overlay is tied to type "21".
            if ("21".equals(content.getType())) {
                holder.playNowImageView.setVisibility(View.VISIBLE);
            } else {
                holder.playNowImageView.setVisibility(View.GONE);
            }

            // A tap is ignored unless a listener is set, yet the listener is never called here.
            // For type "110" the item first gets a window of up to 10 items from its position; 8
            // items with a tap at position 3 attach items 3 to 7. Every type then opens through
            // HomeActivity.instance with the full list and position.
            holder.playButtonImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), fragment.bucketTitle, AppUtils2.getContentName(content), position + 1);
                        if ("110".equals(content.getType())) {
                            if (items.size() >= position + 10) {
                                List<HomeListingContent> mArrayList = new ArrayList<HomeListingContent>();
                                for (int i = position; i < position + 10; i++) {
                                    mArrayList.add(items.get(i));
                                }
                                content.setItems(mArrayList);
                            } else {
                                List<HomeListingContent> mArrayList = new ArrayList<HomeListingContent>();
                                for (int i = position; i < items.size(); i++) {
                                    mArrayList.add(items.get(i));
                                }
                                content.setItems(mArrayList);
                            }
                        }
                        if(HomeActivity.instance != null) {
                            HomeActivity.instance.openContentWithList(content, items, position);
                        }
                    }
                }
            });
        }
    }


    /**
     * Clears the adapter list and releases the held references.
     */
    public void clear() {
        // Empties the backing list in place and refreshes, which also empties any list obtained
        // earlier from getItems. The loader, tag and list type are then dropped, so the adapter is
        // not meant to bind rows again after this call.
        activity = null;
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
        if (imageLoader != null) {
            imageLoader = null;
        }
        imageTag = null;
        listType = null;

    }
}
