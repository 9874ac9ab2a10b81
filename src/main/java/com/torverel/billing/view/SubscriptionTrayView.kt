/*
 * Shows a subscription paywall tray with one or two product options, a call-to-action button,
 * price texts, a restore link, legal links and a close control that can appear after a delay. It
 * works in a fixed order. First the binding is created, by inflate() or by onFinishInflate when
 * declared in XML. Then initialize stores the config and listener, asks the listener to load
 * product details and wires the buttons. Next onProductsLoaded binds the option views, badge and
 * crossed-out price, and selects the first product. selectedProductId is the shared state behind
 * the radio checks, the CTA texts and the id passed to onPurchaseClicked. When the first product
 * carries a discount price and no second option is shown, the options are hidden and a claim-offer
 * layout replaces them.
 */
package com.torverel.billing.view

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.MainThread
import com.android.billingclient.api.ProductDetails
import com.torverel.billing.MM_MoneyHelper
import com.torverel.billing.R
import com.torverel.billing.config.MM_BillingConfigData
import com.torverel.billing.config.MM_CloseButtonType
import com.torverel.billing.config.MM_PriceBreakdown
import com.torverel.billing.config.MM_ProductBadgeType
import com.torverel.billing.databinding.MmBillingSubscriptionTrayViewBinding
import com.torverel.billing.getAnnualPricePerMonth
import com.torverel.billing.getAnnualPricePerWeek
import com.torverel.billing.getBasePrice
import com.torverel.billing.getBasePriceMicros
import com.torverel.billing.getCurrencyCode
import com.torverel.billing.getDiscountPrice
import com.torverel.billing.getFreeTrialPeriodDays
import com.torverel.billing.getHasFreeTrial
import com.torverel.billing.getMonthlyPricePerWeek
import com.torverel.billing.getMonthlyPricePerYear
import com.torverel.billing.getPriceValueAdjustedForSubscriptionPeriod
import com.torverel.billing.getWeeklyPricePerMonth
import com.torverel.billing.getWeeklyPricePerYear
import com.torverel.billing.period.SubscriptionPeriod
import com.torverel.billing.period.getSubscriptionPeriod
import com.torverel.billing.util.AnimationUtils

class SubscriptionTrayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The view does no billing itself: product loading, purchase, restore and closing are all
     * handed to the host through these callbacks.
     */
    interface Listener {
        fun loadProductDetails(productIds: List<String>)
        fun onProductDetailsBind(view: SubscriptionOptionView, details: ProductDetails)
        fun onProductSelected(productId: String)
        fun onPurchaseClicked(productId: String)
        fun onRestoreClicked()
        fun onNotNowClicked()
        /**
         * The top close button sits outside this view, so only its required visibility is reported
         * here.
         */
        fun onCloseTopButtonVisibilityChanged(visible: Boolean)
    }

    private var listener: Listener? = null
    private var configData: MM_BillingConfigData? = null
    /**
     * When true and the selected product has a free trial, the trial terms move into a two-line
     * CTA, the price text below the CTA is hidden and the recurring-billing text is replaced.
     */
    private var showFreeTrialTermsInCTAButton: Boolean = false
    private var _binding: MmBillingSubscriptionTrayViewBinding? = null
    /**
     * Reads _binding once, on first access, and keeps that instance afterwards. Any access before
     * inflate() or onFinishInflate has set _binding throws a NullPointerException.
     */
    private val binding: MmBillingSubscriptionTrayViewBinding by lazy { _binding!! }

    /**
     * The product the CTA purchases. It stays null until onProductsLoaded finds the first product,
     * so earlier CTA clicks do nothing.
     */
    private var selectedProductId: String? = null
    private var firstProductDetails: ProductDetails? = null
    private var secondProductDetails: ProductDetails? = null

    /**
     * Applies the same checked and unchecked pair to both options so their radio buttons always
     * match.
     */
    @SuppressLint("RestrictedApi")
    fun setRadioButtonColors(@ColorInt colorChecked: Int, @ColorInt colorUnchecked: Int) {
        binding.optionViewFirst.setRadioButtonColors(colorChecked, colorUnchecked)
        binding.optionViewSecond.setRadioButtonColors(colorChecked, colorUnchecked)
    }

    /**
     * Hands the binding to the caller for restyling, so it needs the binding to exist already.
     */
    fun setStyle(applyStyle: (MmBillingSubscriptionTrayViewBinding) -> Unit) {
        applyStyle(binding)
    }

    /**
     * Used when the view is created in code. It inflates the layout into this view and inflates
     * each option view's contents before publishing the binding.
     */
    fun inflate() {
        val binding = MmBillingSubscriptionTrayViewBinding.inflate(LayoutInflater.from(context), this)
        binding.optionViewFirst.inflate()
        binding.optionViewSecond.inflate()
        _binding = binding
    }

    /**
     * Drops the listener, config, products and selection. Callbacks that fire later reach no
     * listener, because every call on it is null-safe.
     */
    fun destroy() {
        listener = null
        configData = null
        selectedProductId = null
        firstProductDetails = null
        secondProductDetails = null
        _binding = null
    }

    /**
     * Does nothing for an empty list or when the configured first id is absent. The badge and
     * crossed-out price compare both products, so they are set only when a second product is
     * enabled and found. Example: list [A, B], first id A, second id B, showSecondButton true:
     * both options are bound and A is selected.
     */
    @MainThread
    fun onProductsLoaded(productDetailsList: List<ProductDetails>) {
        if (productDetailsList.isEmpty()) {
            return
        }

        val firstProduct = productDetailsList.find { it.productId == configData?.firstProductId } ?: return
        firstProductDetails = firstProduct
        setupFirstProduct(firstProduct)

        if (shouldShowSecondProduct() && productDetailsList.isNotEmpty()) {
            val secondProduct = productDetailsList.find { it.productId == configData?.secondProductId }
            if (secondProduct != null) {
                secondProductDetails = secondProduct
                setupSecondProduct(secondProduct)
                setupFirstProductBadge()
                setupCrossedOutPrice()
            }
        }

        // Selection always restarts at the first product. onProductClicked then fills the CTA
        // texts, checks the radio buttons and notifies the listener.
        selectedProductId = firstProductDetails?.productId
        firstProductDetails?.let {
            onProductClicked(it)

            // Runs after onProductClicked so the claim-offer CTA text and price text overwrite the
            // ones it just set.
            if (this.shouldShowClaimOfferUI()) {
                this.setupClaimOfferUI()
            }
        }
    }

    /**
     * Needs the binding to exist. The config and listener are stored before the setup calls
     * because each of them reads these fields. The product request goes out first, and the close
     * control reports its visibility straight away or after its delay.
     */
    @JvmOverloads
    fun initialize(
        configData: MM_BillingConfigData,
        termsOfServiceUrl: String = "https://vendor.example/terms-of-service/",
        privacyPolicyUrl: String = "https://vendor.example/privacy/",
        showRestoreButton: Boolean = false,
        showFreeTrialTermsInCTAButton: Boolean = false,
        listener: Listener
    ) {
        this.configData = configData
        this.listener = listener
        this.showFreeTrialTermsInCTAButton = showFreeTrialTermsInCTAButton

        setupProducts()
        setupCtaButton()
        setupRestoreButton(showRestoreButton)
        setupLinks(termsOfServiceUrl, privacyPolicyUrl)
        setupCloseButton()
    }

    /**
     * XML-declared trays get their layout inflated here, so the binding exists without a call to
     * inflate().
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        _binding = MmBillingSubscriptionTrayViewBinding.inflate(LayoutInflater.from(context), this)
    }

    /**
     * Defaults are applied first and the listener is called last, so its own changes to the option
     * view take precedence.
     */
    private fun bindProductToView(view: SubscriptionOptionView, product: ProductDetails) {
        view.setTitle(getTitleForProduct(product))
        view.setPrice(getPriceForProduct(product))
        view.setOnClickListener { onProductClicked(product) }
        view.visibility = VISIBLE
        listener?.onProductDetailsBind(view, product)
    }

    /**
     * Compares the first product's base price with the second product's price value adjusted to
     * the first product's subscription period, so both are for the same span. Returns 0 when
     * either product is missing or the first product's period cannot be determined.
     */
    private fun calculateDiscountPercentage(): Int {
        val first = firstProductDetails
        if (first == null) {
            return 0
        }

        val second = secondProductDetails
        if (second == null) {
            return 0
        }

        val firstPrice = MM_MoneyHelper.microToPrice(first.getBasePriceMicros())
        val subscriptionPeriod = getSubscriptionPeriod(first)

        if (subscriptionPeriod == null) {
            return 0
        }

        val secondPrice = second.getPriceValueAdjustedForSubscriptionPeriod(
            subscriptionPeriod
        )
        return MM_MoneyHelper.calculatePercentage(secondPrice, firstPrice)
    }

    /**
     * A percentage of zero or less falls back to the "most popular" text.
     */
    private fun getDiscountPercentageBadgeText(): String {
        val percentage = calculateDiscountPercentage()
        return if (percentage > 0) {
            context.getString(R.string.mm_billing_discount_off, percentage)
        } else {
            context.getString(R.string.mm_billing_most_popular)
        }
    }

    /**
     * The configured breakdown picks the unit shown, and the product's own period picks the
     * converter. ANNUAL and an unknown period are treated alike. Example: breakdown MONTHLY with a
     * weekly product uses getWeeklyPricePerMonth in the per-month string. With no breakdown, or no
     * config, the base price is shown per the product's own period.
     */
    private fun getPriceForProduct(product: ProductDetails): String {
        val priceBreakdown = configData?.priceBreakdown
        return when (priceBreakdown) {
            MM_PriceBreakdown.ANNUAL -> {
                context.getString(
                    R.string.mm_billing_price_per_year,
                    when (getSubscriptionPeriod(product)) {
                        SubscriptionPeriod.MONTHLY -> product.getMonthlyPricePerYear()
                        SubscriptionPeriod.WEEKLY -> product.getWeeklyPricePerYear()
                        SubscriptionPeriod.ANNUAL, null -> product.getBasePrice()
                    }
                )
            }

            MM_PriceBreakdown.MONTHLY -> {
                context.getString(
                    R.string.mm_billing_price_per_month,
                    when (getSubscriptionPeriod(product)) {
                        SubscriptionPeriod.WEEKLY -> product.getWeeklyPricePerMonth()
                        SubscriptionPeriod.MONTHLY -> product.getBasePrice()
                        SubscriptionPeriod.ANNUAL, null -> product.getAnnualPricePerMonth()
                    }
                )
            }

            MM_PriceBreakdown.WEEKLY -> {
                context.getString(
                    R.string.mm_billing_price_per_week,
                    when (getSubscriptionPeriod(product)) {
                        SubscriptionPeriod.MONTHLY -> product.getMonthlyPricePerWeek()
                        SubscriptionPeriod.WEEKLY -> product.getBasePrice()
                        SubscriptionPeriod.ANNUAL, null -> product.getAnnualPricePerWeek()
                    }
                )
            }

            else -> {
                val basePrice = product.getBasePrice()
                when (getSubscriptionPeriod(product)) {
                    SubscriptionPeriod.MONTHLY -> context.getString(
                        R.string.mm_billing_price_per_month,
                        basePrice
                    )

                    SubscriptionPeriod.WEEKLY -> context.getString(
                        R.string.mm_billing_price_per_week,
                        basePrice
                    )

                    SubscriptionPeriod.ANNUAL, null -> context.getString(
                        R.string.mm_billing_price_per_year,
                        basePrice
                    )
                }
            }
        }
    }

    /**
     * A free trial selects the "then …" variant, so the text reads as the price after the trial.
     * Otherwise the plain billed-per-period text is used. Both use the base price.
     */
    private fun getTextBelowCta(selectedProduct: ProductDetails): String {
        val hasFreeTrial = selectedProduct.getHasFreeTrial()
        val basePrice = selectedProduct.getBasePrice()
        return when (getSubscriptionPeriod(selectedProduct)) {
            SubscriptionPeriod.MONTHLY ->
                if (hasFreeTrial) {
                    context.getString(R.string.mm_billing_then_price_billed_monthly, basePrice)
                } else {
                    context.getString(R.string.mm_billing_price_billed_monthly, basePrice)
                }

            SubscriptionPeriod.WEEKLY ->
                if (hasFreeTrial) {
                    context.getString(R.string.mm_billing_then_price_billed_weekly, basePrice)
                } else {
                    context.getString(R.string.mm_billing_price_billed_weekly, basePrice)
                }

            SubscriptionPeriod.ANNUAL, null ->
                if (hasFreeTrial) {
                    context.getString(R.string.mm_billing_then_price_billed_annually, basePrice)
                } else {
                    context.getString(R.string.mm_billing_price_billed_annually, basePrice)
                }
        }
    }

    /**
     * Always describes the first product, the only one purchasable in claim-offer mode. The
     * discount and base prices fill the two placeholders in that order.
     */
    private fun getTextBelowCtaForClaimOfferUI(): String {
        val subscriptionPeriod = firstProductDetails?.let { getSubscriptionPeriod(it) }
        val discountPrice = firstProductDetails?.getDiscountPrice()
        val basePrice = firstProductDetails?.getBasePrice()

        return when (subscriptionPeriod) {
            SubscriptionPeriod.MONTHLY -> {
                context.getString(
                    R.string.mm_billing_price_discounted_then_full_monthly,
                    discountPrice, basePrice
                )
            }

            SubscriptionPeriod.WEEKLY -> {
                context.getString(
                    R.string.mm_billing_price_discounted_then_full_weekly,
                    discountPrice, basePrice
                )
            }

            SubscriptionPeriod.ANNUAL, null -> {
                context.getString(
                    R.string.mm_billing_price_discounted_then_full_annual,
                    discountPrice, basePrice
                )
            }
        }
    }

    /**
     * An unknown period gets the annual title, matching the pricing methods.
     */
    private fun getTitleForProduct(product: ProductDetails): String {
        return context.getString(
            when (getSubscriptionPeriod(product)) {
                SubscriptionPeriod.MONTHLY -> R.string.mm_billing_monthly
                SubscriptionPeriod.WEEKLY -> R.string.mm_billing_weekly
                SubscriptionPeriod.ANNUAL, null -> R.string.mm_billing_annual
            }
        )
    }

    /**
     * The id is stored before refreshSelectedProduct, which reads it to decide which radio button
     * is checked. The listener is notified last, after the texts are updated.
     */
    private fun onProductClicked(product: ProductDetails) {
        selectedProductId = product.productId

        setupCtaText(product)
        setupTextBelowCta(product)
        setupRecurringBillingText(product)

        refreshSelectedProduct()

        listener?.onProductSelected(product.productId)
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the view's context start the activity even when it is not an
     * Activity.
     */
    private fun openUrl(context: Context, url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            // No app can handle the link
        }
    }

    /**
     * Any id other than the second product's, null included, checks the first option.
     */
    private fun refreshSelectedProduct() {
        if (selectedProductId == configData?.secondProductId) {
            binding.optionViewSecond.setChecked(true)
            binding.optionViewFirst.setChecked(false)
        } else {
            binding.optionViewFirst.setChecked(true)
            binding.optionViewSecond.setChecked(false)
        }
    }

    /**
     * Forces the selection to the first product because both option views are hidden and the CTA
     * must still purchase something.
     */
    private fun setupClaimOfferUI() {
        this.selectedProductId = firstProductDetails?.productId

        this.binding.optionViewFirst.visibility = View.GONE
        this.binding.optionViewSecond.visibility = View.GONE

        this.binding.buttonCta.text = this.context.getString(R.string.mm_billing_claim_offer)
        this.binding.textPriceBelowCta.text = getTextBelowCtaForClaimOfferUI()
        this.binding.textPriceBelowCta.visibility = View.VISIBLE
    }

    /**
     * With no delay configured, which includes missing config, the control shows at once. A
     * TOP_BUTTON type is reported to the listener, and any other type shows the underlined "not
     * now" text. Otherwise both are hidden and revealed after the delay. Example: 3 seconds posts
     * the reveal after 3000 ms.
     */
    private fun setupCloseButton() {
        binding.textNotNow.paintFlags = binding.textNotNow.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.textNotNow.setOnClickListener {
            listener?.onNotNowClicked()
        }

        val secondsToShow = configData?.closeButtonSecondsToAppear ?: 0
        if (secondsToShow == 0) {
            if (configData?.closeButtonType == MM_CloseButtonType.TOP_BUTTON) {
                listener?.onCloseTopButtonVisibilityChanged(true)
            } else {
                binding.textNotNow.visibility = View.VISIBLE
                listener?.onCloseTopButtonVisibilityChanged(false)
            }
        } else {
            listener?.onCloseTopButtonVisibilityChanged(false)
            binding.textNotNow.visibility = View.GONE
            postDelayed({
                // The type is read again when the delay fires, so it follows the config held at
                // that moment.
                if (configData?.closeButtonType == MM_CloseButtonType.TOP_BUTTON) {
                    listener?.onCloseTopButtonVisibilityChanged(true)
                } else {
                    AnimationUtils.fadeInView(binding.textNotNow)
                }
            }, secondsToShow * 1000L)
        }
    }

    /**
     * Runs only when showCrossedOutPrice is true, both products are loaded and the first product's
     * period is known. The second product's adjusted price is formatted in the first product's
     * currency and crossed out next to the first product's base price.
     */
    private fun setupCrossedOutPrice() {
        if (configData == null) {
            return
        }

        if (configData?.showCrossedOutPrice != true) {
            return
        }

        if (firstProductDetails == null || secondProductDetails == null) {
            return
        }

        val firstProduct = firstProductDetails ?: return
        val secondProduct = secondProductDetails ?: return

        val subscriptionPeriod = getSubscriptionPeriod(firstProduct)
        if (subscriptionPeriod == null) {
            return
        }

        val secondPrice = secondProduct.getPriceValueAdjustedForSubscriptionPeriod(
            subscriptionPeriod
        )

        binding.optionViewFirst.setCrossedOutPrice(
            MM_MoneyHelper.formatPrice(
                secondPrice,
                firstProduct.getCurrencyCode()
            )
        )

        binding.optionViewFirst.setOriginalPrice(
            firstProduct.getBasePrice()
        )
    }

    /**
     * Purchases whatever is selected at click time, and does nothing while no product is selected.
     */
    private fun setupCtaButton() {
        binding.buttonCta.setOnClickListener {
            selectedProductId?.let { productId ->
                listener?.onPurchaseClicked(productId)
            }
        }
    }

    /**
     * There are three outcomes. Trial with terms in the button gives period-specific text with the
     * trial days and base price on two lines. Trial without that flag gives the trial days only.
     * No trial gives "subscribe now".
     */
    private fun setupCtaText(selectedProduct: ProductDetails) {
        if (selectedProduct.getHasFreeTrial()) {
            if (showFreeTrialTermsInCTAButton) {
                binding.buttonCta.text = context.getString(
                    when (getSubscriptionPeriod(selectedProduct)) {
                        SubscriptionPeriod.MONTHLY ->
                            R.string.mm_billing_start_free_trial_then_monthly

                        SubscriptionPeriod.WEEKLY ->
                            R.string.mm_billing_start_free_trial_then_weekly

                        SubscriptionPeriod.ANNUAL, null ->
                            R.string.mm_billing_start_free_trial_then_annual
                    },
                    selectedProduct.getFreeTrialPeriodDays(), selectedProduct.getBasePrice()
                )
                binding.buttonCta.setLines(2)
            } else {
                binding.buttonCta.text = context.getString(
                    R.string.mm_billing_start_free_trial,
                    selectedProduct.getFreeTrialPeriodDays()
                )
            }
        } else {
            binding.buttonCta.text = context.getString(R.string.mm_billing_subscribe_now)
        }
    }

    private fun setupFirstProduct(firstProduct: ProductDetails) {
        val optionView = binding.optionViewFirst
        bindProductToView(optionView, firstProduct)
    }

    /**
     * A null badge type hides the badge. Otherwise the enum picks either the discount or the "most
     * popular" text.
     */
    private fun setupFirstProductBadge() {
        val badgeType = configData?.firstProductBadgeType
        if (badgeType != null) {
            binding.optionViewFirst.setBadgeText(
                when (badgeType) {
                    MM_ProductBadgeType.DISCOUNT_PERCENTAGE -> getDiscountPercentageBadgeText()
                    MM_ProductBadgeType.MOST_POPULAR -> context.getString(R.string.mm_billing_most_popular)
                }
            )
        } else {
            binding.optionViewFirst.hideBadge()
        }
    }

    private fun setupLinks(
        termsOfServiceUrl: String,
        privacyPolicyUrl: String,
    ) {
        binding.textTermsOfService.setOnClickListener {
            openUrl(context, termsOfServiceUrl)
        }
        binding.textPrivacyPolicy.setOnClickListener {
            openUrl(context, privacyPolicyUrl)
        }
    }

    /**
     * No first product id means no load request at all. The second id is requested only when the
     * second option is enabled.
     */
    private fun setupProducts() {
        val firstProductId = configData?.firstProductId ?: return
        val secondProductId = configData?.secondProductId

        val productIds = mutableListOf(firstProductId)
        if (shouldShowSecondProduct() && secondProductId != null) {
            productIds.add(secondProductId)
        }

        listener?.loadProductDetails(productIds)
    }

    /**
     * The text is replaced only for a free trial with terms shown in the CTA. Every other case
     * leaves the current text unchanged.
     */
    private fun setupRecurringBillingText(selectedProduct: ProductDetails) {
        val hasFreeTrial = selectedProduct.getHasFreeTrial()
        if (hasFreeTrial && showFreeTrialTermsInCTAButton) {
            binding.textRecurringBilling.text =
                context.getString(R.string.mm_billing_cancel_anytime_before_trial_ends)
        }
    }

    /**
     * The click listener is attached only when the restore link is shown.
     */
    private fun setupRestoreButton(showRestoreButton: Boolean) {
        if (showRestoreButton) {
            binding.textRestore.setOnClickListener {
                listener?.onRestoreClicked()
            }
            binding.textRestore.visibility = View.VISIBLE
        } else {
            binding.textRestore.visibility = View.GONE
        }
    }

    private fun setupSecondProduct(secondProduct: ProductDetails) {
        val optionView = binding.optionViewSecond
        bindProductToView(optionView, secondProduct)
    }

    /**
     * GONE is used when the trial terms already sit in the CTA. When the price text is disabled,
     * INVISIBLE keeps its space, so the layout below does not shift.
     */
    private fun setupTextBelowCta(selectedProduct: ProductDetails) {
        if (showFreeTrialTermsInCTAButton && selectedProduct.getHasFreeTrial()) {
            binding.textPriceBelowCta.visibility = View.GONE
        } else {
            if (configData?.showPriceBelowCta == true) {
                binding.textPriceBelowCta.text = getTextBelowCta(selectedProduct)
                binding.textPriceBelowCta.visibility = View.VISIBLE
            } else {
                binding.textPriceBelowCta.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Needs a non-empty discount price on the first product and no second option shown.
     */
    private fun shouldShowClaimOfferUI(): Boolean {
        return firstProductDetails?.getDiscountPrice().isNullOrEmpty().not() &&
            !this.shouldShowSecondProduct()
    }

    /**
     * The flag alone is not enough. Without a second product id there is nothing to request or
     * match.
     */
    private fun shouldShowSecondProduct(): Boolean {
        return configData?.showSecondButton == true && configData?.secondProductId != null
    }
}
