/*
 * Fills a list of share targets from package names, showing each installed app's label and icon in
 * an item_share_chooser row. getView looks each name up through the PackageManager taken from the
 * constructor's context.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtania.myplay.activimd.R;

import java.util.List;

public class ShareTargetAdapter extends ArrayAdapter<String> {
    PackageManager packageManager;
    List<String> packageNames;

    public ShareTargetAdapter(Context context, int resource, int textViewResourceId, List<String> packageNames) {
        super(context, resource, textViewResourceId, packageNames);
        packageManager = context.getPackageManager();
        this.packageNames = packageNames;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list passed to the constructor is read directly, so it must match what the
        // ArrayAdapter holds.
        String packageName = packageNames.get(position);

        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.item_share_chooser, parent, false);
        }

        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);

            CharSequence appName = packageManager.getApplicationLabel(appInfo);
            Drawable appIcon = packageManager.getApplicationIcon(packageName);

            TextView appNameTextView = view.findViewById(R.id.tvAppName);
            appNameTextView.setText(appName);

            ImageView appIconImageView = view.findViewById(R.id.ivAppIcon);
            appIconImageView.setImageDrawable(appIcon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return view;
    }
}
