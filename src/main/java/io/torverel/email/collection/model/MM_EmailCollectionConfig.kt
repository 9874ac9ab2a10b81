/*
 * Bundles the look and the text of an email collection screen into one immutable value, split into
 * a style part and a content part. Every style field has a default, so callers override only what
 * they need, while content has required fields.
 */
package io.torverel.email.collection.model

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.GravityInt

import io.torverel.email.collection.R

data class MM_EmailCollectionConfig(
    val style: EmailCollectionStyle,
    val content: EmailCollectionContent,
) {

    /**
     * Default arguments are evaluated in order, so checkBoxColor takes whatever secondaryTextColor
     * the caller passes, e.g. a blue secondary also gives a blue checkbox unless checkBoxColor is
     * set.
     */
    data class EmailCollectionStyle(
        @ColorInt val backgroundColor: Int = Color.WHITE,
        @ColorInt val primaryTextColor: Int = Color.BLACK,
        @ColorInt val secondaryTextColor: Int = Color.parseColor("#7D7D7D"),
        @ColorInt val errorColor: Int = Color.parseColor("#FF0000"),

        @ColorInt val preDiscountTopArchColor: Int = Color.parseColor("#D1213B"),
        @DrawableRes val preDiscountTopArchBackgroundRes: Int? = null,
        @ColorInt val featureCheckmarkColor: Int = Color.parseColor("#D1213B"),

        @ColorInt val submitButtonEnabledColor: Int = Color.parseColor("#D1213B"),
        @DrawableRes val submitButtonEnabledBackgroundRes: Int? = null,
        @ColorInt val submitButtonEnabledTextColor: Int = Color.WHITE,

        @ColorInt val submitButtonDisabledColor: Int = Color.parseColor("#C2C2C2"),
        @DrawableRes val submitButtonDisabledBackgroundRes: Int? = null,
        @ColorInt val submitButtonDisabledTextColor: Int = Color.WHITE,

        @ColorInt val checkBoxColor: Int = secondaryTextColor,

        @DrawableRes val mainImageDrawableRes: Int = R.drawable.mm_email_collection_main_image,
        @GravityInt val skipButtonGravity: Int = Gravity.END,
        val fontRegular: Typeface? = null,
        val fontBold: Typeface? = null,
        val startWithKeyboardOpened: Boolean = false,
        val showSubmitConfirmationToast: Boolean = true,
    ) {
        /**
         * Declared in the body, so it is left out of equals, hashCode and toString, and copy()
         * starts it again from startWithKeyboardOpened, dropping any change made to it.
         */
        internal var showKeyboardWhenStarted = startWithKeyboardOpened
    }

    /**
     * Only prefilledEmail may be omitted, and it defaults to null.
     */
    data class EmailCollectionContent(
        val termsOfServiceUrl: String,
        val privacyPolicy: String,
        val inDiscountTier: Boolean,
        val prefilledEmail: String? = null,
    )
}
