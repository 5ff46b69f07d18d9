package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.text.TextUtils;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ScreenSource;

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
     * As below, with no title: the web pages open this way.
     */
    static void openContentPage(Activity activity, String contentId, String subContentId, int usage) {
        openContentPage(activity, contentId, subContentId, usage, "");
    }

    /**
     * Opens the web page (usage 4), or else plays the video subContentId (contentId when there is
     * none) on the home screen, as its video deep links do. The listing's clicks pass the
     * playlist's video they show (or its first) as subContentId, and its title.
     */
    static void openContentPage(Activity activity, String contentId, String subContentId, int usage, String title) {
        if (usage == USAGE_WEB_PAGE) {
            AppUtils2.openUrl(activity, contentId);
            return;
        }
        long videoId = Long.parseLong(TextUtils.isEmpty(subContentId) ? contentId : subContentId);
        MediaItem video = new MediaItem(videoId, title, "", "", "", "", "video", 0, 0, ScreenSource.video.toString());
        video.setMediaContentType(MediaContentType.VIDEO);
        ((HomeActivity) activity).onMediaItemOptionShowDetailsSelected(video, -1);
    }
}
