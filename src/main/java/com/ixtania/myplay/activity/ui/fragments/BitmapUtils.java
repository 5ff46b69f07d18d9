package com.ixtania.myplay.activity.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ixtania.myplay.activity.data.dao.ixtania.LeftMenuItem;
import com.ixtania.myplay.activity.data.dao.ixtania.LeftMenuResponse;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The left menu: the profile drawer's list of entries, as the start-up request stored them
 * (HomeCacheStore's left menu JSON). An entry opens its link; a "global menu" request from an
 * alert opens its page or shows its message. The home screen also opens entries through it
 * before it is attached, with the home screen as host then.
 */
public class BitmapUtils extends Fragment {

    /**
     * One entry of the left menu.
     */
    public class MenuItemData {
        public final String title;
        public final String subtitle;
        public final String type;
        public final String value;
        public final String iconUrl;
        public final String url;
        public final String id;

        public MenuItemData(String title, String subtitle, String type, String value, String iconUrl, String url, String id) {
            this.title = title;
            this.subtitle = subtitle;
            this.type = type;
            this.value = value;
            this.iconUrl = iconUrl;
            this.url = url;
            this.id = id;
        }
    }

    /**
     * A global menu action sent with an alert: a page (htmlUrl) to open or a message (popupMessage)
     * to show, by linkType ("popup" shows the message).
     */
    public class GlobalMenuRequest {
        public final String title;
        public final String iconUrl;
        public final String subtitle;
        public final String id;
        public final String linkType;
        public final String htmlUrl;
        public final String popupMessage;
        public final String imageUrl;

        public GlobalMenuRequest(String title, String iconUrl, String subtitle, String id, String linkType,
                                 String htmlUrl, String popupMessage, String imageUrl) {
            this.title = title;
            this.iconUrl = iconUrl;
            this.subtitle = subtitle;
            this.id = id;
            this.linkType = linkType;
            this.htmlUrl = htmlUrl;
            this.popupMessage = popupMessage;
            this.imageUrl = imageUrl;
        }
    }

    private final List<MenuItemData> entries = new ArrayList<MenuItemData>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadEntries();
        List<String> titles = new ArrayList<String>();
        for (MenuItemData entry : entries) {
            titles.add(entry.title);
        }
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onLeftMenuItemSelected(entries.get(position), view);
            }
        });
        return list;
    }

    private void loadEntries() {
        entries.clear();
        try {
            String json = new HomeCacheStore(getActivity()).getLeftMenuJson();
            if (TextUtils.isEmpty(json)) {
                return;
            }
            LeftMenuResponse response = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).fromJson(json, LeftMenuResponse.class);
            if (response == null || response.getItems() == null) {
                return;
            }
            for (LeftMenuItem item : response.getItems()) {
                String title = !TextUtils.isEmpty(item.getTitle()) ? item.getTitle() : item.getLabel();
                if (!TextUtils.isEmpty(title)) {
                    entries.add(new MenuItemData(title, "", item.getType(), item.getValue(), item.getIconUrl(), item.getUrl(), item.getId()));
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private Activity host() {
        return getActivity() != null ? getActivity() : HomeActivity.instance;
    }

    /**
     * Opens the entry's link (url, or else value); view is the entry's row, or null.
     */
    public void onLeftMenuItemSelected(MenuItemData data, View view) {
        Activity activity = host();
        if (activity == null || data == null) {
            return;
        }
        String link = !TextUtils.isEmpty(data.url) ? data.url : data.value;
        if (!TextUtils.isEmpty(link)) {
            AppUtils2.openDeepLink(activity, link);
        }
    }

    /**
     * Shows the request's message ("popup") or opens its page; view is the row it came from, or
     * null.
     */
    public void onGlobalMenuItemClick(GlobalMenuRequest request, View view) {
        Activity activity = host();
        if (activity == null || request == null || activity.isFinishing()) {
            return;
        }
        if ("popup".equalsIgnoreCase(request.linkType) && !TextUtils.isEmpty(request.popupMessage)) {
            new AlertDialog.Builder(activity)
                    .setMessage(request.popupMessage)
                    .setPositiveButton(AppUtils2.translateText(activity, "OK"), null)
                    .show();
        } else if (!TextUtils.isEmpty(request.htmlUrl)) {
            AppUtils2.openDeepLink(activity, request.htmlUrl);
        }
    }
}
