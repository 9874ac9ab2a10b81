// Stand-in for the Java side of the Ivory SDK (com.torverel.ivorysdk.core.Ivory_Java), the maker's
// ad, consent, analytics and remote-config SDK. That SDK is a native library with a Java binding
// that no package registry serves, so this file gives the members the app calls. The event bus
// dispatches for real (the app's own flows run through it). No ad network, consent platform,
// analytics backend or config server is behind it: no ad is loaded unless a test sets one, and
// remote config answers only values set on it. The secure config is kept and never decoded.
package com.torverel.ivorysdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

public class Ivory_Java {
    private static final String TAG = "Ivory";

    /**
     * Replaced by {@link #resetForTest()}, so every test can start from a fresh SDK.
     */
    public static Ivory_Java Instance = new Ivory_Java();

    public final AdsModule Ads = new AdsModule();
    public final EventsModule Events = new EventsModule();
    public final DebugModule Debug = new DebugModule();
    public final RemoteConfigsModule RemoteConfigs = new RemoteConfigsModule();
    public final AnalyticsModule Analytics = new AnalyticsModule();
    public final NotificationsModule Notifications = new NotificationsModule();
    public final ProfilersModule Profilers = new ProfilersModule();
    public final UserProfileModule UserProfile = new UserProfileModule();
    public final SURUSModule SURUS = new SURUSModule();
    public final MetricsModule Metrics = new MetricsModule();

    private volatile String secureConfig;

    /**
     * Keeps the config as given; nothing in it is decoded. Each app start loads the config once, so
     * this also counts a launch in {@link SystemMetrics#APPLICATION_LaunchCount}.
     */
    public void LoadSecureConfig(String config) {
        secureConfig = config;
        Metrics.increment(SystemMetrics.APPLICATION_LaunchCount);
    }

    /**
     * Test hook: the config last given to {@link #LoadSecureConfig(String)}, or null.
     */
    public String getSecureConfig() {
        return secureConfig;
    }

    /**
     * Test hook: a fresh SDK with no listeners, no ads, no values and zeroed counters.
     */
    public static void resetForTest() {
        Instance = new Ivory_Java();
        ConsentHelper.privacyCenterShownCount = 0;
        ConsentHelper.privacyPolicyShownCount = 0;
        ConsentHelper.privacyPolicyUrl = ConsentHelper.DEFAULT_PRIVACY_POLICY_URL;
    }

    public enum SystemEvents {
        ADS_Initialized,
        ADS_BANNER_Loaded,
        ADS_INTERSTITIAL_Loaded,
        ADS_INTERSTITIAL_Shown,
        ADS_REWARDED_VIDEO_Rewarded,
        ADS_REWARDED_VIDEO_NotRewarded,
        DEBUG_RenderDebug,
        REMOTE_CONFIGS_Initialized,
        REMOTE_CONFIGS_Applied,
        NOTIFICATIONS_MESSAGE_Received
    }

    public enum SystemMetrics {
        APPLICATION_LaunchCount
    }

    /**
     * Called with the event's name and its data (never null).
     */
    public interface EventListener {
        void Invoke(String eventName, String data);
    }

    /**
     * Returning true removes the listener; false keeps it for the next event.
     */
    public interface RemovableEventListener {
        boolean Invoke(String eventName, String data);
    }

    /**
     * Listeners are called on the thread that raises the event, in the order they were added.
     */
    public final class EventsModule {
        private final List<Entry> listeners = new ArrayList<>();
        private final List<String> emitted = new ArrayList<>();

        public void AddOneTimeListener(SystemEvents event, EventListener listener) {
            add(new Entry(event, listener, null, true));
        }

        public void AddSystemEventListener(SystemEvents event, EventListener listener) {
            add(new Entry(event, listener, null, false));
        }

        public void SystemAddRemovableListener(SystemEvents event, RemovableEventListener listener) {
            add(new Entry(event, null, listener, false));
        }

        public void Emit(String eventName) {
            Emit(eventName, null);
        }

