/*
 * Builds the my-music screen: a fixed set of menu rows in myMusicItems, plus rows built from
 * locally downloaded or cached tracks, shown through MyMusicAdapter. onCreateView adds the menu
 * rows and starts loadTask on a new thread. That task reads the tracks, may ask DataManager for
 * recommendations using their ids, and posts the built rows back to the UI thread, where
 * mergeDownloadedItems puts them in place of any earlier type-3 rows. Followed-artist data comes
 * either from a JSON string stored in AppPreferences or from DataManager, and arrives in
 * onSuccess, which updates the adapter and rewrites that stored string through uploadCachedTracks.
 * Receivers and a player listener registered in onCreateView and removed in onDestroyView reload
 * or redraw the list when a track is cached or playback state changes.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.dao.ixtania.AppTheme;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistFollow;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MyMusicListItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MyMusicOfflineItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ads.model.AdItem;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.network.request.ArtistFollowRequest;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listing.ArtistListAdapter;
import com.ixtania.myplay.activity.ui.listing.MyMusicAdapter;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.ContentTracker;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.analytics.MoEngageTracker;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ResponseListener for every DataManager call made here, so all results arrive in
 * onSuccess. It is also the adapter's FollowListener, so follow taps on artist rows come back
 * through onFollowChanged.
 */
public class MyMusicFragment extends BaseFragment implements ResponseListener, ArtistListAdapter.FollowListener {
    private MyMusicAdapter adapter;

