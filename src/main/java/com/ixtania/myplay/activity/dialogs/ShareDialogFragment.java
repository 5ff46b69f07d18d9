/*
 * Shows a list of the apps that can receive an ACTION_SEND intent for one item, and sends the
 * intent to the app the user taps. newInstance stores a copy of the item map and the analytics
 * source in the arguments. onCreateDialog reads them back, builds a text or image intent and
 * collects the distinct receiving packages. A tap's row index picks the package, and share pins
 * the intent to that package, starts it and logs a share event.
 */
package com.ixtania.myplay.activity.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.ShareTargetAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user pick an app to share one item with. The item comes as the map callers fill:
 * "title_data", "sub_title_data", "thumb_url_data", "media_type_data", "content_id_data",
 * "track_number_data" and, for an image share, "image_path_data" (a content URI string).
 */
public class ShareDialogFragment extends DialogFragment {

    private static final String ARG_DATA = "share_data";
    private static final String ARG_SOURCE = "flurry_source_section";

    public static ShareDialogFragment newInstance(Map<String, Object> data, String sourceSection) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        // A HashMap copy is stored, so later changes to the caller's map do not reach the dialog.
        args.putSerializable(ARG_DATA, new HashMap<String, Object>(data));
        args.putString(ARG_SOURCE, sourceSection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set by newInstance; a fragment made any other way has no arguments here.
        final Map<String, Object> data = (Map<String, Object>) getArguments().getSerializable(ARG_DATA);
        final String imagePath = (String) data.get("image_path_data");
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.application_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, buildText(data));
        // A missing or empty image path gives a text-only share.
        if (TextUtils.isEmpty(imagePath)) {
            sendIntent.setType("text/plain");
        } else {
            // The URI goes as the stream, with read permission granted so the receiving app can
            // open it.
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.setType("image/jpg");
        }
        // Each app that takes the share is listed once.
        final List<String> packageNames = new ArrayList<String>();
        // Several activities of one package can match, so contains() keeps only the first and each
        // row is one package; with no match the list is empty.
        for (ResolveInfo info : getActivity().getPackageManager().queryIntentActivities(sendIntent, 0)) {
            if (!packageNames.contains(info.activityInfo.packageName)) {
                packageNames.add(info.activityInfo.packageName);
            }
        }
        ShareTargetAdapter adapter = new ShareTargetAdapter(getActivity(), android.R.layout.select_dialog_item, android.R.id.text1, packageNames);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.main_actionbar_share)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's position, used directly as an index into
                        // packageNames.
                        share(sendIntent, packageNames.get(which));
                    }
                })
                .create();
    }

    /**
     * The title, then the sub title on its own line when there is one.
     */
    private static String buildText(Map<String, Object> data) {
        // Title "Song" with sub title "Artist" gives "Song\nArtist"; an empty sub title gives
        // "Song", and a missing title becomes "".
        String title = data.get("title_data") != null ? String.valueOf(data.get("title_data")) : "";
        Object subTitle = data.get("sub_title_data");
        if (subTitle != null && !TextUtils.isEmpty(String.valueOf(subTitle))) {
            return title + "\n" + subTitle;
        }
        return title;
    }

    private void share(Intent sendIntent, String packageName) {
        try {
            // The same intent object serves every tap; setPackage overwrites the target and skips
            // the system chooser.
            sendIntent.setPackage(packageName);
            startActivity(sendIntent);
            Map<String, String> params = new HashMap<String, String>();
            // The event is logged only after startActivity returns without throwing.
            params.put(AnalyticsKey.SourceSection.toString(), getArguments().getString(ARG_SOURCE));
            AnalyticsTracker.logEvent(AnalyticsKey.Share.toString(), params);
        } catch (Exception e) {
            // Any exception from starting the app or from logging is only recorded, and the dialog
            // does nothing more.
            AppLogger.logException(e);
        }
    }
}
