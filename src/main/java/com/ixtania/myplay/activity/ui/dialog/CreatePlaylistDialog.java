/*
 * Lets a user name a new playlist and submits its creation, after checking for an empty name,
 * pending offline cache work and a clashing name among cached playlists. onCreate wires the
 * buttons and starts a background load of cached playlists into the playlists field, which the
 * duplicate-name check reads later. When nothing is pending, the save button asks DataManager to
 * create the playlist with this dialog as its ResponseListener. onStart shows the progress bar,
 * and onSuccess or onFailure hide it and close the dialog. A successful creation is written to the
 * audio cache as an empty playlist and announced with a local broadcast.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.operations.playlist.RequestMethod;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.playlist.PlaylistItemCM;
import com.ixtania.myplay.activity.ui.OfflineCreatePlaylistScreen;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.AppboyEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Dialog for creating a new playlist by name.
 */
public class CreatePlaylistDialog extends Dialog implements ResponseListener {
    public EditText nameInput;
    public Context context;
    /**
     * Set by the save button from the trimmed input and read again in onSuccess to name the cached
     * playlist, so it holds the name from the latest submit.
     */
    private String playlistName;
    private LocalBroadcastManager broadcastManager;
    private ProgressBar progressBar;
    /**
     * Starts empty and is replaced wholesale by the thread in loadPlaylists; before that thread
     * assigns it, the duplicate check has no names to compare against.
     */
    private ArrayList<PlaylistCM> playlists = new ArrayList<PlaylistCM>();

