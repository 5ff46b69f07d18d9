/*
 * Shows a ListView of labelled switches for settings, reading each switch's state from a map keyed
 * by label, where 1 means on. getView recycles rows through a tag holder and sets the label text
 * according to the selected app language. Check changes go to the host fragment, which must
 * implement CompoundButton.OnCheckedChangeListener and can tell rows apart by the label stored as
 * each switch's tag.
 */
package com.ixtania.myplay.activity.ui.listing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AppUtils2;

import java.util.List;
import java.util.Map;

public class SettingsSwitchAdapter extends BaseAdapter {

    private Context context;
    private List<String> labels;
    private Map<String, Integer> switchStates;
    private LayoutInflater inflater;
    private DataManager prefs;
    private Fragment hostFragment;
    private AppPreferences settingsStore;

    public SettingsSwitchAdapter(Context context, List<String> labels, Map<String, Integer> switchStates,
                                 Fragment fragment, DataManager prefs) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.labels = labels;
        this.switchStates = switchStates;
        this.context = context;
        this.prefs = prefs;
        this.hostFragment = fragment;
        settingsStore = prefs.getAppSettings();
    }

    @Override
    public int getCount() {
        if (labels != null) {
            return labels.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    private static class SettingRowHolder {
        LanguageTextView titleView;
        Switch toggle;
    }

    ;

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        SettingRowHolder row;
        if (view == null) {
            view = inflater.inflate(R.layout.setting_row_layout_new, parent, false);
            row = new SettingRowHolder();

            row.titleView = (LanguageTextView) view.findViewById(R.id.property);
            row.toggle = (Switch) view.findViewById(R.id.switch_button);

            view.setTag(row);
        } else {
            row = (SettingRowHolder) view.getTag();
        }
        try {
            // Detaching the listener before setChecked below keeps a recycled row's state change
            // from reaching the fragment as if the user had toggled it.
            row.toggle.setOnCheckedChangeListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String label = labels.get(position);
        // Language 0 uses the label as it is; any other value goes through
        // AppUtils2.setLanguageText.
        if (this.settingsStore.getSelectedLanguage() == 0) {
            row.titleView.setText(label);
        } else {
            AppUtils2.setLanguageText(this.context, row.titleView, label);
        }
        final SettingRowHolder row2 = row;
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap anywhere on the row clicks the switch, so the row and the switch change
                // state the same way.
                row2.toggle.performClick();
            }
        });
        row.toggle.setTag(label);
        // Every label needs an entry in switchStates; a value of 1 checks the switch, and any
        // other value leaves it off.
        row.toggle.setChecked((switchStates.get(label) == 1));
        try {
            // A host fragment that does not implement the listener interface causes a
            // ClassCastException, which is caught and printed, leaving the switch without a
            // listener.
            row.toggle.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) hostFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

}
