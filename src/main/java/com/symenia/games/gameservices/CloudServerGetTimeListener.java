/*
 * Callback pair for a server-time lookup: a time in milliseconds, or an error.
 */
package com.symenia.games.gameservices;

public interface CloudServerGetTimeListener {
    public void getTimeOk(long timeInMillis);
    public void getTimeError();
}