    public CreatePlaylistDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Reads the cached playlists on a new thread so building the dialog doesn't wait on the cache.
     * A failure is only logged and leaves the list as it was.
     */
    private void loadPlaylists() {
        try{
            Thread t = new Thread() {
                @Override
                public void run() {
                    try{
                        super.run();
                        playlists = AudioCacheManager.getPlaylists(context, null);
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                }
            };
            t.start();
        } catch(Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Wraps the playlist in a MediaSetDetails, passing false as its second argument, and turns it
     * into JSON with the shared default Gson setup; onSuccess stores this string as the playlist
     * detail in the cache.
     */
    private String serializePlaylist(PlaylistCM item) {
        com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails playListDetails = new com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails(item, false);

        GsonProvider gsonProvider = GsonProvider.getInstance();
        Gson gson = gsonProvider.getGson(GsonProvider.DEFAULT_CONFIG);
        return gson.toJson(playListDetails);
    }

    /**
     * Returns false with a toast when the user is not logged in, or when a cached playlist already
     * has exactly this name. The comparison is case-sensitive, so with "Road Trip" cached, "road
     * trip" still passes. A null or empty list skips the loop and the name is accepted.
     */
    private boolean isNameAvailable(String name) {
        boolean isloggedin = AppPreferences.getInstance(context).isLoggedIn();
        if (! isloggedin) {
            AppUtils2.makeToast(context, "unable to add Playlist(s)", Toast.LENGTH_SHORT).show();
            return false;
        }else {
            if(!AppUtils2.isNullOrEmpty(playlists)) {

                for (PlaylistCM item : playlists) {
                    String titleString = item.getName();
                    if (titleString.equals(name)) {
                        // This toast is built directly so that it can be centred on screen.
                        Toast toast=Toast.makeText(context.getApplicationContext(), "Playlist with this name exists.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Only changes the bar's visibility. The bar is looked up in onCreate, so before that this
     * call and showProgress do nothing.
     */
    public void hideProgress() {
        try{
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch(Exception e) {
            AppLogger.logException(e);
        }
    }

    public void showProgress(String message) {
        try{
            if(progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch(Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, because a window feature
        // can't be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background lets the layout's own background define the dialog's
        // visible shape.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        setContentView(R.layout.create_playlist_name_dialog);
        broadcastManager = LocalBroadcastManager.getInstance(context);
        progressBar = (ProgressBar)findViewById(com.ixtania.myplay.activimd.R.id.progress_bar);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        nameInput = (EditText) findViewById(R.id.play_list_edit_text);
        if (AppPreferences.getInstance(context).isDarkMode())
            nameInput.setBackgroundResource(R.drawable.background_search_menu_dark);

        // Started here so the list has time to load before the user can press save.
        loadPlaylists();

        findViewById(com.ixtania.myplay.activimd.R.id.cancel_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Trimming turns "  Mix  " into "Mix"; input made only of spaces becomes empty and
                // gets the error toast.
                playlistName = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(playlistName)) {
                    AppUtils2.makeToast(context, context.getResources().getString(R.string.txt_error_create_playlist_name), Toast.LENGTH_SHORT).show();
                } else if(AudioCacheManager.getPendingCount(context) != 0){
                    Intent goToCreatePlayListScreen = new Intent(context, OfflineCreatePlaylistScreen.class);
                    goToCreatePlayListScreen.putExtra("playlist_name", playlistName);
                    context.startActivity(goToCreatePlayListScreen);
                    CreatePlaylistDialog.this.dismiss();
                } else {
                    if(isNameAvailable(playlistName)) {
                        // The zero id and empty string are passed as they stand with
                        // RequestMethod.CREATE. The dialog stays open until DataManager reports
                        // back through the callbacks below.
                        DataManager.getInstance(context.getApplicationContext()).fetchTrackDetails(CreatePlaylistDialog.this, 0l, playlistName, "", RequestMethod.CREATE);
                    }
                }
            }
        });
    }

    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
        // Only request id 200400 is handled: a toast appears and the dialog closes. A failure for
        // any other id leaves the dialog open and the progress bar as it is.
        if(requestId == 200400){
            AppUtils2.makeToast(context, "Playlist could not be created, Please try again", Toast.LENGTH_LONG).show();
            hideProgress();
            dismiss();
        }

    }

    @Override
    public void onStart(int requestId) {
       // Shows the progress bar for every request id, not only 200400.
       showProgress("");

    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> response) {
        // Unlike onFailure, this method ends by hiding progress and closing the dialog whatever
        // the id or outcome.
        if(requestId == 200400){
            RequestMethod reqOf = (RequestMethod) response.get("method");
            if(reqOf == RequestMethod.CREATE ||reqOf == RequestMethod.UPDATE ){
                com.ixtania.myplay.activity.playlist.UserPlaylistSetStatus playlist = (com.ixtania.myplay.activity.playlist.UserPlaylistSetStatus) response.get("response_key_playist");
                // Status 200 or 201 counts as success and 409 as a conflict; a null result or any
                // other code skips both branches, and the dialog just closes.
                if(playlist != null && (playlist.getStatusCode() == 200 || playlist.getStatusCode() == 201)) {
                    if(reqOf == RequestMethod.CREATE) {
                        GsonProvider gsonProvider = GsonProvider.getInstance();
                        Gson gson = gsonProvider.getGson(GsonProvider.DEFAULT_CONFIG);
                        com.ixtania.myplay.activity.manager.playlist.model.UserPlaylist playlistItem = playlist.getPlaylistData().getUserPlaylist();
                        // The new playlist is cached with no tracks and as NOT_CACHED. Its item
                        // list is empty, so the track count set below is 0.
                        CacheState cacheState = CacheState.NOT_CACHED;

                        ArrayList<PlaylistItemCM> items = new ArrayList<PlaylistItemCM>();
                        PlaylistCM item = new PlaylistCM();
                        item.setName(playlistName);
                        item.setItems(items);

                        String playListDetail = serializePlaylist(item);
                        playlistItem.setTrackCount(item.getItems().size());
                        // Stores the server's id and name together with two JSON strings: the
                        // server playlist object and the local detail built by serializePlaylist.
                        AudioCacheManager.saveCache(context, playlistItem.getId(), playlistItem.getName(), "", gson.toJson(playlistItem), playListDetail, cacheState);


                        // Local broadcast telling receivers in the app that a playlist was
                        // created, so they can reload.
                        Intent intent = new Intent("action_playlist_item_create_state_changed");
                        broadcastManager.sendBroadcast(intent);
                    }
                    // The success toast is shown for both CREATE and UPDATE, but the campaign
                    // event, user attribute and analytics call run only for CREATE.
                    try {
                        AppUtils2.makeToast(context, context.getResources().getString(R.string.playlist_create_success), Toast.LENGTH_LONG).show();
                        if (playlist.getPlaylistData() != null &&  playlist.getPlaylistData().getUserPlaylist() != null && reqOf == RequestMethod.CREATE) {
                            String name = playlist.getPlaylistData().getUserPlaylist().getName();
                            Map<String, String> campaignMapdata = new HashMap<String, String>();
                            campaignMapdata.put(AppboyEvents.contentType, "Audio");
                            campaignMapdata.put(AppboyEvents.playlistName, name);
                            AppboyEvents.logEvent(context, AppboyEvents.createdPlaylist, campaignMapdata);
                            AppboyEvents.setAttribute(context, AppboyEvents.myAudioPlaylist, name);
                            AnalyticsTracker.trackPlaylist(name);
                        }
                    } catch (Exception ex) {
                        // An error in the toast or tracking is logged at debug level, and that
                        // logging is itself guarded, so onSuccess still reaches hideProgress and
                        // dismiss.
                        try {
                            AppLogger.logDebug(this.getClass().getName() + ":386",ex.toString());
                        } catch (Exception e1) {
                            AppLogger.logException(e1);
                        }
                    }
                } else if(playlist != null && playlist.getStatusCode() == 409) {
                    // Prefers the server's message and falls back to a local string when the
                    // message is empty.
                    if(!TextUtils.isEmpty(playlist.getMessage())) {
                        AppUtils2.makeToast(context, playlist.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        AppUtils2.makeToast(context, context.getResources().getString(R.string.song_already_exists_in_playlist), Toast.LENGTH_LONG).show();
                    }
                }
            }

        }

        hideProgress();
        dismiss();
    }
}
