/*
 * A configurable email-collection screen built as a FrameLayout: it shows one of several layouts
 * chosen by MM_EmailCollectionUiType, checks the typed address, records analytics and reports
 * results through MM_EmailCollection.getInstance().emitEvent. initialize stores the ui type and
 * config, then setupView builds the opt-in text, adjusts the layout for the ui type, applies style
 * colors and fonts, fills in any prefilled email and attaches listeners. Typing updates the shared
 * isEmailInputValid flag, which drives both submit buttons' backgrounds. Submitting or closing
 * hides the keyboard and emits an event. Keyboard visibility listening exists only while the view
 * is attached to a window.
 */
package io.torverel.email.collection.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.widget.TextViewCompat

import io.torverel.commons.android.MM_EmailHelper
import io.torverel.commons.android.MM_KeyboardHelper
import io.torverel.email.collection.MM_EmailCollection
import io.torverel.email.collection.R
import io.torverel.email.collection.analytics.AnalyticsWrapper
import io.torverel.email.collection.databinding.MmEmailCollectionViewBinding
import io.torverel.email.collection.model.MM_EmailCollectionConfig
import io.torverel.email.collection.model.MM_EmailCollectionUiType
import io.torverel.email.collection.util.Prefs
import io.torverel.email.collection.util.setMultiSpansBetweenTokens
import io.torverel.email.collection.util.toActivity

import kotlin.jvm.JvmOverloads

