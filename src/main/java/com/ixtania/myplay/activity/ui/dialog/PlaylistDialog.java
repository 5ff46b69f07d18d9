/*
 * Shows the user's stored playlists as a list and, when one is picked, sends the tracks from the
 * fragment arguments to the server as an update of that playlist. The answer arrives in onSuccess
 * or onFailure on this fragment, which acts as the ResponseListener. A success with status 200 or
 * 201 clears the playlist's stored details and reports onDone; anything else reports onFailed. The
 * done flag links the answer to onDismiss, which reports onDismiss only while no success has been
 * recorded.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.operations.playlist.RequestMethod;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.playlist.UserPlaylistSetStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * "Add to playlist": lists the user's playlists and adds the given tracks to the one picked.
 * Arguments: "extra_tracks" (the tracks), "extra_is_video", "extra_screen_source".
 */
public class PlaylistDialog extends DialogFragment implements ResponseListener {

    /**
     * Told when the tracks were added (onDone), when the dialog closed without adding
     * (onDismiss) or when adding failed (onFailed).
     */
    public interface Callback {
        void onDone();

        void onDismiss();

        void onFailed();
    }

    private Callback callback;
    /**
     * Set only by a successful answer; onDismiss checks it.
     */
    private boolean done;
    /** The playlist picked and the app, kept for the answer, which comes after the dialog closed. */
    private PlaylistCM playlist;
    private Context context;

    public static PlaylistDialog newInstance(List<Track> tracks, boolean isVideo, String screenSource) {
        PlaylistDialog dialog = new PlaylistDialog();
        Bundle arguments = new Bundle();
        // Copied into an ArrayList, which is Serializable, so any List passed in can go into the
        // bundle.
        arguments.putSerializable("extra_tracks", (Serializable) new ArrayList<Track>(tracks));
        arguments.putBoolean("extra_is_video", isVideo);
        arguments.putString("extra_screen_source", screenSource);
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Names are taken in list order, so the index the click reports picks the same playlist
        // from the same list.
        final List<PlaylistCM> playlists = AudioCacheManager.getPlaylists(getActivity(), null);
        String[] names = new String[playlists.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = playlists.get(i).getName();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.more_menu_add_to_playlist)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addTracks(playlists.get(which));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Sends the track ids, space separated, as an update of the playlist.
     */
    private void addTracks(PlaylistCM playlist) {
        this.playlist = playlist;
        // The application context is kept because the answer may arrive after this fragment has
        // left its activity. onSuccess and onFailure use it instead of getActivity.
        context = getActivity().getApplicationContext();
        List<Track> tracks = (List<Track>) getArguments().getSerializable("extra_tracks");
        // Ids are joined with single spaces, e.g. tracks 5, 9 and 12 give "5 9 12". An empty track
        // list sends an empty string.
        StringBuilder ids = new StringBuilder();
        for (Track track : tracks) {
            if (ids.length() > 0) {
                ids.append(' ');
            }
            ids.append(track.getId());
        }
        DataManager.getInstance(getActivity().getApplicationContext()).fetchTrackDetails(this, playlist.getId(),
                playlist.getName(), ids.toString(), RequestMethod.UPDATE);
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> response) {
        UserPlaylistSetStatus status = (UserPlaylistSetStatus) response.get("response_key_playist");
        // Only status codes 200 and 201 count as success. A missing status or code, or any other
        // code such as 404, is handed to onFailure with the status message, or with null when
        // there is no status.
        if (status == null || status.getStatusCode() == null
                || (status.getStatusCode() != 200 && status.getStatusCode() != 201)) {
            onFailure(requestId, ApiRequest.ErrorCode.INTERNAL_SERVER_APPLICATION_ERROR,
                    status != null ? status.getMessage() : null);
            return;
        }
        // The stored details lack the new tracks: the playlist's screen loads them from the server.
        AudioCacheManager.savePlaylistDetails(context, String.valueOf(playlist.getId()), null, null, false);
        done = true;
        if (callback != null) {
            callback.onDone();
        }
    }

    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
        // A null message, as when no status came back, shows no toast but still reports onFailed.
        // context is null only if no playlist was picked.
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        if (callback != null) {
            callback.onFailed();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!done && callback != null) {
            callback.onDismiss();
        }
    }
}
