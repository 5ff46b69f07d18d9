/*
 * Handles a tap on a row's cache indicator. When the playlist has a title, the video is first
 * tagged with that title as its source name. The video is then passed to HomeActivity's
 * save-offline handler, but only if a HomeActivity instance exists.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.text.TextUtils;
import android.view.View;

import com.ixtania.myplay.activity.ui.HomeActivity;

class SaveOfflineClickListener implements View.OnClickListener {

    final CacheStateApplier applier;

    SaveOfflineClickListener(CacheStateApplier applier) {
        this.applier = applier;
    }

    @Override
    public void onClick(View v) {
        CacheStateLoader loader = applier.loader;

        if (loader.adapter.fragment.content != null && !TextUtils.isEmpty(loader.adapter.fragment.content.getTitle())) {
            loader.media.setSourceName(loader.adapter.fragment.content.getTitle());
        }

        if (HomeActivity.instance != null)
            HomeActivity.instance.onMediaItemOptionSaveOfflineSelected(loader.media, -1);
    }

}
