package com.ixtania.myplay.activity.ui.fragments;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.operations.playlist.RequestMethod;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.ui.ContentFragment;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.ActionKey;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsKey2;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.LongPressMenu;
import com.ixtania.myplay.activity.util.ScreenSource2;
import com.ixtania.myplay.activity.util.SettingsHelper;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Shows the details of an album, playlist, song or podcast, handles favourite toggling,
// the cached-playlist receiver and queueing of tracks.
public class MediaDetailsFragment extends BaseNotifyFragment implements ResponseListener, PlayerService.PlayerCallbacks {

    RecyclerView recyclerView;
    private ImageLoader imageLoader;
    private LinearLayout contentLayout;
    private LinearLayout bottomLayout;
    private GlymphTextView favIcon;
    private GlymphTextView favIconTop;
    private TextView emptyMessageView;
    private Context context;
    private String analyticsSource;
    public int position;
    private ResponseListener listener;
    public MediaSetDetails mediaSetDetails;
    public MediaItem mediaItem;
    public ContentFragment playerController;
    public boolean isLoading;

    long lastUpdateTime;
    long lastLoadTime;
    int currentIndex;
    View rootView;
    List<Track> tracks;
    private PlaylistCM playlistManager;
    private View headerView;
    private View headerView2;
    private View footerView;
    private String screenName;
    String sourceSection;
    private DetailsAdapter adapter2;
    private boolean isFirstLoad;
    private String parentId;
    String containerId;
    private boolean isPlaylist;
    private DataManager dataManager;
    private String subSection;
    private String analyticsScreen;
    private Track currentTrack;

