/*
 * Lists the ad network names that the banner and native managers disable during setup.
 */
package com.symenia.ad;

import com.badlogic.gdx.utils.Array;

public class AppodealDisableNetworks
{
    public static final Array<String> networks = new Array<String>() {{
        add("mobvista");
        add("adcolony");
        add("ogury");
    }};
}
