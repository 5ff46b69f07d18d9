/*
 * Shows a context menu of actions for one media item in a dialog and sends the chosen action to
 * listeners, the home screen, offline saving or the playlist picker. Callers set the visibility
 * flags first, either through the setters or the constructor, and then call showDialog. showDialog
 * inflates a layout through showPopup and inflateLayout, which build the option list from the
 * flags and the item's cache state, attach OptionsAdapter and bind the header. It then moves the
 * popup's content into a Dialog. A tap on a row reaches onItemClick, which matches the row title
 * against string resources, logs analytics for videos and acts. Adding an album or playlist to a
 * playlist first fetches the item with this object as ResponseListener: onStart, onSuccess and
 * onFailure show and hide a loading dialog and open the playlist picker.
 */
package com.ixtania.myplay.activity.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.manager.playlist.model.UserPlaylist;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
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

public class ThreeDotMenuPopup extends BasePopup
        implements PopupWindow.OnDismissListener, AdapterView.OnItemClickListener, ResponseListener {
    private String offlineTracklistMessage;
    private String offlineMessage;
    private int layoutType;
    /**
     * The show flags are read only in inflateLayout, so changes made after showDialog do not
     * affect the rows already shown.
     */
    boolean showShare = true;
    boolean showAddOffline = false;
    boolean showDelete =false;
    boolean showViewDetails =false;
    CacheStateHolder.CacheState cacheState;
    /**
     * Set in inflateLayout from the cache state: "yes" when cached, "no" when not cached, null
     * while caching or queued. A null value makes the save-offline action do nothing except
     * dismiss.
     */
    String offlineState = null;
    DismissWhenSelectedListener dismissWhenSelectedListener;
    private MenuDismissListener dismissListener;
    /**
     * Filled in inflateLayout. The adapter draws rows by index into it, and onItemClick reads the
     * clicked title by the same index.
     */
    private ArrayList<ActionItemList.ActionItem> optionsList = new ArrayList<ActionItemList.ActionItem>();
    /**
     * This flag indicates whether a selection (option click) was made.
     */
    private boolean selectionMade;
    private LayoutInflater inflater;
    ListView listView;
    private MediaItemOptionListener mediaItemListener;
    private MediaItem mediaItem;
    private HomeListingContent listingContent;
    private int itemPosition;
    String addToPlaylistText;
    private FragmentActivity activity;
    private String sourceScreen;
    private UserPlaylist mediaDownloadItem = null;
    private MediaDetailsOptionListener offlineDialogHandler;
    /**
     * Also compared against row titles in getView to decide which row shows the cache progress
     * bar.
     */
    private String saveOfflineText = "";
    private int downloadIconRes;

    OptionsAdapter adapter;
    private View contentView2;
    Context context5;
    /**
     * visibility is stored as layoutType: 0 selects the horizontal layout and any other value
     * selects the vertical one. listingContent is the target of the add-to-queue and view-details
     * actions.
     */
    public ThreeDotMenuPopup(Context context,int visibility,MediaItem mediaItem,HomeListingContent listingContent, int position, MediaItemOptionListener listener, FragmentActivity activity,String sourceScreen,boolean isVideo,boolean showViewDetails) {
        super(context);
        this.listingContent = listingContent;
        this.context5 = context;
        this.showViewDetails =showViewDetails;
        this.mediaItem = mediaItem;
        this.itemPosition = position;
        this.mediaItemListener = listener;
        this.activity = activity;
        this.sourceScreen = sourceScreen;
        this.layoutType = visibility;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        saveOfflineText = context
                .getResources()
                .getString(
                        R.string.media_details_custom_dialog_long_click_general_save_offline);
        addToPlaylistText = context.getString(R.string.more_menu_add_to_playlist);
    }

    /**
     * Casts context5 to MainActivity, so it throws ClassCastException for other contexts. Both
     * callers run it inside a try block that catches the exception.
     */
    private void showPlaylistDialog(List<Track> tracks) {
        FragmentManager fm = ((MainActivity) context5).getSupportFragmentManager();
        PlaylistDialog dialogFragment = PlaylistDialog.newInstance(tracks, false, AnalyticsEvent.PlaylistDetail.toString());
        dialogFragment.show(fm, "PlaylistDialogFragment");
    }

    public void showPopup() {
        if (layoutType == 0)
            inflateLayout(R.layout.popup_horizontal);
        else
            inflateLayout(R.layout.popup_vertical);
    }

    /**
     * Must run after inflateLayout has set contentView2. When there is no media item, the header
     * row is hidden instead of bound.
     */
    void bindHeader() {
       if(mediaItem == null) {
           contentView2.findViewById(R.id.ll_popup_header).setVisibility(View.GONE);
       }else
        bindItem(contentView2, mediaItem);
    }

    /**
     * Rows also set their own click listeners in getView. Both paths end in onItemClick.
     */
    void setupAdapter(){
        adapter = new OptionsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Albums and playlists need their tracks first, so they are fetched with this object as
     * listener and the picker opens from onSuccess. Any other item is turned into a single Track
     * and shown right away. Exceptions are only logged.
     */
    public void addToPlaylist() {

        try {
            if (mediaItem.getMediaType() == MediaType.ALBUM
                    || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                DataManager.getInstance(context).fetchMediaItem(mediaItem, null, this);
            } else {

                Track track = new Track(mediaItem.getId(),
                        mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(),
                        mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(),
                        mediaItem.getAlbumId(), mediaItem.getSource());
                List<Track> tracks = new ArrayList<Track>();
                tracks.add(track);
                showPlaylistDialog(tracks);

            }
        } catch (Exception e) {
            AppLogger.logDebug(ThreeDotMenuPopup.class.getName()+":1316",e.toString());

        }
    }

    /* (non-Javadoc)
     * @see android.widget.PopupWindow.OnDismissListener#onDismiss()
     */
    @Override
    public void onDismiss() {


        // The dismiss listener is notified only when no option was selected.
        if (!selectionMade && dismissListener != null) {
            dismissListener.onDismiss();
        }
        try {
            // Detaching the adapter releases the rows. The try block also covers a listView that
            // was never inflated.
            listView.setAdapter(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the loading dialog that onStart showed. If the context is not a MainActivity, the
     * failure passes silently.
     */
    @Override
    public void onFailure(int requestType, ApiRequest.ErrorCode errorCode, String errorMessage) {

        try {
           ((MainActivity) context).hideLoadingDialog();
        } catch (Exception e) {


        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AppLogger.logMessage("onItemClick");

        // Actions are chosen by comparing this title with string resources. The titles added in
        // inflateLayout must therefore equal those strings exactly, and a title that matches no
        // branch does nothing and does not dismiss the menu.
        String option = optionsList.get(position).getTitle();
        // sourceScreen must not be null for video items because equals is called on it. Videos
        // from the similar-videos screen log one tracked event whose action is "ThreedotMenu -
        // <option>". Other videos log two events, and non-video items log nothing.
        if (mediaItem.getMediaContentType() == MediaContentType.VIDEO && (sourceScreen.equals(AnalyticsCategory.VideoPlayerSimilar.toString()))) {
            try {
                mediaItem.screensource =AnalyticsCategory.VideoPlayerSimilar.toString();
                Map<String, String> values = new HashMap<String, String>();
                values.put(AnalyticsKey.TitleContentID.toString(),mediaItem.getTitle() + "_" + mediaItem.getId());
                values.put(AnalyticsKey.Type.toString(), MediaType.VIDEO.toString());
                values.put(AnalyticsKey.Source.toString(), AnalyticsCategory.VideoPlayerSimilar.toString());
                AnalyticsTracker.trackEvent(AnalyticsCategory.VideoPlayerSimilar.toString(),
                        AnalyticsAction.ThreedotMenu.toString()+" - "+option, values);

            } catch (Exception e) {
                AppLogger.logException(e);
            }
        } else if(mediaItem.getMediaContentType() == MediaContentType.VIDEO) {

            Map<String, String> volValues = new HashMap<String, String>();
            volValues.put(AnalyticsKey.OptionSelected.toString(),option);
            AnalyticsTracker.logEvent(AnalyticsEvent.VideosSection3dots.toString(),volValues);


            Map<String, String> values = new HashMap<String, String>();
            values.put(AnalyticsKey.SourceSection.toString(),sourceScreen);
            values.put(AnalyticsKey.OptionSelected.toString(),option);
            AnalyticsTracker.logEvent(AnalyticsEvent.ThreeDotsClicked.toString(),values);


        }

        AppPreferences.getInstance(context5);
        // Queues the whole listing through HomeActivity together with its first item. If the list
        // is empty or its first element is not a HomeListingContent, the exception is printed and
        // item stays null.
        if (option.equals(context5.getString(R.string.media_details_custom_dialog_long_click_add_to_queue))) {
            if (HomeActivity.instance != null) {
                HomeListingContent item = null;
                try {
                  item= (HomeListingContent) listingContent.getItems().get(0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                HomeActivity.instance.onContentClicked(listingContent, item,
                        0, 2);
            }
            dismiss2();
        } else if (option
                .equals(context5.getString(R.string.media_details_custom_dialog_long_click_view_details))) {
            // When the device is offline, it shows the offline dialog, dismisses the menu and
            // returns. If the cast to MainActivity fails, the exception is logged and execution
            // falls through to open the details anyway.
            if (!AppUtils2.isOnline()) {
                try {
                    ((MainActivity) activity).showOfflineDialog(new MainActivity.ErrorCallback() {


                    });
                    dismiss2();
                    return;
                } catch (Exception exception) {
                    AppLogger.logException(exception);
                }
            }
            if (HomeActivity.instance != null) {
                HomeActivity.instance.showVideoPlaylistDetails(listingContent,null,false);
            }
dismiss2();
        } else if (option
                .equals(context5
                        .getString(R.string.media_details_custom_dialog_long_click_general_save_offline))) {
            // Same offline guard as view details: on failure, the save path still continues.
            if (!AppUtils2.isOnline()) {
                try {
                    ((MainActivity) activity).showOfflineDialog(new MainActivity.ErrorCallback() {


                    });
                    dismiss2();
                    return;
                } catch (Exception exception) {
                    AppLogger.logException(exception);
                }
            }
            // A video playlist is opened in the browser by listing id only when its cache state is
            // known and it is not already cached.
            if (mediaItem.getMediaType() == MediaType.VIDEO_PLAYLIST) {
                if (HomeActivity.instance != null&&offlineState != null && !offlineState.equals("yes")) {
                HomeActivity.instance.openBrowser(listingContent.getId()+"");
                }
            } else {

                // For other items, the action follows offlineState. With "yes", an album or
                // playlist gets a toast, a music item plays offline, and a video or other item
                // gets an "already offline" toast. With "no", saving is requested. With null,
                // nothing happens.
                if (mediaItemListener != null && offlineState != null) {
                    if (offlineState.equals("yes")) {
                        if (mediaItem.getMediaType() != MediaType.TRACK && mediaItem.getMediaContentType() != MediaContentType.VIDEO) {

                            // Translated once and kept in the field, so later taps reuse it.
                            if (offlineTracklistMessage == null)
                                offlineTracklistMessage = AppUtils2
                                        .translateText(context, context
                                                .getResources()
                                                .getString(R.string.already_offline_message_for_tracklist));
                            AppUtils2
                                    .makeToast(activity,
                                            offlineTracklistMessage,
                                            Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
                                AudioCacheUtils.playOffline(activity,
                                        mediaItem.getId(), MediaContentType.MUSIC);
                            } else {
                                if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
                                    offlineMessage = AppUtils2
                                            .translateText(context, context
                                                    .getResources()
                                                    .getString(R.string.already_offline_message_video));
                                } else
                                    offlineMessage = AppUtils2
                                            .translateText(context, context
                                                    .getResources()
                                                    .getString(R.string.already_offline_message_song));
                                AppUtils2.makeToast(activity,
                                        offlineMessage,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (offlineState.equals("no")) {
                        // When a download playlist is set, it goes to offlineDialogHandler.
                        // Without a handler the method returns before dismiss2, so the menu stays
                        // open.
                        if (mediaDownloadItem != null) {
                            if (offlineDialogHandler == null) {
                                return;
                            }
                            offlineDialogHandler.onSaveOfflineSelected(mediaDownloadItem, itemPosition);
                        } else {
                            mediaItemListener.onMediaItemOptionSaveOfflineSelected(mediaItem, itemPosition);
                        }
                    }
                }

            }
           dismiss2();
        } else if (option.equals(context5.getString(R.string.media_details_custom_dialog_long_click_delete))) {
            if (mediaItemListener != null)
                mediaItemListener.onMediaItemOptionRemoveSelected(mediaItem, itemPosition);
            dismiss2();
        } else if (option.equals(addToPlaylistText)) {
            // Needs the network. Offline, it shows the no-network dialog and still dismisses the
            // menu.
            if (AppUtils2.isOnline()) {
                // The event is logged only when the item came from a similar-album or
                // similar-playlist source.
                if (mediaItem.getSource()!=null&&(mediaItem.getSource().equals(ScreenSource.similaralbum.toString())||mediaItem.getSource().equals(ScreenSource.similarplaylist.toString()))) {
                    AnalyticsTracker.trackEvent(mediaItem.getMediaType() == MediaType.ALBUM ? "Similar tab Playlist details page" : "Similar tab Album details page", AnalyticsAction.ThreedotMenu.toString()+" "+addToPlaylistText, addToPlaylistText,0L);
                }
                addToPlaylist();
            }else {
                AppUtils2.showNoNetworkDialog(activity);
            }
            dismiss2();

        } else if (option.equals(context5.getString(R.string.music_detial_3dot_for_viewalbum))) {

            // For video items, dismissWhenSelectedListener is also told to close, in addition to
            // the usual dismiss.
            if (mediaItemListener != null)
                mediaItemListener.onMediaItemOptionViewAlubmSelected(mediaItem, itemPosition);
            if(mediaItem.getMediaType()==MediaType.VIDEO&&dismissWhenSelectedListener!=null)
                dismissWhenSelectedListener.onDismissWhenSelected();

            dismiss2();
        } else if (option.equals(context5.getString(R.string.music_detial_3dot_for_playnext))) {
            if (mediaItemListener != null)
                mediaItemListener.onMediaItemOptionPlayNextSelected(mediaItem, itemPosition);

            dismiss2();
        } else if (option.equals(context5.getString(R.string.video_player_setting_menu_share))) {
            if (mediaItemListener != null)
                mediaItemListener.onMediaItemOptionShareSelected(mediaItem, itemPosition);
            dismiss2();
        } else if (option.equals(context5.getString(R.string.music_detial_3dot_for_video))) {
            if (mediaItemListener != null)
                mediaItemListener.onMediaItemOptionShowVideoSelected(mediaItem, itemPosition);
            dismiss2();
        }

    }

    /**
     * Shows a loading dialog while the media item is fetched. If the context is not a
     * MainActivity, it shows a short toast with the same text instead.
     */
    @Override
    public void onStart(int requestType) {
        try {

           ((MainActivity) context)
                    .showLoadingDialog(context.getResources().getString(R.string.main_player_bar_text_not_playing));
        } catch (Exception e) {


            AppUtils2
                    .makeToast(context,
                            context.getResources().getString(
                                    R.string.main_player_bar_text_not_playing),
                            Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Only request type 200015 is handled, and only for album or playlist items. An error while
     * reading the details is swallowed and no picker opens. The loading dialog is hidden for every
     * request type.
     */
    @Override
    public void onSuccess(int requestType, Map<String, Object> response) {
        if (requestType == 200015) {
            MediaItem item = (MediaItem) response.get("response_key_media_item");
            if (item != null)
                if (item.getMediaType() == MediaType.ALBUM
                        || item.getMediaType() == MediaType.PLAYLIST) {
                    try {
                        MediaSetDetails mediaSetDetails = (MediaSetDetails) response
                                .get("response_key_media_details");
                        List<Track> tracks = mediaSetDetails.getTracks(mediaItem.getSource());
                        showPlaylistDialog(tracks);
                    } catch (Exception e) {

                    }


                }
        }

        try {
            ((MainActivity) context).hideLoadingDialog();
        } catch (Exception e) {


        }

    }

    /**
     * Sets the listener notified when the menu is dismissed without a selection.
     *
     * @param listener Listener
     */
    public void setDismissListener(MenuDismissListener listener) {
        // Registers this object as the popup's dismiss listener so that onDismiss runs and can
        // forward to the given listener.
        setOnDismissListener(this);
        this.dismissListener = listener;
    }
    /**
     * The parameter is a layout resource id. Any popup already shown is dismissed, the layout is
     * inflated and set as content, and then the cache state decides offlineState. Rows are added
     * in a fixed order: save offline if enabled, add to queue always, then share, view details and
     * delete. With the default flags (share on, the rest off), there are two rows: add to queue at
     * index 0 and share at index 1.
     */
    public void inflateLayout(int visibility) {
        ActionItemList actionList = new ActionItemList(this.optionsList);
        popupWindow.dismiss();
        contentView2 = inflater.inflate(visibility, null);

        listView = (ListView) contentView2.findViewById(R.id.listview_hd_options);

        RelativeLayout scrollerView = (RelativeLayout) contentView2.findViewById(R.id.scroller);

        contentView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(contentView2);

        downloadIconRes = R.string.ic_download;
        offlineState = "no";

        // The cache lookup uses the item id converted to a string. For example, a track that has
        // finished caching gives CACHED and therefore offlineState "yes".
        cacheState = AudioCacheManager.getTrackCacheState(context, mediaItem.getId() + "");

        if (cacheState == CacheStateHolder.CacheState.CACHED)
            offlineState = "yes";
        else if (cacheState == CacheStateHolder.CacheState.CACHING) {
            offlineState = null;

        } else if (cacheState == CacheStateHolder.CacheState.QUEUED) {
            offlineState = null;
        }


        // downloadIconRes holds a string resource id, because the row icons are glyph text, not
        // images.
        if (showAddOffline) {
            actionList.addActionItem(saveOfflineText,downloadIconRes);
        }
        actionList.addActionItem(context5.getString(R.string.media_details_custom_dialog_long_click_add_to_queue),R.string.drawable_add_to_queue);
        if (showShare) {
            actionList.addActionItem(context5.getString(R.string.video_player_setting_menu_share),R.string.drawable_share);
        }if(showViewDetails){
            actionList.addActionItem(context5.getString(R.string.media_details_custom_dialog_long_click_view_details),R.string.drawable_view_detail);
        }
        if (showDelete) {
            actionList.addActionItem(context5.getString(R.string.media_details_custom_dialog_long_click_delete),R.string.drawable_delete);
        }

        setupAdapter();
        bindHeader();
    }


    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    /**
     * Builds the content through showPopup and buildPopup, then hosts the popup's content view
     * inside a Dialog. The dialog is created from context5 when it is set, otherwise from
     * activity. Any exception along the way is printed and logged, and no dialog is shown.
     */
    public void showDialog(View anchor) {

        final View  anchorView = anchor;
        try {
            showPopup();
            buildPopup();
            final View popUpView = this.popupWindow.getContentView();


            if (context5 != null) {

                this.dialog = new Dialog(context5) {

                    @Override
                    public void dismiss() {
                        super.dismiss();
                    }
                };
            } else if (activity != null) {
                this.dialog = new Dialog(activity) {

                    @Override
                    public void dismiss() {
                        super.dismiss();
                    }
                };
            }


            // requestFeature has to come before setContentView, which Android requires before
            // content is added to a window.
            if (dismissable) {
                dialog.getWindow().setWindowAnimations(R.style.PopUpDialogAnimation);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
            dialog.setContentView(popUpView);
            dialog.setCancelable(true);

            // A transparent window background lets only the inflated layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            // Back press or an outside tap cancels the dialog: it dismisses, clears popupWindow,
            // re-enables the anchor and calls onDismiss so the dismiss listener can be notified.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    arg0.dismiss();
                    popupWindow = null;
                    anchorView.setEnabled(true);
                    onDismiss();
                }
            });

            // A plain dismiss, such as dismiss2 after a selection, only re-enables the anchor and
            // does not call onDismiss.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                public void onDismiss(DialogInterface dialog) {


                    anchorView.setEnabled(true);
                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logException(e);
        }
    }


    public void setShowAddOffline(boolean showAddOffline) {
        this.showAddOffline = showAddOffline;
    }

    public void setShowShare(boolean showShare) {
        this.showShare = showShare;
    }

    public interface DismissWhenSelectedListener {
        void onDismissWhenSelected();
    }

    /**
     * Listener notified when the menu is dismissed.
     */
    public interface MenuDismissListener {
        void onDismiss();
    }

    /**
     * Draws one row per entry in optionsList. Save-offline, saving and play-offline rows show the
     * cache progress bar for the current cacheState, and all other rows show their glyph icon.
     */
    public class OptionsAdapter extends BaseAdapter {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            OptionViewHolder holder ;

            // A recycled row reuses the holder stored in its tag, so findViewById runs only when
            // the row is first inflated.
            if (convertView == null) {
                // create a new view of my layout and inflate it in the row
               LayoutInflater vi = LayoutInflater.from(context5);
                convertView = vi.inflate(R.layout.list_item_options, parent, false);

                holder = new OptionViewHolder();
                holder.textView = (LanguageTextView) convertView.findViewById(R.id.tv_option_item);
                holder.glymphIcon = (GlymphTextView) convertView.findViewById(R.id.img_option_item);
                holder.progressBar = (CustomCacheStateProgressBar) convertView.findViewById(R.id.media_details_progress_cache_state);

                convertView.setTag(holder);

            } else {
                // recycle existing view
                holder = (OptionViewHolder) convertView.getTag();
            }

            String text = optionsList.get(position).getTitle();
            // The translated text is only for display, while matching in onItemClick uses the
            // untranslated title.
            holder.textView.setText(AppUtils2.translateText(context5, text));

            if (text.equals(saveOfflineText)
                    || text.equals(context5.getResources().getString(R.string.media_details_custom_dialog_long_click_general_save_offline))||text.equals(context5.getResources().getString(R.string.caching_text_saving)) || text.equals(context5.getResources().getString(R.string.caching_text_play_offline))) {
                holder.glymphIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setNotCachedStateVisibility(true);
                holder.progressBar.setisDefualtImageGray(true);
                holder.progressBar.showProgressOnly(true);
                holder.progressBar.setCacheState(cacheState);
            } else {
                holder.glymphIcon.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.glymphIcon.setImageResource(optionsList.get(position).getIcon());
            }

            // The row handles its own clicks and calls onItemClick with a null adapter view and id
            // -1. position is captured as final for the click handler.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(null,v,position,-1);
                }
            });

            return convertView;
        }

        @Override
        public int getCount() {

            // Logs the count on every call. A null list gives zero rows.
            if(optionsList!=null){
                AppLogger.logMessage("Quicj Action:"+optionsList.size());
                return optionsList.size();
            }else{
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }


    }

    /**
     * Caches the row's three views so recycled rows skip findViewById.
     */
    static class OptionViewHolder {
        LanguageTextView textView;
        GlymphTextView glymphIcon;
        CustomCacheStateProgressBar progressBar;
    }
}
