/*
 * Holds one app-wide constant, a public API key string, as a static final field.
 */
package com.symenia.android;

public class Constants {

	public static final String PUBLIC_API_KEY = "YOUR_PUBLIC_API_KEY";
}
