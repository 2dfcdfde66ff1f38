/*
 * Reads and writes string values in a private preferences file named after the package. Writes go
 * through apply, so the read value changes at once while the disk write happens later in the
 * background.
 */
package com.peltetia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's SharedPreferences, such as the share counter "adcounter_share".
 */
public class Utils {

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getPrefValue(Context ctx, String key, String defaultValue) {
        return prefs(ctx).getString(key, defaultValue);
    }

    public static void savePrefs(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }
}
