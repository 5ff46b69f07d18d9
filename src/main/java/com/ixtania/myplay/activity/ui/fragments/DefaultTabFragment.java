/*
 * Shows the cached video playlists in a RecyclerView tab, with a heading row when the list is
 * empty and, outside offline mode, a footer row with an upgrade button. onStart loads the
 * playlists and their ids on a new thread through AudioCacheManager.getCachedVideoPlaylists, swaps
 * both lists in on the UI thread, and then reports the count to the parent DownloadSwipeFragment.
 * A broadcast receiver is registered in initViews and unregistered in onDestroyView; it reloads
 * the list when a cache event names a playlist id that is not loaded yet. The sort menu switches
 * between title order and the order the cache manager returns, and the sortByRecent flag is shared
 * by the menu, the receiver and onStart. Tapping a row opens the playlist details, and the more
 * button opens an options popup for that playlist.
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

import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlaylistVideo;
import com.ixtania.myplay.activity.network.request.AnalyticsEvent;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.MediaOptionsPopup2;
import com.ixtania.myplay.activity.util.OptionsPopup2;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DefaultTabFragment extends BaseDownloadFragment {

    /**
     * When true, playlists keep the order the cache manager returns; when false they are sorted by
     * title, ignoring case. The menu sets it, onStart's worker thread sets it, and the receiver's
     * background reload reads it.
     */
    private boolean sortByRecent = true;

    /**
     * Backing list for the adapter. Each reload replaces it with a new list, and the A-to-Z menu
     * option sorts it in place.
     */
    private List<PlaylistVideo> playlists = new ArrayList<>();
    /**
     * Ids of the loaded playlists, filled by getCachedVideoPlaylists as an out-parameter. The
     * receiver checks it so that events for playlists already shown are skipped.
     */
    private ArrayList<String> cachedPlaylistIds = new ArrayList<>();
    private PlaylistAdapter playlistAdapter;


    /**
     * Kept so onDestroyView can unregister it; null means no receiver is registered.
     */
    private PlaylistCacheReceiver cacheReceiver;


    /**
     * Resets the list and attaches a new adapter. The receiver is registered only while the field
     * is null, and onDestroyView clears the field, so each view lifetime gets at most one
     * registration.
     */
    @Override
    void initViews(View rootView) {
        playlists = new ArrayList<>();
        playlistAdapter = new PlaylistAdapter();
        getRecyclerView().setAdapter(playlistAdapter);


        if (cacheReceiver == null) {
            cacheReceiver = new PlaylistCacheReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.ixtania.myplay.activity.intent.action.video_playlist_cached");
            intentFilter.addAction("com.ixtania.myplay.activity.intent.action.video_track_cached");
            // Registered for both cache actions on the fragment's context; onDestroyView must
            // unregister it, or it keeps receiving after the view is gone.
            getContext().registerReceiver(cacheReceiver, intentFilter);
        }
    }


    /**
     * The first popup entry names the sort mode not in use (A to Z while sorting by recent, recent
     * otherwise), and the second opens settings. An exception while building or showing the popup
     * is logged and swallowed.
     */
    @Override
    void onSortClicked(View v) {
        String[] sortOptions = new String[]{getString(R.string.go_offline_option_sort_a_to_z), getString(R.string.go_offline_option_settings)};
        if (!sortByRecent) {
            sortOptions = new String[]{getString(R.string.go_offline_option_sort_recent), getString(R.string.go_offline_option_settings)};
        }
        try {
            OptionsPopup2 optionPopup = new OptionsPopup2(getActivity(), sortOptions, null, true);
            optionPopup.setOptionSelectListener(new OptionsPopup2.OptionSelectListener() {
                @Override
                public void onOptionSelected(int index) {
                    // Index 0 toggles the sort mode; any other index opens settings.
                    if (index == 0) {//Sort by
                        if (sortByRecent) {
                            sortByRecent = false;
                            if (playlists.size() > 0) {
                                // Sorts the current list in place by title, ignoring case. A
                                // comparison that throws, for example on a null title, is logged
                                // and counted as equal, so the sort still finishes.
                                Collections.sort(playlists, new Comparator<PlaylistVideo>() {
                                    public int compare(PlaylistVideo playlist1, PlaylistVideo playlist2) {
                                        try {
                                            return playlist1.getTitle().compareToIgnoreCase(playlist2.getTitle());
                                        } catch (Exception e) {
                                            AppLogger.logException(e);
                                        }
                                        return 0;
                                    }
                                });
                            }
                        } else {
                            sortByRecent = true;
                            // Recent order is restored by reloading from the cache rather than by
                            // undoing the sort; this also rebuilds the id list. The reload runs on
                            // the UI thread, inside the popup callback.
                            cachedPlaylistIds.clear();
                            playlists = AudioCacheManager.getCachedVideoPlaylists(getContext(), cachedPlaylistIds);
                        }
                        if (playlists.size() > 0) {
                            playlistAdapter.notifyDataSetChanged();
                        }
                        // Updates the sort button label to match the new mode.
                        initAdapter();
                    } else {//Settings

                        // Opens settings with the load_save_offline extra set to true.
                        Intent intent = new Intent(getActivity(), SettingsActivity.class);
                        intent.putExtra("load_save_offline", true);
                        startActivity(intent);
                    }
                }

                @Override
                public void onItemSelected(String item) {

                }
            });
            optionPopup.show(v);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Does nothing in this tab; the filtered albums and playlists are ignored.
     */
    @Override
    void updateFilteredResults(ArrayList<MediaItem> filteredAlbums, ArrayList<MediaSetDetails> filteredPlaylists) {

    }

    /**
     * Only sets the sort button label from sortByRecent; initViews creates the adapter itself.
     */
    @Override
    void initAdapter() {
        if (sortByRecent) {
            sortOptionButton.setText(R.string.sort_by_recent);
        } else {
            sortOptionButton.setText(R.string.sort_by_a_z);
        }
    }

    /**
     * Rebinds every row without reloading data, and does nothing until initViews has created the
     * adapter.
     */
    @Override
    public void refreshAdapter() {
        if (playlistAdapter != null) {
            AppLogger.logDebug("DownloadMusicFragment", "DownloadsPlaylistsFragment playlistsAdapter");
            playlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unregisters the receiver before the superclass tears down the view, and clears the field so
     * the next initViews registers a new one.
     */
    @Override
    public void onDestroyView() {
        if (cacheReceiver != null) {
            getContext().unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Each start reloads the cached playlists on a new thread, so the load stays off the main
     * thread. The results and the parent's count update are posted as two separate UI tasks, which
     * run in the order they were posted.
     */
    @Override
    public void onStart() {
        super.onStart();
        new Thread() {
            @Override
            public void run() {
                super.run();
                final ArrayList<String> loadedIds = new ArrayList<>();
                // Fills loadedIds as a side effect, so the ids and the playlists come from the
                // same load.
                final List<PlaylistVideo> loaded = AudioCacheManager.getCachedVideoPlaylists(getContext(), loadedIds);
                // If the fragment has lost its activity when the load finishes, the results are
                // dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cachedPlaylistIds = loadedIds;
                            playlists = loaded;
                            if (playlistAdapter != null)
                                playlistAdapter.notifyDataSetChanged();
                        }
                    });
                }
                // Reset here because a fresh load is in cache order; this line does not update the
                // sort button label.
                sortByRecent = true;
                // update the playlist count shown by the parent
                if (getActivity() != null) {
                    // Queued after the swap task, so playlists.size() already reflects the new
                    // list. The cast throws if the parent is not a DownloadSwipeFragment, and that
                    // exception is logged. The tab index passed is a fixed value.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ((DownloadSwipeFragment) getParentFragment()).onTabScrolled(6, playlists.size());
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                        }
                    });
                }
            }
        }.start();
    }


    /**
     * Holder for the empty-state heading row, view type 0.
     */
    public class HeadingViewHolder extends RecyclerView.ViewHolder {
        public final TextView heading;

        public HeadingViewHolder(View headingView) {
            super(headingView);
            this.heading = headingView.findViewById(R.id.txt_heading);

        }
    }

    /**
     * Holder for the footer row, view type 2; onBindViewHolder wires its upgrade button.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public View footerView;

        public FooterViewHolder(View footerView) {
            super(footerView);
            this.footerView = footerView;
        }
    }

    /**
     * On a playlist-cached or track-cached broadcast, reloads the list on BackgroundExecutor and
     * posts the result to the UI thread.
     */
    private class PlaylistCacheReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.video_playlist_cached")
                    || intent.getAction().equals("com.ixtania.myplay.activity.intent.action.video_track_cached")) {
                BackgroundExecutor.getInstance();
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The intent comes from onReceive. Only an intent with a "playlistId"
                        // extra, read as a long, can lead to a reload.
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            if (bundle.containsKey("playlistId")) {
                                long playlistId = bundle.getLong("playlistId");
                                // An id of 0 is ignored. Ids are compared as decimal strings, so
                                // id 42 is skipped when "42" is already in cachedPlaylistIds.
                                if (playlistId == 0) {
                                    return;
                                }
                                if (cachedPlaylistIds.contains("" + playlistId)) {
                                    return;
                                }
                                // Reloads only when the event names a non-zero playlist id that is
                                // not in the current id list. The load fills new lists, which are
                                // swapped in on the UI thread.
                                final ArrayList<String> loadedIds = new ArrayList<>();
                                final List<PlaylistVideo> loaded = AudioCacheManager.getCachedVideoPlaylists(getContext(), loadedIds);
                                // The new list is sorted here, on the background thread, when
                                // A-to-Z mode is active, so title order survives a reload.
                                if (!sortByRecent) {
                                    if (loaded.size() > 0) {
                                        Collections.sort(loaded, new Comparator<PlaylistVideo>() {
                                            public int compare(PlaylistVideo playlist1, PlaylistVideo playlist2) {
                                                try {
                                                    return playlist1.getTitle().compareToIgnoreCase(playlist2.getTitle());
                                                } catch (Exception e) {
                                                    AppLogger.logException(e);
                                                }
                                                return 0;
                                            }
                                        });
                                    }
                                }
                                // Swaps the lists and notifies the adapter on the UI thread.
                                // Exceptions from the notify call or from the parent cast are
                                // printed with printStackTrace rather than sent to AppLogger.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            cachedPlaylistIds = loadedIds;
                                            playlists = loaded;
                                            try {
                                                playlistAdapter.notifyDataSetChanged();
                                                ((DownloadSwipeFragment) getParentFragment()).onTabScrolled(6, playlists.size());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            }
        }

        /**
         * Returns the enclosing fragment instance.
         */
        DefaultTabFragment getOuter() {
            return DefaultTabFragment.this;
        }
    }

    /**
     * Holder for one playlist row, with views found by id from the video playlist row layout.
     */
    private class PlaylistViewHolder extends RecyclerView.ViewHolder {
        ImageView playButton;
        TextView topText, typeAndName;
        ImageView thumbnail;
        GlymphTextView moreButton;
        RelativeLayout queueLine;
        CustomCacheStateProgressBar cacheProgress;
        public View disableView;

        public PlaylistViewHolder(View rowView) {
            super(rowView);
            queueLine = (RelativeLayout) rowView.findViewById(R.id.relativelayout_player_queue_line);
            playButton = (ImageView) rowView.findViewById(R.id.media_details_track_button_play);
            topText = (TextView) rowView.findViewById(R.id.player_queue_line_top_text);
            typeAndName = (TextView) rowView.findViewById(R.id.player_queue_text_media_type_and_name);
            thumbnail = (ImageView) rowView.findViewById(R.id.player_queue_media_image);
            moreButton = (GlymphTextView) rowView.findViewById(R.id.player_queue_line_button_more);
            ProgressBar prograssBar = (ProgressBar) rowView.findViewById(R.id.player_queu_loading_indicator_handle);
            cacheProgress = (CustomCacheStateProgressBar) rowView.findViewById(R.id.player_queue_progress_cache_state);
            disableView = rowView.findViewById(R.id.view_disable);
        }

    }

    /**
     * Adapter with three view types: 0 is the heading (empty list only), 1 is a playlist row, 2 is
     * the footer. Row taps and more-button taps both come to this adapter's onClick.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        /**
         * Only add-to-queue and show-details do anything here; the other callbacks are empty.
         */
        private MediaItemOptionListener optionListener = new MediaItemOptionListener() {

            @Override
            public void onMediaItemOptionPlayNowSelected(MediaItem mediaItem, int position) {
            }

            @Override
            public void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem, int position) {
                // position is the adapter position passed to MediaOptionsPopup2, and it is used
                // directly as an index into playlists.
                PlaylistVideo playlist = playlists.get(position);
                // The map and the playlist's video list go to AnalyticsEvent.populate with action
                // 2, and the map is then passed to HomeActivity.onSuccess with a fixed code.
                // Nothing is sent when HomeActivity.instance is null.
                HashMap<String, Object> screenOptions = new HashMap<String, Object>();
                AnalyticsEvent l2sobj = new AnalyticsEvent();
                l2sobj.setAction(2);
                l2sobj.populate(playlist.getVideoList(), screenOptions);

                if (HomeActivity.instance != null)
                    HomeActivity.instance.onSuccess(200422, screenOptions);
            }

            @Override
            public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int position) {
            }

            @Override
            public void onMediaItemOptionRemoveSelected(MediaItem mediaItem, int position) {
            }

            @Override
            public void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int position) {
            }

            @Override
            public void onMediaItemOptionShareSelected(MediaItem mediaItem, int position) {
            }

            @Override
            public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position) {
                // Builds a minimal listing entry (the item's id, an empty title and bucket type
                // "video_pl") so HomeActivity can open the video playlist details. Nothing happens
                // when HomeActivity.instance is null.
                HomeListingContent homeListingContent = new HomeListingContent();
                homeListingContent.setId(mediaItem.getId());
                homeListingContent.setTitle("");
                homeListingContent.setBucketType("video_pl");

                if (HomeActivity.instance != null)
                    HomeActivity.instance.showVideoPlaylistDetails(homeListingContent, mediaItem, false);
            }

            @Override
            public void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem, int position) {
            }

            @Override
            public void onMediaItemOptionShowVideoSelected(MediaItem mediaItem, int position) {
            }

        };

        /**
         * With an empty list the count is 1 (heading) in offline mode, or 2 (heading and footer)
         * otherwise. With a non-empty list it is the list size offline, or size + 1 for the
         * footer. For example, 3 playlists online give 4 rows, and position 3 is the footer.
         */
        @Override
        public int getItemCount() {
            if (playlists.size() == 0) {
                if (AudioCacheUtils.isOfflineMode(getActivity()))//Offline
                    return 1;
                else
                    return 2;//(heading and footer pro)
            }
            if (AudioCacheUtils.isOfflineMode(getActivity()))//Offline
                return playlists.size();
            return (playlists != null && playlists.size() > 0) ? playlists.size() + 1 : 0;// 1 for footer
        }

        @Override
        public int getItemViewType(int position) {
            // With an empty list, position 0 is the heading and position 1 falls through to the
            // footer. Otherwise positions below the size are playlists and the next one is the
            // footer; with a size of 3, positions 0 to 2 are type 1 and position 3 is type 2.
            if (playlists.size() == 0 && position == 0)
                return 0;//heading
            if (playlists.size() > position) {
                return 1;//playlist
            } else {
                return 2;//footer pro
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            // Dispatches on the holder's class, which onCreateViewHolder chose from the view type.
            if (vh instanceof HeadingViewHolder) {
                HeadingViewHolder holder = (HeadingViewHolder) vh;
                // The heading shows the no-results message, formatted with the playlist label.
                holder.heading.setText(getString(R.string.txt_no_search_result_alert_msg, getString(R.string.download_text_playlist)));
            } else if (vh instanceof PlaylistViewHolder) {
                PlaylistViewHolder holder = (PlaylistViewHolder) vh;
                // Holders are recycled across positions, so the visibility, background and
                // selection state are reset on every bind.
                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.queueLine.setBackgroundColor(AppUtils2.getThemeColor(getActivity(), R.attr.bgColor, R.color.application_background_grey));
                holder.playButton.setSelected(false);

                PlaylistVideo playlistVideo = playlists.get(position);
                // The holder, the playlist and the position are stored as tags on the row, so
                // onClick can recover them from the clicked view.
                holder.queueLine.setTag(R.id.view_tag_view_holder, holder);
                holder.queueLine.setTag(R.id.view_tag_object, playlistVideo);
                holder.queueLine.setTag(R.id.view_tag_position, position);
                holder.queueLine.setOnClickListener(this);
                try {
                    // The title is highlighted for the base class's current searchQuery; any
                    // exception is logged.
                    if (playlistVideo != null)
                        if (playlistVideo.getTitle() != null) {
                            holder.topText.setText(playlistVideo.getTitle());
                            AppUtils2.highlightSearchText(holder.topText, searchQuery, getContext());
                        }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

                // Falls back to 0 when the playlist or its video list is null; 5 videos show as "5
                // Videos".
                int videoCount = playlistVideo != null && playlistVideo.getVideoList() != null ? playlistVideo.getVideoList().size() : 0;
                holder.typeAndName.setText(videoCount + " Videos");
                // The placeholder is set first, so a recycled row does not show an older image
                // while the new one loads.
                holder.thumbnail.setImageResource(R.drawable.background_media_details_playlist_inside_thumb);

                loadThumbnail(playlistVideo, holder.thumbnail);
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.moreButton.setOnClickListener(this);
                holder.thumbnail.setTag(R.id.view_tag_position, position);

                // Cast state is synced on every bind while a player service exists.
                PlayerService mPlayerService = MusicService.playerService;
                if (mPlayerService != null)
                    mPlayerService.syncCastState();
                // For every playlist row, the play button, cache progress and disable overlay are
                // hidden and the row is enabled.
                holder.playButton.setVisibility(View.GONE);
                holder.cacheProgress.setVisibility(View.GONE);
                holder.queueLine.setEnabled(true);
                holder.disableView.setVisibility(View.GONE);
            } else {
                FooterViewHolder holder = (FooterViewHolder) vh;
                View view = holder.footerView;
                // The click listener is set on each bind; a tap calls messageListener.onUpgrade.
                view.findViewById(R.id.btn_pro).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        messageListener.onUpgrade();
                    }
                });
            }
        }

        /**
         * Loader instance, fetched again on each loadThumbnail call.
         */
        private ImageLoader imageLoader;

        /**
         * Loads the playlist's image URL into the view, with the placeholder as its fallback. With
         * no activity or an empty URL the placeholder is set directly, and a null playlist leaves
         * the view unchanged.
         */
        private void loadThumbnail(PlaylistVideo playlistInfo, ImageView thumbnailImageView) {
            if (playlistInfo != null) {
                imageLoader = ImageLoader.getInstance(getActivity());
                String thumbnailUrl = playlistInfo.getImageUrl();
                if (getActivity() != null && !TextUtils.isEmpty(thumbnailUrl)) {
                    imageLoader.loadImage(null, thumbnailUrl, thumbnailImageView, R.drawable.background_media_details_playlist_inside_thumb);
                } else {
                    thumbnailImageView.setImageResource(R.drawable.background_media_details_playlist_inside_thumb);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Dispatches on view id: the more button opens the options dialog, and the row opens
            // the playlist details.
            switch (v.getId()) {
                case R.id.player_queue_line_button_more:
                    // The row layout is the third parent up from the more button; the position and
                    // the playlist come from the tags set in onBindViewHolder. Changing how the
                    // row layout is nested breaks this cast.
                    RelativeLayout linelayout = (RelativeLayout) v.getParent().getParent().getParent();
                    int position = (Integer) linelayout.getTag(R.id.view_tag_position);
                    PlaylistVideo playlistVideo = (PlaylistVideo) linelayout.getTag(R.id.view_tag_object);
                    int videoCount = playlistVideo != null && playlistVideo.getVideoList() != null ? playlistVideo.getVideoList().size() : 0;
                    // Builds a MediaItem from the playlist so the shared MediaOptionsPopup2 and option
                    // listener can handle it. The video count falls back to 0 when the playlist or
                    // its video list is null.
                    MediaItem managerOption = new MediaItem(Integer.parseInt(playlistVideo.getId())
                            , playlistVideo.getTitle()
                            , ""
                            , ""
                            , playlistVideo.getImageUrl()
                            , playlistVideo.getImageUrl()
                            , MediaContentType.MUSIC.toString()
                            , videoCount
                            , 0
                            , (String) null
                            , 0
                            , ScreenSource.offlineplaylist.toString()
                    );

                    // Marks the item as a downloaded playlist for the popup. Integer.parseInt
                    // throws if the playlist id is not numeric.
                    managerOption.setSourceSection("download_playlists");
                    managerOption.setMediaType(MediaType.PLAYLIST);
                    MediaOptionsPopup2 mediaItemMenu = new MediaOptionsPopup2(getActivity(), 1, managerOption, position,
                            optionListener, getActivity(), ScreenSource.offlineplaylist.toString(), true, false);
                    mediaItemMenu.showAsDialog(v);
                    // The button is disabled while the dialog is open, so repeated taps cannot
                    // open more dialogs, and is re-enabled on dismiss.
                    v.setEnabled(false);
                    mediaItemMenu.setDismissCallback(new MediaOptionsPopup2.DismissCallback() {
                        @Override
                        public void onDismiss() {
                            v.setEnabled(true);
                        }
                    });
                    break;
                case R.id.relativelayout_player_queue_line:
                    // Builds the same MediaItem as the more-button path. Analytics records the
                    // 1-based position, so row 0 is tracked as 1, and the item then goes through
                    // the listener's show-details handler.
                    int queuePos = (Integer) v.getTag(R.id.view_tag_position);
                    PlaylistVideo playlistVideoData = (PlaylistVideo) v.getTag(R.id.view_tag_object);
                    int videocount = playlistVideoData != null && playlistVideoData.getVideoList() != null ? playlistVideoData.getVideoList().size() : 0;
                    MediaItem data = new MediaItem(Integer.parseInt(playlistVideoData.getId())
                            , playlistVideoData.getTitle()
                            , ""
                            , ""
                            , playlistVideoData.getImageUrl()
                            , playlistVideoData.getImageUrl()
                            , MediaContentType.MUSIC.toString()
                            , videocount
                            , 0
                            , (String) null
                            , 0
                            , ScreenSource.offlineplaylist.toString()
                    );
                    data.setSourceSection("download_playlists");
                    data.setMediaType(MediaType.PLAYLIST);
                    ///Analytics Tracking
                    AnalyticsTracker.trackEvent(AnalyticsTracker2.getCurrentScreen(), "Video Playlists", "Video Playlist", queuePos +1);
                    optionListener.onMediaItemOptionShowDetailsSelected(data
                            , queuePos);
                    break;
                default:
                    break;
            }
        }

        /**
         * View type 0 inflates the text heading, 1 the playlist row, and any other value the
         * go-pro footer.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {
            if (viewType == 0) {//heading
                View view = LayoutInflater.from(vg.getContext())
                        .inflate(R.layout.text_layout, vg, false);
                return new HeadingViewHolder(view);
            }
            if (viewType == 1) {//playlist
                View view = LayoutInflater.from(vg.getContext())
                        .inflate(R.layout.list_item_video_playlist_downloads, vg, false);

                return new PlaylistViewHolder(view);
            }
            //Footer
            View view = LayoutInflater.from(vg.getContext())
                    .inflate(R.layout.list_item_footer_go_pro, vg, false);
            return new FooterViewHolder(view);
        }
    }
}
