/*
 * Stand-in for the rating prompt of a rating-dialog library (not served here). Written from this
 * app's calls (UserDashboardActivity): counts launches and days since the first launch, and asks
 * for a rating once both thresholds are met.
 */
package app.strings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import java.util.concurrent.TimeUnit;

import app.strings.model.Size;

/**
 * The rating prompt. State lives in its own SharedPreferences file: launch count, first launch
 * time, when and at which launch the user chose "Later", and whether the app was rated.
 */
public class PopupBuilder {
    private static final String PREFS_NAME = "rating_prompt";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_FIRST_LAUNCH = "first_launch_time";
    private static final String KEY_LATER_TIME = "later_time";
    private static final String KEY_LATER_LAUNCHES = "later_launches";
    private static final String KEY_RATED = "rated";

    private final Activity activity;
    private final Builder builder;
    private final SharedPreferences preferences;

    private PopupBuilder(Builder builder) {
        this.activity = builder.activity;
        this.builder = builder;
        this.preferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Counts this launch, then shows the dialog if it is due.
     */
    private void showIfDue() {
        if (preferences.getBoolean(KEY_RATED, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        if (!preferences.contains(KEY_FIRST_LAUNCH)) {
            preferences.edit().putLong(KEY_FIRST_LAUNCH, now).apply();
        }
        int launches = preferences.getInt(KEY_LAUNCHES, 0) + 1;
        preferences.edit().putInt(KEY_LAUNCHES, launches).apply();

        boolean due;
        long laterTime = preferences.getLong(KEY_LATER_TIME, 0);
        if (laterTime == 0) {
            due = daysSince(preferences.getLong(KEY_FIRST_LAUNCH, now), now) >= builder.installDays
                    && launches >= builder.launchTimes;
        } else {
            due = daysSince(laterTime, now) >= builder.remindDays
                    || launches - preferences.getInt(KEY_LATER_LAUNCHES, 0) >= builder.remindLaunches;
        }
        if (due) {
            showDialog();
        }
    }

    private static long daysSince(long from, long now) {
        return TimeUnit.MILLISECONDS.toDays(now - from);
    }

    private void showDialog() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, please take a moment to rate it.")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(KEY_RATED, true).apply();
                        if (ratingBar.getRating() >= builder.size.getStars()) {
                            openStorePage();
                        }
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit()
                                .putLong(KEY_LATER_TIME, System.currentTimeMillis())
                                .putInt(KEY_LATER_LAUNCHES, preferences.getInt(KEY_LAUNCHES, 0))
                                .apply();
                    }
                })
                .show();
    }

    private void openStorePage() {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Thresholds for the prompt; show() counts a launch and shows the prompt when due.
     */
    public static class Builder {
        private final Activity activity;
        private int installDays;
        private int launchTimes;
        private int remindLaunches;
        private int remindDays;
        private Size size = Size.FOUR;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** Days after the first launch before the first prompt. */
        public Builder setInstallDays(int days) {
            installDays = days;
            return this;
        }

        /** Launches before the first prompt. */
        public Builder setLaunchTimes(int times) {
            launchTimes = times;
            return this;
        }

        /** Launches after "Later" before asking again. */
        public Builder setRemindLaunches(int launches) {
            remindLaunches = launches;
            return this;
        }

        /** Days after "Later" before asking again. */
        public Builder setRemindDays(int days) {
            remindDays = days;
            return this;
        }

        /** Lowest rating that opens the store page. */
        public Builder setSize(Size size) {
            this.size = size;
            return this;
        }

        public void show() {
            new PopupBuilder(this).showIfDue();
        }
    }
}
