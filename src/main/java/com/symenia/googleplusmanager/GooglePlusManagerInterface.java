package com.symenia.googleplusmanager;

/**
 * The Google +1 button laid over the game view.
 */
public interface GooglePlusManagerInterface {

    /**
     * x and y are screen pixels; y is the button's bottom edge, measured from the top.
     */
    void setPlusOneButtonPosition(int x, int y);

    void setPlusOneButtonVisible(boolean visible);
}
