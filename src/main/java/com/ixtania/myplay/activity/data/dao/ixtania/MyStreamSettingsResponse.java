package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The answer to reading or saving the stream settings: the settings the server holds for the
 * user, each 1 (on) or 0 (off); a setting it holds none of is null.
 */
public class MyStreamSettingsResponse implements Serializable {

    private Settings settings;

    public Settings getSettings() {
        return settings;
    }

    public static class Settings implements Serializable {

        @SerializedName("auto_play")
        private Integer autoPlay;
        @SerializedName("video_auto_play")
        private Integer videoAutoPlay;
        private Integer trivia;

        public Integer getAutoPlay() {
            return autoPlay;
        }

        public Integer getVideoAutoPlay() {
            return videoAutoPlay;
        }

        public Integer getTrivia() {
            return trivia;
        }
    }
}
