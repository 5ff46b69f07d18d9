package com.ixtania.myplay.activity.util;

import java.util.Collections;

/**
 * Events of the player controls and of the language settings.
 */
public class EventTracker {

    public static void trackLanguageSettingsChanged() {
        AnalyticsTracker.logEvent("language_settings_changed");
    }

    /** The languages now selected, and where they were chosen ("Settings", "Onboarding"). */
    public static void trackLanguagesSelected(String languages, String from) {
        AnalyticsTracker.trackEvent(AnalyticsCategory.Language.toString(), from, languages, 0L);
    }

    public static class PlayerEvents {

        /** A tap on a player control, such as "play_pause" or "next". */
        public static void logAction(String action) {
            AnalyticsTracker.logEvent("player_action", Collections.singletonMap("action", action));
        }
    }
}
