package io.torverel.email.collection.util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

internal object DialogFragmentUtils {

  /**
   * Shows a [DialogFragment] on the activity, unless the activity is finishing or destroyed.
   *
   * @param activity Activity in which the [DialogFragment] should be shown.
   * @param dialogFragment [DialogFragment] to be shown.
   * @param tag [String] used to tag the [DialogFragment], by default the simple class name is used.
   */
  fun showDialog(activity: FragmentActivity, dialogFragment: DialogFragment, tag: String = dialogFragment::class.java.simpleName) {
    // A finishing or destroyed activity is skipped silently, so the dialog is simply not shown and
    // no transaction is started.
    if (!activity.isFinishing && !activity.isDestroyed) {
      // Runs synchronously and does not throw if state was already saved; a dialog added then may
      // be lost on restore.
      activity.supportFragmentManager.beginTransaction().apply {
        add(dialogFragment, tag)
      }.commitNowAllowingStateLoss()
    }
  }
}
