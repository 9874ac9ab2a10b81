/*
 * Provides view helpers: density-based unit conversion, tinting a white drawable, a visibility
 * test and image tinting, plus a status bar height lookup. The status bar helpers share two cache
 * fields, one per orientation. On API 32 and later, the first call with a view reads the height
 * from a window insets listener and stores it. Later calls in that orientation answer from the
 * cache. Heights arrive only through the callback, and a null context produces no call at all.
 */
package io.torverel.commons.android

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.math.max

@Suppress("unused")
object MM_UiUtils {

    @JvmStatic
    fun dpFromPx(context: Context, px: Float): Float {
        return px / context.resources.displayMetrics.density
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        // The product is truncated toward zero, so 1.3dp at density 1.5 gives 1.95 and returns 1.
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    @JvmStatic
    fun getColoredDrawable(whiteDrawable: Drawable, @ColorInt targetColor: Int): Drawable {
        if (targetColor != Color.WHITE) {
            // With add set to 0 the filter multiplies each RGB channel by the target's channel, so
            // white pixels become exactly the target colour; white is skipped because multiplying
            // by it changes nothing.
            val lcf = LightingColorFilter(targetColor, 0)
            val mutableDrawable = whiteDrawable.mutate()
            mutableDrawable.colorFilter = lcf
            // The filter does not apply the target's alpha, so that alpha is set as the drawable's
            // overall opacity.
            whiteDrawable.alpha = Color.alpha(targetColor)
        }
        return whiteDrawable
    }

    @JvmStatic
    fun getColoredDrawable(context: Context, @DrawableRes whiteDrawableResId: Int, @ColorInt targetColor: Int): Drawable? {
        val drawable = ContextCompat.getDrawable(context, whiteDrawableResId)
        if (targetColor != Color.WHITE && drawable != null) {
            val lcf = LightingColorFilter(targetColor, 0)
            val mutableDrawable = drawable.mutate()
            mutableDrawable.colorFilter = lcf
            drawable.alpha = Color.alpha(targetColor)
        }
        return drawable
    }

    @JvmStatic
    fun getStatusBarHeight(activity: Activity?, callback: ((Int) -> Unit)?) {
        val contentView = activity?.findViewById<View>(android.R.id.content)
        getStatusBarHeight(activity, contentView, callback)
    }

    private var statusBarHeightPortrait: Int = 0
    private var statusBarHeightLandscape: Int = 0

    /**
     * Looks up the platform dimension named status_bar_height; when no identifier is found the
     * result stays 0.
     */
    private fun getStatusBarHeightUpToApi31(context: Context): Int {
        var result = 0
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context?, view: View?, callback: ((Int) -> Unit)?) {
        if (context == null) {
            return
        }
        var result = getStatusBarHeightUpToApi31(context)
        // From API 32 the resource value acts as a floor that the inset height replaces when
        // larger, e.g. resource 24 and inset 63 give 63; below API 32 the resource value is
        // reported at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            val isLandscape = Configuration.ORIENTATION_LANDSCAPE == context.resources.configuration.orientation
            if (view != null && (isLandscape && statusBarHeightLandscape <= 0 || !isLandscape && statusBarHeightPortrait <= 0)) {
                // height not cached yet for this orientation: read it from the window insets
                val up_to_api_31_result = result
                // The listener replaces any listener already on the view and may fire on later
                // inset dispatches, updating the cache and calling back each time; returning the
                // insets unchanged leaves them for child views.
                ViewCompat.setOnApplyWindowInsetsListener(view) { inserted_view, insets ->
                    val newResult = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                    if (isLandscape) {
                        statusBarHeightLandscape = newResult
                    } else {
                        statusBarHeightPortrait = newResult
                    }
                    callback?.invoke(max(newResult, up_to_api_31_result))
                    insets
                }
                // Insets already dispatched are not sent to a new listener unless asked for again.
                ViewCompat.requestApplyInsets(view)
            } else {
                // With no view and nothing cached, the stored 0 loses to the resource value, so
                // the callback gets the resource height.
                result = max(if (isLandscape) statusBarHeightLandscape else statusBarHeightPortrait, result)
                callback?.invoke(result)
            }
        } else {
            callback?.invoke(result)
        }
    }

    @JvmStatic
    fun isViewVisibleWithinContainer(view: View, containerView: View): Boolean {
        // getLocalVisibleRect fills the rect with the view's visible area in its own coordinates
        // and returns true when any part of it is visible.
        val rect = Rect()
        containerView.getHitRect(rect)
        return view.getLocalVisibleRect(rect)
    }

    @JvmStatic
    fun tintImageView(imageView: ImageView, @ColorInt color: Int) {
        imageView.imageTintList = ColorStateList.valueOf(color)
    }
}
