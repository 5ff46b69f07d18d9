package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a screen its base context in English, as every screen's resources are (texts in the other
 * languages are set view by view).
 */
public class LocaleHelper {

    public static Context applyLocale(Context base) {
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(Locale.ENGLISH);
        return base.createConfigurationContext(configuration);
    }
}
