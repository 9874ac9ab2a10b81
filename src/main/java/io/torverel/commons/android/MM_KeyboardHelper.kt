package io.torverel.commons.android

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Shows and hides the soft keyboard, and reports when it opens or closes in an activity's window.
 * Holds at most one visibility listener per activity.
 */
class MM_KeyboardHelper {

    private val layoutListeners = HashMap<Activity, ViewTreeObserver.OnGlobalLayoutListener>()

    fun hideKeyboard(view: View) {
        val inputMethodManager = view.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The view takes focus first, because the keyboard only opens for the focused view.
     */
    fun showKeyboard(view: View) {
        val inputMethodManager = view.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        view.requestFocus()
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Every layout pass of the activity's window reads the IME visibility from the window insets.
     * The listener is called with the first value and then only when it changes. A listener
     * added earlier for the same activity is replaced.
     */
    fun addKeyboardVisibilityListener(activity: Activity, listener: (Boolean) -> Unit) {
        removeKeyboardVisibilityListener(activity)
        val rootView = activity.window?.decorView ?: return
        var wasKeyboardVisible: Boolean? = null
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            // No insets before the view is attached.
            val insets = ViewCompat.getRootWindowInsets(rootView) ?: return@OnGlobalLayoutListener
            val isKeyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
            if (isKeyboardVisible != wasKeyboardVisible) {
                wasKeyboardVisible = isKeyboardVisible
                listener(isKeyboardVisible)
            }
        }
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        layoutListeners[activity] = layoutListener
    }

    fun removeKeyboardVisibilityListener(activity: Activity) {
        val layoutListener = layoutListeners.remove(activity) ?: return
        activity.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
    }
}
