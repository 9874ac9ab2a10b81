/*
 * Forwards game analytics to the Ivory SDK and shows its push notifications. `initTracker` starts
 * the analytics, notification and profiler modules. It also registers a listener that turns each
 * received message into a system notification opening `AndroidLauncher`. Events arrive two ways:
 * `sendEvent` takes a map and serialises it to JSON, while `trackEvent` takes a `Bundle` and hands
 * it to a helper.
 */
package com.symenia.tracker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.symenia.games.classic.maze.labyrinth.AndroidLauncher;
import com.torverel.ivorysdk.core.Ivory_Java;

import io.torverel.commons.android.MM_IvoryNotificationsHelper;
import io.torverel.email.collection.analytics.AnalyticsProvider;

import java.util.Map;

import org.json.JSONObject;

public class IvoryTrackerManager implements TrackerInterface, AnalyticsProvider {
    private final Context context;

    public IvoryTrackerManager(Context context) {
        this.context = context;
    }

    @Override
    public void initTracker() {
        Ivory_Java.Instance.Analytics.Initialize();
        Ivory_Java.Instance.Notifications.Initialize();
        Ivory_Java.Instance.Profilers.Initialize();

        // `eventExtra` carries the message payload, and the notification uses the launcher icon
        // and a fixed accent colour.
        Ivory_Java.Instance.Events.AddSystemEventListener(Ivory_Java.SystemEvents.NOTIFICATIONS_MESSAGE_Received, (eventName, eventExtra) -> {
            MM_IvoryNotificationsHelper.showIvoryNotificationMessage(
                context,
                eventExtra,
                com.symenia.games.classic.maze.labyrinth.R.drawable.ic_launcher,
                Color.parseColor("#090e3f"),
                new Intent(context, AndroidLauncher.class)
            );
        });
    }

    @Override
    public void sendEvent(String event, Map<String, Object> eventParams) {
        if (eventParams == null) {
            Ivory_Java.Instance.Analytics.LogEvent(event);
        } else {
            // `JSONObject` converts the map's entries to JSON, and its string form goes to
            // `LogEvent` next to the event name.
            JSONObject json = new JSONObject(eventParams);

            Ivory_Java.Instance.Analytics.LogEvent(event, json.toString());
        }
    }

    @Override
    public void sendScreenView(String screenName) {

    }

    @Override
    public void trackEvent(@NonNull String event, @Nullable Bundle eventParams) {
        if (eventParams != null) {
            Ivory_Java.AnalyticsHelper.LogEvent(event, eventParams);
        } else {
            Ivory_Java.AnalyticsHelper.LogEvent(event);
        }
    }
}
