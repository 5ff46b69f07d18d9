/*
 * Backs a RecyclerView on a "more" screen of HomeListingContent, drawing every row as a video tile
 * or a playlist tile depending on the listing type fixed at construction. Binding stamps screen
 * source and section onto the item, loads the poster, wires content taps to a HomeListingListener
 * and opens an options popup through the host HomeActivity. For video rows the cache state is
 * looked up on a background executor and applied through the main handler only if the holder still
 * shows the same position. Binding the last row asks the MoreBucketFragment2 to load more, and
 * release drops the activity, loader and data.
 */
package com.ixtania.myplay.activity.ui.listing;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment2;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.MediaOptionsPopup2;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.ThreeDotMenuPopup;

import java.util.ArrayList;
import java.util.List;

public class HomeListingAdapter5 extends RecyclerView.Adapter{
	
	private MoreBucketFragment2 fragment;
	private Activity activity;
	/**
	 * Replaced by a copy in the constructor, so later changes to the caller's list do not reach
	 * the adapter.
	 */
	private List<HomeListingContent> items = new ArrayList<HomeListingContent>();
	private ImageLoader imageLoader;
	private String imageKey;
	private String listingType;
	private HomeListingListener contentClickListener;
	/**
	 * Bound to the looper of the thread that builds the adapter; background cache lookups post
	 * their view updates through it.
	 */
	private Handler handler = new Handler();
	
	public HomeListingAdapter5(MoreBucketFragment2 fragment, Activity activity,
			String listingType, List<HomeListingContent> items) {
		super();
		this.activity = activity;
		this.fragment = fragment;
		this.listingType = listingType;
		this.items = new ArrayList<HomeListingContent>(items);
		imageLoader = ImageLoader.getInstance(activity);
		imageKey = ImageLoader.REQUEST_TAG;
	}
	
	private HomeListingContent getItem(int position) {
		final HomeListingContent item;
		if(items!=null) {
			item = items.get(position);
		} else {
			item = null;
		}
		return item;

	}
	
