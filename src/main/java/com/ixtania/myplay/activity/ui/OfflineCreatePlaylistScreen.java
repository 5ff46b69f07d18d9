/*
 * Collects the ticked offline songs into a comma-separated id list, sends it as a create request,
 * and on a 200 or 201 answer stores the new playlist in the offline store and closes the screen.
 * onCreate fills songs and the list's titles in the same order, so a checked list position is also
 * an index into songs, and createPlaylist relies on that. The server's answer comes back through
 * the ResponseListener callbacks of this same screen.
 */
package com.ixtania.myplay.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.playlist.model.UserPlaylist;
import com.ixtania.myplay.activity.operations.playlist.RequestMethod;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.playlist.PlaylistItemCM;
import com.ixtania.myplay.activity.playlist.UserPlaylistSetStatus;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Creates a playlist (extra playlist_name) from songs saved offline: the user ticks the songs and
 * saves; the playlist is created on the server with them (request 200400) and kept in the
 * offline store.
 */
public class OfflineCreatePlaylistScreen extends SecondaryActivity implements ResponseListener {

    private String playlistName;
    private ListView songList;
    /**
     * Holds the cached tracks in the same order as the list's titles, so row i on screen is
     * songs.get(i).
     */
    private List<MediaItem> songs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlistName = getIntent().getStringExtra("playlist_name");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        songList = new ListView(this);
        songList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Zero height with weight 1 lets the list take all the space left after the save button
        // below it.
        root.addView(songList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button saveButton = new Button(this);
        saveButton.setText(R.string.ok);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPlaylist();
            }
        });
        root.addView(saveButton);
        setContentView(root);
        initToolbar();
        showTitle(playlistName);

        songs = AudioCacheManager.getCachedTracks(this);
        List<String> titles = new ArrayList<>();
        for (MediaItem song : songs) {
            titles.add(song.getTitle());
        }
        songList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, titles));
    }

    private void createPlaylist() {
        StringBuilder trackIds = new StringBuilder();
        // Rows never ticked are absent from the array and read as false, so only ticked rows
        // count. Example: rows 0 and 2 ticked, with ids 12 and 40, give "12,40".
        SparseBooleanArray checked = songList.getCheckedItemPositions();
        for (int i = 0; i < songs.size(); i++) {
            if (checked.get(i)) {
                if (trackIds.length() > 0) {
                    trackIds.append(',');
                }
                trackIds.append(songs.get(i).getId());
            }
        }
        // With nothing ticked the user gets a toast and no request is made; the network check
        // comes after this, so an empty selection never shows the no-network dialog.
        if (trackIds.length() == 0) {
            AppUtils2.makeToast(this, getString(R.string.track_result_no_content), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!AppUtils2.isOnline()) {
            AppUtils2.showNoNetworkDialog(this);
            return;
        }
        // Id 0 with RequestMethod.CREATE asks for a new playlist named playlistName holding the
        // ids; the answer arrives in onSuccess or onFailure of this screen.
        DataManager.getInstance(getApplicationContext()).fetchTrackDetailsWithId(this, 0L, playlistName, "",
                RequestMethod.CREATE, trackIds.toString());
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> response) {
        // Answers to any other request id are ignored.
        if (requestId != 200400) {
            return;
        }
        UserPlaylistSetStatus status = (UserPlaylistSetStatus) response.get("response_key_playist");
        // The null checks come first because the status code is an object that gets unboxed to
        // compare with 200 and 201; a null status or code falls through to the message branch.
        if (status != null && status.getStatusCode() != null && (status.getStatusCode() == 200 || status.getStatusCode() == 201)) {
            UserPlaylist created = status.getPlaylistData().getUserPlaylist();
            PlaylistCM playlist = new PlaylistCM();
            playlist.setName(playlistName);
            // The local copy records the server's playlist as JSON with an empty item list and
            // marked NOT_CACHED; the ticked ids are not written into it here.
            playlist.setItems(new ArrayList<PlaylistItemCM>());
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            AudioCacheManager.saveCache(this, created.getId(), created.getName(), "", gson.toJson(created),
                    gson.toJson(new MediaSetDetails(playlist, false)), CacheState.NOT_CACHED);
            // Sent before finish so receivers registered for this action learn that a playlist was
            // created.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_playlist_item_create_state_changed"));
            AppUtils2.makeToast(this, getString(R.string.playlist_create_success), Toast.LENGTH_LONG).show();
            finish();
        } else if (status != null && status.getMessage() != null) {
            // When neither branch applies, nothing is shown and the screen stays open.
            AppUtils2.makeToast(this, status.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String errorMessage) {
        // Every failure, whatever its request id, shows the same message and leaves the screen
        // open, so the user can save again.
        AppUtils2.makeToast(this, "Playlist could not be created, Please try again", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        IxtaniaApplication.activityResumed();
        super.onResume();
    }

    @Override
    protected void onPause() {
        IxtaniaApplication.activityPaused();
        super.onPause();
    }
}
