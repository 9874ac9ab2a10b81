/*
 * Requires the whole string to match the AndroidX email pattern; null or blank input is rejected
 * first.
 */
package io.torverel.commons.android

import androidx.core.util.PatternsCompat

object MM_EmailHelper {

    fun isValidEmail(email: CharSequence?): Boolean {
        if (email.isNullOrBlank())
            return false

        val pattern = PatternsCompat.EMAIL_ADDRESS
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }
}
