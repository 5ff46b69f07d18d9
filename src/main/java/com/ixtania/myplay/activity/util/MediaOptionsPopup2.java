/*
 * Builds a three-dot options menu for one media item and carries out the option the user picks:
 * player-queue changes, offline saving, sharing, details, adding to a playlist, or calls to the
 * supplied listeners. Both constructors store the item and flags, then call inflateLayout, which
 * fills the parallel label and icon arrays for video items and attaches OptionsAdapter. Row clicks
 * reach onItemClick, which matches the clicked label text against localized strings to pick an
 * action, then dismisses. Adding an album or playlist first fetches its tracks, with this class as
 * the ResponseListener. showAsDialog can host the built content in a Dialog instead of the popup
 * window.
 */
package com.ixtania.myplay.activity.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.playlist.model.UserPlaylist;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.player.PlayerQueueManager;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.dialog.PlaylistDialog;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaOptionsPopup2 extends BasePopup implements PopupWindow.OnDismissListener,
        AdapterView.OnItemClickListener, ResponseListener {
    /**
     * Notified only when "view album" is chosen for an item whose media type is VIDEO, after the
     * options listener has run.
     */
    DismissWhenSelectedListener dismissWhenSelectedListener;
    private MediaItem mediaItem;
    private MediaItemOptionListener optionsListener;
    private MediaDetailsOptionListener detailsListener;
    /**
     * Starts null and is not assigned anywhere in this class; when non-null, "view details" and
     * "save offline" go to detailsListener instead of optionsListener.
     */
    private UserPlaylist mediaDetailsModel = null;
    private DismissCallback dismissCallback;
    private int layoutType;
    private LayoutInflater inflater;
    private FragmentActivity activity;
    /**
     * The item's position in the caller's list, passed back to the listeners; onItemClick's own
     * position parameter is the clicked option row instead, so that method reads this one as
     * this.position.
     */
    private int position;
    /**
     * Compared with VideoPlayerSimilar in onItemClick for video items, which calls equals on it,
     * so video items expect it to be non-null.
     */
    private String sourceSection;
    ListView optionsList;
    /**
     * Kept parallel with optionIcons: index i is list row i in both, and the label text also
     * decides the action in onItemClick.
     */
    private String[] optionLabels;
    private int[] optionIcons;
    private View popupView;
    OptionsAdapter optionsAdapter;
    /**
     * Compared by text both in onItemClick and in getView, where a match shows the cache-state bar
     * instead of an icon.
     */
    private String saveOfflineLabel = "";
    String addToPlaylistLabel;
    /**
     * Translated lazily on the first "already offline" click for a non-track item, then reused.
     */
    private String offlineTrackMessage;
    private String offlineMediaMessage;
    private int iconResId;

    /**
     * Together with hasQueueOptions this picks one of four option sets for video items in
     * inflateLayout.
     */
    boolean hasDeleteOption;
    boolean hasQueueOptions = false;
    // "yes" when already saved offline, "no" when not saved, null while caching or queued
    String offlineState = null;
    /**
     * The context passed to the constructor; used for strings and row inflation, and cast to
     * MainActivity when the playlist dialog is shown.
     */
    Context context3;

    /**
     * Read only for video items in inflateLayout; it sets offlineState and is passed to the
     * progress bar in the save-offline row.
     */
    CacheStateHolder.CacheState cacheState;

    // Set layoutType to 0 - For horizontal layout and any other value - For vertical layout
    public MediaOptionsPopup2(Context context, final int layoutType, final MediaItem mediaItem, final int position,
                              final MediaItemOptionListener optionsListener, final FragmentActivity activity, final String sourceSection, boolean enableDelete) {
        super(context);
        this.context3 = context;
        this.hasDeleteOption = enableDelete;

        this.mediaItem = mediaItem;
        this.position = position;
        this.optionsListener = optionsListener;
        this.activity = activity;
        this.sourceSection = sourceSection;
        this.layoutType = layoutType;

        // The inflater and the two labels must exist before inflateLayout runs, because the option
        // arrays are built from these labels.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        saveOfflineLabel = context.getResources().getString(
                R.string.media_details_custom_dialog_long_click_general_save_offline);
        addToPlaylistLabel = context.getString(R.string.more_menu_add_to_playlist);

        // Every field inflateLayout reads (mediaItem, hasDeleteOption, the labels) is already set
        // at this point; calling it earlier would see nulls and defaults.
        if (this.layoutType == 0)
            inflateLayout(R.layout.popup_horizontal);
        else
            inflateLayout(R.layout.popup_vertical);
    }
    public MediaOptionsPopup2(Context context, final int layoutType, final MediaItem mediaItem, final int position,
                              final MediaItemOptionListener optionsListener, final FragmentActivity activity, final String sourceSection, boolean enableDelete,boolean enableQueueOptions) {
        super(context);
        // Set before inflateLayout, which reads it to decide whether "save offline" is offered;
        // the other constructor leaves it false.
        this.hasQueueOptions = enableQueueOptions;
        this.context3 = context;
        this.hasDeleteOption = enableDelete;

        this.mediaItem = mediaItem;
        this.position = position;
        this.optionsListener = optionsListener;
        this.activity = activity;
        this.sourceSection = sourceSection;
        this.layoutType = layoutType;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        saveOfflineLabel = context.getResources().getString(
                R.string.media_details_custom_dialog_long_click_general_save_offline);
        addToPlaylistLabel = context.getString(R.string.more_menu_add_to_playlist);

        // Same layout choice as the other constructor; the queue flag set above is now visible to
        // inflateLayout.
        if (this.layoutType == 0)
            inflateLayout(R.layout.popup_horizontal);
        else
            inflateLayout(R.layout.popup_vertical);
    }

    private void showPlaylistDialog(List<Track> tracks) {
        // The cast requires context3 to be a MainActivity; both callers wrap this in try/catch, so
        // a different context only logs or swallows the error.
        FragmentManager fragmentManager = ((MainActivity) context3).getSupportFragmentManager();
        PlaylistDialog.newInstance(tracks, false, AnalyticsEvent.PlaylistDetail.toString())
                .show(fragmentManager, "PlaylistDialogFragment");
    }

    void bindHeader() {
        // The header shows the item when there is one; without an item the whole header block is
        // hidden.
        if (mediaItem != null) {
            bindItem(popupView, mediaItem);
        } else {
            popupView.findViewById(R.id.ll_popup_header).setVisibility(View.GONE);
        }
    }

    void setupAdapter() {
        optionsAdapter = new OptionsAdapter();
        optionsList.setAdapter(optionsAdapter);
        // getView also sets a click listener on every row that calls onItemClick directly, with a
        // null adapter view and an id of -1.
        optionsList.setOnItemClickListener(this);
    }

    public void addToPlaylist() {
        try {
            // Albums and playlists have no track list at hand, so their details are fetched with
            // this popup as listener; onStart shows a loading dialog and onSuccess opens the
            // playlist dialog with the fetched tracks.
            if ((mediaItem.getMediaType() == MediaType.ALBUM)
                    || (mediaItem.getMediaType() == MediaType.PLAYLIST)) {
                DataManager.getInstance(context).fetchMediaItem(mediaItem, null, this);

            } else {
                // Any other media type is wrapped as a single Track built from the item's fields,
                // and the dialog opens at once without a network call.
                Track mediaItem2 = new Track(
                        mediaItem.getId(), mediaItem
                        .getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(),
                        mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(),
                        mediaItem.getAlbumId(), mediaItem.getSourceSection());
                List<Track> mediaItemSet = new ArrayList<>();
                mediaItemSet.add(mediaItem2);
                this.showPlaylistDialog(mediaItemSet);
            }
        } catch (Exception e) {
            // Any failure here, including a failed MainActivity cast, is only logged; the popup is
            // still dismissed by the caller afterwards.
            AppLogger.logError(MediaOptionsPopup2.class.getName() + ":1316", e.toString());
        }
    }

    @Override
    public void onDismiss() {
        // Notifies the owner first, then detaches the adapter so the list no longer holds it; a
        // failure in detaching is only printed.
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
        try {
            optionsList.setAdapter(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onFailure(int requestType, ApiRequest.ErrorCode errorCode, String message) {
        // Hides the loading dialog opened in onStart; if the context is not a MainActivity the
        // cast fails and nothing happens.
        try {
            ((MainActivity) context).hideLoadingDialog();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
        // Analytics for video items run first, then exactly one branch is chosen by comparing the
        // clicked label with localized strings; the first matching branch wins.
        AppLogger.logMessage("onItemClick");
        if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
            // A video opened from the similar list in the video player sends one tracked event;
            // other video sources log two events carrying the chosen label.
            if (sourceSection.equals(AnalyticsCategory.VideoPlayerSimilar.toString())) {
                try {
                    mediaItem.screensource = AnalyticsCategory.VideoPlayerSimilar.toString();
                    Map<String, String> data = new HashMap<>();

                    data.put(AnalyticsKey.TitleContentID.toString(), mediaItem.getTitle() + "_" + mediaItem.getId());
                    data.put(AnalyticsKey.Type.toString(), MediaType.VIDEO.toString());
                    data.put(AnalyticsKey.Source.toString(), AnalyticsCategory.VideoPlayerSimilar.toString());
                    AnalyticsTracker.trackEvent(AnalyticsCategory.VideoPlayerSimilar.toString(), AnalyticsAction.ThreedotMenu.toString() + " - " + optionLabels[position], data);

                } catch (Exception e) {

                    AppLogger.logException(e);
                }
            } else {
                Map<String, String> data = new HashMap<String, String>();
                data.put(AnalyticsKey.OptionSelected.toString(), optionLabels[position]);
                AnalyticsTracker.logEvent(
                        AnalyticsEvent.VideosSection3dots.toString(), data);

                Map<String, String> options = new HashMap<String, String>();
                options.put(AnalyticsKey.SourceSection.toString(), sourceSection);
                options.put(AnalyticsKey.OptionSelected.toString(), optionLabels[position]);
                AnalyticsTracker.logEvent(AnalyticsEvent.ThreeDotsClicked.toString(), options);
            }
        }

        // Watch next: addToWatchNext returns the item's queue index; a negative value means no
        // playback is started and the popup just closes.
        if (optionLabels[position].equals(context3.getString(R.string.video_player_setting_menu_watch_next))) {
            int currIdx = PlayerQueueManager.addToWatchNext(mediaItem);
            AppUtils2.makeToast(context3, context3.getString(R.string.watch_next_msg), Toast.LENGTH_SHORT).show();
            if (currIdx >= 0) {
                // Playback starts only when the home screen and its video view exist and the
                // draggable player is not open.
                if (HomeActivity.instance != null
                        && HomeActivity.instance.getVideoView() != null
                        && !HomeActivity.instance.getVideoView().isDraggableOpened()) {

                    // A video already showing and playing is left running; the item stays queued
                    // and the popup closes.
                    if (HomeActivity.instance.isVideoPlayerVisible() && HomeActivity.instance.isVideoPlaying()) {
                        dismiss2();
                        return;
                    }
                    // The index is moved back by one when above zero; for example an index of 3
                    // sets the current position to 2 and plays the item at 2, while 0 stays 0.
                    if (currIdx > 0) {
                        currIdx = currIdx - 1;
                    }
                    PlayerQueueManager.getInstance().setCurrentPosition(currIdx);
                    Intent playIntent = new Intent();
                    playIntent.putExtra("extra_media_item_video", PlayerQueueManager.getItemAt(currIdx));
                    playIntent.putExtra("play_from_position", true);
                    playIntent.putExtra("flurry_source_section", mediaItem.getSourceSection());
                    playIntent.putExtra("ixtania_source_section", mediaItem.getSourceSection());
                    PlayerService.startVideoActivity(activity, playIntent);
                }
            }
            dismiss2();
        } else if (optionLabels[position].equals(context3.getString(R.string.media_details_custom_dialog_long_click_delete))) {
            // Delete removes the item from the player queue; indexOf returns a negative value when
            // the item is not queued, in which case nothing is removed.
            int currIdx = PlayerQueueManager.indexOf(mediaItem);

            if (currIdx >= 0) {
                PlayerQueueManager.removeAt(currIdx);
            }
            dismiss2();
        } else if (optionLabels[position].equals(context3.getString(R.string.media_details_custom_dialog_long_click_add_to_queue))) {
            PlayerQueueManager.addItem(mediaItem);
            AppUtils2.makeToast(context3, context3.getString(R.string.video_add_to_queue_msg), Toast.LENGTH_SHORT).show();
            // Unlike watch next, the queued item's index from getQueuedItemIndex is used
            // unchanged; for example 3 plays the item at 3.
            int currIdx = PlayerQueueManager.getInstance().getQueuedItemIndex();
            if (currIdx >= 0) {
                if (HomeActivity.instance != null
                        && HomeActivity.instance.getVideoView() != null
                        && !HomeActivity.instance.getVideoView().isDraggableOpened()) {

                    if (HomeActivity.instance.isVideoPlayerVisible() && HomeActivity.instance.isVideoPlaying()) {
                        dismiss2();
                        return;
                    }

                    PlayerQueueManager.getInstance().setCurrentPosition(currIdx);
                    Intent playIntent = new Intent();
                    playIntent.putExtra("extra_media_item_video", PlayerQueueManager.getItemAt(currIdx));
                    playIntent.putExtra("play_from_position", true);
                    playIntent.putExtra("flurry_source_section", mediaItem.getSourceSection());
                    // flurry_source_section and ixtania_source_section both carry the item's
                    // source section.
                    playIntent.putExtra("ixtania_source_section", mediaItem.getSourceSection());
                    PlayerService.startVideoActivity(activity, playIntent);
                }
            }

            dismiss2();
        } else if (optionLabels[position].equals(context3
                .getString(R.string.media_details_custom_dialog_long_click_view_details))) {
            // When offline, a no-internet dialog is shown and the action stops; if that dialog
            // cannot be shown (activity not a MainActivity) the exception is logged and the action
            // goes ahead anyway.
            if (!AppUtils2.isOnline()) {
                try {
                    ((MainActivity) activity).showNoInternetDialog(new MainActivity.ErrorCallback() {
                    });
                    dismiss2();
                    return;
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
            }
            // A details model, when set, takes precedence over the media item, and its listener
            // receives it.
            if (mediaDetailsModel != null) {
                if (detailsListener != null)
                    detailsListener.onShowDetailsSelected(mediaDetailsModel, this.position);
            } else if (optionsListener != null) {
                optionsListener.onMediaItemOptionShowDetailsSelected(mediaItem, this.position);
            }
            dismiss2();
        } else if (optionLabels[position].equals(context3
                .getString(R.string.media_details_custom_dialog_long_click_general_save_offline))) {
            if (!AppUtils2.isOnline()) {
                try {
                    ((MainActivity) activity).showNoInternetDialog(new MainActivity.ErrorCallback() {
                    });
                    dismiss2();
                    return;
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
            }
            // offlineState null means caching or queued, so the click only closes the popup; a
            // null optionsListener also skips all offline handling.
            if (optionsListener != null && offlineState != null) {
                if (offlineState.equals("yes")) {
                    // Tracks and video items are handled one by one: cached music plays offline at
                    // once, other content only shows an "already offline" toast.
                    if (mediaItem.getMediaType() == MediaType.TRACK || mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
                        if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
                            AudioCacheUtils.playOffline(activity, mediaItem.getId(), MediaContentType.MUSIC);
                        } else {
                            if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
                                offlineMediaMessage = AppUtils2.translateText(context, context.getResources().getString(R.string.already_offline_message_video));
                            } else {
                                offlineMediaMessage = AppUtils2.translateText(context, context.getResources().getString(R.string.already_offline_message_song));
                            }
                            AppUtils2.makeToast(activity, offlineMediaMessage, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Collections that are already saved show the tracklist message,
                        // translated once and kept in offlineTrackMessage.
                        if (offlineTrackMessage == null) {
                            offlineTrackMessage = AppUtils2.translateText(context, context.getResources().getString(R.string.already_offline_message_for_tracklist));
                        }
                        AppUtils2.makeToast(activity, offlineTrackMessage, Toast.LENGTH_SHORT).show();
                    }
                } else if (offlineState.equals("no")) {
                    // With a details model but no details listener the method returns early, so
                    // the popup stays open.
                    if (mediaDetailsModel != null) {
                        if (detailsListener != null)
                            detailsListener.onSaveOfflineSelected(mediaDetailsModel, this.position);
                        else
                            return;
                    } else
                        optionsListener.onMediaItemOptionSaveOfflineSelected(mediaItem, this.position);
                }
            }
            dismiss2();
        }
        else if (optionLabels[position].equals(context3
                .getString(R.string.media_details_custom_dialog_long_click_delete))) {
            if (optionsListener != null) {
                optionsListener.onMediaItemOptionRemoveSelected(mediaItem, this.position);
            }
            dismiss2();
        } else if (optionLabels[position].equals(addToPlaylistLabel)) {
            if (AppUtils2.isOnline()) {
                // Items opened from a similar-album or similar-playlist source send an analytics
                // event before the playlist flow starts.
                if (mediaItem.getSourceSection() != null && (mediaItem.getSourceSection().equals(ScreenSource.similaralbum.toString()) || mediaItem.getSourceSection().equals(ScreenSource.similarplaylist.toString()))) {
                    final String trackLabel;
                    if (mediaItem.getMediaType() == MediaType.ALBUM) {
                        trackLabel = "Similar tab Playlist details page";
                    } else {
                        trackLabel = "Similar tab Album details page";
                    }
                    AnalyticsTracker.trackEvent(trackLabel, AnalyticsAction.ThreedotMenu.toString() + " " + addToPlaylistLabel, addToPlaylistLabel, 0L);

                }
                // Runs while the popup is still open; dismiss2 follows right after, whether
                // addToPlaylist showed the dialog directly or started a fetch.
                addToPlaylist();
            } else {
                AppUtils2.showNoNetworkDialog(activity);
            }
            dismiss2();
        } else if (optionLabels[position].equals(context3.getString(R.string.music_detial_3dot_for_viewalbum))) {
            if (optionsListener != null) {
                optionsListener.onMediaItemOptionViewAlubmSelected(mediaItem, this.position);
            }
            // For VIDEO media items the owner is also asked to close itself, after the listener
            // has handled "view album".
            if (mediaItem.getMediaType() == MediaType.VIDEO && dismissWhenSelectedListener != null) {
                dismissWhenSelectedListener.onDismissWhenSelected();
            }
            dismiss2();
        } else if (optionLabels[position].equals(context3.getString(R.string.music_detial_3dot_for_playnext))) {
            if (optionsListener != null) {
                optionsListener.onMediaItemOptionPlayNextSelected(mediaItem, this.position);
            }
            dismiss2();
        } else if (optionLabels[position].equals(context3.getString(R.string.video_player_setting_menu_share))) {
            // Share uses the same offline guard as view details: stop when the dialog shows,
            // continue when it cannot be shown.
            if (!AppUtils2.isOnline()) {
                try {
                    ((MainActivity) activity).showNoInternetDialog(new MainActivity.ErrorCallback() {
                    });
                    dismiss2();
                    return;
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
            }
            if (optionsListener != null) {
                optionsListener.onMediaItemOptionShareSelected(mediaItem, this.position);
            }
            dismiss2();
        } else if (optionLabels[position].equals(context3.getString(R.string.music_detial_3dot_for_video))) {
            if (optionsListener != null) {
                optionsListener.onMediaItemOptionShowVideoSelected(mediaItem, this.position);
            }
            dismiss2();
        }
    }

    @Override
    public void onStart(int requestType) {
        // A loading dialog is shown while the fetch started in addToPlaylist runs; if the context
        // is not a MainActivity the same text appears as a short toast.
        try {
            ((MainActivity) context).showLoadingDialog(context.getResources().getString(
                    R.string.main_player_bar_text_not_playing));
        } catch (Exception ignored) {
            AppUtils2.makeToast(context, context.getResources().getString(
                            R.string.main_player_bar_text_not_playing), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onSuccess(int requestType, Map<String, Object> responseObjects) {
        // Only this request type is handled, and only when the response item is an album or
        // playlist; other responses just hide the loading dialog.
        if (requestType == 200015) {
            // This local deliberately shadows the field; the track list below is requested with
            // the original item's source section through this.mediaItem.
            MediaItem mediaItem = (MediaItem) responseObjects.get("response_key_media_item");
            if (mediaItem != null
                    && (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem
                    .getMediaType() == MediaType.PLAYLIST)) {
                try {
                    // A missing or wrongly typed details entry throws here and is silently
                    // ignored, so no playlist dialog opens.
                    List<Track> mediaItems = ((MediaSetDetails) responseObjects
                            .get("response_key_media_details")).getTracks(this.mediaItem.getSourceSection());
                    showPlaylistDialog(mediaItems);
                } catch (Exception e) {

                }
            }
        }
        // Runs for every response, including those that were ignored above, so the loading dialog
        // from onStart always gets the hide request.
        try {
            ((MainActivity) context).hideLoadingDialog();
        } catch (Exception ignored) {
        }
    }

    public void setDismissCallback(DismissCallback callback) {
        // Registers this popup as its own dismiss listener; without this call, dismissing through
        // the popup path never reaches onDismiss, though the dialog's cancel path in showAsDialog
        // calls it directly.
        setOnDismissListener(this);
        this.dismissCallback = callback;
    }

    public void setDismissWhenSelectedListener(DismissWhenSelectedListener dismissWhenSelectedListener) {
        this.dismissWhenSelectedListener = dismissWhenSelectedListener;
    }

    public interface DismissCallback {
        void onDismiss();
    }

    public interface DismissWhenSelectedListener {
        void onDismissWhenSelected();
    }

    public void inflateLayout(int layout) {
        // Any showing popup is dismissed before new content replaces it.
        popupWindow.dismiss();
        popupView = inflater.inflate(layout, null);

        optionsList = (ListView) popupView
                .findViewById(R.id.listview_hd_options);
        RelativeLayout scroller = (RelativeLayout) popupView
                .findViewById(R.id.scroller);

        popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(popupView);

        // The save-offline row uses this icon id, but getView shows the cache-state bar instead of
        // an icon for that row.
        iconResId = R.string.ic_download;

        if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
            optionLabels = new String[]{saveOfflineLabel};
            optionIcons = new int[]{iconResId};
        }

        // Defaults to "no" for every item; only video items are checked against the cache below,
        // so other items are always treated as not saved.
        offlineState = "no";

        if (mediaItem.getMediaType() == MediaType.VIDEO || mediaItem.getMediaContentType() == MediaContentType.VIDEO) {

            // The item id is turned into a string key for the cache lookup: CACHED gives "yes",
            // CACHING or QUEUED give null, and any other state keeps "no".
            cacheState = AudioCacheManager.getTrackCacheState(context, "" + mediaItem.getId());
            if (cacheState == CacheStateHolder.CacheState.CACHED) {
                offlineState = "yes";
            } else if (cacheState == CacheStateHolder.CacheState.CACHING) {
                offlineState = null;
            } else if (cacheState == CacheStateHolder.CacheState.QUEUED) {
                offlineState = null;
            }

            // The four sets are: delete and queue gives save offline, share, delete; delete alone
            // gives share, delete; queue alone gives watch next, add to queue, save offline,
            // share; neither gives watch next, add to queue, share.
            if (hasDeleteOption) {
                if (hasQueueOptions) {
                    optionLabels = new String[]{saveOfflineLabel, context3.getString(R.string.video_player_setting_menu_share), context3.getString(R.string.media_details_custom_dialog_long_click_delete)};
                    optionIcons = new int[]{iconResId, R.string.drawable_share, R.string.drawable_delete};
                } else {
                    optionLabels = new String[]{context3.getString(R.string.video_player_setting_menu_share), context3.getString(R.string.media_details_custom_dialog_long_click_delete)};
                    optionIcons = new int[]{R.string.drawable_share, R.string.drawable_delete};
                }
            } else {
                if (hasQueueOptions) {
                    optionLabels = new String[]{context3.getString(R.string.video_player_setting_menu_watch_next), context3.getString(R.string.media_details_custom_dialog_long_click_add_to_queue), saveOfflineLabel, context3.getString(R.string.video_player_setting_menu_share)};
                    optionIcons = new int[]{R.string.drawable_next, R.string.drawable_add_to_queue, iconResId, R.string.drawable_share};
                } else {
                    optionLabels = new String[]{context3.getString(R.string.video_player_setting_menu_watch_next), context3.getString(R.string.media_details_custom_dialog_long_click_add_to_queue), context3.getString(R.string.video_player_setting_menu_share)};
                    optionIcons = new int[]{R.string.drawable_next, R.string.drawable_add_to_queue, R.string.drawable_share};
                }
            }
        }

        // The adapter is set up before the header is bound, and both read the arrays and item
        // prepared above.
        setupAdapter();
        bindHeader();
    }

    /**
     * Row count follows optionLabels, which stays null for non-video items, giving an empty list.
     */
    public class OptionsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int size = 0;
            if (optionLabels != null) {
                AppLogger.logMessage("Quicj Action" + ":" + optionLabels.length);
                size = optionLabels.length;
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            // Returns the row index itself; callers that need the option read optionLabels by that
            // index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh holder is created every call but is replaced by the tagged one whenever a
            // row view is recycled.
            ViewHolder holder = new ViewHolder();

            if (convertView == null) {
                convertView = LayoutInflater.from(context3).inflate(R.layout.list_item_options, parent, false);
                holder.labelView = (LanguageTextView) convertView.findViewById(R.id.tv_option_item);
                holder.iconView = (GlymphTextView) convertView.findViewById(R.id.img_option_item);
                holder.cacheStateView = (CustomCacheStateProgressBar) convertView.findViewById(R.id.media_details_progress_cache_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The stored label is translated for display only; onItemClick still compares the
            // untranslated label.
            holder.labelView.setText(AppUtils2.translateText(context3, optionLabels[position]));

            // Offline-related options show the cache state instead of an icon
            if (optionLabels[position].equals(saveOfflineLabel) || optionLabels[position].equals(context3.getResources().
                    getString(R.string.media_details_custom_dialog_long_click_general_save_offline)) ||
                    optionLabels[position].equals(context3.getResources().getString(R.string.caching_text_saving)) ||
                    optionLabels[position].equals(context3.getResources().getString(R.string.caching_text_play_offline))) {
                // The progress bar takes the row's place in the icon slot and shows the state read
                // in inflateLayout, with grey default art and progress only.
                holder.iconView.setVisibility(View.GONE);
                holder.cacheStateView.setVisibility(View.VISIBLE);
                holder.cacheStateView.setNotCachedStateVisibility(true);
                holder.cacheStateView.setisDefualtImageGray(true);
                holder.cacheStateView.showProgressOnly(true);
                holder.cacheStateView.setCacheState(cacheState);
            } else {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.cacheStateView.setVisibility(View.GONE);
                // Non-offline rows take their icon from the parallel optionIcons array, so both
                // arrays must stay the same length.
                holder.iconView.setImageResource(optionIcons[position]);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's own listener calls onItemClick with the row index; the null view
                    // and the id of -1 are never read there.
                    onItemClick(null, v, position, -1);
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the three child views of a row so recycled rows skip findViewById.
     */
    static class ViewHolder {
        LanguageTextView labelView;
        GlymphTextView iconView;
        CustomCacheStateProgressBar cacheStateView;
    }

    public void showAsDialog(final View anchor) {
        try {
            // buildPopup prepares popupWindow, whose content view is then moved into a Dialog.
            buildPopup();

            View popup = popupWindow.getContentView();

            // context3 is preferred as the dialog's context and activity is used only when
            // context3 is null.
            if (context3 != null)
                dialog = new Dialog(context3) {
                    @Override
                    public void dismiss() {
                        super.dismiss();
                    }
                };
            else if (activity != null) {
                dialog = new Dialog(activity) {
                    @Override
                    public void dismiss() {
                        super.dismiss();
                    }
                };
            }

            if (dismissable) {
                dialog.getWindow()
                        .setWindowAnimations(R.style.PopUpDialogAnimation);

                // Android requires requestFeature before setContentView, so the no-title request
                // must come before the content is set.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
            dialog.setContentView(popup);
            dialog.setCancelable(true);

            // A transparent window background leaves only the popup layout's own background
            // visible.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            dialog.show();

            // Cancelling (back press or outside tap) closes the dialog, drops the popup window,
            // re-enables the anchor and runs onDismiss, which notifies the owner and detaches the
            // adapter.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    popupWindow = null;
                    anchor.setEnabled(true);
                    MediaOptionsPopup2.this.onDismiss();
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Every dismissal re-enables the anchor view, whether or not a cancel came
                    // first.
                    anchor.setEnabled(true);
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            // Any failure while building or showing the dialog is printed and logged, and nothing
            // is shown.
            e.printStackTrace();
            AppLogger.logException(e);
        }
    }
}
