/*
 * Shows the user's offline playlists as a list that mixes in banner ad rows, a home-listing row
 * and, for non-pro users, an upgrade footer. loadPlaylists reads cached playlists on a background
 * thread, then on the UI thread refills allMediaSets and mediaSets, runs the search and, when
 * online, requests playlist listings whose response fills the listing row. Loading runs on every
 * onStart and whenever a receiver hears that a playlist was cached or created. DownloadsAdapter
 * turns mediaSets into rows, and its click handlers build a MediaItem per playlist to open details
 * or queue tracks. Receivers registered in initViews are released in onDestroyView.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheColumns;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.ui.ContentFragment;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.ixtania.myplay.activity.ui.dialog.CreatePlaylistDialog;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.listing.HomeListingAdapter3;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsHelper;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.MediaOptionsPopup2;
import com.ixtania.myplay.activity.util.OptionsPopup2;
import com.ixtania.myplay.activity.util.ScreenSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadPlaylistsFragment extends BaseDownloadFragment implements ResponseListener {

	/**
	 * Local-broadcast receiver for playlist creation. It is non-null only between initViews and
	 * onDestroyView, and that null check is what keeps it from being registered twice.
	 */
	private PlaylistCreateStateReceiver createStateReceiver;
	private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;
	/**
	 * Receiver registered on the Context itself rather than through the local manager, so it hears
	 * system-wide cached-playlist broadcasts. The null check in initViews prevents a double
	 * registration.
	 */
	private PlaylistCachedReceiver cachedPlaylistReceiver;

	private DownloadsAdapter adapter5;

	/**
	 * True keeps mediaSets in the order it was loaded. False keeps it sorted A to Z by title,
	 * ignoring case.
	 */
	private boolean sortRecent = true;
	/**
	 * Title marker for ad placeholder rows. getItemViewType treats any item whose title starts
	 * with it as an ad, so a real playlist titled this way would also render as an ad.
	 */
	private String adUnitIdPrefix = "ad_unit_id_";

	public DownloadPlaylistsFragment() {
		super();
	}

	/**
	 * Ignores its arguments and works only on mediaSets. In A-Z mode it re-sorts the filtered list
	 * so each new search result keeps alphabetical order. A title that throws, such as a null one,
	 * compares as equal and leaves that pair's order unchanged.
	 */
	@Override
	void updateFilteredResults(ArrayList<MediaItem> tracks, ArrayList<MediaSetDetails> sets) {
		if (!sortRecent && mediaSets.size() > 0) {
			Collections.sort(mediaSets, new Comparator<MediaSetDetails>() {
				@Override
				public int compare(MediaSetDetails rhs, MediaSetDetails lhs) {
					try {
						return rhs.getTitle().compareToIgnoreCase(lhs.getTitle());
					} catch (Exception e) {
						AppLogger.logException(e);
					}
					return 0;
				}
			});
		}
	}

	@Override
	void initViews(View rootView) {
		// A fresh list each time the views are built. The adapter copies it into its own list, so
		// later changes reach the screen only through updateItems.
		mediaSets = new ArrayList<MediaSetDetails>();
		adapter5 = new DownloadsAdapter(mediaSets);

		getRecyclerView().setAdapter(adapter5);

		if (cachedPlaylistReceiver == null) {
			cachedPlaylistReceiver = new PlaylistCachedReceiver();
			IntentFilter intentFilter = new IntentFilter
					("com.ixtania.myplay.activity.intent.action.playlist_cached");
			intentFilter.addAction("com.ixtania.myplay.activity.intent.action.user_playlist_cached");
			// Listens for both the catalogue-playlist and the user-playlist cached actions, and
			// either one triggers loadPlaylists.
			getContext().registerReceiver(cachedPlaylistReceiver, intentFilter);
		}

		searchBox.setHint(getActivity().getResources().getString(R.string.download_search_hint_playlist));
		setupSearch();

		if (createPlaylistView != null) {
			createPlaylistView.setVisibility(View.VISIBLE);
			createPlaylistView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Creating a playlist needs the network, so offline the user gets the
					// no-network dialog instead of the create dialog.
					if (!AppUtils2.isOnline()) {
						AppUtils2.showNoNetworkDialog(getActivity());
						return;
					}
					CreatePlaylistDialog createPlaylistDialog = new CreatePlaylistDialog(getActivity());
					createPlaylistDialog.show();
				}
			});
		}
		localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity());
		if (createStateReceiver == null) {
			createStateReceiver = new PlaylistCreateStateReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action_playlist_item_create_state_changed");
			localBroadcastManager.registerReceiver(createStateReceiver, intentFilter);
		}
	}

	/**
	 * Builds a two-entry popup. The first entry always offers the mode that is not active, and the
	 * second opens settings.
	 */
	@Override
	void onSortClicked(View v) {
		String sort_a_z = getString(R.string.go_offline_option_sort_a_to_z);
		String sort_recent = getString(R.string.go_offline_option_sort_recent);
		String go_settings = getString(R.string.go_offline_option_settings);
		String[] options = {sortRecent ? sort_a_z : sort_recent, go_settings};
		try {
			OptionsPopup2 popup = new OptionsPopup2(getActivity(), options, null, true);
			popup.setOptionSelectListener(new OptionsPopup2.OptionSelectListener() {
				@Override
				public void onItemSelected(String text) {

				}

				@Override
				public void onOptionSelected(int position) {
					// Position 0 toggles the sort mode. Going to A-Z sorts the current filtered
					// list in place, while going back to recent refills mediaSets from a copy of
					// allMediaSets and reruns the search, because the sort has replaced the load
					// order.
					if (position == 0) {
						if (sortRecent) {
							sortRecent = false;
							if (mediaSets.size() > 0) {
								Collections.sort(mediaSets, new Comparator<MediaSetDetails>() {
									@Override
									public int compare(MediaSetDetails rhs, MediaSetDetails lhs) {
										try {
											return rhs.getTitle().compareToIgnoreCase(lhs.getTitle());
										} catch (Exception e) {
											AppLogger.logException(e);
										}
										return 0;
									}
								});
							}
							// Only a non-empty list is pushed to the adapter here. The recent
							// branch relies on startSearch to refresh the rows.
							if (mediaSets.size() > 0) {
								adapter5.updateItems(mediaSets);
							}
						} else {
							sortRecent = true;
							mediaSets.clear();
							mediaSets.addAll(new ArrayList<MediaSetDetails>(allMediaSets));
							startSearch();
						}
						// Runs after either branch so the sort button label matches the new mode.
						initAdapter();
					} else {
						Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
						// The extra asks SettingsActivity to open with the save-offline settings.
						settingsIntent.putExtra("load_save_offline", true);
						startActivity(settingsIntent);
					}
				}
			});
			popup.show(v);
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * Only syncs the sort button label with sortRecent; the adapter itself is not touched.
	 */
	@Override
	void initAdapter() {
		if (sortRecent) {
			sortOptionButton.setText(R.string.sort_by_recent);
		} else {
			sortOptionButton.setText(R.string.sort_by_a_z);
		}
	}

	@Override
	public void refreshAdapter() {
		if (adapter5 != null) {
			AppLogger.logDebug("DownloadMusicFragment", "DownloadsPlaylistsFragment playlistsAdapter");
			adapter5.updateItems(mediaSets);
		}
	}

	/**
	 * Row for an empty list. Its text is set to the no-downloaded-playlists message in
	 * onBindViewHolder.
	 */
	public class HeadingViewHolder extends RecyclerView.ViewHolder {
		public final TextView headingText;

		public HeadingViewHolder(View itemView) {
			super(itemView);
			headingText = (TextView) itemView.findViewById(R.id.txt_heading);
		}
	}

	/**
	 * Playlist row. onBindViewHolder keeps the play button and cache progress hidden and resets
	 * the overlay, because recycled rows may carry another row's state.
	 */
	private class DownloadItemViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout container;
		ImageView playButton;
		TextView topText, typeAndNameText;
		ImageView thumbnail;
		GlymphTextView moreButton;
		CustomCacheStateProgressBar cacheProgress;
		public View disableOverlay;

		public DownloadItemViewHolder(View itemView) {
			super(itemView);
			container = (RelativeLayout) itemView.findViewById(R.id.relativelayout_player_queue_line);
			playButton = (ImageView) itemView.findViewById(R.id.media_details_track_button_play);
			topText = (TextView) itemView.findViewById(R.id.player_queue_line_top_text);
			typeAndNameText = (TextView) itemView.findViewById(R.id.player_queue_text_media_type_and_name);
			thumbnail = (ImageView) itemView.findViewById(R.id.player_queue_media_image);
			moreButton = (GlymphTextView) itemView.findViewById(R.id.player_queue_line_button_more);
			ProgressBar loadingIndicator = (ProgressBar) itemView.findViewById(R.id.player_queu_loading_indicator_handle);
			cacheProgress = (CustomCacheStateProgressBar) itemView.findViewById(R.id.player_queue_progress_cache_state);
			disableOverlay = itemView.findViewById(R.id.view_disable);
		}
	}

	/**
	 * Hosts a banner layout that the adapter caches per position and moves into this container on
	 * each bind.
	 */
	public class AdViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout adContainer;

		public AdViewHolder(View itemView) {
			super(itemView);
			adContainer = (RelativeLayout) itemView.findViewById(R.id.rl_common_ad);
		}
	}

	/**
	 * Upgrade footer. Only non-pro users get one, placed after the listing row.
	 */
	public class FooterViewHolder extends RecyclerView.ViewHolder {
		public View footerView;

		public FooterViewHolder(View itemView) {
			super(itemView);
			footerView = itemView;
		}
	}

	/**
	 * Row that shows the first home listing from the playlist request in a horizontal nested list.
	 */
	private class ContinueListeningViewHolder extends RecyclerView.ViewHolder {

		RecyclerView.Adapter nestedAdapter;

		public ContinueListeningViewHolder(View itemView) {
			super(itemView);
		}

		public void setTitle(String title) {
			((TextView) itemView.findViewById(R.id.text_title)).setText(title);
		}
	}

	/**
	 * Adapter positions are 0 to items.size()-1 for playlists and ads, then the listing row at
	 * items.size(), then the footer for non-pro users. On an empty list the order is heading,
	 * listing, then footer.
	 */
	private class DownloadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

		private HomeListingListener contentListener;
		/**
		 * The adapter's own copy of the playlists with ad placeholders inserted, so adapter
		 * positions index straight into it.
		 */
		private List<MediaSetDetails> items;
		private List<HomeListingData> homeListings;
		private ImageLoader imageLoader;
		private AdManager adManager;
		private MediaItemOptionListener menuListener = new MediaItemOptionListener() {

			@Override
			public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position) {
				ArrayList<MediaItem> ls = new ArrayList<MediaItem>();
				int pos = position;
				for (int i = 0; i < items.size(); i++) {
					if (getItemViewType(i) == 1) {
						MediaSetDetails details = items.get(i);
						MediaItem item = new MediaItem(details.getId(), details.getTitle(), "", "", details.getImageUrl(),
								details.getBigImageUrl(), MediaContentType.MUSIC.toString(), details.getNumberOfTracks(),
								details.getVideoCount(), details.getExtraInfo(), 0, ScreenSource.offlineplaylist.toString());
						item.setScreenSource("download_playlists");
						if (details.getMediaType() == MediaType.MY_PLAYLIST) {
							item.setPlaylistType(MediaItem.USER_CREATE_PLAYLIST);
						}
						item.setMediaType(MediaType.PLAYLIST);
						ls.add(item);
						if (item.getId() == mediaItem.getId()) {
							pos = ls.size() - 1;
						}
					}
				}
				Fragment playerFragment = new ContentFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
				bundle.putBoolean("EXTRA_IS_FROM_OFFLINE", true);
				bundle.putString("flurry_source_section", mediaItem.getSourceSection());
				bundle.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", ls);
				bundle.putSerializable("EXTRA_MEDIA_ITEM_POS", pos);
				playerFragment.setArguments(bundle);
				// The details screen is added over the browse container with slide-up animations
				// and a back-stack entry. It is skipped while the activity is finishing.
				// commitAllowingStateLoss lets the commit run even after state has been saved.
				try {
					if (!getActivity().isFinishing()) {
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						ft.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
						ft.add(R.id.home_browse_by_fragmant_container, playerFragment, "MediaDetailsActivity");
						ft.addToBackStack("MediaDetailsActivity");
						ft.commitAllowingStateLoss();
						getActivity().findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
						HomeActivity.refreshHomeFragments();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onMediaItemOptionPlayNowSelected(MediaItem MediaItem, int position) {
			}

			@Override
			public void onMediaItemOptionPlayNextSelected(MediaItem MediaItem, int position) {
			}

			@Override
			public void onMediaItemOptionAddToQueueSelected(MediaItem MediaItem, int position) {
				// The position is an adapter position, so items.get(position) lines up with the
				// row that opened the menu.
				long id = MediaItem.getId();
				AppLogger.logDebug("DownloadsPlaylistsFragment", "Add to queue: " + id);
				MediaSetDetails item = items.get(position);
				if (item != null) {
					List<Track> trItems = item.getTracks(ScreenSource.offlineplaylist.toString());
					if (trItems != null && trItems.size() > 0) {

						// For playlists each track is tagged with the MediaItem, this screen's
						// source and the playlist title, and the item takes the set's artwork.
						// That happens before the tracks are queued.
						if (MediaItem.getMediaType() == MediaType.PLAYLIST) {
							MediaItem.setArtworkUrl(item.getArtworkUrl());
							for (Track tr : trItems) {
								tr.setTag(MediaItem);
								tr.setScreenSource("download_playlists");
								tr.setPlaylistName(item.getTitle());
							}
						}
						PlayerBarFragment playerBarFragment = getPlayerBar();
						playerBarFragment.addToQueue(trItems, null, ScreenSource.offlineplaylist.toString());
						// Stores the set as JSON under its id and media type, and only after the
						// tracks were queued. Nothing is queued or saved when the set has no
						// tracks.
						AudioCacheManager.saveMediaDetails(getActivity(), "" + MediaItem.getId(),
								MediaItem.getMediaType().toString(),
								GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(item));

					}
				}
			}

			@Override
			public void onMediaItemOptionRemoveSelected(MediaItem MediaItem, int position) {
			}

			@Override
			public void onMediaItemOptionViewAlubmSelected(MediaItem MediaItem, int position) {
			}

			@Override
			public void onMediaItemOptionSaveOfflineSelected(MediaItem MediaItem, int position) {
			}

			@Override
			public void onMediaItemOptionShowVideoSelected(MediaItem MediaItem, int position) {
			}

			@Override
			public void onMediaItemOptionShareSelected(MediaItem MediaItem, int position) {
			}
		};
		/**
		 * Banner layouts keyed by adapter position, so a rebound ad row shows the already-loaded
		 * banner instead of loading a new one.
		 */
		private HashMap<Integer, RelativeLayout> adLayouts = null;

		/**
		 * The ad layout map and adManager are only assigned after populateItems, which does not
		 * need them.
		 */
		DownloadsAdapter(List<MediaSetDetails> items) {
			this.items = new ArrayList<>();
			homeListings = new ArrayList<>();
			populateItems(items);
			adLayouts = new HashMap<Integer, RelativeLayout>();
			adManager = AdManager.getInstance(getActivity());
		}

		@Override
		public void onClick(View view) {
			// Any exception from a missing tag or cast is logged and the click is dropped.
			try {
				AppUtils2.hideSoftKeyboard(getActivity());
				switch (view.getId()) {
					case R.id.relativelayout_player_queue_line:
						// These tags are set on the row container in onBindViewHolder. The
						// position is 0-based, so analytics gets pos + 1.
						int pos = (int) view.getTag(R.id.view_tag_position);
						MediaSetDetails tag = (MediaSetDetails) view.getTag(R.id.view_tag_object);
						MediaItem item = new MediaItem(tag.getId(), tag.getTitle(), "", "", tag.getImageUrl(), tag.getBigImageUrl(),
								MediaContentType.MUSIC.toString(), tag.getNumberOfTracks(), tag.getVideoCount(), tag.getExtraInfo(), 0,
								ScreenSource.offlineplaylist.toString());
						item.setScreenSource("download_playlists");
						if (tag.getMediaType() == MediaType.MY_PLAYLIST) {
							item.setPlaylistType(MediaItem.USER_CREATE_PLAYLIST);
						}
						item.setMediaType(MediaType.PLAYLIST);
						AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), AppUtils2.getContentType(item), AppUtils2.getContentName(item), pos + 1);
						menuListener.onMediaItemOptionShowDetailsSelected(item, pos);
						break;
					case R.id.player_queue_line_button_more:
						// The row container holding the tags sits three levels above the button
						final RelativeLayout v = (RelativeLayout) view.getParent().getParent().getParent();
						pos = (int) v.getTag(R.id.view_tag_position);
						tag = (MediaSetDetails) v.getTag(R.id.view_tag_object);
						item = new MediaItem(tag.getId(), tag.getTitle(), "", "", tag.getImageUrl(), tag.getBigImageUrl(),
								MediaContentType.MUSIC.toString(), tag.getNumberOfTracks(), tag.getVideoCount(), tag.getExtraInfo(), 0,
								ScreenSource.offlineplaylist.toString());
						item.setScreenSource("download_playlists");
						if (tag.getMediaType() == MediaType.MY_PLAYLIST) {
							item.setPlaylistType(MediaItem.USER_CREATE_PLAYLIST);
						}
						item.setMediaType(MediaType.PLAYLIST);
						final MediaOptionsPopup2 menu = new MediaOptionsPopup2(getActivity(), 1, item, pos, menuListener, getActivity(), ScreenSource.offlineplaylist.toString(), true);
						menu.showAsDialog(view);
						// Disabling the button until the popup dismisses stops a second tap from
						// opening a second popup.
						view.setEnabled(false);
						menu.setDismissCallback(new MediaOptionsPopup2.DismissCallback() {
							@Override
							public void onDismiss() {
								view.setEnabled(true);
							}
						});
						break;
				}
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}

		/**
		 * A non-empty artwork URL wins over the image list. Otherwise it tries images of size
		 * index 2, then size index 0. If neither gives a usable URL, the placeholder set before
		 * this call stays.
		 */
		private void loadThumbnail(MediaSetDetails item, ImageView thumbnail) {
			if (item != null) {
				imageLoader = ImageLoader.getInstance(getActivity());
				String images[] = ImageUrlBuilder.getImageUrls(item.getImages(), 2,
						DataManager.getCachedDensityBucket());
				if (images == null || images.length == 0) {
					images = ImageUrlBuilder.getImageUrls(item.getImages(), 0, DataManager.getCachedDensityBucket());
				}

				if (getActivity() != null && !android.text.TextUtils.isEmpty(item.getArtworkUrl())) {
					imageLoader.loadImage(null, item.getArtworkUrl(), thumbnail, R.drawable.background_media_details_playlist_inside_thumb);
				} else {
					if (images != null && images.length > 0 && !TextUtils.isEmpty(images[0])) {
						imageLoader.loadImage(null, images[0], thumbnail, R.drawable.background_media_details_playlist_inside_thumb);
					}
				}
			}
		}

		/**
		 * Returns the position of the listing row: items.size() when there are items, else 1. The
		 * argument is not used.
		 */
		private int getCountOrOne(int type) {
			return items != null && items.size() > 0 ? items.size() : 1;
		}

		/**
		 * Each ad placeholder comes before up to six playlists. With ten playlists, ad 1 goes to
		 * index 0 and ad 2 to index 7, after which 14 exceeds the size of 12 and the loop stops.
		 * With six playlists the second ad lands at the end. Ads need ad permission, the new-user
		 * check and a connection. On the no-ads branch the list must not be null, since addAll
		 * throws on null.
		 */
		private void populateItems(List<MediaSetDetails> items) {
			// When ads may be shown, an ad placeholder is inserted every 7 rows
			if (AppLogger.canShowAds(getActivity()) && AppLogger.shouldShowAdsForNewUsers(getActivity()) && AppUtils2.isOnline()){
				this.items.clear();
				if(items!=null && items.size()>0){
					this.items.clear();
					this.items.addAll(items);
					// The list grows as ads are inserted, so the bound is rechecked on each step
					// against the new size.
					for(int i = 0 ; i <= this.items.size() ; i += 7 ){
						if (i == 0) {
							MediaSetDetails adItem = new MediaSetDetails(0, "", "", adUnitIdPrefix + "1", "", "", "", 0, 0, "", 0, 0, 0, 0, null, null, MediaType.PLAYLIST, "", null, "");
							this.items.add(i, adItem);
						} else if (i <= 7) {
							MediaSetDetails adItem = new MediaSetDetails(0, "", "", adUnitIdPrefix + "2", "", "", "", 0, 0, "", 0, 0, 0, 0, null, null, MediaType.PLAYLIST, "", null, "");
							this.items.add(i, adItem);
						} else {
							MediaSetDetails adItem = new MediaSetDetails(0, "", "", adUnitIdPrefix + "3", "", "", "", 0, 0, "", 0, 0, 0, 0, null, null, MediaType.PLAYLIST, "", null, "");
							this.items.add(i, adItem);
						}
					}
				}
			}else{
				this.items.clear();
				this.items.addAll(items);
			}

		}

		@Override
		public int getItemCount() {
			// An empty list shows the heading and listing row, plus the footer for non-pro users.
			// A filled list adds one row for pro users (listing) or two for others (listing and
			// footer).
			if (items.size() == 0) {
				return AudioCacheUtils.isProUser(getActivity()) ? 2 : 3;
			} else {
				return AudioCacheUtils.isProUser(getActivity()) ? items.size() + 1 : (items != null && items.size() > 0 ? items.size() + 2 : 0);
			}
		}

		@Override
		public int getItemViewType(int position) {
			// The empty-list heading is type 0, an ad is 3, a playlist is 1, the listing row is 4
			// and the footer is 2. onCreateViewHolder relies on this same numbering.
			if (items.size() == 0 && position == 0) {
				return 0;
			} else if (items.size() > position) {
				if (items.get(position) != null && !TextUtils.isEmpty(items.get(position).getTitle()) && items.get(position).getTitle().startsWith(adUnitIdPrefix)) {
					return 3;
				}
				//playlist item
				return 1;
			} else if ((items.size() == 0 && position == 1) || items.size() == position) {
				return 4;
			} else {
				return 2;
			}
		}

		public void updateItems(List<MediaSetDetails> items) {
			populateItems(items);
			notifyDataSetChanged();
		}

		public void setContentListener(HomeListingListener contentListener) {
			this.contentListener = contentListener;
		}

		/**
		 * Refreshes only the listing row, whose position getCountOrOne gives, rather than the
		 * whole list.
		 */
		public void setHomeListings(List<HomeListingData> homeListings) {
			this.homeListings = new ArrayList<>(homeListings);
			int countOrOne = getCountOrOne(4);
			if (countOrOne != -1) {
				this.notifyItemChanged(countOrOne);
			} else {
				this.notifyDataSetChanged();
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			try {
				if (holder instanceof HeadingViewHolder) {
					((HeadingViewHolder) holder).headingText.setText(getString(R.string.download_no_content_playlist));
				} else if (holder instanceof DownloadItemViewHolder) {
					final DownloadItemViewHolder h = (DownloadItemViewHolder) holder;
					h.thumbnail.setVisibility(View.VISIBLE);
					h.container.setBackgroundColor(AppUtils2.getThemeColor(getActivity(),
							R.attr.bgColor, R.color.application_background_grey));
					h.playButton.setSelected(false);
					MediaSetDetails item = items.get(position);
					// The container carries its holder, item and position as tags, which onClick
					// reads back. The more button finds the same container three parents up.
					h.container.setTag(R.id.view_tag_view_holder, h);
					h.container.setTag(R.id.view_tag_object, item);
					h.container.setTag(R.id.view_tag_position, position);
					h.container.setOnClickListener(this);
					if (item != null) {
						try {
							if (item.getTitle() != null) {
								h.topText.setText(item.getTitle());
								AppUtils2.highlightSearchText(h.topText, searchQuery, getContext());
							}
						} catch (Exception e) {
							AppLogger.logException(e);
						}
					}

					// Builds the count label from getNumberOfTracks followed by the word Songs.
					h.typeAndNameText.setText(item.getNumberOfTracks() + " " + "Songs");
					AppUtils2.highlightSearchText(h.typeAndNameText, searchQuery, getContext());
					// The placeholder is set first so a recycled row never shows another
					// playlist's image while the new one loads.
					h.thumbnail.setImageResource(R.drawable.background_media_details_playlist_inside_thumb);
					loadThumbnail(item, h.thumbnail);
					h.moreButton.setVisibility(View.VISIBLE);
					h.moreButton.setOnClickListener(this);

					h.thumbnail.setTag(R.id.view_tag_position, position);
					PlayerService service = MusicService.playerService;
					if (service != null) {
						service.getPlayingPosition();
					}
					h.playButton.setVisibility(View.GONE);
					h.cacheProgress.setVisibility(View.GONE);
					h.container.setEnabled(true);
					h.disableOverlay.setVisibility(View.GONE);


				} else if (holder instanceof AdViewHolder) {
					// The item's title picks the ad unit: the suffixes 1, 2 and 3 map to playlist
					// spots 1, 2 and 3. A new layout is loaded and cached only when this position
					// has none yet.
					final MediaSetDetails item = items.get(position);
					final AdViewHolder h = (AdViewHolder) holder;
					h.adContainer.setVisibility(View.VISIBLE);

					// Banner layouts are cached per position
					RelativeLayout layout = null;
					if (adLayouts.containsKey(position))
						layout = adLayouts.get(position);
					if (layout == null) {
						layout = new RelativeLayout(getActivity());
						if (!TextUtils.isEmpty(item.getTitle()) && item.getTitle().equals(adUnitIdPrefix + "1")) {
							adManager.loadBanner(getActivity(), layout, AdUnit.My_Playlist_Spot1);
						} else if (!TextUtils.isEmpty(item.getTitle()) && item.getTitle().equals(adUnitIdPrefix + "2")) {
							adManager.loadBanner(getActivity(), layout, AdUnit.My_Playlist_Spot2);
						} else if (!TextUtils.isEmpty(item.getTitle()) && item.getTitle().equals(adUnitIdPrefix + "3")) {
							adManager.loadBanner(getActivity(), layout, AdUnit.My_Playlist_Spot3);
						}
						adLayouts.put(position, layout);
					}
					// A view can have only one parent, so the cached banner is detached from its
					// previous container before it is added here.
					if (layout.getParent() != null)
						((RelativeLayout) layout.getParent()).removeView(layout);
					h.adContainer.removeAllViews();
					h.adContainer.addView(layout);
				}
				else if (holder instanceof ContinueListeningViewHolder) {
					ContinueListeningViewHolder h = (ContinueListeningViewHolder) holder;
					holder.itemView.setFocusable(false);
					// With no listings the section is hidden. Otherwise only the first listing is
					// shown.
					if (AppUtils2.isNullOrEmpty(homeListings)) {
						h.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.GONE);
						return;
					}
					final HomeListingData data = homeListings.get(0);

					h.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.VISIBLE);
					h.setTitle(data.getTitle());
					RecyclerView recyclerView = (RecyclerView) h.itemView.findViewById(R.id.recycler_view_continue_listening);
					TextView txtMore = (TextView) h.itemView.findViewById(R.id.text_more);

					if (data.isMoreHidden()) {
						txtMore.setVisibility(View.GONE);
					} else {
						List<?> contentItems = data.getContents();
						AppLogger.logDebug("HomeListingAdapter", "Name:" + data.getTitle() + " :: Content Size:" + contentItems.size());
						txtMore.setVisibility(View.GONE);
					}


					RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
					recyclerView.setLayoutManager(layoutManager);

					// An existing HomeListingAdapter3 on the holder is updated in place. Otherwise
					// a new one is built with downloads shown and the current content listener.
					if (h.nestedAdapter != null
							&& h.nestedAdapter instanceof HomeListingAdapter3) {
						HomeListingAdapter3 adapter = (HomeListingAdapter3) h.nestedAdapter;
						AppLogger.logDebug("HomeContentListingAdapter", "HomeContentListingAdapter: Available :: ");
						adapter.setListener(contentListener);
						adapter.setListingData(data);
					} else {
						HomeListingAdapter3 adapter = new HomeListingAdapter3(getActivity(), data);
						adapter.setShowDownload(true);
						adapter.setListener(contentListener);
						recyclerView.setAdapter(adapter);
					}
					AnalyticsHelper.trackBucketScroll(getActivity(), recyclerView, data.getTitle());
				} else {
					// Every remaining holder is treated as the footer. Its upgrade button reports
					// to messageListener.
					FooterViewHolder h = (FooterViewHolder) holder;
					h.footerView.findViewById(R.id.btn_pro).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							messageListener.onUpgrade();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 0) {
				View dv = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_layout, parent, false);
				return new HeadingViewHolder(dv);
			} else if (viewType == 1) {
				View dv = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_downloads, parent, false);
				return new DownloadItemViewHolder(dv);
			} else if (viewType == 2) {
				View dv = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer_go_pro, parent, false);
				return new FooterViewHolder(dv);
			} else if (viewType == 3) {
				// Inflated without a parent, so the layout's own root layout parameters are not
				// applied.
				View v = LayoutInflater.from(getActivity()).inflate(R.layout.include_common_ads, null);
				return new AdViewHolder(v);
			} else if (viewType == 4) {
				// These are the MATCH_PARENT and WRAP_CONTENT values, giving the listing row full
				// width and its natural height.
				int widthPx = -1;
				int heightPx = -2;
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);
				ContinueListeningViewHolder vh = new ContinueListeningViewHolder(v);
				v.setLayoutParams(new RecyclerView.LayoutParams(widthPx, heightPx));
				return vh;
			}
			// Reached only for a view type that getItemViewType never returns.
			return null;
		}
	}

	/**
	 * Reloads playlists when a playlist is created or updated. The registration in initViews only
	 * adds the create action.
	 */
	private class PlaylistCreateStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("action_playlist_item_create_state_changed") ||
						intent.getAction().equals("action_playlist_item_update_state_changed")) {
					AppLogger.logDebug("PlaylistReceiver", ":::::::Receiver Playlist Create");
					loadPlaylists();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onStart(int requestId) {

	}

	/**
	 * Handles only request id 200457, whose HomeListingResponse fills the adapter's listing row
	 * with the host activity as click listener. If the host is not a HomeActivity, the cast fails
	 * and the exception is logged.
	 */
	@Override
	public void onSuccess(int requestId, Map<String, Object> responseObjects) {
		if (requestId == 200457) {
			try {
				HomeListingResponse resp = (HomeListingResponse) responseObjects.get("response");
				if (adapter5 != null) {
					adapter5.setContentListener((HomeActivity) getActivity());
					adapter5.setHomeListings(resp.getListings());
				}
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
	}

	@Override
	public void onFailure(int requestId, ApiRequest.ErrorCode error,
						  String errorMessage) {

	}

	@Override
	public void onDestroyView() {
		// Both receivers are unregistered and nulled, so the next initViews registers them again
		// instead of skipping the null check.
		if (cachedPlaylistReceiver != null) {
			getContext().unregisterReceiver(cachedPlaylistReceiver);
			cachedPlaylistReceiver = null;
		}
		if (createStateReceiver != null) {
			localBroadcastManager.unregisterReceiver(createStateReceiver);
		}
		createStateReceiver = null;
		localBroadcastManager = null;
		super.onDestroyView();
	}

	/**
	 * Loading runs off the UI thread. The lists are swapped only on the UI thread, and only while
	 * the fragment still has an activity, so a load that finishes after detach is discarded.
	 */
	public void loadPlaylists() {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final List<MediaSetDetails> loadedSets = AudioCacheManager.getCachedPlaylists(getContext());
				// Also add the playlists whose cache state is CACHED
				try {
					// Selects playlist rows whose cache-state column holds CACHED. Any failure
					// here is logged and leaves just the cached playlists from the first query.
					String where = CacheColumns.TABLE_COLUMNS[3][6] + "='" + CacheStateHolder.CacheState.CACHED.toString() + "'";
					List<PlaylistCM> playlistCMS = AudioCacheManager.getPlaylists(getContext(), where);
					for (PlaylistCM playlistCM : playlistCMS) {
						loadedSets.add(new MediaSetDetails(playlistCM, true));
					}
				} catch (Exception e) {
					AppLogger.logError("DPF", "" + e.toString());
				}
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// allMediaSets keeps the full loaded list, which the recent sort
							// restores from, while mediaSets is refilled for the search to filter.
							allMediaSets = loadedSets;
							mediaSets.clear();
							mediaSets.addAll(loadedSets);
							startSearch();
							if (AppUtils2.isOnline()) {
								// The listing request is only made online, so offline the listing
								// row stays as it was.
								dataManager.fetchMediaByType(DownloadPlaylistsFragment.this, MediaType.PLAYLIST, null);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Reloads on every start, so the list reflects downloads made while the fragment was not
	 * visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		loadPlaylists();
	}

	/**
	 * Reloads the list when either cached-playlist action arrives. The action check matches the
	 * two actions the filter registers.
	 */
	private class PlaylistCachedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.playlist_cached") || intent.getAction().equals("com.ixtania.myplay.activity.intent.action.user_playlist_cached")) {
				loadPlaylists();
			}
		}

	}

}