        /**
         * A game event. The SDK decides from it whether an ad is shown (see
         * {@link AdsModule#onGameEvent}); the callback gets the event name and the placement of
         * the ad that was shown, or "" when none was, once the SDK is done with the event.
         */
        public void Emit(String eventName, EventListener callback) {
            synchronized (emitted) {
                emitted.add(eventName);
            }
            Ads.onGameEvent(eventName, callback);
        }

        /**
         * Test hook: every game event emitted so far, oldest first.
         */
        public List<String> getEmittedEvents() {
            synchronized (emitted) {
                return new ArrayList<>(emitted);
            }
        }

        private void add(Entry entry) {
            synchronized (listeners) {
                listeners.add(entry);
            }
        }

        /**
         * One-time listeners are removed before any listener runs, so an event raised from inside
         * a listener does not reach them again.
         */
        void dispatch(SystemEvents event, String data) {
            List<Entry> targets = new ArrayList<>();
            synchronized (listeners) {
                Iterator<Entry> it = listeners.iterator();
                while (it.hasNext()) {
                    Entry entry = it.next();
                    if (entry.event == event) {
                        targets.add(entry);
                        if (entry.oneTime) {
                            it.remove();
                        }
                    }
                }
            }
            for (Entry entry : targets) {
                if (entry.removable != null) {
                    if (entry.removable.Invoke(event.name(), data)) {
                        synchronized (listeners) {
                            listeners.remove(entry);
                        }
                    }
                } else {
                    entry.listener.Invoke(event.name(), data);
                }
            }
        }
    }

    private static final class Entry {
        final SystemEvents event;
        final EventListener listener;
        final RemovableEventListener removable;
        final boolean oneTime;

        Entry(SystemEvents event, EventListener listener, RemovableEventListener removable, boolean oneTime) {
            this.event = event;
            this.listener = listener;
            this.removable = removable;
            this.oneTime = oneTime;
        }
    }

    /**
     * The real SDK takes the link from game events to ad placements from its secure config, which
     * is not decoded here, so the placements the app itself names are wired: the level-complete
     * and prestitial events show the "interstitial" placement, the rewarded-video and skip-level
     * events the "rewarded_video" placement. A shown ad is used up.
     */
    public final class AdsModule {
        private static final String INTERSTITIAL = "interstitial";
        private static final String REWARDED_VIDEO = "rewarded_video";

        private final Map<String, View> banners = new HashMap<>();
        private final Set<String> shownBanners = new HashSet<>();
        private final Set<String> interstitials = new HashSet<>();
        private final Set<String> rewardedVideos = new HashSet<>();
        private boolean disabled;
        private String showingRewardedVideo;
        private String showingRewardedEvent;
        private EventListener showingRewardedCallback;

        private boolean initialized;

        public void Initialize() {
            initialized = true;
            Events.dispatch(SystemEvents.ADS_Initialized, "");
        }

        /**
         * Test hook.
         */
        public boolean isInitialized() {
            return initialized;
        }

        /**
         * Null until a banner for the placement is loaded, and after ads are disabled.
         */
        public synchronized View GetBannerView(String placement) {
            return disabled ? null : banners.get(placement);
        }

        public synchronized void ShowBanner(String placement) {
            if (!disabled && banners.containsKey(placement)) {
                shownBanners.add(placement);
            }
        }

        /**
         * Stops banners and interstitials; rewarded videos stay available.
         */
        public synchronized void Disable() {
            disabled = true;
            shownBanners.clear();
        }

        public synchronized boolean IsRewardedVideoLoaded(String placement) {
            return rewardedVideos.contains(placement);
        }

        public synchronized boolean IsInterstitialLoaded(String placement) {
            return !disabled && interstitials.contains(placement);
        }

