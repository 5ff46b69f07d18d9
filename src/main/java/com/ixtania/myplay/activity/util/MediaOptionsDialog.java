/*
 * Builds the option rows for one media result, shows them in a dialog and reports the picked row
 * to the listener before closing. The constructor fills two parallel lists, labels and icons, in a
 * fixed order that depends on the media type and flags. The adapter draws each row from both
 * lists, and onItemClick reads the label at the clicked row. Call setOutsideTouchable before show
 * if the dialog should honour it.
 */
package com.ixtania.myplay.activity.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Options menu of one search or listing result, shown as a dialog. The listener gets the picked
 * option by its shown label (the R.string texts below), so it matches them the same way.
 */
public class MediaOptionsDialog extends BasePopup implements AdapterView.OnItemClickListener {

    /**
     * Receives the option picked.
     */
    public interface MediaOptionsListener {

        /**
         * Called first, with the option's label.
         */
        void onItemSelected(String label);

        /**
         * groupId is the option's row, childPosition the position given to the dialog.
         */
        void onOptionSelected(int groupId, int childPosition, boolean isSubMenu, String label);
    }

    /**
     * Lets the caller learn when the dialog has gone, however it was closed.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * The context given to the constructor; the dialog and every option row are built from it.
     */
    private final Context context2;
    private final int position;
    private final MediaOptionsListener listener;
    /**
     * Kept in step with icons: index i of each list describes row i, so both grow only through
     * addOption.
     */
    private final List<String> labels = new ArrayList<String>();
    private final List<Integer> icons = new ArrayList<Integer>();
    private DismissListener dismissListener;
    /**
     * Read by show for both the popup and the dialog's close-on-outside-touch; it stays true
     * unless setOutsideTouchable changes it.
     */
    private boolean outsideTouchable = true;
    private ListView listView;

    /**
     * saveOfflineIcon is the R.string glyph shown beside saveOfflineLabel (ic_check when the item
     * is already saved). showDetails adds the view-details option. The play-next and view-album
     * options are added for tracks, add-to-queue for anything but a video.
     */
    public MediaOptionsDialog(Context context, String saveOfflineLabel, int saveOfflineIcon, boolean isVideo,
                              int position, MediaOptionsListener listener, MediaType mediaType,
                              boolean showDetails, CacheStateHolder.CacheState cacheState, MediaItem mediaItem) {
        super(context);
        this.context2 = context;
        this.position = position;
        this.listener = listener;

        // Play is always row 0, and the rows after it shift with the case. For a track that is not
        // a video, without details: play 0, play next 1, add to queue 2, view album 3, save
        // offline 4. So the row number given to the listener differs between cases, and only the
        // label stays fixed.
        addOption(context.getString(R.string.caching_text_play), 0);
        if (mediaType == MediaType.TRACK) {
            addOption(context.getString(R.string.music_detial_3dot_for_playnext), 0);
        }
        if (!isVideo) {
            addOption(context.getString(R.string.media_details_custom_dialog_long_click_add_to_queue), 0);
        }
        if (showDetails) {
            addOption(context.getString(R.string.media_details_custom_dialog_long_click_view_details), 0);
        }
        if (mediaType == MediaType.TRACK) {
            addOption(context.getString(R.string.music_detial_3dot_for_viewalbum), 0);
        }
        // An artist has no cache state and nothing to save.
        if (mediaType != MediaType.ARTIST) {
            // A cached item shows the ic_check glyph whatever saveOfflineIcon is. Every other row
            // is added with 0, so this is the only row that can show a glyph.
            addOption(saveOfflineLabel, cacheState == CacheStateHolder.CacheState.CACHED ? R.string.ic_check : saveOfflineIcon);
        }

        View root = LayoutInflater.from(context).inflate(R.layout.popup_vertical, null);
        listView = (ListView) root.findViewById(R.id.listview_hd_options);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        listView.setAdapter(new OptionsAdapter());
        listView.setOnItemClickListener(this);
        if (mediaItem == null) {
            root.findViewById(R.id.ll_popup_header).setVisibility(View.GONE);
        } else {
            bindItem(root, mediaItem);
        }
    }

    /**
     * Keeps labels and icons the same length, which the adapter relies on when it reads both by
     * row.
     */
    private void addOption(String label, int icon) {
        labels.add(label);
        icons.add(icon);
    }

    public void setOutsideTouchable(boolean touchable) {
        outsideTouchable = touchable;
        popupWindow.setOutsideTouchable(touchable);
    }

    public void setOnDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Shows the options as a dialog. anchor is enabled again when the dialog goes away.
     */
    public void show(final View anchor) {
        // The popup is built first because its content view is what the dialog shows.
        buildPopup();
        popupWindow.setOutsideTouchable(outsideTouchable);
        dialog = new Dialog(context2);
        // Android accepts a window feature only before content is set, so this must stay ahead of
        // setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(popupWindow.getContentView());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(outsideTouchable);
        // A colour of 0 is fully transparent, so the window draws no background of its own behind
        // the layout.
        dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));
        // Runs however the dialog closes: after a pick, on the back key (it is cancelable) or on
        // an outside touch.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (anchor != null) {
                    anchor.setEnabled(true);
                }
                MediaOptionsDialog.this.onDismiss();
            }
        });
        dialog.show();
    }

    private void onDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
        // The stored label is the untranslated R.string text, not the translated text shown in the
        // row, so listeners compare it with those strings.
        String label = labels.get(row);
        if (listener != null) {
            listener.onItemSelected(label);
            // isSubMenu is always false here, and position is the value given to the constructor,
            // not the row.
            listener.onOptionSelected(row, position, false, label);
        }
        // Closes after every pick, so the dismiss listener is called after both option callbacks.
        dismiss2();
    }

    private class OptionsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int row) {
            return labels.get(row);
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                rowView = LayoutInflater.from(context2).inflate(R.layout.list_item_options, parent, false);
            }
            LanguageTextView label = (LanguageTextView) rowView.findViewById(R.id.tv_option_item);
            GlymphTextView icon = (GlymphTextView) rowView.findViewById(R.id.img_option_item);
            label.setText(AppUtils2.translateText(context2, labels.get(row)));
            int iconRes = icons.get(row);
            // A row with icon 0 uses INVISIBLE rather than GONE, so it keeps the icon's space like
            // the rows that show a glyph.
            if (iconRes != 0) {
                icon.setImageResource(iconRes);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.INVISIBLE);
            }
            return rowView;
        }
    }
}
