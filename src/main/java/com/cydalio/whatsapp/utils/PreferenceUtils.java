/*
 * Reads launch flags and the signed-in uid from the private "settings" preferences file. The file
 * is opened afresh on each read through the Application context, so MyApp.onCreate must have run
 * first.
 */
package com.cydalio.whatsapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The flags and ids the app keeps between starts.
 */
public class PreferenceUtils {
    public static final String PREFS = "settings";
    public static final String POLICY_ACCEPTED = "policy_accepted";
    public static final String SETUP_DONE = "setup_done";
    public static final String CURRENT_UID = "current_uid";

    private static SharedPreferences prefs() {
        return MyApp.context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isPolicyAccepted() {
        return prefs().getBoolean(POLICY_ACCEPTED, false);
    }

    public static boolean isSetupDone() {
        return prefs().getBoolean(SETUP_DONE, false);
    }

    /**
     * Null when no uid was stored, which UserUtils.isLoggedIn treats as signed out.
     */
    public static String getCurrentUid() {
        return prefs().getString(CURRENT_UID, null);
    }
}