    public Toolbar toolbar;
    /**
     * Shared with the adapter: the same list object is passed to the MyMusicAdapter constructor
     * and later to setItems. Rows of type 1, 2 and 4 are menu rows, and rows of type 3 are
     * download rows. It is changed only from UI-thread code (setupMenuItems,
     * mergeDownloadedItems).
     */
    private ArrayList<MyMusicListItem> myMusicItems = new ArrayList<>();
    private AppPreferences appPrefs;
    private RecyclerView recyclerView;
    /**
     * Passed as the page argument to fetchPlayHistory and fetchRecommendations. Nothing in this
     * class assigns it, so it stays 1.
     */
    private int pageNumber = 1;
    private DataManager dataManager;
    private LocalBroadcastManager localBroadcaster;
    private TrackCachedReceiver trackCachedReceiver;
    /**
     * Set by setupMenuItems and cleared by loadTask. Recommendations are therefore requested once
     * per menu rebuild, not on reloads started by TrackCachedReceiver or onRefreshFragment.
     */
    boolean refreshPending = false;
    /**
     * Reassigned by loadTask on its background thread. It is then read by buildTrackIdList,
     * refreshAdapter and removeDownloaded.
     */
    protected List<MediaItem> mediaItems = new ArrayList<MediaItem>();
    /**
     * Runs on a plain Thread started by startLoadingMedia, so each UI change is posted back with
     * runOnUiThread. If any step throws, the exception is logged and the task stops, and the
     * second post with hideProgress is not made.
     */
    Runnable loadTask =new Runnable() {
        @Override
        public void run() {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress();
                    }
                });
                AppLogger.logMessage("Media items :::::::::::::::: 2");
                // Offline mode lists the cached tracks; otherwise the downloaded tracks are used.
                if (AudioCacheUtils.isOfflineMode(getActivity())) {
                    mediaItems = AudioCacheManager.getCachedTracks(getActivity());
                } else {
                    mediaItems = AudioCacheManager.getDownloadedTracks(getActivity());
                }
                AppLogger.logMessage("Media items :::::::::::::::: 2");
                // Must follow the load above, because syncDownloadedIds builds its id list from
                // the mediaItems just read.
                if (refreshPending) {
                    syncDownloadedIds();
                    refreshPending = false;
                }

                // The list is reversed only when online and it fits the cache limit. With limit 5,
                // three items are reversed and seven are left as read. buildDownloadItems then
                // takes items from the front.
                if (!AudioCacheUtils.isOfflineMode(getActivity()) && mediaItems.size() <= appPrefs.getCacheLimit()) {
                    Collections.reverse(mediaItems);
                }
                AppLogger.logMessage("Media items :::::::::::::::: 4");
                AppLogger.logMessage("Media items :::::::::::::::: " + mediaItems.size());
                // The rows are built here, off the UI thread. The final local lets the posted
                // Runnable capture them.
                final ArrayList<MyMusicListItem> items = buildDownloadItems(mediaItems);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread because mergeDownloadedItems replaces the
                        // adapter's items.
                        mergeDownloadedItems(items);
                        hideProgress();
                    }
                });
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }
    };
    private void onLoadingStarted(){

    }
    /**
     * A menu row has a null payload, so only its type id and title tell rows apart.
     */
    private void addMenuItem(int itemId, String titleRes) {
        MyMusicListItem item = new MyMusicListItem(null, itemId, titleRes);
        myMusicItems.add(item);
    }
    /**
     * Clearing first keeps a repeated onCreateView from adding the rows twice. Types 1, 2 and 3
     * are always added; type 4 is added only while the cache is not full. The type-3 placeholder
     * added here is later swapped out for the real download rows by mergeDownloadedItems.
     */
    private void setupMenuItems() {
        myMusicItems.clear();
        addMenuItem(1, getActivity().getResources().getString(R.string.title_my_music));
        addMenuItem(2, "Artists");
        addMenuItem(3, getActivity().getResources().getString(R.string.title_recently_downloaded));
        if (!isCacheFull()) {
            addMenuItem(4, "Songs you may like");
        }

        // Set before the load starts so the load it triggers also fetches recommendations.
        refreshPending = true;

        startLoadingMedia();
    }

    /**
     * Joins the ids with commas in list order: ids 12, 7 and 30 give "12,7,30", and an empty list
     * gives "". It loops over a copy, so removals made on mediaItems during the loop do not shift
     * its indices.
     */
    private String buildTrackIdList() {

        String trackIds = "";

        List<MediaItem> items = new ArrayList<MediaItem>(mediaItems);
        for (int m = 0; m < items.size(); m++) {
            long id = items.get(m).getId();
            if (TextUtils.isEmpty(trackIds)) {
                trackIds += id;
            } else {
                trackIds += "," + id;
            }
        }

        return trackIds;
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment.
     * Runnables posted from the background thread therefore run on that thread, where the adapter
     * can be touched.
     */
    private Handler handler = new Handler();
    /**
     * Holds the single delayed refresh still waiting to run, so a later broadcast can cancel it.
     */
    private Runnable pendingStateUpdate = null;
    private PlayerStateReceiver playerStateReceiver;
    /**
     * Does nothing for a null or empty list. Otherwise, on a new thread, it stores one JSON
     * string: followed artists go under FOLLOW_KEY and all other items under RECOMMENDED_KEY, both wrapped
     * under RESPONSE_KEY. An item that fails to serialize is skipped, and the rest are kept.
     */
    public static void uploadCachedTracks(final Context context,final List<MediaItem> items) {
        if (items != null && items.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppPreferences appPreferences = AppPreferences.getInstance(context);
                    JSONObject resultsJson = new JSONObject();
                    JSONObject responseJson = new JSONObject();
                    JSONArray followedJson = new JSONArray();
                    JSONArray unfollowJson = new JSONArray();
                    // Each item becomes one JSON object with string id, name, content_title and
                    // image fields.
                    for (int k = 0; k < items.size(); k++) {
                        String id = "";
                        String name = "";
                        String type = "";
                        String image = "";

                        MediaItem item = items.get(k);
                        id = "" + item.getId();
                        name = item.getTitle();
                        type = item.getContentTitle();
                        image = item.getImageUrl();

                        try {

                            JSONObject objectJson = new JSONObject();
                            objectJson.put("id", id);
                            objectJson.put("name", name);
                            objectJson.put("content_title", type);
                            objectJson.put("image", image);

                            // isFollowed alone decides which of the two arrays the object joins.
                            if (item.isFollowed()) {
                                followedJson.put(objectJson);
                            } else {
                                unfollowJson.put(objectJson);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                    // Each key is put in its own try, so a failure on one key still lets the
                    // others be written.
                    try {
                        responseJson.put(ArtistFollowRequest.FOLLOW_KEY, followedJson);

                    } catch (JSONException e) {
                        AppLogger.logException(e);
                    }
                    try {
                        responseJson.put(ArtistFollowRequest.RECOMMENDED_KEY, unfollowJson);
                    } catch (JSONException e) {
                        AppLogger.logException(e);
                    }
                    try {
                        resultsJson.put(ArtistFollowRequest.RESPONSE_KEY, responseJson);
                    } catch (JSONException e) {
                        AppLogger.logException(e);
                    }

                    // This is the string loadFollowedArtists later parses. Each call runs on its
                    // own thread, so when calls overlap, the thread that finishes last sets the
                    // stored value.
                    appPreferences.setArtistFollowResponse(resultsJson.toString());
                }
            }).start();
        }
    }
    /**
     * The cache counts as full when the count has reached the limit, for example count 10 with
     * limit 10, or count 12 with limit 10.
     */
    private boolean isCacheFull() {
        return appPrefs.getCacheCount() >= appPrefs.getCacheLimit();
    }

    /**
     * Each call starts a new thread, so loads can overlap; each one posts its own merge when it
     * finishes.
     */
    private void startLoadingMedia() {

        new Thread(loadTask).start();

    }

    /**
     * Runs only for logged-in users. With cached history, the follow response is parsed on
     * BackgroundExecutor and delivered through handler. A null result falls back to fetching
     * the followed artists from the server, page pageNumber with 30 items; so does no cache.
     */
    private void loadFollowedArtists() {

        if (AppUtils2.isLoggedIn()) {
            if (appPrefs.hasCachedHistory()) {
                BackgroundExecutor.getInstance();
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The request object is built only to parse the stored text and to give
                        // the operation id that onSuccess dispatches on.
                        final ArtistFollowRequest request = new ArtistFollowRequest(getActivity());
                        final Map<String, Object> result = request.parseResponseText(appPrefs.getArtistFollowResponse());
                        // The handler brings the result back to its own thread before onSuccess
                        // updates the adapter.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result != null) {
                                    onSuccess(request.getOperationId(), result);
                                } else {
                                    dataManager.fetchPlayHistory(MyMusicFragment.this, pageNumber, 30);
                                }
                            }
                        });
                    }
                });
            } else {
                dataManager.fetchPlayHistory(MyMusicFragment.this, pageNumber, 30);
            }
        }
    }

    /**
     * Called from loadTask on the background thread. The id string is built there, and only the
     * fetch is posted through the handler. When the user is not logged in, nothing is requested.
     * An empty media list sends an empty id string.
     */
    private void syncDownloadedIds() {
        if (AppUtils2.isLoggedIn()) {
            final String ids = buildTrackIdList();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dataManager.fetchRecommendations(MyMusicFragment.this, pageNumber, 30, ids);
                }
            });
        }
    }

    /**
     * Download rows begin at position 2, after the first two menu rows, so this redraws from
     * there. For example, four media items redraw positions 2 to 5.
     */
    private void refreshAdapter(){
        int numItems = mediaItems.size();
        adapter.notifyItemRangeChanged(2,numItems);
    }
    /**
     * Debounces broadcasts. Each one cancels the refresh still pending and schedules a new one 100
     * ms later, so a burst of broadcasts within 100 ms leads to a single refreshAdapter call.
     */
    class PlayerStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            AppLogger.logInfo("Notify", "Notify:::::::::: PlayerStateReceiver");

            if(handler!=null && pendingStateUpdate!=null)
                handler.removeCallbacks(pendingStateUpdate);

            pendingStateUpdate = new Runnable() {
                @Override
                public void run() {
                    refreshAdapter();
                }
            };

            handler.postDelayed(pendingStateUpdate, 100);

        }
    }
    /**
     * Called from onCreateView. The null checks keep a receiver from being registered twice, and
     * unregisterReceivers sets the fields back to null so they can be registered again.
     */
    private void registerReceivers() {
        try {
            if (trackCachedReceiver == null) {
                trackCachedReceiver = new TrackCachedReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(TrackCachedReceiver.ACTION_TRACK_CACHED);
                getActivity().registerReceiver(trackCachedReceiver, intentFilter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The player listener is attached only if the service exists at this moment; it is not
        // attached later.
        if (MusicService.playerService != null) {
            MusicService.playerService.addPlayerStateListener(playerListener);
        }

        try {
            if (playerStateReceiver == null) {
                playerStateReceiver = new PlayerStateReceiver();

                getActivity().registerReceiver(playerStateReceiver, new IntentFilter("com.ixtania.myplay.activity.intent.action.play_state_changed"));
            }
        } catch (Exception ex) {
        }catch (Error er) {
            // An Error raised while registering is handled here by calling AppUtils2.freeMemory;
            // exceptions in this block are ignored.
            AppUtils2.freeMemory();
        }

    }
    /**
     * Removes only the first item with a matching id. It then reports the current number of cached
     * tracks to MoEngageTracker. The adapter is not notified here.
     */
    private void removeDownloaded(MediaItem item) {
        if (mediaItems == null || mediaItems.size() == 0 || item == null) {
            return;
        }

        for (int k = 0; k < mediaItems.size(); k++) {
            if (mediaItems.get(k).getId() == item.getId()) {
                mediaItems.remove(k);

                // The count reported is read from AudioCacheManager, not from the mediaItems list
                // just changed.
                final List<MediaItem> tracks = AudioCacheManager.getCachedTracks(IxtaniaApplication.getAppContext());
                int trackCount = tracks.size();
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("current_no_of_downloaded_songs", String.valueOf(trackCount));
                MoEngageTracker.setUserAttributes(eventMap);
                return;
            }
        }
    }

    /**
     * When theme JSON is stored, it is parsed into AppTheme. The URL follows the dark-mode flag
     * from the app settings, while the placeholder drawable follows the flag in AppPreferences.
     * With no theme JSON, the image view is hidden.
     */
    private void loadThemeImage(View rootView) {
        final ImageView imgTheme = (ImageView) rootView.findViewById(R.id.img_theme);
        String gsonString = dataManager.getAppSettings().getThemeJson();

        if (!TextUtils.isEmpty(gsonString)) {
            AppTheme theme = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).fromJson(gsonString, AppTheme.class);
            boolean darkMode = dataManager.getAppSettings().isDarkMode();
            String mediaUrl = null;
            if (darkMode) {
                mediaUrl = theme.getDarkImageUrl();
            } else {
                mediaUrl = theme.getLightImageUrl();
            }

            ImageLoader.getInstance(getActivity()).loadImage(null, mediaUrl, imgTheme, appPrefs.isDarkMode() ? R.drawable.bg_home_default_dark : R.drawable.bg_home_default, ImageLoader.REQUEST_TAG);
        } else {
            imgTheme.setVisibility(View.GONE);
        }
    }

    private void onDelayedInit() {
        if (HomeActivity.isInForeground) {
        }
    }

    /**
     * Turns the first tracks into type-3 rows. Count is clamped to limit, and at most min(count,
     * list size) rows are made. With limit 10, count 3 and five items, three rows are made; the
     * first carries the title and the third the remaining-count text. With count 12 and limit 10,
     * count becomes 10 and the last row shows the subscribe prompt. When no row results (count 0
     * or an empty list), one placeholder row with a null track is returned, so the result is never
     * empty.
     */
    private ArrayList<MyMusicListItem> buildDownloadItems(List<MediaItem> items) {
        ArrayList<MyMusicListItem> menuList = new ArrayList<>();
        int count = appPrefs.getCacheCount();
        int limit = appPrefs.getCacheLimit();
        String msg = appPrefs.getSubscriptionMessage();
        boolean offline = AudioCacheUtils.isOfflineMode(getActivity());
        if (count >= limit) {
            count = limit;
        }
        // A count of zero uses the free-limit message instead of the subscription message.
        if (count == 0) {
            msg = appPrefs.getFreeLimitMessage();
        }

        int currentLimit = 0;
        // currentLimit is the smaller of count and the number of items, so items.get never runs
        // past the list.
        if (count >= items.size()) {
            currentLimit = items.size();
        }else{
            currentLimit = count;
        }
        for (int k = 0; k < currentLimit; k++) {
            MediaItem item = items.get(k);
            // These source tags are set on the MediaItem objects themselves, which are the same
            // objects held in mediaItems.
            item.screensource = ScreenSource.recently_downloaded.toString();
            item.setSourceName("recently_downloaded");
            String subtitle = "";
            String title = "";
            // Only the first row gets the section title; the other rows keep an empty title.
            if (k == 0) {
                title = getActivity().getResources().getString(R.string.title_recently_downloaded);
            }
            boolean isSubscribed = false;
            // The last entry carries the remaining-count or subscribe message
            if (!offline && k == currentLimit - 1) {
                // limit minus count is the number of downloads left: limit 10 with count 7 puts 3
                // in place of COUNT. Once count has been clamped to limit, the subscribe template
                // replaces that text and the row is flagged to show subscribe.
                subtitle = msg.replaceAll("COUNT", "" + (limit - count));
                if (count == limit) {
                    msg = appPrefs.getSubscribeNowTemplate();
                    subtitle = msg.replaceAll("SUB_NOW", "Subscribe now!");
                    isSubscribed = true;
                }
            }

            MyMusicOfflineItem offlineItem = new MyMusicOfflineItem(item, title, subtitle);
            offlineItem.setShowSubscribe(isSubscribed);
            // Type 3 is the type mergeDownloadedItems removes before inserting new rows, so old
            // download rows never pile up.
            MyMusicListItem itemWrapper = new MyMusicListItem(offlineItem, 3, title);
            menuList.add(itemWrapper);
        }

        if (menuList.size() == 0) {
            String title = getActivity().getResources().getString(R.string.title_recently_downloaded);
            // Offline, the placeholder row uses the offline-limit message. Online, it uses the
            // message chosen above, which is the free-limit one when count is 0. In both cases
            // COUNT becomes the full limit.
            String subtitle = offline ? appPrefs.getOfflineLimitMessage() : msg;
            subtitle = subtitle.replaceAll("COUNT", "" + limit);
            MyMusicOfflineItem offlineItem = new MyMusicOfflineItem(null, title, subtitle);
            MyMusicListItem itemWrapper = new MyMusicListItem(offlineItem, 3, title);
            menuList.add(itemWrapper);
        }

        return menuList;
    }

    /**
     * Redraws the download rows when a track changes, completes or is prepared, and when playback
     * stops. The other callbacks do nothing.
     */
    PlayerService.PlayerListener playerListener = new PlayerService.PlayerListener() {
        // The track argument is not used: every call redraws the whole range from position 2.
        private void refreshTrackItem(Track track) {
            AppLogger.logInfo("Notify", "Notify:::::::::: notifyRecyclerAdapterForPosition Called");
            refreshAdapter();
        }

        @Override
        public void onTrackStarted(Track track) {

        }

        @Override
        public void onTrackChanged(Track track) {
            AppLogger.logInfo("Notify", "Notify:::::::::: onFinishPlayingTrack");
            refreshTrackItem(track);
        }

        @Override
        public void onTrackCompleted(Track track) {
            refreshTrackItem(track);
            AppLogger.logInfo("Notify", "Notify:::::::::: onStartLoadingTrack");
             onLoadingStarted();
        }

        @Override
        public void onTrackPrepared(Track track) {

            AppLogger.logInfo("Notify", "Notify:::::::::: onStartPlayingTrack");
            refreshTrackItem(track);
        }

        @Override
        public void onTrackProgress(Track track, int progress) {
        }

        @Override
        public void onPlaybackStopped() {
            AppLogger.logInfo("Notify", "Notify:::::::::: onFinishPlayingQueue");
            refreshTrackItem(null);
        }

        @Override
        public void onPlaybackStarted() {
        }

        @Override
        public void onAdBreak(AdItem adItem) {

        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onError2(PlayerService.PlayerError error) {

        }
    };
    /**
     * Pops the host's back stack and reports the press as handled. When the fragment is detached,
     * it returns false so the caller handles the press.
     */
    @Override
    public boolean onBackPressed() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
    /**
     * Empties the value that uploadCachedTracks writes through the same setter, then reloads.
     * onFragmentShown does the same.
     */
    @Override
    protected void onResumeFragment() {
        super.onResumeFragment();
        appPrefs.setArtistFollowResponse("");
        loadFollowedArtists();
    }

    @Override
    protected void onFragmentShown() {
        super.onFragmentShown();
        appPrefs.setArtistFollowResponse("");
        loadFollowedArtists();
    }

    @Override
    protected void onRefreshFragment() {
        super.onRefreshFragment();
        startLoadingMedia();
    }

    /**
     * Each step has its own try, so a failure in one step (such as a null playerService throwing
     * here) does not skip the steps after it. The receiver fields are set back to null so that a
     * new view can register again.
     */
    private void unregisterReceivers() {

        /**
         * Unregister download receiver.
         */
        try {
            if (null != trackCachedReceiver) {
                getActivity().unregisterReceiver(trackCachedReceiver);
                trackCachedReceiver = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            MusicService.playerService.removePlayerStateListener(playerListener);
        } catch (Exception ex) {

        }

        try {
            if (playerStateReceiver != null) {
                getActivity().unregisterReceiver(playerStateReceiver);
                playerStateReceiver = null;
            }
        } catch (Exception ex) {
        }
    }
    private PlayerBarFragment playerBar;
    /**
     * Passes a snapshot of the adapter's current items, so the stored follow JSON matches what the
     * list shows, including any follow change just made.
     */
    private void sendCachedTracks(){

        if(adapter!=null){
            List<MediaItem> cachedTracks = new ArrayList<MediaItem>(adapter.getItems());
            MyMusicFragment.uploadCachedTracks(getActivity(), cachedTracks);
        }
    }

    /**
     * The host activity must be a MainActivity, or these casts throw. DataManager is fetched with
     * the application context.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context applicationContext = getActivity().getApplicationContext();
        dataManager = DataManager.getInstance(applicationContext);
        dataManager.getAppSettings();
        localBroadcaster = LocalBroadcastManager.getInstance(getActivity());
        ((MainActivity) getActivity()).onFragmentOpened();
        ((MainActivity) getActivity()).updateBottomBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcaster = null;
    }

    /**
     * Receivers are removed here because they are registered in onCreateView, tying them to the
     * view's lifetime.
     */
    @Override
    public void onDestroyView() {
        AnalyticsTracker2.endScreen();
        unregisterReceivers();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadFollowedArtists();
    }

    @Override
    public void onStart(int requestType) {

    }

    /**
     * Dispatches on requestType. The outer try catches anything a branch lets escape, so a failing
     * callback never reaches DataManager.
     */
    @Override
    public void onSuccess(int requestType, Map<String, Object> data) {
        try {
            // Favourite media items
            if (requestType == 200456) {
                // Non-empty results are appended to the adapter, and then the adapter's items are
                // stored again through sendCachedTracks.
                try {

                    List<MediaItem> tracks = new ArrayList<MediaItem>();
                    try {
                        tracks = (List<MediaItem>) data.get("result_key_profile_favorite_media_items");
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    if (tracks != null && tracks.size() > 0) {
                        adapter.addItems(tracks);
                    }
                    AppLogger.logDebug("tracks size", "" + tracks.size());
                    sendCachedTracks();
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }

            // Follow artist
            }else if (requestType == 200414) {
                // The follow request echoes back the item and its list position. When the reply
                // code is 200, the row is marked favorite, a toast is shown, and a local broadcast
                // announces the new state. Any other reply sets the row back to not favorite and
                // shows an error toast.
                try {
                    ArtistFollow follow = (ArtistFollow) data.get("key_follow");
                    String operation = (String) data.get("key_operation");
                    MediaItem item = (MediaItem) data.get("key_media_item");
                    int position = (Integer) data.get("key_position");
                    if (follow != null && follow.getCode() == 200) {
                        item.setFavorite(true);
                        adapter.updateItem(item, position);
                        AppboyEvents.logMediaEvent(getActivity(), AppboyEvents.favourited, item.getMediaType(),
                                null, item, null);
                        String text = item.getTitle();
                        if (TextUtils.isEmpty(text)) {
                            text = item.getContentTitle();
                        }
                        AppUtils2.makeToast(getActivity(), getResources().getString(R.string.follow_artist_toast_new) + " " + text, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent("action_media_item__favorite_state_changed");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_media_item", item);
                        // The same item is placed under both the media-item extra and the artist
                        // extra.
                        bundle.putSerializable("extra_media_item_artist", item);
                        bundle.putBoolean("extra_media_item_favorite_is_favorite", true);
                        bundle.putInt("extra_media_item_favorite_count", 0);
                        intent.putExtras(bundle);
                        localBroadcaster.sendBroadcast(intent);

                        dataManager.registerDevice("" + item.getId(), "ondemandradio", "favorite", this);

                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("artist_name", item.getContentTitle());
                        ContentTracker.trackEvent("follow_artist", eventMap);
                    } else {
                        item.setFavorite(false);
                        adapter.updateItem(item, position);
                        AppUtils2.makeToast(getActivity(), getResources().getString(R.string.follow_error_saving), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
                // Sits outside the inner try, so the stored JSON is rewritten after failed replies
                // as well.
                sendCachedTracks();

            // Unfollow artist
            } else if (requestType == 200417) {
                // Mirrors the follow branch: on code 200 the row is marked not favorite, and on
                // any other reply it goes back to favorite with an error toast.
                try {
                    ArtistFollow follow = (ArtistFollow) data.get("key_follow");
                    String operation = (String) data.get("key_operation");
                    MediaItem item = (MediaItem) data.get("key_media_item");
                    int position = (Integer) data.get("key_position");
                    if (follow != null && follow.getCode() == 200) {
                        item.setFavorite(false);
                        adapter.updateItem(item, position);

                        AppboyEvents.logFavouritedEvent(getActivity(), AppboyEvents.favourited, item.getMediaType(),
                                null, item);
                        String text = item.getTitle();
                        if (TextUtils.isEmpty(text)) {
                            text = item.getContentTitle();
                        }
                        AppUtils2.makeToast(getActivity(), getResources().getString(R.string.unfollow_artist_toast_new) + " " + text, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent("action_media_item__favorite_state_changed");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_media_item", item);
                        bundle.putSerializable("extra_media_item_artist", item);
                        bundle.putBoolean("extra_media_item_favorite_is_favorite", false);
                        bundle.putInt("extra_media_item_favorite_count", 0);
                        intent.putExtras(bundle);
                        localBroadcaster.sendBroadcast(intent);
                    } else {
                        item.setFavorite(true);
                        adapter.updateItem(item, position);
                        AppUtils2.makeToast(getActivity(), getResources().getString(R.string.follow_error_removing), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
                sendCachedTracks();
            // Home listing response
            }else if (requestType == 200455) {
                // Replaces the adapter's artist rows with the listing items. A missing or wrongly
                // typed response is caught and logged.
                try {
                    HomeListingResponse data1 = (HomeListingResponse) data.get("response");
                    adapter.setArtistItems(data1.getItems());

                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onFailure(int requestType, ApiRequest.ErrorCode errorType, String errorMsg) {

    }


    /**
     * setupToolbar needs rootView, which onCreateView has already set by the time this runs.
     * onDelayedInit is posted to run one second later.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onDelayedInit();
            }
        }, 1000);
        setupToolbar();
    }

    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // appPrefs is set before setupMenuItems because isCacheFull and the load thread read it.
        // The load thread's merge is posted to the main thread and cannot run until this method
        // returns, and by then adapter is assigned.
        rootView = inflater.inflate(R.layout.fragment_my_music, null);
        appPrefs = AppPreferences.getInstance(getContext());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewMyMusic);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setClipToPadding(false);
        setupMenuItems();

        // The player bar is taken from the host HomeActivity, or else from the static HomeActivity
        // instance. If neither is available it stays null, and the adapter gets null.
        if (playerBar == null) {
            if(getActivity() instanceof HomeActivity) {
                playerBar = ((HomeActivity) getActivity()).playerBar;
            }else if(HomeActivity.instance!=null){
                playerBar = HomeActivity.instance.playerBar;
            }
        }

        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager2);
        adapter = new MyMusicAdapter(getActivity(), myMusicItems, false, playerBar);
        adapter.setFollowListener(this);
        recyclerView.setAdapter(adapter);
        // The host must be a HomeActivity here, or this cast throws.
        adapter.setHostActivity((HomeActivity) getActivity());
        registerReceivers();

        // Scroll offsets are forwarded to HomeActivity. The hidden and shown callbacks reach the
        // static instance only when it is not null.
        recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(), false) {
            @Override
            public void onHidden() {

                HomeActivity homeActivity = HomeActivity.instance;
                if (homeActivity != null) {
                    homeActivity.clearOrientationFlag();
                }
            }

            @Override
            public void onOffsetChanged(int offset) {
                AppLogger.logInfo("onMoved", "onMoved:" + offset);
                HomeActivity.dispatchToActivity(MyMusicFragment.this.getActivity(), offset);

            }

            @Override
            public void onShown() {
                HomeActivity homeActivity = HomeActivity.instance;
                if (homeActivity != null) {
                    homeActivity.clearOrientationPending();
                }
            }
        });

        // A selected item is only removed from mediaItems. The adapter is not told about the
        // removal here.
        adapter.setItemSelectionListener(new MyMusicAdapter.ItemSelectionListener() {
            @Override
            public void onItemSelected(MediaItem item) {
                removeDownloaded(item);
            }
        });
        AnalyticsTracker2.trackScreen("my_music");
        loadThemeImage(rootView);
        return rootView;
    }

    /**
     * Registered in registerReceivers; each track-cached broadcast starts a fresh media load.
     */
    private class TrackCachedReceiver extends BroadcastReceiver {

        private static final String ACTION_TRACK_CACHED = "com.ixtania.myplay.activity.intent.action.track_cached";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_TRACK_CACHED)) {
                startLoadingMedia();
            }
        }
    }

    /**
     * Called from onViewCreated and onSessionChanged. The menu is cleared before it is inflated,
     * so repeated calls do not add duplicate items. Both click paths check login at the time of
     * the click: a logged-out user gets the login prompt, and a logged-in user gets the news feed.
     */
    private void setupToolbar() {

        MainActivity activity = (MainActivity) getActivity();
        activity.prepareToolbar();
        this.toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar_fragment);

        this.toolbar.setTitle("");
        LanguageTextView headerView = (LanguageTextView) this.toolbar.findViewById(R.id.header);
        LanguageTextView subHeaderView = (LanguageTextView) this.toolbar.findViewById(R.id.header_sub);
        headerView.setVisibility(View.GONE);
        subHeaderView.setVisibility(View.GONE);
        this.toolbar.findViewById(R.id.ll_texts).setVisibility(View.GONE);
        this.toolbar.findViewById(R.id.img_app_logo).setVisibility(View.VISIBLE);
        this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_item_news_feed_frag && getActivity()!=null) {

                    if (!AppUtils2.isLoggedIn()) {
                        AppUtils2.showLoginPrompt(getActivity());
                    }else{
                        MainActivity activity = (MainActivity) getActivity();
                        activity.openNewsFeed();
                    }

                    return true;
                }

                return false;
            }
        });
        if (this.toolbar.getMenu() != null) {
            this.toolbar.getMenu().clear();
        }
        this.toolbar.inflateMenu(R.menu.menu_main_actionbar_fragment);
        MenuItem feedItem = this.toolbar.getMenu().findItem(R.id.menu_item_news_feed_frag);
        feedItem.setVisible(true);
        // An item with a custom action view receives taps through that view, so the same login
        // check is attached there as well.
        feedItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(getActivity()!=null){
                    if (!AppUtils2.isLoggedIn()) {
                        AppUtils2.showLoginPrompt(getActivity());
                    } else {
                        MainActivity activity = (MainActivity) getActivity();
                        activity.openNewsFeed();
                    }
                }
            }
        });

        // The dark toolbar style is applied whenever AppPreferences holds a non-empty theme JSON;
        // otherwise the light style is used.
        boolean isDarkMode=false;
        if(!TextUtils.isEmpty(AppPreferences.getInstance(getActivity()).getThemeJson())) {
            isDarkMode=true;
        }
        if (isDarkMode) {
            AppUtils2.applyDarkToolbar(getActivity(), this.toolbar);
        } else {
            AppUtils2.applyLightToolbar(getActivity(), this.toolbar);
        }
    }

    /**
     * Swaps the old type-3 rows for new ones at index 2. [1,2,3,4] with three new rows becomes
     * [1,2,4], then [1,2,d,d,d,4]. When the cache is full and the last row is type 4, it becomes
     * [1,2,d,d,d]. Removal loops over a copy so indices do not shift. Inserting at index 2 relies
     * on setupMenuItems having added at least two rows.
     */
    private void mergeDownloadedItems(ArrayList<MyMusicListItem> items) {
        try {
            // buildDownloadItems always returns at least one row, so rows coming from loadTask
            // never stop here.
            if (items == null || items.size() <= 0) {
                return;
            }
            int size = myMusicItems.size();
            ArrayList<MyMusicListItem> copy = new ArrayList<>();
            copy.addAll(myMusicItems);
            for (int k = 0; k < size; k++) {
                if (copy.get(k).getType() == 3) {
                    myMusicItems.remove(copy.get(k));
                }
            }
            myMusicItems.addAll(2, items);
            if (isCacheFull()) {
                if (myMusicItems != null && myMusicItems.get(myMusicItems.size() - 1).getType() == 4) {
                    myMusicItems.remove(myMusicItems.size() - 1);
                }
            }
            // The adapter receives the same list object it was built with, after the changes
            // above.
            adapter.setItems(myMusicItems);
        }catch(Exception ex){
            AppLogger.logException(ex);
        }
    }

    /**
     * Followed artists are routed to fetchLyrics with "set" and other items to fetchRecommendedItems with
     * "del". Only the artist path records analytics.
     */
    @Override
    public void onFollowChanged(MediaItem mediaItem, int position) {

        if(mediaItem.isFollowed()){
            dataManager.fetchLyrics(mediaItem, position, "set", this);
            AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), AnalyticsAction.FollowArtist.toString(), null, 0L);
            AppsFlyerHelper.trackFavourite(getContext(), "Artist", String.valueOf(mediaItem.getId()));
        }else{
            dataManager.fetchRecommendedItems(mediaItem, position, "del", this);
        }
    }

    /**
     * Must run on the UI thread; loadTask calls it through runOnUiThread. The null check covers
     * calls made before the view exists.
     */
    void hideProgress()
    {
        if(rootView!=null)
            rootView.findViewById(R.id.rl_progress).setVisibility(View.GONE);

    }
    /**
     * Only the toolbar is rebuilt; the list is not reloaded.
     */
    public void onSessionChanged(boolean isLogged, boolean isLoginError) {
        setupToolbar();
    }
    /**
     * Must run on the UI thread, as loadTask's post ensures, and does nothing before the view
     * exists.
     */
    void showProgress()
    {
        if(rootView!=null){
            rootView.findViewById(R.id.rl_progress).setVisibility(View.VISIBLE);
        }

    }
    /**
     * Rebinds every row. It does nothing while the adapter is not yet created.
     */
    public void notifyDataChanged(){
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }

    }
}
