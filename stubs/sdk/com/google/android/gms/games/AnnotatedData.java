// Stand-in for com.google.android.gms.games.AnnotatedData of Google Play Games services v1
// (play-services-games, not served by any package registry).
package com.google.android.gms.games;

/**
 * Data loaded by a client.
 */
public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
