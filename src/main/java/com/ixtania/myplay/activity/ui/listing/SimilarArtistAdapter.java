/*
 * Binds a list of media items to tiles, one per item, choosing the layout, image source and
 * placeholder by whether the adapter's type string equals the podcast type. Each bind sets the
 * title and the image. The image comes from a typed URL from the item's images, else from the
 * item's own URL, else from a placeholder drawable, and Glide loads any URL. The click listener is
 * read at tap time, so setMediaClickListener works before or after binding.
 */
package com.ixtania.myplay.activity.ui.listing;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal row of similar artists (or, for a podcast, similar shows) on a details page.
 * A tap on a tile opens it through the listener's onShowArtist.
 */
public class SimilarArtistAdapter extends RecyclerView.Adapter<SimilarArtistAdapter.TileViewHolder> {

    private final Activity activity;
    private final List<MediaItem> items;
    /**
     * MediaType.toString() of the tiles: podcast tiles are square, artist tiles use the artist
     * image.
     */
    private final String mediaType;
    private MediaActionsFragment.MediaActionListener mediaClickListener;

    public SimilarArtistAdapter(Activity activity, List<MediaItem> items, String mediaType) {
        this.activity = activity;
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never see null; a
        // non-null list is kept as the same object.
        this.items = items != null ? items : new ArrayList<MediaItem>();
        this.mediaType = mediaType;
    }

    public void setMediaClickListener(MediaActionsFragment.MediaActionListener listener) {
        this.mediaClickListener = listener;
    }

    /**
     * A null or unknown mediaType counts as an artist, because equals then returns false.
     */
    private boolean isPodcast() {
        return MediaType.PODCAST.toString().equals(mediaType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public TileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout depends only on the adapter's type, not on viewType, so any holder fits any
        // row.
        int layout = isPodcast() ? R.layout.item_home_listing_podcast : R.layout.item_home_listing_category_artist_radio;
        return new TileViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(TileViewHolder holder, int position) {
        final MediaItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // Example: if a podcast item's images give no medium URL, getImageUrl() is tried; if that
        // is empty too, the placeholder resource is set directly without Glide.
        String imageUrl = isPodcast() ? ImageUrlBuilder.getMediumImageUrl(item.getImages())
                : ImageUrlBuilder.getArtistImageUrl(item.getImages());
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = item.getImageUrl();
        }
        int placeholder = isPodcast() ? R.drawable.background_home_tile_album_default : R.drawable.ic_artist_default;
        if (TextUtils.isEmpty(imageUrl)) {
            holder.poster.setImageResource(placeholder);
        } else {
            Glide.with(activity).load(imageUrl).placeholder(placeholder).into(holder.poster);
        }
        // The listener is set again on each bind, so a recycled holder opens the item it now
        // shows; with no listener the tap is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaClickListener != null) {
                    mediaClickListener.onShowArtist(item);
                }
            }
        });
    }

    /**
     * Both tile layouts must contain text_title and iv_poster, which are looked up once per
     * inflated tile.
     */
    static class TileViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView poster;

        TileViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.text_title);
            poster = (ImageView) itemView.findViewById(R.id.iv_poster);
        }
    }
}
