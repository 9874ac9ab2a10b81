package io.torverel.commons.android

import android.content.Context
import android.content.SharedPreferences

import java.util.concurrent.TimeUnit

class MM_HourlyInterstitialCap private constructor(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Until setUp is called there is no cap, and this value is not persisted.
     */
    private var hourlyCap: Int = Int.MAX_VALUE

    private val lastInterstitialTimestamps: List<Long>?
        get() {
            val timestamps = mutableListOf<Long>()
            prefs.getStringSet(LAST_INTERSTITIALS_TIMESTAMP, emptySet())?.forEach { item ->
                item.toLongOrNull()?.let { timestamps.add(it) }
            } ?: return null

            return timestamps
        }

    /**
     * Strictly under 3,600,000 ms, so a display exactly one hour old no longer counts.
     */
    private fun isLastHour(timestamp: Long, currentTimestamp: Long): Boolean =
        (currentTimestamp - timestamp) < TimeUnit.HOURS.toMillis(1)

    private fun setLastInterstitialTimestamps(value: List<Long>?) {
        // Stored as a string set, so equal timestamps collapse into one entry and order is lost.
        val stringSet = value?.map { it.toString() }?.toSet() ?: emptySet()
        prefs.edit().putStringSet(LAST_INTERSTITIALS_TIMESTAMP, stringSet).apply()
    }

    /**
     * Sets the hourly cap for displaying interstitials.
     *
     * @param hourlyCap interstitials per hour
     */
    fun setUp(hourlyCap: Int) {
        this.hourlyCap = hourlyCap
    }

    /**
     * Checks if interstitial can be displayed based on the hourly cap.
     *
     * @param now the timestamp to compare against, default is current time in milliseconds
     * @return true if we can display interstitial, false otherwise
     */
    @JvmOverloads
    fun canDisplayInterstitial(now: Long = System.currentTimeMillis()): Boolean {
        val lastInterstitialTimestamps = lastInterstitialTimestamps?.toMutableList() ?: mutableListOf()
        // With fewer stored displays than the cap, display is allowed without checking times; a
        // cap of 0 or less always returns false.
        if (lastInterstitialTimestamps.size < hourlyCap)
            return true

        var displayedInLastHour = 0
        lastInterstitialTimestamps.forEach {
            if (isLastHour(it, now))
                displayedInLastHour++
        }
        // Cap 3, displays 10 min, 30 min and 2 h ago: two fall in the last hour, so true.
        return displayedInLastHour < hourlyCap
    }

    /**
     * Records the display time of an interstitial.
     *
     * @param now the timestamp of the display, default is current time in milliseconds
     */
    @JvmOverloads
    fun onInterstitialDisplayed(now: Long = System.currentTimeMillis()) {
        val lastInterstitialTimestamps = lastInterstitialTimestamps?.toMutableList() ?: mutableListOf()
        if (lastInterstitialTimestamps.size >= hourlyCap)
            lastInterstitialTimestamps.minOrNull()?.let { lastInterstitialTimestamps.remove(it) }
        lastInterstitialTimestamps.add(now)
        setLastInterstitialTimestamps(lastInterstitialTimestamps)
    }

    companion object {

        @Volatile
        private var INSTANCE: MM_HourlyInterstitialCap? = null

        private const val PREFS_NAME = "hourlyInterstitialCap"

        private const val LAST_INTERSTITIALS_TIMESTAMP = "lastInterstitialsTimestamp"

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MM_HourlyInterstitialCap {
            if (INSTANCE == null) {
                // Application context keeps the singleton from holding an Activity; contexts
                // passed on later calls are ignored.
                INSTANCE = MM_HourlyInterstitialCap(context.applicationContext)
            }
            return INSTANCE!!
        }
    }
}