        void onGameEvent(String eventName, EventListener callback) {
            String shown = "";
            boolean rewardedStarted = false;
            synchronized (this) {
                if ("level_completed_dismissed".equals(eventName) || "prestitial_triggered".equals(eventName)) {
                    if (!disabled && interstitials.remove(INTERSTITIAL)) {
                        shown = INTERSTITIAL;
                    }
                } else if ("rewarded_video_button_pressed".equals(eventName) || "skip_level_pressed".equals(eventName)) {
                    if (showingRewardedVideo == null && rewardedVideos.remove(REWARDED_VIDEO)) {
                        showingRewardedVideo = REWARDED_VIDEO;
                        showingRewardedEvent = eventName;
                        showingRewardedCallback = callback;
                        rewardedStarted = true;
                    }
                }
            }
            if (rewardedStarted) {
                // The callback is answered when the video ends, see endRewardedVideo.
                return;
            }
            if (!shown.isEmpty()) {
                // The interstitial is shown and closed at once.
                Events.dispatch(SystemEvents.ADS_INTERSTITIAL_Shown, shown);
            }
            if (callback != null) {
                callback.Invoke(eventName, shown);
            }
        }

        /**
         * Test hook: loads (or unloads) a banner for the placement; loading raises ADS_BANNER_Loaded.
         */
        public void setBannerView(String placement, View view) {
            synchronized (this) {
                if (view == null) {
                    banners.remove(placement);
                    shownBanners.remove(placement);
                    return;
                }
                banners.put(placement, view);
            }
            Events.dispatch(SystemEvents.ADS_BANNER_Loaded, placement);
        }

        /**
         * Test hook: whether ShowBanner was asked for the loaded banner of the placement.
         */
        public synchronized boolean isBannerShown(String placement) {
            return shownBanners.contains(placement);
        }

        /**
         * Test hook: loads (or unloads) an interstitial; loading raises ADS_INTERSTITIAL_Loaded.
         */
        public void setInterstitialLoaded(String placement, boolean loaded) {
            synchronized (this) {
                if (!loaded) {
                    interstitials.remove(placement);
                    return;
                }
                interstitials.add(placement);
            }
            Events.dispatch(SystemEvents.ADS_INTERSTITIAL_Loaded, placement);
        }

        /**
         * Test hook: loads (or unloads) a rewarded video for the placement.
         */
        public synchronized void setRewardedVideoLoaded(String placement, boolean loaded) {
            if (loaded) {
                rewardedVideos.add(placement);
            } else {
                rewardedVideos.remove(placement);
            }
        }

        /**
         * Test hook: whether a rewarded video is being shown.
         */
        public synchronized boolean isRewardedVideoShowing() {
            return showingRewardedVideo != null;
        }

        /**
         * Test hook: the user closes the rewarded video being shown, having earned the reward or
         * not. Raises ADS_REWARDED_VIDEO_Rewarded or _NotRewarded, then answers the Emit callback.
         * Returns false when no rewarded video is being shown.
         */
        public boolean endRewardedVideo(boolean rewarded) {
            String placement;
            String eventName;
            EventListener callback;
            synchronized (this) {
                if (showingRewardedVideo == null) {
                    return false;
                }
                placement = showingRewardedVideo;
                eventName = showingRewardedEvent;
                callback = showingRewardedCallback;
                showingRewardedVideo = null;
                showingRewardedEvent = null;
                showingRewardedCallback = null;
            }
            Events.dispatch(rewarded ? SystemEvents.ADS_REWARDED_VIDEO_Rewarded
                    : SystemEvents.ADS_REWARDED_VIDEO_NotRewarded, placement);
            if (callback != null) {
                callback.Invoke(eventName, placement);
            }
            return true;
        }
    }

    /**
     * The debug overlay: each rendered frame raises DEBUG_RenderDebug, and listeners draw with
     * ImGuiText and ImGuiButton.
     */
    public final class DebugModule {
        private final List<String> drawn = new ArrayList<>();
        private final Set<String> pressed = new HashSet<>();

        public synchronized void ImGuiText(String text) {
            drawn.add("text " + text);
        }

        /**
         * Draws the button; true once after a test pressed it.
         */
        public synchronized boolean ImGuiButton(String label) {
            drawn.add("button " + label);
            return pressed.remove(label);
        }

