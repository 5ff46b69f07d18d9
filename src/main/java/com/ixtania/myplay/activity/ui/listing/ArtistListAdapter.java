/*
 * Feeds a RecyclerView with one row per artist MediaItem, showing its title, poster and a follow
 * control. Each bind stamps the item with the artist-list category, screen source and section
 * before drawing it. Binding the last row asks the owning fragment to load the next page. Row taps
 * log an analytics click and open the artist through the host HomeActivity, while follow taps
 * update the item and report to an optional FollowListener. The list is held by reference, so
 * clear, addItems and updateItem change the caller's list too.
 */
package com.ixtania.myplay.activity.ui.listing;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.services.FavoriteArtistService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.fragments.ArtistListFragment;
import com.ixtania.myplay.activity.ui.widgets.CustomFavoriteView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.ScreenSource;

import java.util.ArrayList;
import java.util.List;

public class ArtistListAdapter extends RecyclerView.Adapter{

    /**
     * Only set by the four-argument constructor; when it is null, reaching the last row never
     * triggers paging.
     */
    private ArtistListFragment fragment;
    private Activity activity;
    /**
     * Stored as given rather than copied, so the adapter and the caller share one list.
     */
    private List<MediaItem> mediaItems;
    private ImageLoader imageLoader;
    private String imageKey;
    private FollowListener followListener;

    /**
     * Without a fragment this adapter shows a fixed list and never requests more rows.
     */
    public ArtistListAdapter(Activity activity, List<MediaItem> items) {
        super();
        this.activity = activity;
        this.mediaItems = items;
        imageLoader = ImageLoader.getInstance(activity);
        imageKey = ImageLoader.REQUEST_TAG;
    }

    public ArtistListAdapter(Activity activity, List<MediaItem> items, int currentBucketId, ArtistListFragment fragment) {
        super();
        this.activity = activity;
        this.mediaItems = items;
        imageLoader = ImageLoader.getInstance(activity);
        imageKey = ImageLoader.REQUEST_TAG;
        this.fragment = fragment;
    }

    /**
     * Mutates the shared MediaItem on every bind, so later clicks and analytics carry the
     * artist-list context; position must be within the list or get throws.
     */
    private MediaItem getItem(int position) {
        final MediaItem item = mediaItems.get(position);
        item.setCategory("Artists");
        item.setScreenSource(ScreenSource.my_music_artist_radio.toString());
        item.setSection("my_music_artists");
        return item;
    }

    @Override
    public int getItemCount() {
        return mediaItems.size();
    }

    public List<MediaItem> getItems() {
        return mediaItems;
    }

    /**
     * Empties the list in place but sends no change notification to the RecyclerView.
     */
    public void clear() {
        if (mediaItems != null && mediaItems.size() > 0) {
            mediaItems.clear();
        }
    }

    /**
     * Replaces the list reference and redraws every row; the new list is shared with the caller,
     * as in the constructors.
     */
    public void setItems(List<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
        notifyDataSetChanged();
    }

    public void setFollowListener(FollowListener followListener) {
        this.followListener = followListener;
    }

    public void setFollowVisible(boolean visible) {

    }

    /**
     * Swaps in the new item only when the row at that position still has the same id, so a stale
     * position after the list has shifted leaves the list unchanged; the position must be in
     * range.
     */
    public void updateItem(MediaItem artist, int position) {
        if (!AppUtils2.isNullOrEmpty(mediaItems)) {
            if (mediaItems.get(position).getId() == artist.getId()) {
                mediaItems.set(position, artist);
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        bindArtistHolder((ArtistViewHolder) viewHolder, position);

        int totalCount = this.getItemCount();
        // Paging fires when the last row is bound: with 20 items, binding position 19 calls
        // loadMore.
        if (fragment != null && totalCount > 0 && position == totalCount - 1) {
            fragment.loadMore();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ArtistViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_my_music_artist, parent, false));

    }

    private void bindArtistHolder(final ArtistViewHolder holder, final int position) {
        final MediaItem item = getItem(position);
        if (item != null) {
            holder.title.setText(item.getTitle());

            try {
                String imageUrl = ImageUrlBuilder.getImageUrl(item.getImages());
                // Prefers the URL built from the item's image set; if that is empty it falls back
                // to the item's own image URL, and if both are empty the default artist drawable
                // is shown instead.
                final String posterURL = TextUtils.isEmpty(imageUrl) ? (!TextUtils.isEmpty(item.getImageUrl()) ? item.getImageUrl() : imageUrl) : imageUrl;
                // Clears any bitmap left over from a recycled row before the new image arrives.
                holder.poster.setImageBitmap(null);
                if (activity != null && !TextUtils.isEmpty(posterURL)) {
                    imageLoader.loadImage(activity, new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                        }
                    }, posterURL, holder.poster, R.drawable.ic_artist_default,
                            imageKey);
                } else {
                    holder.poster.setImageResource(R.drawable.ic_artist_default);
                }
            } catch (Error e) {
                AppLogger.logError(String.valueOf(ArtistListAdapter.class) + ":701", e.toString());
            }

            holder.selector.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position sent to analytics is one-based, so the first row is reported as
                    // 1. The host activity must be a HomeActivity or the cast throws.
                    AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), "Artists", "Artist", position + 1);
                    ((HomeActivity) activity).onShowArtist(item);
                }
            });

            holder.title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Routes title taps through the selector so both targets log and navigate the
                    // same way.
                    holder.selector.performClick();
                }
            });

            holder.followView.setData(item.getId(), MediaType.ARTIST_OLD);
            holder.followView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The followed state is read from FavoriteArtistService rather than the item's
                    // cached flag. When the artist is already followed the tap does nothing;
                    // otherwise the item is marked followed, the followed icon is set and the
                    // listener is told.
                    boolean serverStatus = FavoriteArtistService.isFollowed(item.getId() + "");
                    item.setFollowed(serverStatus);
                    if (item.isFollowed()) {
                        return;
                    }
                    item.setFollowed(!item.isFollowed());
                    if (item.isFollowed()) {
                        holder.followView.setImageResource(R.drawable.ic_artist_followed);
                    } else {
                        holder.followView.setImageResource(R.drawable.ic_artist_add_follow);
                    }
                    if (followListener != null) {
                        followListener.onFollowChanged(item, position);
                    }
                }
            });
        }
    }


    /**
     * Keeps the row's subviews from item_my_music_artist so each bind does not look them up again.
     */
    private class ArtistViewHolder extends RecyclerView.ViewHolder {
        LanguageTextView title;
        ImageView poster;
        CustomFavoriteView followView;
        ImageView selector;

        public ArtistViewHolder(View itemView) {
            super(itemView);
            title = (LanguageTextView) itemView.findViewById(R.id.text_title);
            poster = (ImageView) itemView.findViewById(R.id.iv_poster);
            selector = (ImageView) itemView.findViewById(R.id.iv_selector);
            followView = (CustomFavoriteView) itemView.findViewById(R.id.iv_follow_state);
        }
    }

    /**
     * Appends a copy of the given list's contents, creating the backing list if none was set, then
     * redraws all rows; a null argument throws.
     */
    public void addItems(List<MediaItem> list) {
        if (mediaItems == null) {
            mediaItems = new ArrayList<>();
        }
        mediaItems.addAll(new ArrayList<>(list));
        notifyDataSetChanged();
    }

    /**
     * Called after a follow tap marks an artist followed, with the item and its adapter position.
     */
    public interface FollowListener {
        void onFollowChanged(MediaItem item, int position);
    }

}
