package com.symenia.tracker;

import java.util.Map;

/**
 * Analytics backend the game reports screens and events to.
 */
public interface TrackerInterface {

    void initTracker();

    /**
     * eventParams may be null or empty.
     */
    void sendEvent(String event, Map<String, Object> eventParams);

    void sendScreenView(String screenName);
}
