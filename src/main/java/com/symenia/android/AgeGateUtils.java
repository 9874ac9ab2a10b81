/*
 * Stores and evaluates the age gate result: two flags in a private preferences file decide whether
 * the gate is needed, and calendar helpers compare a picked date with the current clock.
 * setAgeValid always marks the gate as seen, so a valid answer hides the gate for good, while an
 * invalid one keeps it showing through the lock flag.
 */
package com.symenia.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class AgeGateUtils {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("ageGatePrefs", Context.MODE_PRIVATE);
    }

    public static boolean shouldDisplayAgeGate(Context context) {
        if (isAgeLocked(context)) {
            return true;
        }
        
        return !hasSeenAgeGate(context);
    }
    
    public static void setAgeValid(Context context, boolean isValid) {
        getPrefs(context).edit()
                .putBoolean("hasSeenAgeGate", true)
                .putBoolean("isAgeLocked", !isValid)
                .apply();
    }

    public static boolean hasSeenAgeGate(Context context) {
        return getPrefs(context).getBoolean("hasSeenAgeGate", false);
    }

    public static boolean isAgeLocked(Context context) {
        return getPrefs(context).getBoolean("isAgeLocked", false);
    }

    /**
     * Calendar.getInstance carries the current time of day into birthDate, but diffInYears reads
     * only the year, month and date fields, so the time has no effect.
     */
    public static boolean isAgeValid(int year, int month, int day) {
        Calendar birthDate = Calendar.getInstance();
        birthDate.set(year, month, day);

        int age = diffInYears(today(), birthDate);
        return age >= 18;
    }

    public static boolean isFutureDate(int year, int month, int day) {
        // One clock reading for both, so today always counts, however late the second one was.
        Calendar now = Calendar.getInstance();
        Calendar selected = (Calendar) now.clone();
        selected.set(year, month, day);
        return selected.getTimeInMillis() >= now.getTimeInMillis();
    }

    public static Calendar today() {
        return Calendar.getInstance();
    }

    /**
     * Returns the difference in full years between two dates.
     */
    public static int diffInYears(Calendar to, Calendar from) {
        // Subtracts one when the from month and day fall later in the year than the to month and
        // day; e.g. to at month 5 day 10 and from at month 5 day 11, eighteen years earlier, gives
        // 17.
        int diff = to.get(Calendar.YEAR) - from.get(Calendar.YEAR);
        return from.get(Calendar.MONTH) > to.get(Calendar.MONTH) ||
                (from.get(Calendar.MONTH) == to.get(Calendar.MONTH) && from.get(Calendar.DATE) > to.get(Calendar.DATE))
                ? diff - 1 : diff;
    }
}