    private void showMediaSetDetails(MediaSetDetails details) {
        // Any exception here abandons the rest of the setup, including the click listeners
        // installed below.
        try {
            setupPlayButton(mediaItem.getTitle());
            refreshDetailsLayout(headerView2);
            populateItems(details);

            adapter2 = new DetailsAdapter(details);
            adapter2.setShowLoader(true);
            recyclerView.setAdapter(adapter2);
            recyclerView.setVisibility(View.VISIBLE);
            // Posted so the scroll reset runs after the new adapter has been attached and laid
            // out. Scrolling before that would be overridden by the layout pass.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        recyclerView.scrollTo(0, 0);
                        recyclerView.scrollToPosition(0);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } catch (Error e1) {
                        e1.printStackTrace();
                    }
                }
            });
            try {
                // A negative total count keeps the loading bar visible. Zero or more hides it.
                if (details.getTotalCount() >= 0) {
                    headerView2.findViewById(R.id.search_results_loading_bar_progress).setVisibility(View.GONE);
                }
            } catch (Exception e1) {
                AppUtils.logException(e1);
            }
            LanguageTextView albumDetailsYear = (LanguageTextView) headerView2.findViewById(R.id.text_view_media_details_album_details_year);
            LanguageTextView albumDetailsGenre = (LanguageTextView) headerView2.findViewById(R.id.text_view_media_details_album_details_genre);
            if (mediaItem.getMediaType() == MediaType.ALBUM) {
                // A null year or genre leaves whatever text the view already had.
                if (details.getYear() != null)
                    albumDetailsYear.setText(details.getYear());
                if (details.getGenre() != null)
                    albumDetailsGenre.setText(details.getGenre());
            } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                updateSongCountText();

            }

            // The bottom bar forwards its taps to contentLayout, so both share one favourite
            // handler and one selected state.
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentLayout.performClick();
                }
            });


            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (AppUtils2.isOnline()) {
                        try {
                            // A selected view is treated as already favourited, so the tap removes
                            // it; otherwise the tap adds it. The icons change before the server
                            // response arrives.
                            if (v.isSelected()) {
                                favIcon.setImageResource(R.string.ic_favourite_white);
                                favIconTop.setImageResource(R.string.ic_favourite_white);
                                // Both layouts are disabled right after the tap so a second tap
                                // cannot send a duplicate request. This method never re-enables
                                // them.
                                contentLayout.setEnabled(false);
                                bottomLayout.setEnabled(false);
                                // Content type "110" maps to "podcast_track" and "109" maps to
                                // "podcast_album". Any other id leaves analyticsScreen holding
                                // whatever value it already had.
                                if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("110")) {
                                    analyticsScreen = "podcast_track";
                                } else if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("109")) {
                                    analyticsScreen = "podcast_album";
                                }
                                dataManager.removeFromFavorites(String.valueOf(mediaItem.getId()), analyticsScreen, MediaDetailsFragment.this);
                            } else {
                                favIcon.setImageResource(R.string.ic_favourite_outline_feel);
                                favIconTop.setImageResource(R.string.ic_favourite_outline_feel);
                                contentLayout.setEnabled(false);
                                bottomLayout.setEnabled(false);
                                if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("110")) {
                                    analyticsScreen = "podcast_track";
                                } else if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("109")) {
                                    analyticsScreen = "podcast_album";
                                }
                                dataManager.addToFavorites(String.valueOf(mediaItem.getId()), analyticsScreen, MediaDetailsFragment.this);

                                AppsFlyerHelper.trackFavourite(getActivity().getApplicationContext(), analyticsScreen, String.valueOf(mediaItem.getId()));

                                SettingsHelper settingshelper = new SettingsHelper(context);
                                settingshelper.setFavoritesChanged(true);

                                Map<String, String> dataTitleFavorite = new HashMap<String, String>();
                                dataTitleFavorite.put(AnalyticsKey2.TitleContentID.toString(), mediaItem.getTitle() + "_" + mediaItem.getId());
                                dataTitleFavorite.put(AnalyticsKey2.Type.toString(), mediaItem.getMediaType().toString());
                                dataTitleFavorite.put(AnalyticsKey2.Source.toString(), subSection);

                                AnalyticsTracker.logEvent(AnalyticsEvent.FavoriteButton.toString(), dataTitleFavorite);

                                // The same map is reused for the second event. Clearing it makes
                                // that event carry only the source section and the action.
                                dataTitleFavorite.clear();
                                dataTitleFavorite.put(AnalyticsKey2.SourceSection.toString(), sourceSection);
                                dataTitleFavorite.put(ActionKey.ActionTaken.toString(), ActionKey.Favorite.toString());

                                AnalyticsTracker.logEvent(screenName, dataTitleFavorite);

                            }

                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                    } else {
                        AppUtils2.showOfflineDialog(getActivity());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTrackDetails(MediaTrackDetails trackDetails) {
        // Returns before any view is touched, so a null result leaves the header as it was.
        if (trackDetails == null) return;
        try {
            headerView2.findViewById(R.id.view_media_details_album_details_seperator1)
                    .setVisibility(View.GONE);
            setupPlayButton(mediaItem.getTitle());

            // Content types "110" and "109" use the podcast layout and hide the song layout. The
            // category value is always shown as "-".
            if (mediaItem.getContentTypeId() != null && (mediaItem.getContentTypeId().equalsIgnoreCase("110") || mediaItem.getContentTypeId().equalsIgnoreCase("109"))) {
                RelativeLayout podcast_details = (RelativeLayout) headerView2.findViewById((R.id.media_details_mid_right_podcast_details));
                RelativeLayout song_details = (RelativeLayout) headerView2.findViewById((R.id.media_details_mid_right_song_details));

                LanguageTextView lt_podcast_name = (LanguageTextView) headerView2.findViewById((R.id.lt_podcast_name));
                LanguageTextView lt_podcast_name_value = (LanguageTextView) headerView2.findViewById((R.id.lt_podcast_name_value));
                LanguageTextView lt_episode_name = (LanguageTextView) headerView2.findViewById((R.id.lt_episode_name));
                LanguageTextView lt_episode_name_value = (LanguageTextView) headerView2.findViewById((R.id.lt_episode_name_value));

                LanguageTextView lt_language = (LanguageTextView) headerView2.findViewById((R.id.lt_language));
                LanguageTextView lt_language_value = (LanguageTextView) headerView2.findViewById((R.id.lt_language_value));
                LanguageTextView lt_category = (LanguageTextView) headerView2.findViewById((R.id.lt_category));
                LanguageTextView lt_category_value = (LanguageTextView) headerView2.findViewById((R.id.lt_category_value));

                LanguageTextView lt_date_name = (LanguageTextView) headerView2.findViewById((R.id.lt_date));
                LanguageTextView lt_date_value = (LanguageTextView) headerView2.findViewById((R.id.lt_date_value));

                podcast_details.setVisibility(View.VISIBLE);
                song_details.setVisibility(View.GONE);


                lt_podcast_name_value.setText(trackDetails.getAlbumName());
                lt_episode_name_value.setText(trackDetails.getTitle());
                lt_language_value.setText(trackDetails.getLanguage());
                lt_category_value.setText("-");

                String final_date = AppUtils2.formatDate(trackDetails.getReleaseDate());
                lt_date_value.setText(final_date);

            } else {


                LanguageTextView textViewAlbum = (LanguageTextView) headerView2
                        .findViewById(R.id.text_view_media_details_song_details_album_name);
                LanguageTextView textViewYear = (LanguageTextView) headerView2
                        .findViewById(R.id.text_view_media_details_song_details_year);
                LanguageTextView textViewLanguage = (LanguageTextView) headerView2
                        .findViewById(R.id.text_view_media_details_song_details_language);

                LanguageTextView textView_media_details_song_details_music_by = (LanguageTextView) headerView2
                        .findViewById(R.id.text_view_media_details_song_details_music_by);

                LanguageTextView textViewSinger = (LanguageTextView) headerView2
                        .findViewById(R.id.text_view_media_details_song_details_singer_name);

                LanguageTextView textViewLiricist = (LanguageTextView) headerView2
                        .findViewById(R.id.text_view_media_details_song_details_lyricist_name);
                LanguageTextView textViewMusicLabel = (LanguageTextView) headerView2
                        .findViewById(R.id.text_view_media_details_song_details_music);
                LanguageTextView textViewSingerLabel = (LanguageTextView) headerView2
                        .findViewById(R.id.text_view_media_details_song_details_singer);
                LanguageTextView textViewLiricistLabel = (LanguageTextView) headerView2
                        .findViewById(R.id.text_view_media_details_song_details_lyricist);


                LanguageTextView textViewLabel = (LanguageTextView) headerView2
                        .findViewById(R.id.text_view_media_details_song_details_label);
                headerView2.findViewById(R.id.text_view_media_details_song_details_year_seperator)
                        .setVisibility(View.VISIBLE);

                textViewAlbum.setText(trackDetails.getAlbumName());
                textViewYear.setText(trackDetails.getYear());
                textViewLanguage.setText(trackDetails.getLanguage());
                // A null label leaves the label view's existing text in place.
                if (trackDetails.getLabel() != null) {
                    textViewLabel.setText(AppUtils2.getLocalizedText(context, getString(R.string.media_details_song_details_label)) + ": " + trackDetails.getLabel());
                }

                String musicBy = trackDetails.getMusicDirector();
                // A null or empty value hides both the value view and its caption. The same rule
                // applies to singers and lyricist below.
                if (!TextUtils.isEmpty(musicBy)) {
                    textView_media_details_song_details_music_by.setText(musicBy);
                } else {
                    textView_media_details_song_details_music_by.setVisibility(View.GONE);
                    textViewMusicLabel.setVisibility(View.GONE);
                }

                String singer = trackDetails.getSingers();
                if (!TextUtils.isEmpty(singer)) {
                    textViewSinger.setText(singer);
                } else {
                    textViewSinger.setVisibility(View.GONE);
                    textViewSingerLabel.setVisibility(View.GONE);
                }
                String lyrics = trackDetails.getLyricist();
                if (!TextUtils.isEmpty(lyrics)) {
                    textViewLiricist.setText(lyrics);
                } else {
                    textViewLiricist.setVisibility(View.GONE);
                    textViewLiricistLabel.setVisibility(View.GONE);
                }
            }

            // Same forwarding as for media sets: the bottom bar triggers the contentLayout
            // handler.
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    contentLayout.performClick();
                }
            });

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (AppUtils2.isOnline()) {
                        if (v.isSelected()) {
                            favIcon.setImageResource(R.string.ic_favourite_white);
                            favIconTop.setImageResource(R.string.ic_favourite_white);
                            if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("110")) {
                                analyticsScreen = "podcast_track";
                            } else if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("109")) {
                                analyticsScreen = "podcast_album";
                            }
                            dataManager.removeFromFavorites(String.valueOf(mediaItem.getId()), analyticsScreen, MediaDetailsFragment.this);
                        } else {
                            favIcon.setImageResource(R.string.ic_favourite_outline_feel);
                            favIconTop.setImageResource(R.string.ic_favourite_outline_feel);
                            if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("110")) {
                                analyticsScreen = "podcast_track";
                            } else if (mediaItem.getContentTypeId() != null && mediaItem.getContentTypeId().equalsIgnoreCase("109")) {
                                analyticsScreen = "podcast_album";
                            }
                            dataManager.addToFavorites(String.valueOf(mediaItem.getId()), analyticsScreen, MediaDetailsFragment.this);
                            AppsFlyerHelper.trackFavourite(getActivity().getApplicationContext(), analyticsScreen, String.valueOf(mediaItem.getId()));
                            SettingsHelper settingshelper = new SettingsHelper(context);
                            settingshelper.setFavoritesChanged(true);
                        }
                        // Unlike the media-set handler, this one disables the layouts after the
                        // request is sent, in both branches. It also logs no AnalyticsTracker
                        // events.
                        contentLayout.setEnabled(false);
                        bottomLayout.setEnabled(false);
                    } else {
                        AppUtils2.showOfflineDialog(getActivity());
                    }
                }
            });

            // Here the layout refresh runs after the fields are filled, whereas the media-set path
            // refreshes before populating.
            refreshDetailsLayout(headerView2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers at most one receiver: it does nothing when isPlaylist is set, when the item is not
     * a PLAYLIST, or when playerReceiver already exists. Without the null check, each call would
     * register another receiver for the same two actions.
     */
    private void registerPlaylistReceiver() {
        try {

            if (isPlaylist) {
                return;
            }
            if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                if (getActivity() != null && playerReceiver == null) {
                    playerReceiver = new CachedPlaylistReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.ixtania.myplay.activity.intent.action.playlist_cached");
                    filter.addAction("com.ixtania.myplay.activity.intent.action.track_cached");
                    getActivity().registerReceiver(playerReceiver, filter);

                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    private void onMediaItemsLoaded(List<MediaItem> items) {
    }

    public void loadMediaSet(final MediaSetDetails details) {
        try {
            final Handler h = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {

                        // Waits until the player is ready before queueing the tracks
                        if (((MainActivity) getActivity()).player.isPlayerReady()) {
                            if (mediaItem.getMediaType() == MediaType.PLAYLIST)
                                mediaItem.setPlaylistContent(mediaSetDetails.getPlaylistContent());
                            List<Track> trackLists = details.getTracks(containerId);

                            for (Track track : trackLists) {
                                attachTrackSource(track);
                            }

                            ((MainActivity) getActivity()).player.addToQueue(trackLists, null, sourceSection);
                            if (mediaItem.getMediaType() == MediaType.PLAYLIST || mediaItem.getMediaType() == MediaType.ALBUM) {
                                cacheMediaDetails();
                            }
                        } else {
                            h.postDelayed(this, 1000);
                        }
                    } catch (Exception e) {
                    }
                }
            };
            // The first readiness check runs one second after this call, never immediately, so the
            // queueing always happens after the rest of this method has finished.
            h.postDelayed(r, 1000);


            // These keys are removed right away, before the delayed queueing has run. The runnable
            // does not read them, so removing them here does not change what gets queued.
            getFragmentArguments().remove("add_to_queue");
            getFragmentArguments().remove("extra");


            // For example, year "2019", genre "Pop" and 12 tracks give "2019 | Pop | 12 songs". A
            // null year or genre is concatenated as the text "null".
            String title = details.getYear() + " | " + details.getGenre() + " | " + details.getNumberOfTracks() + " songs";

            // Playlists drop the year, so the same data gives "Pop | 12 songs".
            if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                title = details.getGenre() + " | " + details.getNumberOfTracks() + " songs";
            }


            setTitles(details.getTitle(), title);
            notifyActivityTitle("detailpage");
        } catch (Exception e) {
            AppUtils.logDebug("MediaDetailsFragment", e.toString());
        }
    }

    /**
     * Builds a TRACK-typed MediaItem from the track, with both counts set to 0, for the long-press
     * menu. It also tags the track with the screen source and parent id before caching.
     */
    public void onTrackLongPress(Track track) {
        track.getExtraInfo();
        MediaItem mYtem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(), track.getImageUrl(), track.getBigImageUrl(), MediaType.TRACK.toString(), 0, 0, track.getAlbumId(),  track.getImages(), track.getExtraInfo());
        mYtem.setThumbnailUrl(track.getThumbnailUrl());
        String screensource = "Song Detail";
        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            screensource = "Playlist Detail";
            // For playlists this dereferences mediaSetDetails, so it must be non-null here.
            mYtem.setPlaylistName(mediaSetDetails.getTitle());
            track.setPlaylistName(mediaSetDetails.getTitle());
        } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
            screensource = "Album Detail";
        }
        mYtem.screensource=screensource;

        // The track's album name comes from the media item, falling back to the set title. If the
        // media item's album name is empty, mediaSetDetails must be set.
        track.setAlbumName(!TextUtils.isEmpty(mediaItem.getAlbumName())? mediaItem.getAlbumName() : mediaSetDetails.getTitle());
        track.setSubtitle(!TextUtils.isEmpty(mediaItem.getSubtitle()) ? mediaItem.getSubtitle() : "");
        mYtem.tag = mediaItem;
        attachTrackSource(track);
        track.setParentId(parentId);
        track.sourcesection = screensource;

        // Album tracks go through the album cache as a one-element list with the album id
        // overwritten. Every other case, including an album whose details are not yet loaded, uses
        // the single-track cache.
        if (mediaSetDetails != null && mediaItem.getMediaType() == MediaType.ALBUM) {
            try {
                List<Track> trackLists = new ArrayList<>();
                track.setAlbumId(mediaItem.getAlbumId());
                trackLists.add(track);
                mediaSetDetails.setMediaType(mediaItem.getMediaType());
                AudioCacheUtils.prepareAlbumCache(getActivity(), trackLists, mediaSetDetails);
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        } else {
            AudioCacheUtils.prepareTrackCache(getActivity(), mYtem, track);
        }
        AppUtils2.openLongPressMenu(getActivity(), LongPressMenu.LongPressMenuSong.toString(), mYtem);

    }

    @Override
    public void onError2(PlayerService.PlayerError error) {
    }

    public void setHost(ContentFragment host) {
        playerController = host;
    }

    /**
     * Does nothing when no playlist manager is set. Otherwise the track is kept in currentTrack
     * before the DELETE request is sent.
     */
    public void deleteFromPlaylist(Track obj) {
        if (playlistManager != null) {
            currentTrack = obj;
            dataManager.fetchTrackDetails(this, playlistManager.getId(), playlistManager.getName(),
                    String.valueOf(obj.getId()),
                    RequestMethod.DELETE);
        }
    }

    @Override
    public void onTrackChanged(Track track) {
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
    }

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            showLoadingBar();
        }
    };

    private CachedPlaylistReceiver playerReceiver;
    /**
     * Item types other than ALBUM and PLAYLIST always report "song_detail", whatever the source
     * section.
     */
    private void reportScreenSource() {
        if (mediaItem.getMediaType() != MediaType.ALBUM && mediaItem.getMediaType() != MediaType.PLAYLIST) {
            AnalyticsTracker2.trackScreen("song_detail");
        } else if (!TextUtils.isEmpty(sourceSection)) {
            // Every spotlight case reports the same "spotlight" screen.
            if (sourceSection.equals(ScreenSource2.spotlight.toString())) {
                if (mediaItem.getMediaType() == MediaType.ALBUM) {
                    AnalyticsTracker2.trackScreen("spotlight");
                } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    AnalyticsTracker2.trackScreen("spotlight");
                } else {
                    AnalyticsTracker2.trackScreen("spotlight");
                }
            } else if (sourceSection.equals(ScreenSource2.recommended_album.toString())) {
                AnalyticsTracker2.trackScreen("recommended_albums");

            } else if (sourceSection.equals(ScreenSource2.recommended_playlist.toString())) {
                AnalyticsTracker2.trackScreen("recommended_playlists");

            } else if (sourceSection.equals(ScreenSource2.recommended_song.toString())) {
                AnalyticsTracker2.trackScreen("recommended_songs");

            } else if (sourceSection.equals(ScreenSource2.similaralbum.toString())) {
                AnalyticsTracker2.trackScreen("similar_album");

            } else if (sourceSection.equals(ScreenSource2.similarplaylist.toString())) {
                AnalyticsTracker2.trackScreen("similar_playlist");
            } else if (sourceSection.equals(ScreenSource2.recently_played.toString())) {
                if (mediaItem.getMediaType() == MediaType.ALBUM) {
                    AnalyticsTracker2.trackScreen("Recently_played_album");
                } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    AnalyticsTracker2.trackScreen("Recently_played_playlist");
                } else {
                    AnalyticsTracker2.trackScreen("recently_played");
                }
            } else {

                if (mediaItem.getMediaType() == MediaType.ALBUM) {
                    AnalyticsTracker2.trackScreen("album_detail");
                } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    AnalyticsTracker2.trackScreen("playlist_detail");
                }
            }
        } else {

            if (mediaItem.getMediaType() == MediaType.ALBUM) {
                AnalyticsTracker2.trackScreen("album_detail");
            } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                AnalyticsTracker2.trackScreen("playlist_detail");
            } else if (mediaItem.getMediaType() == MediaType.PODCAST || mediaItem.getMediaType() == MediaType.PODCAST_ALBUM) {
                AnalyticsTracker2.trackScreen("podcast_detail");
            }
        }
    }

}
