/*
 * Shows a name prompt for a playlist that works in one of two modes chosen at construction. In
 * create mode the trimmed name is handed to an OnNameSelectedListener and the dialog closes. In
 * edit mode the name is sent as an update request through DataManager, with this dialog as the
 * ResponseListener. A successful update response writes the new name to the audio cache,
 * broadcasts it with the playlist id and closes the dialog. Failures show a toast and leave the
 * dialog open for another try.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.operations.playlist.RequestMethod;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.playlist.UserPlaylistSetStatus;
import com.ixtania.myplay.activity.util.AppUtils2;

import java.util.Map;

/**
 * Dialog for edit playlist name. A dialog that prompts the user for the
 * playlist name.
 *
 */
public class EditPlaylistNameDialog extends Dialog implements ResponseListener {

    /**
     * The edit text of the playlist name.
     */
    public EditText nameEditText;

    /**
     * The playlist.
     */
    private PlaylistCM playlist;

    /**
     * Kept for toasts, preferences and broadcasts after creation; the same context is also passed
     * to the Dialog superclass.
     */
    public Context context;

    private DataManager dataManager;

    /**
     * Listener for callback functions.
     */
    private OnNameSelectedListener listener;

    /**
     * Whether the mode is edit playlist or create playlist.
     */
    private boolean editMode;

    /**
     * Instantiates a new edits the playlist name dialog.
     *
     * @param context      the context
     * @param playlist     the playlist
     * @param editPlaylist the edit mode
     */
    public EditPlaylistNameDialog(Context context, PlaylistCM playlist, boolean editPlaylist) {
        super(context);
        this.context = context;
        this.playlist = playlist;
        this.editMode = editPlaylist;
        // The shared DataManager is fetched once here and is used only for the edit-mode update
        // request.
        dataManager = DataManager.getInstance(context);

    }

    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    public void setListener(OnNameSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.edit_playlist_name_dialog);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        nameEditText = (EditText) findViewById(R.id.play_list_edit_text);
        // Dark mode only swaps the field background; the rest of the layout is used as inflated.
        if (AppPreferences.getInstance(context).isDarkMode()) {
            nameEditText.setBackgroundResource(R.drawable.background_search_menu_dark);

        }
        // The field starts with the passed playlist's current name in both modes.
        nameEditText.setText(playlist.getName());

        // Cancel.
        findViewById(com.ixtania.myplay.activimd.R.id.cancel_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming makes a name of only spaces count as empty, so it is rejected below; "
                // Rock " is saved as "Rock".
                String playlistName = nameEditText.getText().toString().trim();
                if (TextUtils.isEmpty(playlistName)) {
                    AppUtils2.makeToast(context, context.getResources().getString(R.string.txt_error_create_playlist_name), Toast.LENGTH_SHORT).show();

                } else {

                    if (!editMode) {
                        // With no listener set, a create-mode save does nothing and the dialog
                        // stays open.
                        if (listener != null) {
                            listener.onNameSelected(playlistName);
                            dismiss();
                        }
                    } else {

                        // The dialog stays open here; it closes only in onSuccess, once the
                        // response reports status 200.
                        dataManager.fetchTrackDetails(EditPlaylistNameDialog.this, playlist.getId(), playlistName,
                                "", RequestMethod.UPDATE);
                    }
                }
            }
        });
    }

    /**
     * No loading indicator is shown when the update request starts.
     */
    @Override
    public void onStart(int id1) {
    }

    @Override
    public void onSuccess(int id, Map<String, Object> data) {

        // Only responses carrying request id 200400 are handled; any other id is ignored and the
        // dialog stays open.
        if (id == 200400) {
            RequestMethod method = (RequestMethod) data.get("method");
            UserPlaylistSetStatus resultJson = (UserPlaylistSetStatus) data.get("response_key_playist");
            // A missing result object and any status code other than 200 both fall through to the
            // error toast.
            if (resultJson != null && resultJson.getStatusCode() == 200) {
                // The name is read again from the field at response time, not kept from the save
                // click.
                String playlistName = nameEditText.getText().toString().trim();

                // The cache is keyed by the playlist id converted to a string, while the broadcast
                // below carries the id in its original type.
                AudioCacheManager.updatePlaylistName(context, String.valueOf(playlist.getId()), playlistName);
                // Receivers of this action get the id and the new name as extras, and the
                // broadcast is sent before the dialog closes.
                Intent intent = new Intent("action_playlist_edited");
                intent.putExtra("extra_playlist_id", playlist.getId());
                intent.putExtra("extra_playlist_name", playlistName);
                context.sendBroadcast(intent);


                dismiss();
            } else {
                AppUtils2.makeToast(context, context.getString(R.string.txt_error_playlist_edit), Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onFailure(int id, ApiRequest.ErrorCode errorCode, String errorMessage) {
        Context context = this.context;
        if (context != null) {
            // The server's error text is shown as it is, centred on screen and using the
            // application context; the dialog is not dismissed.
            Toast toast = Toast.makeText(context.getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    /**
     * Listener for callback when the playlist name selected.
     */
    public static interface OnNameSelectedListener {

        /**
         * Called when name selected.
         *
         * @param playlistName the playlist name
         */
        public void onNameSelected(String playlistName);
    }
}
