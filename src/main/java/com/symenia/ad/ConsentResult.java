/*
 * Int consent codes shared by the consent manager and its listeners; all of them are non-negative.
 */
package com.symenia.ad;

public class ConsentResult {

    public static final int NON_EU = 0;
    public static final int UNKNOWN = 1;
    public static final int PERSONALIZED = 2;
    public static final int NON_PERSONALIZED = 3;

}