        /**
         * Test hook: presses the button with this label on the next rendered frame.
         */
        public synchronized void pressButton(String label) {
            pressed.add(label);
        }

        /**
         * Test hook: renders one frame of the debug menu and returns what it drew, in order, each
         * as "text TEXT" or "button LABEL".
         */
        public List<String> renderDebugMenu() {
            synchronized (this) {
                drawn.clear();
            }
            Events.dispatch(SystemEvents.DEBUG_RenderDebug, "");
            synchronized (this) {
                pressed.clear();
                return new ArrayList<>(drawn);
            }
        }
    }

    /**
     * Answers only values set on it: by {@link #setValue(String, String)}, or read by
     * DownloadAndApplyRemoteConfig from the properties file named by the system property
     * {@code ivory.remoteconfig}. Any other key gets the caller's default.
     */
    public final class RemoteConfigsModule {
        private final Map<String, String> values = new HashMap<>();

        public void Initialize() {
            Events.dispatch(SystemEvents.REMOTE_CONFIGS_Initialized, "");
        }

        public void DownloadAndApplyRemoteConfig() {
            String path = System.getProperty("ivory.remoteconfig");
            if (path != null && !path.isEmpty()) {
                Properties properties = new Properties();
                try (InputStream in = new FileInputStream(path)) {
                    properties.load(in);
                    synchronized (this) {
                        for (String key : properties.stringPropertyNames()) {
                            values.put(key, properties.getProperty(key).trim());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Remote config file not read: " + path, e);
                }
            }
            Events.dispatch(SystemEvents.REMOTE_CONFIGS_Applied, "");
        }

        public synchronized boolean GetBooleanValue(String key, boolean defaultValue) {
            String value = values.get(key);
            if ("true".equalsIgnoreCase(value)) {
                return true;
            }
            if ("false".equalsIgnoreCase(value)) {
                return false;
            }
            return defaultValue;
        }

        public synchronized long GetLongValue(String key, long defaultValue) {
            String value = values.get(key);
            if (value == null) {
                return defaultValue;
            }
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        /**
         * Test hook: sets a value; null removes it.
         */
        public synchronized void setValue(String key, String value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }
    }

    /**
     * Keeps every logged event so tests can see them.
     */
    public final class AnalyticsModule {
        private final List<LoggedEvent> events = new ArrayList<>();
        private volatile boolean initialized;

        public void Initialize() {
            initialized = true;
        }

        public void LogEvent(String name) {
            LogEvent(name, null);
        }

        public void LogEvent(String name, String json) {
            synchronized (events) {
                events.add(new LoggedEvent(name, json));
            }
        }

        /**
         * Test hook.
         */
        public boolean isInitialized() {
            return initialized;
        }

        /**
         * Test hook: every logged event, oldest first.
         */
        public List<LoggedEvent> getLoggedEvents() {
            synchronized (events) {
                return new ArrayList<>(events);
            }
        }
    }

    public static final class LoggedEvent {
        public final String name;
        /**
         * The parameters as JSON, or null when logged without any.
         */
        public final String json;

        LoggedEvent(String name, String json) {
            this.name = name;
            this.json = json;
        }

        @Override
        public String toString() {
            return json == null ? name : name + " " + json;
        }
    }

    /**
     * Push messages arrive only after Initialize.
     */
    public final class NotificationsModule {
        private volatile boolean initialized;

        public void Initialize() {
            initialized = true;
        }

        /**
         * Test hook: a push message arrives; raises NOTIFICATIONS_MESSAGE_Received with the message
         * JSON. Returns false when notifications are not initialized yet.
         */
        public boolean receiveMessage(String json) {
            if (!initialized) {
                return false;
            }
            Events.dispatch(SystemEvents.NOTIFICATIONS_MESSAGE_Received, json);
            return true;
        }

        /**
         * Test hook.
         */
        public boolean isInitialized() {
            return initialized;
        }
    }

    /**
     * No profiler runs behind the stand-in.
     */
    public final class ProfilersModule {
        private volatile boolean initialized;

        public void Initialize() {
            initialized = true;
        }

        /**
         * Test hook.
         */
        public boolean isInitialized() {
            return initialized;
        }
    }

    /**
     * The user id is made once per SDK instance (one app process) and stays the same within it.
     */
    public final class UserProfileModule {
        private final String userId = UUID.randomUUID().toString();
        private volatile String userEmail;
        private volatile boolean userEmailConsent;
        private volatile boolean userEmailSendConsent;

        public String GetUserId() {
            return userId;
        }

        public void SetUserEmail(String email) {
            userEmail = email;
        }

        public void SetUserEmailConsent(boolean consent) {
            userEmailConsent = consent;
        }

        public void SetUserEmailSendConsent(boolean consent) {
            userEmailSendConsent = consent;
        }

        /**
         * Test hook.
         */
        public String getUserEmail() {
            return userEmail;
        }

        /**
         * Test hook.
         */
        public boolean getUserEmailConsent() {
            return userEmailConsent;
        }

        /**
         * Test hook.
         */
        public boolean getUserEmailSendConsent() {
            return userEmailSendConsent;
        }
    }

    /**
     * The user-information service; here it only counts refresh requests.
     */
    public final class SURUSModule {
        private volatile int refreshCount;

        public synchronized void RefreshUserInformation() {
            refreshCount++;
        }

        /**
         * Test hook.
         */
        public int getRefreshCount() {
            return refreshCount;
        }
    }

    public final class MetricsModule {
        private final Map<SystemMetrics, Long> values = new EnumMap<>(SystemMetrics.class);

        public synchronized long GetValueLong(SystemMetrics metric) {
            Long value = values.get(metric);
            return value == null ? 0L : value;
        }

        /**
         * The count is kept in the app's preferences, so that it goes on across the app's
         * processes as the SDK's own does.
         */
        synchronized void increment(SystemMetrics metric) {
            SharedPreferences stored = application().getSharedPreferences("ivory_metrics", Context.MODE_PRIVATE);
            long value = stored.getLong(metric.name(), 0L) + 1L;
            stored.edit().putLong(metric.name(), value).commit();
            values.put(metric, value);
        }

        private Context application() {
            try {
                return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * No consent platform runs behind the stand-in; the calls are counted so tests can see them.
     */
    public static final class ConsentHelper {
        static final String DEFAULT_PRIVACY_POLICY_URL = "https://publisher.example/privacy-policy";

        static volatile int privacyCenterShownCount;
        static volatile int privacyPolicyShownCount;
        static volatile String privacyPolicyUrl = DEFAULT_PRIVACY_POLICY_URL;

        public static synchronized void ShowPrivacyCenter() {
            privacyCenterShownCount++;
        }

        public static synchronized void ShowPrivacyPolicyWebView() {
            privacyPolicyShownCount++;
        }

        public static String GetPrivacyCenterText() {
            return "Privacy Center";
        }

        public static String GetPrivacyPolicyURL() {
            return privacyPolicyUrl;
        }

        /**
         * Test hook: how often the privacy center was asked for.
         */
        public static int getPrivacyCenterShownCount() {
            return privacyCenterShownCount;
        }

        /**
         * Test hook: how often the privacy policy web view was asked for.
         */
        public static int getPrivacyPolicyShownCount() {
            return privacyPolicyShownCount;
        }

        /**
         * Test hook: the privacy policy URL setting.
         */
        public static void setPrivacyPolicyURL(String url) {
            privacyPolicyUrl = url;
        }
    }

    /**
     * Logs through the Analytics module; bundle parameters become a JSON object.
     */
    public static final class AnalyticsHelper {
        public static void LogEvent(String name) {
            Instance.Analytics.LogEvent(name);
        }

        public static void LogEvent(String name, Bundle parameters) {
            JSONObject json = new JSONObject();
            for (String key : parameters.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(parameters.get(key)));
                } catch (Exception e) {
                    Log.e(TAG, "Parameter not logged: " + key, e);
                }
            }
            Instance.Analytics.LogEvent(name, json.toString());
        }
    }
}
