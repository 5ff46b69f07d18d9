/*
 * Offers to open the trend screen for one track and records whether this offer should appear
 * again. The trend and cancel buttons both save the "do not show again" checkbox state to
 * preferences before closing, while the close icon closes without saving it. The trend button also
 * builds a MediaItem from the track and starts TrendNowActivity with it.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.TrendNowActivity;
import com.ixtania.myplay.activity.ui.widgets.LanguageCheckBox;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AppUtils2;

public class DiscoveryTrendDialog extends Dialog {

    private Context context;
    private Track track;


    public DiscoveryTrendDialog(Context context, Track track) {
        super(context);
        this.context = context;
        this.track = track;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        this.track = null;
        this.context = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_discovery_of_the_day_trend_dialog);
        View layoutMain=findViewById(R.id.llMainLayout);
        // The language font is applied only when a language other than English (0) is selected.
        if(DataManager.getInstance(getContext().getApplicationContext()).getAppSettings().getSelectedLanguage()!=0){
            AppUtils2.applyLanguageFont(layoutMain,getContext());
        }
        TextView buttonTrendNow = (LanguageTextView) findViewById(R.id.btnTrendThis);
        TextView buttonCancel = (LanguageTextView) findViewById(R.id.btnCancel);
        final LanguageCheckBox check = (LanguageCheckBox) findViewById(R.id.cbDoNotShowAgain);

        // Fetched once here and captured by both button handlers.
        final AppPreferences preferences = AppPreferences.getInstance(context);
        buttonTrendNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Save the option of showing the trend discovery dialog again
                // (according to the checkbox state - unchecked means show the dialog
                // checked means don't show the dialog).
                if (check.isChecked()) {
                    preferences.setShowTrendDialog(false);
                } else {
                    preferences.setShowTrendDialog(true);
                }
                // With no track, the trend button only saves the preference and closes.
                if(track != null) {
                    // Copies the track's fields into a MediaItem, with the lower-cased TRACK enum
                    // name as its type and the image URL picked from the track's images by
                    // ImageUrlBuilder; the two zeros are passed as they stand.
                    MediaItem item = new MediaItem(
                            track.getId(),
                            track.getMediaHandle(),
                            track.getTitle(),
                            track.getArtistName(),
                            ImageUrlBuilder.getImageUrl(track.getImages()),
                            track.getLanguage(),
                            MediaType.TRACK.name().toLowerCase(),
                            0,
                            0,
                            track.getAlbumName(),
                            track.getSubtitle(),
                            track.getLabel()
                    );
                    Intent trendNowIntent = new Intent(context, TrendNowActivity.class);
                    Bundle fragmentBundle = new Bundle();
                    // The item travels as a Serializable extra under the key
                    // extra_data_media_item.
                    fragmentBundle.putSerializable("extra_data_media_item", item);
                    trendNowIntent.putExtras(fragmentBundle);
                    context.startActivity(trendNowIntent);
                }
                // Runs after startActivity because dismiss sets context to null.
                dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Save the option of showing the trend discovery dialog again
                // (according to the checkbox state - unchecked means show the dialog
                // checked means don't show the dialog).
                if (check.isChecked()) {
                    preferences.setShowTrendDialog(false);
                } else {
                    preferences.setShowTrendDialog(true);
                }
                dismiss();
            }
        });
        // The close icon skips the preference, so the stored choice stays as it was.
        findViewById(R.id.tivia_dialog_close_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
