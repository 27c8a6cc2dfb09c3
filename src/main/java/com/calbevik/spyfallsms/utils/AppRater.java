/*
 * Decides on each app launch whether to show a rate-the-app dialog, keeping its state in the
 * "apprater" SharedPreferences: a launch counter, the time of the first counted launch, and a flag
 * that ends all prompting. app_launched is meant to be called once per launch; it updates the
 * counter and calls showRateDialog once both thresholds are met. The dialog's buttons write back
 * to the same preferences: Rate and No, thanks set the flag, and Later resets the counter.
 */
package com.calbevik.spyfallsms.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Counts launches and, once enough days and launches have passed since the first one, offers to rate the app.
 */
public class AppRater {
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    private final static String PREFS_NAME = "apprater";
    private final static String PREFS_DONT_SHOW_AGAIN = "dont_show_again";
    private final static String PREFS_LAUNCH_COUNT = "launch_count";
    private final static String PREFS_FIRST_LAUNCH_DATE = "first_launch_date";

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(PREFS_DONT_SHOW_AGAIN, false))
            return;

        // The stored count includes this launch, so the first call stores 1.
        long launchCount = prefs.getLong(PREFS_LAUNCH_COUNT, 0) + 1;
        long firstLaunchDate = prefs.getLong(PREFS_FIRST_LAUNCH_DATE, 0);
        // A value of 0 means no date is stored yet, so the first counted launch starts the waiting
        // period and that time is kept afterwards.
        if (firstLaunchDate == 0)
            firstLaunchDate = System.currentTimeMillis();
        prefs.edit().putLong(PREFS_LAUNCH_COUNT, launchCount).putLong(PREFS_FIRST_LAUNCH_DATE, firstLaunchDate).commit();

        // Both conditions must hold. For example, a 7th launch with the first launch 4 days back
        // prompts, but 6 launches or 2 days do not. 3*24*60*60 is computed as an int (259200), and
        // the final 1000L makes the product a long, 259,200,000 ms.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunchDate + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L)
            showRateDialog(context, prefs);
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        new MaterialDialog.Builder(context)
                .title("Rate the app")
                .content("If you enjoy playing, please take a moment to rate it. Thanks for your support!")
                .positiveText("Rate")
                .negativeText("No, thanks")
                .neutralText("Later")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        prefs.edit().putBoolean(PREFS_DONT_SHOW_AGAIN, true).commit();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        prefs.edit().putBoolean(PREFS_DONT_SHOW_AGAIN, true).commit();
                    }

                    // Later keeps the first-launch date, so the prompt returns once the count
                    // climbs back to 7.
                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        // Asked again after the next launches.
                        prefs.edit().putLong(PREFS_LAUNCH_COUNT, 0).commit();
                    }
                })
                .show();
    }
}
