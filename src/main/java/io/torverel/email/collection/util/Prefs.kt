/*
 * Keeps two boolean flags in a private SharedPreferences file. The do-not-show-again flag is
 * stored per UI type, while the email-submitted flag is shared by all types. Reads return false
 * when a key is unset.
 */
package io.torverel.email.collection.util

import android.content.Context
import android.content.SharedPreferences
import io.torverel.email.collection.model.MM_EmailCollectionUiType

internal object Prefs {

  private const val NAME_SPACE = "io.torverel.email.collection"
  private const val KEY_DO_NOT_SHOW_AGAIN = "$NAME_SPACE.KEY_DO_NOT_SHOW_AGAIN"
  private const val KEY_EMAIL_SUBMITTED = "$NAME_SPACE.KEY_EMAIL_SUBMITTED"

  private fun getPrefs(context: Context): SharedPreferences {
    return context.getSharedPreferences("$NAME_SPACE.prefs", Context.MODE_PRIVATE)
  }

  private fun getDoNotShowAgainKey(uiType: MM_EmailCollectionUiType): String {
    // Each uiType.typeName gets its own key, so suppressing one UI type leaves the others showing.
    return "${KEY_DO_NOT_SHOW_AGAIN}_${uiType.typeName}"
  }

  fun isDoNotShowAgain(context: Context, uiType: MM_EmailCollectionUiType): Boolean {
    val prefs = getPrefs(context)
    return prefs.getBoolean(getDoNotShowAgainKey(uiType), false)
  }

  fun isEmailSubmitted(context: Context): Boolean {
    val prefs = getPrefs(context)
    return prefs.getBoolean(KEY_EMAIL_SUBMITTED, false)
  }

  fun setDoNotShowAgain(context: Context, uiType: MM_EmailCollectionUiType, doNotShowAgain: Boolean) {
    // apply() writes asynchronously, but later reads through the same preferences see the new
    // value at once.
    getPrefs(context).edit().putBoolean(getDoNotShowAgainKey(uiType), doNotShowAgain).apply()
  }

  fun setEmailSubmitted(context: Context, submitted: Boolean) {
    getPrefs(context).edit().putBoolean(KEY_EMAIL_SUBMITTED, submitted).apply()
  }
}
