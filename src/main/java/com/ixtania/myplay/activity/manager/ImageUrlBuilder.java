package com.ixtania.myplay.activity.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Picks image URLs out of the image maps the API sends. A map is keyed "image_WxH" (for example
 * "image_300x300") with the URLs of that size; the sizes asked for follow the use (index) and the
 * screen's density bucket (ldpi, mdpi, hdpi, xdpi, see DataManager.resolveDensityBucket).
 */
public class ImageUrlBuilder {

    private static final String KEY_PREFIX = "image_";

    /**
     * Sizes by use: 0 list tile, 1 video (16:9), 2 detail artwork, 3 large artwork, 4 artist
     * banner, 5 small tile, 6 promo banner. Rows are ldpi, mdpi, hdpi and xdpi.
     */
    private static final String[][] SIZES = {
            {"150x150", "320x180", "200x200", "300x300", "480x270", "100x100", "480x160"},
            {"200x200", "480x270", "300x300", "500x500", "640x360", "100x100", "720x240"},
            {"300x300", "640x360", "500x500", "700x700", "960x540", "150x150", "960x320"},
            {"400x400", "960x540", "700x700", "1000x1000", "1280x720", "200x200", "1440x480"},
    };

    /** The sizes for a density bucket that is not known (the hdpi row). */
    public static final String[] DEFAULT_SIZES = SIZES[2];

    public static String getImageSize(int index, String densityBucket) {
        return sizesFor(densityBucket)[index];
    }

    /** The URLs of the size for index and density; of the largest size present when it is missing. */
    public static String[] getImageUrls(Map<String, List<String>> images, int index, String densityBucket) {
        if (images == null || images.isEmpty()) {
            return new String[0];
        }
        List<String> urls = images.get(KEY_PREFIX + getImageSize(index, densityBucket));
        if (urls == null || urls.isEmpty()) {
            urls = images.get(largestKey(images));
        }
        return urls != null ? urls.toArray(new String[0]) : new String[0];
    }

    /** A single URL stands for all sizes. */
    public static String[] getImageUrls(String url, int index, String densityBucket) {
        return TextUtils.isEmpty(url) ? new String[0] : new String[]{url};
    }

    public static String[] getVideoImageUrls(Map<String, List<String>> images) {
        return getImageUrls(images, 1, DataManager.getCachedDensityBucket());
    }

    /** The first URL of the largest size; "" when there is none. */
    public static String getImageUrl(Map<String, List<String>> images) {
        return firstUrl(images, largestKey(images));
    }

    public static String getImageUrl(String url) {
        return url != null ? url : "";
    }

    public static String getSmallImageUrl(Map<String, List<String>> images) {
        return firstUrl(images, keyByArea(images, false));
    }

    /** The first URL of the size in the middle of those present. */
    public static String getMediumImageUrl(Map<String, List<String>> images) {
        List<String> keys = sortedKeys(images);
        return keys.isEmpty() ? "" : firstUrl(images, keys.get(keys.size() / 2));
    }

    public static String getArtistImageUrl(Map<String, List<String>> images) {
        return getImageUrl(images);
    }

    /** The artist's image of the given size ("300x300"), else the largest. */
    public static String getArtistImageUrl(Map<String, List<String>> images, String size) {
        String url = firstUrl(images, KEY_PREFIX + size);
        return TextUtils.isEmpty(url) ? getImageUrl(images) : url;
    }

    /** The text shown for a track: its title, trimmed. */
    public static String buildLabel(String title) {
        return title != null ? title.trim() : "";
    }

    private static String[] sizesFor(String densityBucket) {
        if ("ldpi".equals(densityBucket)) {
            return SIZES[0];
        } else if ("mdpi".equals(densityBucket)) {
            return SIZES[1];
        } else if ("xdpi".equals(densityBucket)) {
            return SIZES[3];
        }
        return DEFAULT_SIZES;
    }

    private static String firstUrl(Map<String, List<String>> images, String key) {
        if (images == null || key == null) {
            return "";
        }
        List<String> urls = images.get(key);
        return urls != null && !urls.isEmpty() && urls.get(0) != null ? urls.get(0) : "";
    }

    private static String largestKey(Map<String, List<String>> images) {
        return keyByArea(images, true);
    }

    private static String keyByArea(Map<String, List<String>> images, boolean largest) {
        String best = null;
        long bestArea = 0;
        for (String key : sortedKeys(images)) {
            long area = area(key);
            if (best == null || (largest ? area > bestArea : area < bestArea)) {
                best = key;
                bestArea = area;
            }
        }
        return best;
    }

    /** The keys holding URLs, smallest size first. */
    private static List<String> sortedKeys(Map<String, List<String>> images) {
        List<String> keys = new ArrayList<>();
        if (images == null) {
            return keys;
        }
        for (Map.Entry<String, List<String>> entry : images.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                keys.add(entry.getKey());
            }
        }
        keys.sort((a, b) -> Long.compare(area(a), area(b)));
        return keys;
    }

    /** "image_300x200" gives 60000; a key without a size gives 0. */
    private static long area(String key) {
        String size = key.startsWith(KEY_PREFIX) ? key.substring(KEY_PREFIX.length()) : key;
        String[] parts = size.split("x");
        try {
            return Long.parseLong(parts[0]) * Long.parseLong(parts[1]);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
