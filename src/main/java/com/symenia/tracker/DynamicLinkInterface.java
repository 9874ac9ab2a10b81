package com.symenia.tracker;

/**
 * Looks for a dynamic link the app was opened with and reports it to the listener.
 */
public interface DynamicLinkInterface {

    void init(DynamicLinkListener listener);
}
