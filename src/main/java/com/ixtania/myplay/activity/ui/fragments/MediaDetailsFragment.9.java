package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.ui.ContentFragment;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsActivity;
import com.ixtania.myplay.activity.util.Analytics;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ScreenSource2;
import com.moengage.widgets.NudgeView;
import java.util.ArrayList;
import java.util.List;

/**
 * Details screen for one media item. It reacts to API request callbacks through onStart(int) and
 * onFailure, where the request codes select the branch, and to player callbacks.
 */
public class MediaDetailsFragment extends BaseNotifyFragment
        implements
        ResponseListener,
        PlayerService.PlayerCallbacks {

    public MediaItem mediaItem;
    public boolean isLoading;
    public int selectedIndex;
    public int alpha = 255;
    public MediaSetDetails mediaSetDetails;
    boolean isRequestInProgress = false;
    long lastUpdateTime;
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            showLoadingBar();
        }
    };
    private View footerView;
    private boolean isFirstLoad;
    private View headerView2;
    private DownloadStateReceiver adapter4;
    private d.m.a.a_2 broadcastManager;
    private Handler handler;
    private LinearLayout bottomLayout;
    private LinearLayout contentLayout;
    private ResponseListener listener;
    private List<MediaItemDetail> mediaItemDetails = new ArrayList<>();
    private PlaylistCM playlistManager;
    private Track currentTrack;
    private NudgeView nudgeView;
    private String sourceTitle;
    private TextView emptyMessageView;
    private boolean initialized = false;

    @Override
    public void onFailure(int requestCode, ApiRequest.ErrorCode error, String message) {
        try {

            if (requestCode == 200015) {
                AppUtils.logInfo("MediaDetailsFragment", "Failed loading media details");

                // Cancels the loading bar that onStart(200015) scheduled for 2 s later, so it
                // cannot appear after the failure.
                handler.removeCallbacks(refreshRunnable);
                headerView2.findViewById(R.id.search_results_loading_bar_progress).setVisibility(View.GONE);
                ((MainActivity) getActivity()).handleRequestError(new MainActivity.ErrorCallback() {
                });
                this.showNoContent();
                if (footerView != null) {
                    ((LinearLayout) footerView).removeAllViews();
                }
            } else if (requestCode == 200041) {
                AppUtils.logInfo("MediaDetailsFragment", "Failed loading video streaming");
                ((MainActivity) getActivity()).handleRequestError(new MainActivity.ErrorCallback() {
                });
            } else if (requestCode == 200042) {
                AppUtils.logInfo("MediaDetailsFragment", "Failed loading video related");
            } else if (requestCode == 200201) {
                // Both favorite branches enable these layouts again after the failed request.
                contentLayout.setEnabled(true);
                bottomLayout.setEnabled(true);
                AppUtils.logInfo("MediaDetailsFragment", "Failed add to favorite");
            } else if (requestCode == 200202) {
                contentLayout.setEnabled(true);
                bottomLayout.setEnabled(true);
                AppUtils.logInfo("MediaDetailsFragment", "Failed remove from favorite");
            } else if (requestCode == 200067) {
                ((LinearLayout) footerView).removeAllViews();
            } else if (requestCode == 200423) {
                // A failed 200423 request resets the favourite state to 0.
                this.updateFavouriteState(0);
            } else if (requestCode == 200400) {
                AppUtils.logInfo("MediaDetailsFragment", "Failed loading media details");
                // Cleared so the next onStart(200400) schedules the loading bar again.
                isRequestInProgress = false;
                handler.removeCallbacks(refreshRunnable);
                headerView2.findViewById(R.id.search_results_loading_bar_progress).setVisibility(View.GONE);
                this.onPostLoad();
                // A null message throws here. The catch logs it, and onRequestFinished still runs.
                if (message.equalsIgnoreCase("Problem while updating to playlist.")) {
                    setTitles(playlistManager.getName(), "");
                    updateTitleTextColor(alpha);
                } else if (message.equalsIgnoreCase("Unable to delete playlist.")) {
                    // Uses currentTrack before it is cleared below. If it is null, the exception
                    // is caught and no toast appears.
                    String translate = getResources().getString(R.string.playlist_item_error_removing, currentTrack.getTitle());
                    AppUtils2.makeToast(getActivity(), translate, Toast.LENGTH_LONG).show();
                    currentTrack = null;
                } else {
                    this.showNoContent();
                }
                ((MainActivity) getActivity()).handleRequestError(new MainActivity.ErrorCallback() {
                });
            }

        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // Runs on every failure, even when a branch above threw and was caught.
        onRequestFinished();

    }

    public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position) {
        Analytics.EventTracker.trackShowDetails(AnalyticsTracker2.ScreenID(), mediaItem.getTitle(), AppUtils2.getMediaTypeName(mediaItem), position);
        // Inside MediaDetailsActivity, that activity shows the item and nothing else runs here.
        if (getActivity() instanceof MediaDetailsActivity) {
            ((MediaDetailsActivity) getActivity()).showMediaItemDetails(mediaItem);
        } else if (mediaItem.getMediaType() == MediaType.VIDEO) {
            mediaItem.setMediaContentType(MediaContentType.VIDEO);
            // Video playback needs a non-empty media set. With none, or with no HomeActivity
            // instance, the tap does nothing.
            if (this.mediaSetDetails != null && this.mediaSetDetails != null && this.mediaSetDetails.getMediaItems() != null && this.mediaSetDetails.getMediaItems().size() > 0) {
                try {

                    if (HomeActivity.instance != null) {

                        // Runs before the list is handed to the player.
                        setMediaType(this.mediaSetDetails.getMediaItems());
                        HomeActivity.instance.playPlaylist((ArrayList<MediaItem>) this.mediaSetDetails.getMediaItems(), indexOfItem(this.mediaSetDetails.getMediaItems(), mediaItem));
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        } else {

            // Local index into the array built below, separate from the field. If no item matches,
            // it stays 0.
            int selectedIndex = 0;
            ArrayList<MediaItem> array = new ArrayList<MediaItem>();

            if (mediaItemDetails != null && mediaItemDetails.size() > 0) {

                // Flattens each detail into first item, then second item. The second is added only
                // when the first was added. Videos are left out. Example: details (A,B), (C,none),
                // (video,D) give [A,B,C], and D is dropped because its first item is a video.
                for (int i = 0; i < mediaItemDetails.size(); i++) {

                    MediaItemDetail mediaItemDetail = mediaItemDetails.get(i);
                    MediaItem track = mediaItemDetail.getFirstItem();
                    if (track != null && track.getMediaType() != MediaType.VIDEO) {

                        array.add(track);
                        if (track.getId() == mediaItem.getId()) {

                            selectedIndex = array.size() - 1;
                        }

                        MediaItem album = mediaItemDetail.getSecondItem();
                        if (album != null && album.getMediaType() != MediaType.VIDEO) {

                            array.add(album);
                            if (album.getId() == mediaItem.getId()) {

                                selectedIndex = array.size() - 1;
                            }
                        }
                    }
                }
            }

            final Fragment fragment = new ContentFragment();
            Bundle args = new Bundle();
            // Defaults to the similar-playlist source. Albums override it below.
            String sourceSection = ScreenSource2.similarplaylist.toString();
            if (mediaItem.getMediaType() == MediaType.ALBUM) {
                sourceSection = ScreenSource2.similaralbum.toString();
            }
            args.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
            args.putString("flurry_source_section", sourceSection);
            args.putString("flurry_sub_source_section", "");
            // Position and list are passed only when there is something to page through.
            if (array.size() > 0) {
                args.putSerializable("EXTRA_MEDIA_ITEM_POS", selectedIndex);
                args.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", array);
            }
            fragment.setArguments(args);
            androidx.fragment.app.l transaction = getActivity().getSupportFragmentManager().b();
            transaction.u(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
            if (getActivity() instanceof MediaDetailsActivity) {
                transaction.c(R.id.main_fragmant_container_media_detail, fragment, "MediaDetailsActivity");
            } else if (getActivity() instanceof HomeActivity) {
                transaction.c(R.id.home_browse_by_fragmant_container, fragment, "MediaDetailsActivity");
            }
            // Named back-stack entry, so Back returns to this screen.
            transaction.g("MediaDetailsActivity");
            transaction.j();


        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Scroll hiding must not fire while the fragment is paused.
        this.cancelScrollHide();

        // Pairs with resumeBanner in onResume. Both skip when the header view is not created yet.
        if (headerView2 != null)
            AdManager.pauseBanner(MediaDetailsFragment.class, (RelativeLayout) headerView2.findViewById(R.id.rl_ad_banner));

    }

    @Override
    public void onResume() {
        // Called before super.onResume().
        if (nudgeView != null)
            nudgeView.e(getActivity());
        AppUtils.logDebug("onResume:*", "count**");
        super.onResume();
        AppUtils.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment Resume Start---------------------");
        if (headerView2 != null)
            AdManager.resumeBanner(MediaDetailsFragment.class, (RelativeLayout) headerView2.findViewById(R.id.rl_ad_banner));
        AppUtils.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment Resume Finish---------------------");
        // Re-armed on every resume.
        scheduleLoadingTimeout();

    }


    @Override
    public void onStart() {
        super.onStart();

    }


    /**
     * Request-start callback from ResponseListener, not the lifecycle onStart().
     */
    @Override
    public void onStart(int requestCode) {
        // Records when the latest request started.
        lastUpdateTime = System.currentTimeMillis();
        i.a.a.k.g();
        if (requestCode == 200015) {
            initialized = true;
            // The loading bar shows only if the request is still running after 2 s. onFailure
            // removes this callback.
            handler.postDelayed(refreshRunnable, 2000);
        } else if (requestCode == 200041) {
            ((MainActivity) getActivity()).showLoadingDialog(R.string.application_dialog_loading_content);
            initialized = true;
        } else if (requestCode == 200042) {
            ((MainActivity) getActivity()).showLoadingDialog(R.string.application_dialog_loading_content);
        } else if (requestCode == 200201) {

        } else if (requestCode == 200202) {

        } else if (requestCode == 200400) {
            initialized = true;
            // Takes 1 s here, and is skipped while a request is already marked in progress.
            if (!isRequestInProgress)
                handler.postDelayed(refreshRunnable, 1000);
        }
    }

    @Override
    public void onStop() {

        broadcastManager.e(adapter4);

        super.onStop();

        AnalyticsTracker.onActivityStop(getActivity());
    }

}
