/*
 * Reports analytics for an Android activity through TrackerInterface: initTracker creates a Google
 * Analytics tracker from a string resource id, and sendScreenView then sends an app-view hit,
 * while sendEvent only stores its arguments.
 */
package com.symenia.tracker;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.symenia.games.classic.maze.labyrinth.R;

public class GoogleAnalyticsTrackerManager implements TrackerInterface {
    Activity activity;
    GoogleAnalytics analytics;
    Tracker tracker;

    String category;
    String action;
    String label;
    Long value;
    String screenName;

    public GoogleAnalyticsTrackerManager(Activity p_activity) {
        activity = p_activity;
    }

    @Override
    public void initTracker() {
        analytics = GoogleAnalytics.getInstance(activity.getApplicationContext());
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
        // initTracker must run before sendScreenView, or tracker is still null when the background
        // thread uses it.
        tracker = analytics.newTracker(activity.getString(R.string.google_analytics_tracker_id));
    }

    // Only records the event values; no hit is sent.
    @Override
    public void sendEvent(String p_category, String p_action, String p_label, Long p_value) {
        category = p_category;
        action = p_action;
        label = p_label;
        value = p_value;
    }

    @Override
    public void sendScreenView(String p_screenName) {

        screenName = p_screenName;

        // Each call starts a new thread, so the caller does not wait for the hit to be sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                tracker.setScreenName(p_screenName);
                tracker.send(new HitBuilders.AppViewBuilder().build());
            }
        }).start();


    }
}
