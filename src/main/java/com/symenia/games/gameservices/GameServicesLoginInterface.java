/*
 * Callbacks for the stages of a sign-in, with any saved data delivered as a map.
 */
package com.symenia.games.gameservices;

import java.util.Map;

public interface GameServicesLoginInterface {
    public void connected(Map<String, ?> data);
    public void connectionSuspended();
    public void connectionFailed();
    public void achievementsDataObtained();
}