class MM_EmailCollectionView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  /**
   * Null until initialize or updateConfiguration runs; every apply step and link handler returns
   * early or does nothing while it is null.
   */
  private var config: MM_EmailCollectionConfig? = null

  /**
   * Null before initialize; with null, every when block falls to its empty else branch, so no
   * analytics fire, and isDoNotShowButtonEnabled returns true.
   */
  private var uiType: MM_EmailCollectionUiType? = null

  /**
   * Records a keyboard request made before the view was attached; onAttachedToWindow consumes it
   * once and clears it.
   */
  private var showKeyboardWhenAttachedToWindow: Boolean = false

  /**
   * Three states: null means not evaluated yet, so the first emailInputChanged call always applies
   * a button background, even for invalid input, because false is not equal to null.
   */
  private var isEmailInputValid: Boolean? = null

  /**
   * Inflated with this view as parent, so the bound views are children of this FrameLayout and are
   * ready before init runs.
   */
  private val binding = MmEmailCollectionViewBinding.inflate(
    LayoutInflater.from(context), this
  )

  /**
   * Read from resources on first use, so it follows whatever resource qualifiers select
   * is_small_screen.
   */
  private val isSmallScreen: Boolean by lazy {
    resources.getBoolean(R.bool.is_small_screen)
  }

  /**
   * The six color fields start from resource defaults set in resetColors; applyConfigStyle
   * overwrites them, and the error and enable/disable updates read them later.
   */
  @ColorInt
  private var emailBorderColor: Int = 0

  @ColorInt
  private var emailBorderErrorColor: Int = 0

  @ColorInt
  private var submitButtonEnabledColor: Int = 0

  @ColorInt
  private var submitButtonEnabledTextColor: Int = 0

  @ColorInt
  private var submitButtonDisabledColor: Int = 0

  @ColorInt
  private var submitButtonDisabledTextColor: Int = 0

  private val keyboardHelper by lazy { MM_KeyboardHelper() }

  /**
   * Resolved on the first analytics call, so the MM_EmailCollection singleton must be ready before
   * any tracking happens, not at construction.
   */
  private val analyticsWrapper: AnalyticsWrapper by lazy {
    MM_EmailCollection.getInstance().analyticsWrapper
  }

  /**
   * Colors must be set before any config arrives, because error and button updates can read them
   * even when the config has no style.
   */
  init {
    resetColors()
  }

  private fun resetColors() {
    emailBorderColor = getColor(
      R.color.mm_email_collection_secondaryTextColor
    )
    emailBorderErrorColor = getColor(
      R.color.mm_email_collection_errorColor
    )
    submitButtonEnabledColor = getColor(
      R.color.mm_email_collection_submitButtonEnabledColor
    )
    submitButtonEnabledTextColor = getColor(
      R.color.mm_email_collection_submitButtonEnabledTextColor
    )
    submitButtonDisabledColor = getColor(
      R.color.mm_email_collection_submitButtonDisabledColor
    )
    submitButtonDisabledTextColor = getColor(
      R.color.mm_email_collection_submitButtonEnabledTextColor
    )
  }

  /**
   * The prefilled email is written only into an empty field, so text the user typed survives
   * updateConfiguration.
   */
  private fun applyConfigContent() {
    val config = config ?: return
    val content = config.content ?: return
    val prefilledEmail = content.prefilledEmail
    if (!prefilledEmail.isNullOrBlank()) {
      binding.emailEditText.apply {
        if (text.isBlank()) {
          setText(prefilledEmail)
          setSelection(text.length)
          // This is called directly because during setupView the TextWatcher is added later by
          // observeUi. On a later updateConfiguration the watcher fires too, and the second call
          // returns early because the validity has not changed.
          emailInputChanged(text)
        }
      }
    }
  }

  /**
   * Copies the style's colors into the fields first, so later error and button state changes use
   * the configured colors, and then restyles every view.
   */
  private fun applyConfigStyle(handleShowKeyboardWhenStarted: Boolean) {
    val config = config ?: return
    val style = config.style ?: return

    emailBorderColor = style.secondaryTextColor
    emailBorderErrorColor = style.errorColor
    submitButtonEnabledColor = style.submitButtonEnabledColor
    submitButtonEnabledTextColor = style.submitButtonEnabledTextColor
    submitButtonDisabledColor = style.submitButtonDisabledColor
    submitButtonDisabledTextColor = style.submitButtonDisabledTextColor

    binding.contentContainer.setBackgroundColor(
      style.backgroundColor
    )

    // A supplied arch drawable has its tint cleared so the drawable shows its own colors;
    // otherwise the layout's arch image is tinted with preDiscountTopArchColor.
    style.preDiscountTopArchBackgroundRes?.let {
      binding.headerArch.apply {
        imageTintList = null
        setImageResource(it)
      }
    } ?: binding.headerArch.tintImage(style.preDiscountTopArchColor)

    binding.skipButton.apply {
      setCustomFont(style.fontRegular)
      setTextColor(style.secondaryTextColor)
      // Only START or END is applied, combined with TOP so the button stays at the top edge; any
      // other gravity value leaves the layout's own gravity.
      if (style.skipButtonGravity == Gravity.START ||
        style.skipButtonGravity == Gravity.END
      ) {
        (layoutParams as FrameLayout.LayoutParams).also { params ->
          params.gravity = Gravity.TOP or style.skipButtonGravity
        }
      }
    }
    // Reads headerArch visibility, which applyUiStyle sets, so setupView must run applyUiStyle
    // before this method for the close tint to match the layout.
    binding.closeButton.tintImage(
      if (binding.headerArch.isVisible)
        Color.WHITE else style.primaryTextColor
    )

    binding.mainImage
      .setImageResource(style.mainImageDrawableRes)

    binding.title.apply {
      setCustomFont(style.fontBold)
      setTextColor(style.primaryTextColor)
    }

    binding.subtitle.setTextColor(style.primaryTextColor)

    binding.feature1Icon.tintBackground(style.featureCheckmarkColor)
    binding.feature1Title.apply {
      setCustomFont(style.fontRegular)
      setTextColor(style.primaryTextColor)
    }

    binding.feature2Icon.tintBackground(style.featureCheckmarkColor)
    binding.feature2Title.apply {
      setCustomFont(style.fontRegular)
      setTextColor(style.primaryTextColor)
    }

    binding.emailEditText.apply {
      setCustomFont(style.fontRegular)
      tintBackground(emailBorderColor)
      setTextColor(style.primaryTextColor)
      setHintTextColor(style.secondaryTextColor)
    }

    // Both submit buttons are styled because the ui type decides which one is visible.
    binding.submitButton.applySubmitButtonStyle(style)

    binding.submitButton2.applySubmitButtonStyle(style)

    binding.emailError.apply {
      setCustomFont(style.fontRegular)
      setTextColor(style.errorColor)
    }

    binding.optInCheckbox.apply {
      setCustomFont(style.fontRegular)
      setTextColor(style.secondaryTextColor)
      setLinkTextColor(style.secondaryTextColor)
      buttonTintList = ColorStateList
        .valueOf(style.checkBoxColor)
    }

    binding.doNotShowAgainButton.apply {
      setCustomFont(style.fontRegular)
      setTextColor(style.secondaryTextColor)
    }

    // One-shot: the flag is cleared on the style object itself, so a later updateConfiguration
    // with the same style does not reopen the keyboard. Before attachment, the request is deferred
    // to onAttachedToWindow.
    if (style.showKeyboardWhenStarted && handleShowKeyboardWhenStarted) {
      style.showKeyboardWhenStarted = false
      if (isAttachedToWindow) {
        showKeyboard()
      } else {
        showKeyboardWhenAttachedToWindow = true
      }
    }
  }

  /**
   * Uses the current validity, with null counting as invalid, so a restyle does not reset a button
   * that is already enabled.
   */
  private fun AppCompatTextView.applySubmitButtonStyle(
    style: MM_EmailCollectionConfig.EmailCollectionStyle
  ) {
    setCustomFont(style.fontRegular)
    val isInputValid = isEmailInputValid == true
    setTextColor(
      if (isInputValid)
        submitButtonEnabledTextColor else submitButtonDisabledTextColor
    )
    updateSubmitButtonBackground(isInputValid)
  }

  /**
   * Changes the inflated layout per ui type; ONBOARDING and IN_APP keep the layout's defaults
   * apart from the do-not-show button's visibility and underline.
   */
  private fun applyUiStyle() {
    binding.doNotShowAgainButton.apply {
      isVisible = isDoNotShowButtonEnabled()
      paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }
    // PRE_DISCOUNT turns the content into a wrap-height panel anchored to the bottom, with rounded
    // corners and a larger bottom padding.
    if (MM_EmailCollectionUiType.PRE_DISCOUNT == uiType) {
      binding.contentContainer.apply {
        updateLayoutParams<FrameLayout.LayoutParams> {
          height = ViewGroup.LayoutParams.WRAP_CONTENT
          gravity = Gravity.BOTTOM
        }
        clipToOutline = true
        outlineProvider = object : ViewOutlineProvider() {
          override fun getOutline(view: View?, outline: Outline?) {
            if (view == null || outline == null) return
            // Example: a view 600 px tall with a 24 px radius gets a 624 px rounded rect, so the
            // bottom corners fall outside the clip and only the top two corners appear rounded.
            val cornerRadius = resources.getDimensionPixelSize(
              R.dimen.mm_email_collection_corners_radius
            )
            // Adding cornerRadius to bottom to hide rounded corners at bottom.
            outline.setRoundRect(
              0, 0,
              view.width, view.height + cornerRadius,
              cornerRadius.toFloat()
            )
          }
        }
        setPaddingRelative(
          paddingStart,
          paddingTop,
          paddingEnd,
          resources.getDimensionPixelSize(
            R.dimen.mm_email_collection_discount_style_content_container_padding_bottom
          )
        )
      }
      binding.apply {
        // Small screens drop the arch, main image and its spacer, and give the title a top margin
        // in their place.
        if (isSmallScreen) {
          headerArch.isVisible = false
          mainImage.isVisible = false
          spacerMainImageTitle.isVisible = false
          title.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = resources.getDimensionPixelSize(
              R.dimen.mm_email_collection_discount_style_title_margin_top
            )
          }
        } else {
          headerArch.isVisible = true
        }
        skipButton.isVisible = false
        closeButton.isVisible = true
        featuresContainer.isVisible = false
        spacerTitleFeatures.isVisible = false
        mainImage.updateLayoutParams<ViewGroup.MarginLayoutParams> {
          height = resources.getDimensionPixelSize(
            R.dimen.mm_email_collection_discount_style_main_image_height
          )
          topMargin = resources.getDimensionPixelSize(
            R.dimen.mm_email_collection_discount_style_main_image_margin_top
          )
        }
        // The title and the do-not-show label below are replaced with discount-specific strings.
        title.setText(R.string.mm_email_collection_reveal_discount)
        spacerMainImageTitle.apply {
          val discountStyleSmallSpacing = resources.getDimensionPixelSize(
            R.dimen.mm_email_collection_discount_style_sections_spacer_small
          )
          updateLayoutParams<ViewGroup.LayoutParams> {
            height = discountStyleSmallSpacing
          }
        }
        spacerFeaturesEmailContainer.apply {
          val discountStyleSmallSpacing = resources.getDimensionPixelSize(
            R.dimen.mm_email_collection_discount_style_sections_spacer_small
          )
          updateLayoutParams<ViewGroup.LayoutParams> {
            height = discountStyleSmallSpacing
          }
        }
        optInCheckbox.updateLayoutParams<ViewGroup.MarginLayoutParams> {
          topMargin = resources.getDimensionPixelSize(
            R.dimen.mm_email_collection_discount_style_opt_in_checkbox_margin_top
          )
        }
        doNotShowAgainButton.apply {
          updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = resources.getDimensionPixelSize(
              R.dimen.mm_email_collection_discount_style_do_not_show_again_button_margin_top
            )
          }
          setText(R.string.mm_email_collection_do_not_show_offer_again)
        }
      }
    } else if (MM_EmailCollectionUiType.IN_APP_DIALOG == uiType) {
      // IN_APP_DIALOG centers the content as a card with horizontal margins and all four corners
      // rounded, unlike the bottom-only shape used for PRE_DISCOUNT.
      binding.apply {
        val dialogMarginHorizontal = resources.getDimensionPixelSize(
          R.dimen.mm_email_collection_dialog_margin_horizontal
        )
        val dialogPaddingHorizontal = resources.getDimensionPixelSize(
          R.dimen.mm_email_collection_dialog_padding_horizontal
        )
        contentContainer.apply {
          updateLayoutParams<FrameLayout.LayoutParams> {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER
            marginStart = dialogMarginHorizontal
            marginEnd = dialogMarginHorizontal
          }
          clipToOutline = true
          outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
              if (view == null || outline == null) return
              val cornerRadius = resources.getDimensionPixelSize(
                R.dimen.mm_email_collection_dialog_background_corner_radius
              )
              outline.setRoundRect(
                0, 0,
                view.width, view.height,
                cornerRadius.toFloat()
              )
            }
          }
          setPaddingRelative(
            paddingStart,
            paddingTop,
            paddingEnd,
            resources.getDimensionPixelSize(
              R.dimen.mm_email_collection_dialog_margin_vertical
            )
          )
        }
        // Uses submitButton2 instead of submitButton and hides the do-not-show button, which
        // isDoNotShowButtonEnabled also excludes for this type.
        skipButton.isVisible = false
        closeButton.isVisible = true
        mainImage.isVisible = false
        subtitle.isVisible = true
        submitButton.isVisible = false
        submitButton2.isVisible = true
        featuresContainer.isVisible = false
        spacerEmailContainerOptIn.isVisible = true
        doNotShowAgainButton.isVisible = false
        spacerMainImageTitle.apply {
          updateLayoutParams<ViewGroup.LayoutParams> {
            height = resources.getDimensionPixelSize(
              R.dimen.mm_email_collection_dialog_sections_spacer_big
            )
          }
        }
        title.setText(R.string.mm_email_collection_review_your_email)
        spacerTitleFeatures.apply {
          val dialogSmallSpacing = resources.getDimensionPixelSize(
            R.dimen.mm_email_collection_dialog_sections_spacer_small
          )
          updateLayoutParams<ViewGroup.LayoutParams> {
            height = dialogSmallSpacing
          }
        }
        spacerFeaturesEmailContainer.apply {
          val dialogSmallSpacing = resources.getDimensionPixelSize(
            R.dimen.mm_email_collection_dialog_sections_spacer_small
          )
          updateLayoutParams<ViewGroup.LayoutParams> {
            height = dialogSmallSpacing
          }
        }
        // The email field and checkbox are inset from the card's sides, the checkbox with its own
        // start margin.
        emailEditText.updateLayoutParams<ViewGroup.MarginLayoutParams> {
          marginStart = dialogPaddingHorizontal
          marginEnd = dialogPaddingHorizontal
        }
        optInCheckbox.updateLayoutParams<ViewGroup.MarginLayoutParams> {
          marginStart = resources.getDimensionPixelSize(
            R.dimen.mm_email_collection_dialog_opt_int_padding_start
          )
          marginEnd = dialogPaddingHorizontal
        }
      }
    }
  }

  /**
   * Hides the keyboard before emitting onClosed; the view never removes itself, so what happens
   * after closing is left to the event receivers.
   */
  private fun close() {
    keyboardHelper.hideKeyboard(this)
    MM_EmailCollection.getInstance().emitEvent {
      onClosed()
    }
  }

  /**
   * The preference is stored per ui type and skipped when uiType is null, but the view still
   * closes. ONBOARDING tracks nothing here.
   */
  private fun doNotShowAgainButtonClicked() {
    uiType?.let {
      Prefs.setDoNotShowAgain(context, it, true)
    }
    when (uiType) {
      MM_EmailCollectionUiType.IN_APP,
      MM_EmailCollectionUiType.IN_APP_DIALOG -> {
        analyticsWrapper.trackInAppDoNotShowAgainClicked()
      }
      MM_EmailCollectionUiType.PRE_DISCOUNT -> {
        analyticsWrapper.trackPreDiscountDoNotShowAgainClicked()
      }
      else -> {}
    }
    close()
  }

  /**
   * Reacts only when validity changes. Becoming valid enables the buttons and clears any error,
   * while becoming invalid only disables the buttons; the error text appears only after a failed
   * submit.
   */
  private fun emailInputChanged(email: CharSequence?) {
    val isInputValid = MM_EmailHelper.isValidEmail(email)
    if (isInputValid == isEmailInputValid) {
      return
    }
    isEmailInputValid = isInputValid
    if (isInputValid) {
      updateSubmitButtonBackground(true)
      updateEmailErrorState(false)
    } else {
      updateSubmitButtonBackground(false)
    }
  }

  @ColorInt
  private fun getColor(@ColorRes id: Int): Int {
    return ContextCompat.getColor(context, id)
  }

  /**
   * True for IN_APP, PRE_DISCOUNT and a null uiType.
   */
  private fun isDoNotShowButtonEnabled(): Boolean {
    return MM_EmailCollectionUiType.ONBOARDING != uiType &&
      MM_EmailCollectionUiType.IN_APP_DIALOG != uiType
  }

  /**
   * Keyboard visibility callback from MM_KeyboardHelper; ignored while detached so it does not
   * change layout params of a view that is off screen.
   */
  private fun keyboardVisibilityChanged(isKeyboardVisible: Boolean) {
    if (!isAttachedToWindow) {
      return
    }
    binding.apply {
      // Only layouts other than PRE_DISCOUNT and IN_APP_DIALOG shrink here, because those two set
      // fixed sizes in applyUiStyle.
      if (!(MM_EmailCollectionUiType.PRE_DISCOUNT == uiType ||
          MM_EmailCollectionUiType.IN_APP_DIALOG == uiType)) {
        mainImage.updateLayoutParams {
          // With the keyboard up on a small screen the image collapses to 0 px; otherwise it
          // switches between its two height dimensions.
          height = if (isSmallScreen && isKeyboardVisible)
            0
          else resources.getDimensionPixelSize(
            if (isKeyboardVisible)
              R.dimen.mm_email_collection_main_image_height_keyboard_visible
            else R.dimen.mm_email_collection_main_image_height
          )
        }
        val spacerMargin = resources.getDimensionPixelSize(
          if (isKeyboardVisible)
            R.dimen.mm_email_collection_sections_spacer_keyboard_visible
          else R.dimen.mm_email_collection_sections_spacer
        )
        spacerMainImageTitle.updateLayoutParams<ViewGroup.LayoutParams> {
          height = spacerMargin
        }
        spacerTitleFeatures.updateLayoutParams<ViewGroup.LayoutParams> {
          height = spacerMargin
        }
        spacerFeaturesEmailContainer.updateLayoutParams<ViewGroup.LayoutParams> {
          height = spacerMargin
        }
      }
      // Where the do-not-show button is allowed, it is hidden while the keyboard is showing and
      // shown again when the keyboard closes.
      if (isDoNotShowButtonEnabled()) {
        doNotShowAgainButton.isVisible = !isKeyboardVisible
      }
    }
  }

  /**
   * Runs once per setupView. Skip and close share one handler, and so do the two submit buttons.
   */
  private fun observeUi() {
    binding.apply {
      skipButton.setOnClickListener {
        skipOrCloseClicked()
      }
      closeButton.setOnClickListener {
        skipOrCloseClicked()
      }
      emailEditText.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
          emailInputChanged(s)
        }

        override fun afterTextChanged(s: Editable?) {}
      })
      submitButton.setOnClickListener {
        submitButtonClicked()
      }
      submitButton2.setOnClickListener {
        submitButtonClicked()
      }
      doNotShowAgainButton.setOnClickListener {
        doNotShowAgainButtonClicked()
      }
    }
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK is added because starting an activity from a context that is not an
   * Activity requires it. When no app can open the URL, the ActivityNotFoundException is swallowed
   * and nothing happens.
   */
  private fun openInBrowser(url: String) {
    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    if (context !is Activity) {
      browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    try {
      context.startActivity(browserIntent)
    } catch (err: ActivityNotFoundException) {
      //  noop
    }
  }

  private fun privacyPolicyLinkClicked() {
    config?.content?.privacyPolicy?.let {
      openInBrowser(it)
    }
  }

  /**
   * A null typeface leaves the font from the layout in place.
   */
  private fun TextView?.setCustomFont(typeface: Typeface?) {
    if (this == null || typeface == null) return
    this.typeface = typeface
  }

  /**
   * A background drawable from the style takes priority, and its tint is cleared so the drawable
   * keeps its own colors. Without one, the button's existing background is tinted with the enabled
   * or disabled color field.
   */
  private fun setSubmitButtonActive(button: AppCompatTextView, isActive: Boolean) {
    if (isActive) {
      config?.style?.submitButtonEnabledBackgroundRes?.let {
        button.apply {
          backgroundTintList = null
          setBackgroundResource(it)
        }
      } ?: run {
        button.tintBackground(submitButtonEnabledColor)
      }
    } else {
      config?.style?.submitButtonDisabledBackgroundRes?.let {
        button.apply {
          backgroundTintList = null
          setBackgroundResource(it)
        }
      } ?: run {
        button.tintBackground(submitButtonDisabledColor)
      }
    }
  }

  /**
   * The opt-in string takes the two link labels as arguments, each wrapped in its token, and
   * setMultiSpansBetweenTokens receives each opening token paired with the span array for that
   * link.
   */
  private fun setupOptInCheckbox() {
    val optInCheckboxText = resources.getString(
      R.string.mm_email_collection_opt_in_targeting,
      "$TOKEN_OPEN_PRIVACY_LINK" +
        resources.getString(R.string.mm_email_collection_privacy_policy) +
        TOKEN_CLOSE_PRIVACY_LINK,
      "$TOKEN_OPEN_TERMS_LINK" +
        resources.getString(R.string.mm_email_collection_terms_of_service) +
        TOKEN_CLOSE_TERMS_LINK
    )
    // cancelPendingInputEvents drops the widget's queued click, so tapping a link does not also
    // toggle the checkbox.
    val privacyPolicyLinkSpan = object : ClickableSpan() {
      override fun onClick(widget: View) {
        widget.cancelPendingInputEvents()
        privacyPolicyLinkClicked()
      }
    }
    val termsOfServiceLinkSpan = object : ClickableSpan() {
      override fun onClick(widget: View) {
        widget.cancelPendingInputEvents()
        termsOfServiceLinkClicked()
      }
    }
    binding.optInCheckbox.apply {
      // LinkMovementMethod is needed for taps on the ClickableSpans to reach their onClick.
      movementMethod = LinkMovementMethod.getInstance()
      setText(
        optInCheckboxText.setMultiSpansBetweenTokens(
          tokens = arrayOf(
            TOKEN_OPEN_PRIVACY_LINK,
            TOKEN_OPEN_TERMS_LINK
          ),
          styles = arrayOf(
            arrayOf(privacyPolicyLinkSpan),
            arrayOf(termsOfServiceLinkSpan)
          )
        ), TextView.BufferType.SPANNABLE
      )
    }
  }

  /**
   * The order matters: the layout for the ui type comes before the style, because the close tint
   * reads headerArch; content comes before the listeners, so the prefill calls emailInputChanged
   * itself.
   */
  private fun setupView(handleShowKeyboardWhenStarted: Boolean) {
    // The error text shrinks from the normal size down to the minimum in granularity steps, all in
    // pixels, so long messages fit on one line.
    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
      binding.emailError,
      resources.getDimensionPixelSize(
        R.dimen.mm_email_collection_text_size_email_format_error_min
      ),
      resources.getDimensionPixelSize(
        R.dimen.mm_email_collection_text_size_email_format_error
      ),
      resources.getDimensionPixelSize(
        R.dimen.mm_email_collection_text_size_email_format_error_step_granularity
      ),
      TypedValue.COMPLEX_UNIT_PX
    )
    setupOptInCheckbox()
    applyUiStyle()
    applyConfigStyle(handleShowKeyboardWhenStarted)
    applyConfigContent()
    observeUi()
  }

  /**
   * Skip and close are tracked the same way per ui type, and both end in close.
   */
  private fun skipOrCloseClicked() {
    when (uiType) {
      MM_EmailCollectionUiType.ONBOARDING -> {
        analyticsWrapper.trackOnboardingSkipped()
      }
      MM_EmailCollectionUiType.IN_APP,
      MM_EmailCollectionUiType.IN_APP_DIALOG -> {
        analyticsWrapper.trackInAppSkipped()
      }
      MM_EmailCollectionUiType.PRE_DISCOUNT -> {
        analyticsWrapper.trackPreDiscountSkipped()
      }
      else -> {}
    }
    close()
  }

  /**
   * An invalid address shows the error and stops, with no event emitted. A valid one sets the
   * submitted flag, tracks analytics, emits onEmailSubmitted, may show a toast, and closes.
   */
  private fun submitButtonClicked() {
    val email = binding.emailEditText?.text?.toString()
    val isOptInConsentGiven = binding.optInCheckbox.isChecked
    if (!MM_EmailHelper.isValidEmail(email)) {
      updateEmailErrorState(true)
      if (MM_EmailCollectionUiType.ONBOARDING == uiType) {
        analyticsWrapper.trackOnboardingTriedToSubmitInvalidEmail()
      }
      return
    }
    val appContext = context.applicationContext
    // The application context is used for the preference write, so it does not depend on the
    // view's context.
    Prefs.setEmailSubmitted(appContext, true)

    when (uiType) {
      MM_EmailCollectionUiType.ONBOARDING -> {
        analyticsWrapper.trackOnboardingSubmitted(isOptInConsentGiven)
      }
      MM_EmailCollectionUiType.IN_APP,
      MM_EmailCollectionUiType.IN_APP_DIALOG -> {
        analyticsWrapper.trackInAppSubmitted(isOptInConsentGiven)
      }
      MM_EmailCollectionUiType.PRE_DISCOUNT -> {
        // A missing config or content counts as not in the discount tier.
        val inDiscountTier = config?.content?.inDiscountTier == true
        analyticsWrapper.trackPreDiscountSubmitted(inDiscountTier, isOptInConsentGiven)
      }
      else -> {}
    }
    // Only the PRE_DISCOUNT layout reports the submission as made through the discount offer.
    val isEmailForDiscount = MM_EmailCollectionUiType.PRE_DISCOUNT == uiType
    MM_EmailCollection.getInstance().emitEvent {
      onEmailSubmitted(
        email = email.toString(),
        optedInToPersonalization = isOptInConsentGiven,
        viaDiscountOffer = isEmailForDiscount
      )
    }
    // The toast shows only when the config has a style that asks for it.
    config?.style?.let {
      if (it.showSubmitConfirmationToast) {
        Toast.makeText(
          context,
          R.string.mm_email_collection_email_submission_success,
          Toast.LENGTH_SHORT
        ).show()
      }
    }
    close()
  }

  private fun termsOfServiceLinkClicked() {
    config?.content?.termsOfServiceUrl?.let {
      openInBrowser(it)
    }
  }

  /**
   * Null-tolerant helper; it replaces any background tint with a single color for all states.
   */
  private fun View?.tintBackground(@ColorInt color: Int) {
    if (this == null) {
      return
    }
    backgroundTintList = ColorStateList.valueOf(color)
  }

  /**
   * Same idea for image tint; this tint is what applyConfigStyle clears before setting a custom
   * arch drawable.
   */
  private fun ImageView?.tintImage(@ColorInt color: Int) {
    if (this == null) {
      return
    }
    imageTintList = ColorStateList.valueOf(color)
  }

  /**
   * Switches the field tint between the error and normal border colors and shows or hides the
   * error text to match.
   */
  private fun updateEmailErrorState(isError: Boolean) {
    binding.emailEditText?.run {
      tintBackground(
        if (isError) emailBorderErrorColor else emailBorderColor
      )
    }
    binding.emailError.isVisible = isError
  }

  /**
   * Both buttons are updated, whichever one the ui type made visible.
   */
  private fun updateSubmitButtonBackground(isActive: Boolean) {
    setSubmitButtonActive(binding.submitButton, isActive)
    setSubmitButtonActive(binding.submitButton2, isActive)
  }

  /**
   * Public entry point; both fields are set before setupView because every apply step reads them.
   * Calling it again runs the whole setup again, including observeUi.
   */
  @JvmOverloads
  fun initialize(
    uiType: MM_EmailCollectionUiType,
    config: MM_EmailCollectionConfig,
    handleShowKeyboardWhenStarted: Boolean = true
  ) {
    // Stored first so that setupView and every later click handler see the new ui type.
    this.uiType = uiType
    this.config = config
    setupView(handleShowKeyboardWhenStarted)
  }

  /**
   * The keyboard listener is registered only when the context resolves to an Activity, and a
   * deferred keyboard request is served here once.
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    context.toActivity()?.also {
      keyboardHelper.addKeyboardVisibilityListener(
        it,
        ::keyboardVisibilityChanged
      )
    }
    if (showKeyboardWhenAttachedToWindow) {
      showKeyboardWhenAttachedToWindow = false
      showKeyboard()
    }
  }

  /**
   * The listener is removed before super so the Activity no longer holds the callback once the
   * view is gone.
   */
  override fun onDetachedFromWindow() {
    context.toActivity()?.also {
      keyboardHelper.removeKeyboardVisibilityListener(it)
    }
    super.onDetachedFromWindow()
  }

  /**
   * The host calls this when the screen is actually shown; it only records a displayed event for
   * the current ui type.
   */
  fun onViewDisplayed() {
    when (uiType) {
      MM_EmailCollectionUiType.ONBOARDING -> {
        analyticsWrapper.trackOnboardingDisplayed()
      }
      MM_EmailCollectionUiType.IN_APP,
      MM_EmailCollectionUiType.IN_APP_DIALOG -> {
        analyticsWrapper.trackInAppDisplayed()
      }
      MM_EmailCollectionUiType.PRE_DISCOUNT -> {
        analyticsWrapper.trackPreDiscountDisplayed()
      }
      else -> {}
    }
  }

  /**
   * Shows the keyboard right away through the window's insets controller, unlike the private
   * overload, which waits 200 ms and does not need a Window.
   */
  fun showKeyboard(window: Window) {
    binding.emailEditText.requestFocus()
    WindowCompat.getInsetsController(window, binding.emailEditText)
      .show(WindowInsetsCompat.Type.ime())
  }

  /**
   * Check view configurations that might allow updates without re-initialize.
   */
  @JvmOverloads
  fun updateConfiguration(config: MM_EmailCollectionConfig, handleShowKeyboardWhenStarted: Boolean = true) {
    // Only style and content are applied again; the ui-type layout and listeners stay as they are,
    // and a prefilled email is placed only if the field is empty.
    this.config = config
    applyConfigStyle(handleShowKeyboardWhenStarted)
    applyConfigContent()
  }

  /**
   * Each call posts a 200 ms delayed task on a new main-thread Handler; if the view is detached by
   * then, the task does nothing.
   */
  private fun showKeyboard() {
    // Focuses the email input and shows the keyboard after a short delay.
    Handler(Looper.getMainLooper())
      .postDelayed(
        {
          if (!isAttachedToWindow) return@postDelayed
          val emailEditText = binding.emailEditText
          emailEditText.requestFocus()
          keyboardHelper.showKeyboard(emailEditText)
        },
        200
      )
  }

  /**
   * Each link's label is wrapped in the same token string on both sides, and setupOptInCheckbox
   * passes only the opening tokens to the span helper.
   */
  companion object {
    private const val TOKEN_OPEN_PRIVACY_LINK = "[token-privacy-link]"
    private const val TOKEN_CLOSE_PRIVACY_LINK = "[token-privacy-link]"
    private const val TOKEN_OPEN_TERMS_LINK = "[token-terms-link]"
    private const val TOKEN_CLOSE_TERMS_LINK = "[token-terms-link]"
  }
}
