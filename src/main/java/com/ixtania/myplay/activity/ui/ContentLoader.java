/*
 * Finds the channel whose id matches the activity's current linear TV id and stores its index,
 * media item and media info on the activity. It then shares that state with the home screen and
 * posts UiRefresh to update the UI. If no entry matches, nothing is changed and no refresh is
 * posted.
 */
package com.ixtania.myplay.activity.ui;

import android.text.TextUtils;

import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.util.AppUtils2;

import java.util.List;

class ContentLoader implements Runnable {
    final LinearTvActivity activity;

    ContentLoader(LinearTvActivity activity) {
        this.activity = activity;
    }

    public void run() {
        List<HomeListingContent> list = this.activity.adapter.getContents();
        int index = 0;
        while (index < list.size()) {
            HomeListingContent map = list.get(index);
            // Ids are compared as strings, so a numeric id 42 matches currentLinearTvId "42"; only
            // the first match is used.
            if (this.activity.currentLinearTvId.equals("" + map.getId())) {
                this.activity.channelIndex = index;
                this.activity.currentMediaItem = AppUtils2.toMediaItem(map);
                this.activity.mediaInfo = AppUtils2.buildMediaInfo(this.activity.channelIndex, String.valueOf(this.activity.currentMediaItem.getId()), this.activity.currentMediaItem.getTitle(), 0, TextUtils.isEmpty(this.activity.currentVideo.getVideoUrl()) ? this.activity.currentVideo.getFallbackUrl() : this.activity.currentVideo.getVideoUrl(), AppUtils2.getNetworkType(), this.activity.currentMediaItem.getAlbumId(), this.activity.currentMediaItem.getImageUrl(), this.activity.activity, this.activity.currentVideo.getVideoType());
                HomeActivity.instance.pendingResult = null;
                this.activity.shareStateWithHome();
                this.activity.runOnUiThread(new UiRefresh(this));
                return;
            }
            index++;
        }
    }
}
