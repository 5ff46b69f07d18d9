package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixtania.myplay.activity.util.AppUtils2;

/**
 * Opens the pages behind listing clicks that carry only ids. The clicks come from the video
 * playlist tiles and their menu, so a content is a video playlist and a sub content one of its
 * videos.
 */
final class Navigator {

    /**
     * The content usage of a web page: contentId is its address.
     */
    private static final int USAGE_WEB_PAGE = 4;

    private Navigator() {
    }

    /**
     * Opens the web page (usage 4), or else plays the video subContentId (the playlist's first
     * video when there is none) through the home screen's video route.
     */
    static void openContentPage(Activity activity, String contentId, String subContentId, int usage) {
        if (usage == USAGE_WEB_PAGE) {
            AppUtils2.openUrl(activity, contentId);
            return;
        }
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("video_content_id", TextUtils.isEmpty(subContentId) ? contentId : subContentId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
