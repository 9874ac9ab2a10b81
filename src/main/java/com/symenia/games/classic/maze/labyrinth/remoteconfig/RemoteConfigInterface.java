/*
 * Abstracts a key-value settings source; initialize takes a listener notified through onFetched.
 */
package com.symenia.games.classic.maze.labyrinth.remoteconfig;

public interface RemoteConfigInterface {

    void initialize(OnFetchedListener onFetchedListener);

    long getLong(String key);

    boolean getBoolean(String key);

    int getInt(String key);


    interface OnFetchedListener {
        void onFetched();
    }
}
