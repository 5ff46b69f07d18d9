/*
 * Shows an array of option strings, with optional icons, as a list dropped down under an anchor
 * view. A pick is reported to the listener by label and then by index, and the list then closes.
 * The adapter reads options and iconIds by the same row position. The listener is read at click
 * time, so it can be set after show.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;

/**
 * Drop-down list of plain options (such as the sort choices of the download lists) shown under
 * its anchor. iconIds may be null for rows without icons; otherwise it is read by row position.
 */
public class OptionsPopup2 extends BasePopup implements AdapterView.OnItemClickListener {
    private final String[] options;
    private final int[] iconIds;
    private final LayoutInflater inflater;
    private ListView listView;
    private OptionSelectListener listener;

    /** Told which option was picked: by its label, then by its index. */
    public interface OptionSelectListener {
        void onItemSelected(String option);

        default void onOptionSelected(int position) {
        }
    }

    public OptionsPopup2(Context context, String[] options, int[] iconIds, boolean dismissable) {
        super(context);
        this.options = options;
        this.iconIds = iconIds;
        // dismissable is a field inherited from BasePopup, set here from the argument.
        this.dismissable = dismissable;
        inflater = LayoutInflater.from(context);

        View root = inflater.inflate(R.layout.popup_vertical, null);
        // This list never shows an item header.
        root.findViewById(R.id.ll_popup_header).setVisibility(View.GONE);
        listView = (ListView) root.findViewById(R.id.listview_hd_options);
        listView.setAdapter(new OptionsAdapter());
        listView.setOnItemClickListener(this);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void setOptionSelectListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the list under the anchor. */
    public void show(View anchor) {
        // Any exception while building or showing is logged and swallowed, so the caller gets no
        // error and no list appears.
        try {
            buildPopup();
            popupWindow.showAsDropDown(anchor);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The listener gets the untranslated option string, not the translated text shown in
            // the row.
            listener.onItemSelected(options[position]);
            listener.onOptionSelected(position);
        }
        // Closes after every pick, once both callbacks have run.
        dismiss2();
    }

    private class OptionsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return options.length;
        }

        @Override
        public Object getItem(int position) {
            return options[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.list_item_options, parent, false);
            }
            LanguageTextView label = (LanguageTextView) rowView.findViewById(R.id.tv_option_item);
            GlymphTextView icon = (GlymphTextView) rowView.findViewById(R.id.img_option_item);
            label.setText(AppUtils2.translateText(context, options[position]));
            // Rows past the end of iconIds get no icon: with three options and two icon ids, row 2
            // shows text only. GONE frees the icon's space, unlike the INVISIBLE used in the media
            // options dialog.
            if (iconIds != null && position < iconIds.length) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(iconIds[position]);
            } else {
                icon.setVisibility(View.GONE);
            }
            return rowView;
        }
    }
}
