/*
 * Turns one HomeListingData section into a row of RecyclerView tiles. getItemViewType picks a tile
 * kind from the section's type string, the same for every position. onCreateViewHolder inflates a
 * holder of that kind and sizes it from the screen width, and onBindViewHolder casts the holder
 * and hands it to the matching bind method. Each bind method fetches its content through
 * getListingContent, loads the image with the shared ImageLoader and wires clicks. Artist tiles go
 * straight to HomeActivity; era and mood tiles go to the listener given to setListener.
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
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.AnalyticsTracker;

public class HomeListingAdapter extends RecyclerView.Adapter {

	/**
	 * Must be non-null: the holders read resources and screen width from it. Artist clicks also
	 * cast it to HomeActivity.
	 */
	private Activity activity;
	private HomeListingData listingData;
	private HomeListingListener listener;
	private ImageLoader imageLoader;
	/**
	 * Every load request carries ImageLoader.REQUEST_TAG, so all tiles share one tag.
	 */
	private String imageLoaderTag;

	public HomeListingAdapter(Activity activity, HomeListingData homeListingData) {
		this.activity = activity;
		this.listingData = homeListingData;
		imageLoader = ImageLoader.getInstance(activity);
		imageLoaderTag = ImageLoader.REQUEST_TAG;
	}

	/**
	 * Reads contents when non-null, otherwise items, the same order as getItemCount. It changes
	 * the returned object in place, setting its section and a source of mood_radio for
	 * moodsBucketList sections or radio for all others. Returns null when both lists are null.
	 */
	private HomeListingContent getListingContent(final int position) {
		String src = ScreenSource.radio.toString();

		if (listingData.getContents() != null) {
			HomeListingContent c = listingData.getContents().get(position);
			c.setSection(listingData.getSection());
			if("moodsBucketList".equals(listingData.getType()))
				c.setSource(ScreenSource.mood_radio.toString());
			else
				c.setSource(src);
			return c;
		} else if (listingData.getItems() != null) {
			HomeListingContent c = listingData.getItems().get(position);
			c.setSection(listingData.getSection());
			if("moodsBucketList".equals(listingData.getType()))
				c.setSource(ScreenSource.mood_radio.toString());
			else
				c.setSource(src);
			return c;
		}
		return null;

	}

	private void bindArtistHolder(final ArtistViewHolder holder, final int position) {
		final HomeListingContent content=getListingContent(position);
		if (content != null) {
			holder.titleText.setText(content.getTitle());
			try {
				String url = content.getImageUrl();
				// Clears the bitmap left in the recycled view before the async load, so a tile
				// never shows the previous row's image.
				holder.posterImage.setImageBitmap(null);
				if (activity != null && !TextUtils.isEmpty(url)) {
					imageLoader.loadImage(activity, new ImageLoader.ImageLoadCallback() {
						@Override
						public void onSuccess() {

						}

						@Override
						public void onError() {

						}
					}, url, holder.posterImage, R.drawable.ic_artist_default, imageLoaderTag);
				} else {
					// With no activity or URL, the default artist art is set directly, without the
					// loader.
					holder.posterImage.setImageResource(R.drawable.ic_artist_default);
				}

			} catch (Error err) {
				AppLogger.logDebug(HomeListingAdapter.class + ":701", err.toString());
			}
			holder.cardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MediaItem mediaItem=AppUtils2.toMediaItem(content) ;
					MediaCategoryType subCategoryType=MediaCategoryType.TOP_ARTISTS_RADIO;
					// Analytics positions are 1-based, so position 0 is logged as 1. The next
					// line's cast fails unless the adapter was built with a HomeActivity.
					AnalyticsTracker.logItemClick(AnalyticsTracker2.getCurrentScreen(), content.getId(), "Artist", position + 1);
					((HomeActivity)activity).onMediaCategoryItemClick(mediaItem, subCategoryType);
				}
			});
			holder.titleText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the title runs the card's click handler, so both targets behave the
					// same.
					holder.cardView.performClick();
				}
			});

		}

	}

	private class ArtistViewHolder extends RecyclerView.ViewHolder {
		ImageView posterImage;
		LanguageTextView titleText;
		View cardView;

		public ArtistViewHolder(View itemView) {
			super(itemView);
			titleText = (LanguageTextView) itemView.findViewById(R.id.text_title);
			posterImage = (ImageView) itemView.findViewById(R.id.iv_poster);
			cardView = itemView.findViewById(R.id.card_view);
			// Fits about three and a half square tiles across the row. With width 1080 and padding
			// 40, (1080 − 40) / 3.5 gives 297, and 2 × margin_4dp is then subtracted.
			int cellWidth = (int) ((AppUtils2.getScreenWidth(activity) -
					(int) activity.getResources().getDimension(R.dimen.content_padding)) / 3.5);
			cellWidth = cellWidth - 2 * (int) activity.getResources().getDimension(R.dimen.margin_4dp);
			RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.rlParent);
			relativeLayout.getLayoutParams().height = cellWidth;
			relativeLayout.getLayoutParams().width = cellWidth;
			// Sets the title to the tile width so the text stays within the column.
			titleText.getLayoutParams().width = cellWidth;
		}
	}

	private void bindEraHolder(final EraViewHolder holder, final int position) {
			final HomeListingContent content = getListingContent(position);
		if (content != null) {

			try {
				String url = content.getImageUrl();
				holder.posterImage.setImageBitmap(null);
				if (activity != null && !TextUtils.isEmpty(url)) {
					imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
						@Override
						public void onSuccess() {

						}

						@Override
						public void onError() {

						}
					}, url, holder.posterImage, R.drawable.background_home_tile_album_default, imageLoaderTag);
				} else {
					// Unlike artist tiles, the default here also goes through the loader, with a
					// null callback and URL.
					imageLoader.loadImage(null, null, holder.posterImage, R.drawable.background_home_tile_album_default, imageLoaderTag);
				}
				holder.cardView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps do nothing until setListener is called. The field is read at click
						// time, so a listener set later still reaches tiles that are already
						// bound.
						if (listener != null) {
							AnalyticsTracker.logItemClick(AnalyticsTracker2.getCurrentScreen(), content.getId(),"Radio", position+1);
							listener.onContentClick(content);
						}
					}
				});

			} catch (Error err) {
				AppLogger.logDebug(HomeListingAdapter.class + ":701", err.toString());
			}
		}
	}

	private class EraViewHolder extends RecyclerView.ViewHolder {
		ImageView posterImage;
		View cardView;

		public EraViewHolder(View itemView) {
			super(itemView);
			posterImage = (ImageView) itemView.findViewById(R.id.iv_poster);
			cardView = itemView.findViewById(R.id.card_view);
			// Same sizing as artist tiles but divided by 3.2, so era tiles are slightly larger:
			// (1080 − 40) / 3.2 gives 325, minus 2 × margin_4dp.
			int cellWidth = (int) ((AppUtils2.getScreenWidth(activity) -
					(int) activity.getResources().getDimension(R.dimen.content_padding)) / 3.2);
			cellWidth = cellWidth - 2 * (int) activity.getResources().getDimension(R.dimen.margin_4dp);
			RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.rlParent);
			relativeLayout.getLayoutParams().height = cellWidth;
			relativeLayout.getLayoutParams().width = cellWidth;
		}
	}

	private void bindMoodHolder(final MoodViewHolder holder, final int position) {
			final HomeListingContent content = getListingContent(position);

		if (content != null) {


			try {
				String url = content.getImageUrl();
				holder.posterImage.setImageBitmap(null);
				if (activity != null && !TextUtils.isEmpty(url)) {
					imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
						@Override
						public void onSuccess() {

						}

						@Override
						public void onError() {

						}
					}, url, holder.posterImage, R.drawable.background_home_tile_album_default, imageLoaderTag);
				} else {
					imageLoader.loadImage(null, null, holder.posterImage, R.drawable.background_home_tile_album_default, imageLoaderTag);
				}

				holder.cardView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							AnalyticsTracker.logItemClick(AnalyticsTracker2.getCurrentScreen(), content.getId(), "Radio", position + 1);
							listener.onContentClick(content);
						}
					}
				});

			} catch (Error err) {
				AppLogger.logDebug(HomeListingAdapter.class + ":701", err.toString());
			}
		}
	}

	private class MoodViewHolder extends RecyclerView.ViewHolder {
		ImageView posterImage;
		View cardView;

		public MoodViewHolder(View itemView) {
			super(itemView);
			posterImage = (ImageView) itemView.findViewById(R.id.iv_poster);
			cardView = itemView.findViewById(R.id.card_view);
			// Despite its name, this holds the usable row width W, not a height.
			int cellHeight = AppUtils2.getScreenWidth(activity) - (int) activity.getResources().getDimension(R.dimen.content_padding);
			int cellHeightfinal = (cellHeight / 3) - 2 * (int) activity.getResources().getDimension(R.dimen.margin_4dp);
			// Tiles are W / 3 tall and W / 1.8 wide, each minus 2 × margin_4dp, so they are wider
			// than tall. With W = 1040 that is 346 by 577 before the margins.
			int cellWidth = (int) (cellHeight / 1.8);
			cellWidth = cellWidth - 2 * (int) activity.getResources().getDimension(R.dimen.margin_4dp);
			RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.rlParent);
			relativeLayout.getLayoutParams().height = cellHeightfinal;
			relativeLayout.getLayoutParams().width = cellWidth;
		}
	}

	@Override
	public int getItemCount() {
		// Contents win when both lists are set. Neither list gives an empty adapter.
		if (listingData.getContents() != null)
			return listingData.getContents().size();
		if (listingData.getItems() != null)
			return listingData.getItems().size();
		return 0;
	}

	// 1 = era tile, 2 = artist tile, 3 = mood tile (also the fallback)
	@Override
	public int getItemViewType(int position) {
		// Calls equals on getType(), so a null type throws. Since the position is ignored, a whole
		// section renders as one tile kind.
		if (listingData.getType().equals("artist"))
			return 2;
		else if (listingData.getType().equals("moodsBucketList"))
			return 3;
		else if (listingData.getType().equals("era_radio"))
			return 1;
		else
			return 3;
	}

	public void setListener(HomeListingListener listener) {
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// The casts rely on onCreateViewHolder having built the holder class for the same type
		// number.
		switch (getItemViewType(position)) {
			case 2:
				bindArtistHolder((ArtistViewHolder) holder, position);
				break;
			case 1:
				bindEraHolder((EraViewHolder) holder, position);
				break;
			case 3:
				bindMoodHolder((MoodViewHolder) holder, position);
				break;
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		switch (viewType) {
			case 1:
				return new EraViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_listing_era, viewGroup, false));
			case 2:
				return new ArtistViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_listing_category_artist_radio, viewGroup, false));
			case 3:
				return new MoodViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_listing_mood, viewGroup, false));
			default:
				// Unknown types get a mood tile, matching the fallback in getItemViewType.
				return new MoodViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_listing_mood, viewGroup, false));
		}
	}
}
