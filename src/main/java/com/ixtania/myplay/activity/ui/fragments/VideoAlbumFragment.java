/*
 * Shows a video album as a list inside a child MediaListingFragment. onCreateView inserts that
 * list empty and shows a loading indicator. onStart reads the album item and title from the
 * arguments and requests metadata; when the screen is opened from a playlist, it first fetches the
 * playlist track, copies its id onto the album item, then requests metadata. onSuccess for 200042
 * hides the indicator, takes the title from the first video if none is set, and passes the videos
 * to the list. The toolbar is rebuilt whenever the title changes, and back handling closes the
 * full player before leaving the screen.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.LongPressMenu;
import com.ixtania.myplay.activity.util.ScreenSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoAlbumFragment extends BaseFragment implements ResponseListener, MediaItemOptionListener {

    /**
     * Read from the arguments in onStart. While it stays null, each onStart tries the arguments
     * again and sends a new request.
     */
    private MediaItem mediaItem = null;
    private DataManager dataManager;
    private FragmentManager childFragments;
    /**
     * Created on the first showVideoList call. Later calls update it instead of replacing it.
     */
    private MediaListingFragment videoListFragment;
    /**
     * Null until onStart reads it from the arguments. It may later be filled from track details or
     * from the first returned video.
     */
    String title;
    //Toolbar
    public Toolbar toolbar;
    View rootView;

    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must exist before showLoadingAndOpenList, which looks up the loading indicator
        // inside it. On first creation title is still null, because onStart runs after this.
        rootView = inflater.inflate(R.layout.fragment_view_video_album, container, false);
        activity = getActivity();
        dataManager = DataManager.getInstance(activity);

        childFragments = getChildFragmentManager();

        showLoadingAndOpenList();

        AnalyticsTracker2.trackScreen("video_album");
        setupToolbar(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        AnalyticsTracker2.endScreen();
        super.onDestroyView();
    }

    /**
     * Safe to call repeatedly, from onCreateView, onStart, onStart(int), refreshToolbar and after
     * each title change. Each call looks the views up again, resets the listener and hands the
     * toolbar to MainActivity, so the host must be a MainActivity.
     */
    private void setupToolbar(View rootView) {

        ((MainActivity) getActivity()).resetToolbar();
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar_fragment);
        toolbar.setTitle(title);
        // These casts require both header views in the layout to be LanguageTextView.
        TextView headerTextView = (LanguageTextView) toolbar.findViewById(R.id.header);
        TextView subHeaderTextView = (LanguageTextView) toolbar.findViewById(R.id.header_sub);
        headerTextView.setText(title);
        subHeaderTextView.setVisibility(View.GONE);
        toolbar.findViewById(R.id.ll_texts).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.divider).setVisibility(View.VISIBLE);


        toolbar.setNavigationIcon(R.drawable.back_material_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        AppUtils2.styleToolbar(getActivity(),toolbar);
        ((MainActivity) getActivity()).setFragmentToolbar(toolbar);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mediaItem == null) {
            //load data

            Bundle args = getArguments();
            if (args != null) {
                mediaItem = (MediaItem) args.getSerializable("EXTRA_MEDIA_ITEM");
                title = args.getString("title");
                boolean fromPlaylist = args.getBoolean("from_playlist", false);
                // This local variable shadows the field. The playlist track is fetched while the
                // field keeps the album item, which receives the track's id when the 200015
                // response arrives.
                MediaItem mediaItem = null;
                if (fromPlaylist) {
                    mediaItem = (MediaItem) args.getSerializable("playlist_track");
                    dataManager.fetchMediaItem(mediaItem, null, this);

                } else {
                    dataManager.fetchMediaMetadata(null, this.mediaItem, this);
                }
            }
        }

        try {
            if (title != null) {
                if (activity != null) {

                    MainActivity mainActivity = (MainActivity) getActivity();
                    AppUtils2.translateText(activity, title);
                    // The action bar gets the translated title, then the toolbar is rebuilt from
                    // title.
                    mainActivity.setActionBarTitle(AppUtils2.translateText(activity, title), "");
                    setupToolbar(rootView);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        AnalyticsTracker.endSession();
    }

    @Override
    public void onStart(int identifier) {
        // ResponseListener callback when a request starts. It rebuilds the toolbar only once a
        // title and activity are known.
        try {
            if (title != null) {
                if (activity != null) {
                    setupToolbar(rootView);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSuccess(int identifier, Map<String, Object> dataMap) {
        // 200042 carries the related videos under response_key_related_video. If the title is
        // still empty, the first video's title is used and the toolbar is rebuilt before the list
        // receives it.
        if (identifier == 200042) {
            rootView.findViewById(R.id.main_search_results_loading_indicator).setVisibility(View.GONE);
            try {
                List<MediaItem> mediaItems = (List<MediaItem>) dataMap.get("response_key_related_video");
                Bundle bundle = new Bundle();
                bundle.putSerializable("fragment_argument_media_items", (Serializable) mediaItems);
                bundle.putString("flurry_sub_section_description", "");
                if (TextUtils.isEmpty(title) && mediaItems.size() > 0) {
                    title = mediaItems.get(0).getTitle();
                    setupToolbar(rootView);
                }
                bundle.putString("title", title);
                showVideoList(bundle);
            } catch (Exception e) {
                AppLogger.logDebug(VideoAlbumFragment.class.getName() + ":542", e.toString());
            }
        } else if (identifier == 200015) {

            // 200015 answers the playlist-track fetch from onStart. Only a TRACK result copies its
            // details id onto the album item, requests metadata for it and takes the track title.
            try {
                MediaItem mediaItem = (MediaItem) dataMap.get("response_key_media_item");
                if (mediaItem.getMediaType() == MediaType.TRACK) {
                    //Track Playback request complete
                    MediaTrackDetails details = (MediaTrackDetails) dataMap.get("response_key_media_details");
                    this.mediaItem.setId(details.getId());

                    dataManager.fetchMediaMetadata(null, this.mediaItem, this);
                    this.title = details.getTitle();
                    setupToolbar(rootView);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    @Override
    public void onFailure(int identifier, ApiRequest.ErrorCode errorCode, String restErrorDescription) {
        // On failure the indicator is hidden and the list keeps the empty items it was created
        // with.
        if (identifier == 200042) {
            hideLoading();
            rootView.findViewById(R.id.main_search_results_loading_indicator).setVisibility(View.GONE);
        }
    }

    @Override
    public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int viewId) {
        try {
            // Opens the video player for the chosen item, tagged with both source-section extras.
            Intent intent = new Intent();
            intent.putExtra("extra_media_item_video", mediaItem);
            intent.putExtra("flurry_source_section", ScreenSource.VideoAlbum.toString());
            intent.putExtra("ixtania_source_section",ScreenSource.videoalbum.toString());
            PlayerService.startVideoActivity(activity, intent);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onMediaItemOptionShowVideoSelected(MediaItem mediaItem, int viewId) {
    }

    @Override
    public void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int viewId) {
    }

    @Override
    public void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem, int viewId) {
    }

    @Override
    public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int viewId) {
    }

    @Override
    public void onMediaItemOptionPlayNowSelected(MediaItem mediaItem, int viewId) {
    }

    @Override
    public void onMediaItemOptionShareSelected(MediaItem mediaItem, int viewId) {
    }

    @Override
    public void onMediaItemOptionRemoveSelected(MediaItem mediaItem, int viewId) {
    }

    /**
     * Has no body. onResume calls it.
     */
    public void refresh() {
    }

    public void showVideoList(Bundle args) {

        // The first call creates the child with args and commits it with commitAllowingStateLoss,
        // ignoring any exception. Later calls read only the media item list from args, so other
        // keys in the bundle have no effect.
        if (videoListFragment == null) {
            videoListFragment = new MediaListingFragment();
            videoListFragment.setArguments(args);
            videoListFragment.setOptionListener(this);
            videoListFragment.setShowHeader(true);
            videoListFragment.setSearchEnabled(false);
            videoListFragment.setPaginationEnabled(false);

            try {
                FragmentTransaction transaction = childFragments.beginTransaction();
                transaction.replace(R.id.main_fragmant_container, videoListFragment);
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
            }

        } else {
            List<MediaItem> mediaItems = (List<MediaItem>) args.getSerializable("fragment_argument_media_items");
            // The child's title is filled only when it has none, and the header is then updated to
            // show it.
            if (TextUtils.isEmpty(videoListFragment.title)) {
                videoListFragment.title = title;
                videoListFragment.updateHeader(false, true);
            }
            videoListFragment.setMediaItems(mediaItems);
        }
    }

    private void showLoadingAndOpenList() {

        // The indicator stays visible until onSuccess or onFailure for 200042 hides it.
        rootView.findViewById(R.id.main_search_results_loading_indicator).setVisibility(View.VISIBLE);

        try {

            int offlineFlag = AppPreferences.getInstance(activity).getSelectedLanguage();

            // A non-zero selected language applies the language font across the whole view.
            if(offlineFlag != 0) {
                AppUtils2.applyLanguageFont(rootView, getActivity());
            }

            Bundle args = new Bundle();
            // An empty list lets the child fragment appear at once. Results later replace these
            // items through the update branch of showVideoList.
            List<MediaItem> mediaItems = new ArrayList<>();
            args.putSerializable("fragment_argument_media_items", (Serializable) mediaItems);
            args.putString("flurry_sub_section_description", "");
            args.putString("title", title);
            showVideoList(args);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem, int viewId) {

        // Logs the request, saves the item offline, then records a long-press menu event for
        // videos.
        AppLogger.logInfo("VideoAlbumFragment", "Save Offline: " + mediaItem.getId());
        AudioCacheUtils.saveOffline(activity, mediaItem, null);
        AppUtils2.logLongPressEvent(activity,LongPressMenu.LongPressMenuVideo.toString(),mediaItem);
    }

    @Override
    public boolean onBackPressed() {
        // An open full player is closed first, unless it is animating, and the press is consumed.
        // Otherwise, with a player bar that is not animating, the back stack is popped, or this
        // fragment is removed when the stack is empty. False is returned when there is no player
        // bar, when the bar is animating, or when an exception occurs.
        try{
            if (((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isFullPlayerOpen()) {
                if (!((MainActivity) getActivity()).playerBar.isAnimating()) {
                    ((MainActivity) getActivity()).playerBar.closeFullMusicPlayer();
                }
                return true;
            } else if (((MainActivity) getActivity()).playerBar != null && !((MainActivity) getActivity()).playerBar.isAnimating()) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.remove(this);
                    transaction.commit();
                }
                return true;
            }
        }catch (Exception e){
            AppLogger.logException(e);
        }

        return false;
    }

    public void refreshToolbar(boolean showBackNavigation, boolean showHomeAsUp) {
        // Both parameters are ignored; this only rebuilds the toolbar.
        setupToolbar(rootView);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Locks navigation, hides the options menu and disables the drawer on the host
        // MainActivity before the view is created. Orientation handling is cleared only when the
        // host is a HomeActivity.
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).lockNavigation();
        ((MainActivity) getActivity()).setOptionsMenuVisible(false);
        ((MainActivity) getActivity()).setDrawerEnabled(false);
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            HomeActivity activity = (HomeActivity) getActivity();
            activity.clearOrientationPending();
        }
        AnalyticsTracker.trackScreen(getActivity(), VideoAlbumFragment.class.getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

}