	private String getImageUrl(HomeListingContent item) {
		final String posterURL = item.getImageUrl();
		return posterURL;
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Every position gets the same type, because it depends only on listingType: "video_pl" gives
	 * 2 (playlist tile), while "22" and any other value give 1 (video tile). Since equals is
	 * called on listingType, a null value, as left by release, throws here.
	 */
	@Override
	public int getItemViewType(int position) {
		
		if(listingType.equals("22")) {
			return 1;
		} else if(listingType.equals("video_pl")) {
			return 2;
		} else {
			return 1;
		}
	}

	/**
	 * Detaches the adapter from the activity and empties its rows; because listingType becomes
	 * null and getItemViewType calls equals on it, nothing should be bound after release.
	 */
	public void release() {
		activity = null;
		if(items != null) {
			items.clear();
			notifyDataSetChanged();
		}
		imageLoader = null;
		imageKey = null;
		listingType = null;
	}

	public void setContentClickListener(HomeListingListener contentClickListener) {
		this.contentClickListener = contentClickListener;
	}

	/**
	 * Appends a copy of the incoming contents and redraws all rows.
	 */
	public void addItems(List<HomeListingContent> list) {
		items.addAll(new ArrayList<HomeListingContent>(list));
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
			final int position) {
		// Recomputes the type from listingType instead of reading it from the holder; this matches
		// because onCreateViewHolder chose the holder by the same rule.
		int itemType = getItemViewType(position);
		switch (itemType) {
		case 1:
			bindVideoHolder((VideoViewHolder)viewHolder, position);
			break;
		case 2:
			bindPlaylistHolder((PlaylistViewHolder)viewHolder, position);
		default:
			break;
		}
		
		// Paging trigger: with 10 items, binding position 9 calls fragment.loadMore.
		int totalCount = getItemCount();
		if(totalCount > 0) {
			if(position == totalCount - 1) {
				if(fragment != null) {
					fragment.loadMore();
				}
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		RecyclerView.ViewHolder viewHolder;
		switch (position) {
		case 1:
			viewHolder = new VideoViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_more_listing_video, viewGroup, false));
			break;
		case 2:
			
			viewHolder = new PlaylistViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_more_listing_video_playlist, viewGroup, false));
			break;
		default:
			viewHolder = new VideoViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_more_listing_video, viewGroup, false));
			break;
		}
		return viewHolder;
	}
	
	private void bindPlaylistHolder(final PlaylistViewHolder holder, final int position) {
		final HomeListingContent item = getItem(position);
		// Screen source and section are written onto the shared item first, so the click listener
		// and options popup see the playlist context.
		item.setScreenSource(ScreenSource.video_playlist_more.toString());
		item.setSection("video_playlist");
		if(item!=null) {
			holder.title.setText(item.getTitle());
			String videoCount = item.getVideoCount();
			if (!TextUtils.isEmpty(videoCount)) {
				// A count of "12" is shown as "12 Videos"; when the count is empty the text is
				// left unchanged.
				holder.subTitle.setText(videoCount + " Videos");
			}
			
			try {
				final String posterURL = getImageUrl(item);
				holder.poster.setImageBitmap(null);
				if (activity != null && !TextUtils.isEmpty(posterURL)) {
					imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
						@Override
						public void onSuccess() {

						}

						@Override
						public void onError() {
						}
					}, posterURL, holder.poster,
							R.drawable.background_home_tile_video_default,
									imageKey);
				} else {
					holder.poster.setImageResource(R.drawable.background_home_tile_video_default);
				}
			} catch (Error e) {
				AppLogger.logError(String.valueOf(HomeListingAdapter5.class) + ":701", e.toString());
			}
			
			holder.selector.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(contentClickListener != null) {
						contentClickListener.onContentClick(item);
					}
				}
			});
			// The options button is disabled while the popup is open and enabled again from its
			// dismiss listener, so repeated taps cannot open several popups. The activity is cast
			// to HomeActivity for two of the popup's arguments.
			holder.options.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MediaItem tempItem = AppUtils2.toMediaItem(item);
					ThreeDotMenuPopup menuPopup = new ThreeDotMenuPopup(activity, 1,
							tempItem, item, position, ((HomeActivity)activity), (HomeActivity)activity, ScreenSource.video_playlist_more.toString(), false, false);
					menuPopup.setShowAddOffline(true);
					menuPopup.showDialog(view);
					view.setEnabled(false);
					
					menuPopup.setDismissListener(new ThreeDotMenuPopup.MenuDismissListener() {
						@Override
						public void onDismiss() {
							view.setEnabled(true);
						}
					});
				}});
		}
	}
	
	private void bindVideoHolder(final VideoViewHolder holder, final int position) {
		final HomeListingContent item = getItem(position);
		item.setScreenSource(ScreenSource.video_bucket_more.toString());
		item.setSection("video_more");
		if(item!=null) {
			holder.title.setText(item.getTitle());
			String subTitle1 = item.getSubtitle();
			// Visibility is set in both branches so a recycled row does not keep a previous item's
			// subtitle.
			if (!TextUtils.isEmpty(subTitle1)) {
				holder.subTitle.setVisibility(View.VISIBLE);
				holder.subTitle.setText(subTitle1);
			} else {
				holder.subTitle.setVisibility(View.GONE);
			}
			
			try {
				final String posterURL = getImageUrl(item);
				holder.poster.setImageBitmap(null);
				if (activity != null && !TextUtils.isEmpty(posterURL)) {
					imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
						@Override
						public void onSuccess() {

						}

						@Override
						public void onError() {
						}
					}, posterURL, holder.poster,
							R.drawable.background_home_tile_video_default,
									imageKey);
				} else {
					// With no URL the loader is still called, passing only the view and the
					// default tile drawable.
					imageLoader.loadImage(null,
							null, holder.poster, R.drawable.background_home_tile_video_default, null);
				}
			} catch (Error e) {
				AppLogger.logError(String.valueOf(HomeListingAdapter5.class) + ":701", e.toString());
			}
			
			holder.selector.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(contentClickListener != null) {
						contentClickListener.onContentClick(item);
					}
				}
			});
			// Look up the cache state in the background, then apply it on the main thread.
			BackgroundExecutor.execute(
					new Runnable() {
						@Override
						public void run() {
							try {
								if (activity != null) {
									// Runs off the main thread: the item is converted to a
									// MediaItem, and its id, as a string, is used to query the
									// cache state.
									MediaItem tempItem = AppUtils2.toMediaItem(item);
									CacheStateHolder.CacheState cacheState;
									cacheState = AudioCacheManager
											.getTrackCacheState(activity.getApplicationContext(), tempItem.getId() + "");

									final CacheStateHolder.CacheState finalCacheState = cacheState;
									handler.post(new Runnable() {
										public void run() {
											// The holder may have been recycled for another row by
											// the time this runs, so the result is dropped unless
											// it still shows the same position.
											if (holder.getAdapterPosition() != position) {
												return;
											}
											holder.cacheProgress.setNotCachedStateVisibility(true);
											holder.cacheProgress.setisDefualtImageGray(true);
											// The progress view is given zero sizes and the track
											// media type before the looked-up state is applied.
											holder.cacheProgress.setData(
													tempItem.getId(), 0L, 0L, false, MediaType.TRACK
											);
											holder.cacheProgress.showProgressOnly(true);
											holder.cacheProgress
													.setCacheState(finalCacheState);
											
											holder.cacheProgress.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// Uses the static HomeActivity instance, skipping
													// the save when none is set, and passes -1 as the
													// position.
													if (HomeActivity.instance != null) {
														HomeActivity.instance.onMediaItemOptionSaveOfflineSelected(tempItem, -1);
													}
												}
											});
										}
									});
								}
							} catch (Exception e) {
								// When the lookup fails, nothing is posted, and the row keeps
								// whatever cache view it already had.
								AppLogger.logException(e);
							}
						}
					});
			holder.options.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MediaOptionsPopup2 optionsPopup;
					MediaItem tempItem = AppUtils2.toMediaItem(item);
					optionsPopup = new MediaOptionsPopup2(activity, 1,
							tempItem, position, ((HomeActivity)activity), (HomeActivity)activity, ScreenSource.video_bucket_more.toString(), false);
					optionsPopup.showAsDialog(view);
					// Same disable-until-dismiss pattern as the playlist options button.
					view.setEnabled(false);
					
					optionsPopup.setDismissCallback(new MediaOptionsPopup2.DismissCallback() {
						@Override
						public void onDismiss() {
							view.setEnabled(true);
						}
					});
				}});
		}
	}
	
	/**
	 * Holds a video tile's views, including the cache-state progress bar that the background
	 * lookup updates.
	 */
	private class VideoViewHolder extends RecyclerView.ViewHolder {
		LanguageTextView title;
		ImageView poster;
		public CustomCacheStateProgressBar cacheProgress;
		LanguageTextView subTitle;
		GlymphTextView options;
		ImageView selector;
		
		public VideoViewHolder(View itemView) {
			super(itemView);
			title = (LanguageTextView) itemView.findViewById(R.id.text_title);
			poster = (ImageView) itemView.findViewById(R.id.iv_poster);
			options = (GlymphTextView) itemView.findViewById(R.id.iv_options);
			selector = (ImageView) itemView.findViewById(R.id.iv_selector);
			RelativeLayout parentLayout = (RelativeLayout) itemView.findViewById(R.id.rlParent);
			subTitle = (LanguageTextView) itemView.findViewById(R.id.text_sub_title);
			cacheProgress = (CustomCacheStateProgressBar) itemView.findViewById(R.id.player_queue_progress_cache_state);
		}
	}
	
	/**
	 * Each playlist holder sizes its parent layout to the full screen width and a 16:9 height,
	 * using the outer activity, which must be non-null when the holder is created.
	 */
	private class PlaylistViewHolder extends RecyclerView.ViewHolder {
		LanguageTextView title;
		ImageView poster;
		LanguageTextView subTitle;
		GlymphTextView options;
		ImageView selector;
		RelativeLayout parentLayout;
		
		public PlaylistViewHolder(View itemView) {
			super(itemView);
			title = (LanguageTextView) itemView.findViewById(R.id.text_title);
			poster = (ImageView) itemView.findViewById(R.id.iv_poster);
			options = (GlymphTextView) itemView.findViewById(R.id.iv_options);
			selector = (ImageView) itemView.findViewById(R.id.iv_selector);
			parentLayout = (RelativeLayout) itemView.findViewById(R.id.rlParent);
			subTitle = (LanguageTextView) itemView.findViewById(R.id.text_sub_title);
			
			try {
				Display display = ((WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay(); 
				int height;
				int screenWidth;
				// Display.getSize only exists from API level 13, so older levels use getWidth.
				if (Build.VERSION.SDK_INT < 13) {
					screenWidth = display.getWidth();
				} else {
					Point size = new Point();
					display.getSize(size);
					screenWidth = size.x;
				}
				//Getting 16:9 height
				height = (int) (screenWidth/1.7778);
				AppLogger.logMessage("MediaTiledapter screenWidth:"+screenWidth+":"+height);
				
				parentLayout.getLayoutParams().height = height;
				parentLayout.getLayoutParams().width = (int)(screenWidth);
			} catch (Error e) {
				AppUtils2.freeMemory();
			}
		}
	}

}
