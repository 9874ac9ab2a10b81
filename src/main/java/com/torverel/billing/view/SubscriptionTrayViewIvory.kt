/*
 * Shows a subscription paywall tray with up to two subscription options, a call-to-action button,
 * restore and legal links, and a close control that can appear after a delay. The host calls
 * inflate and then initialize with a config and a Listener. Initialize asks the listener to load
 * product details for the configured IDs, and the host passes the results back through
 * onProductsLoaded on the main thread. That call binds the option views, selects the first
 * product, and may switch to a single-offer claim layout. selectedProduct drives the CTA text, the
 * price line and the purchase callback, and destroy drops every reference the view holds.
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
import androidx.core.view.isVisible
import com.torverel.billing.MM_BillingHelper
import com.torverel.billing.MM_MoneyHelper
import com.torverel.billing.R
import com.torverel.billing.config.MM_BillingConfigData
import com.torverel.billing.config.MM_CloseButtonType
import com.torverel.billing.config.MM_PriceBreakdown
import com.torverel.billing.config.MM_ProductBadgeType
import com.torverel.billing.databinding.MmBillingSubscriptionTrayViewBinding
import com.torverel.billing.period.SubscriptionPeriod
import com.torverel.billing.period.getSubscriptionPeriod
import com.torverel.billing.util.AnimationUtils
import com.torverel.ivorysdk.core.Ivory_Java
import org.json.JSONObject

/**
 * JvmOverloads generates the three Android view constructors, so the tray can be built from code
 * or from an XML layout.
 */
class SubscriptionTrayViewIvory @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Resolved once, on first access, and then kept, so it holds whatever _binding pointed to at
     * that moment; touching it while _binding is still null throws from the !! operator.
     */
    private val binding by lazy { _binding!! }
    /**
     * Assigned by onFinishInflate for XML-declared trays and again by inflate, and set back to
     * null by destroy.
     */
    private var _binding: MmBillingSubscriptionTrayViewBinding? = null

    /**
     * Null until initialize runs; every read goes through ?., so a missing config acts like all
     * flags off and all IDs absent.
     */
    private var configData: MM_BillingConfigData? = null
    private var listener: Listener? = null
    /**
     * When true and the product has a trial, the CTA carries the trial terms, the price line below
     * it is hidden and the recurring-billing text is replaced.
     */
    private var showFreeTrialTermsInCTAButton: Boolean = false

    /**
     * The product the CTA purchases; it stays null until onProductsLoaded finds the first product,
     * and while null a CTA click reports onProductNotAvailable.
     */
    private var selectedProduct: Ivory_Java.ProductData? = null
    /**
     * Filled from the loaded list by matching the configured IDs; the discount badge and
     * crossed-out price need both of these to be set.
     */
    private var firstProductDetails: Ivory_Java.ProductData? = null
    private var secondProductDetails: Ivory_Java.ProductData? = null

    /**
     * Must be called before any other method.
     */
    fun inflate() {
        // The layout is attached with this view as its parent.
        val inflatedBinding = MmBillingSubscriptionTrayViewBinding.inflate(
            LayoutInflater.from(context),
            this
        )

        // Each option view is inflated before the binding is published, so later calls to
        // setTitle, setPrice and setRadioButtonColors reach prepared views.
        inflatedBinding.optionViewFirst.inflate()
        inflatedBinding.optionViewSecond.inflate()
        // Stored last, so _binding only points to a layout whose option views are already
        // inflated.
        _binding = inflatedBinding
    }

    /**
     * Config, listener and the trial flag are stored first because each setup step below reads
     * them. setupProducts calls loadProductDetails right away, so a listener that answers
     * synchronously reaches onProductsLoaded with the config already in place.
     */
    @JvmOverloads
    fun initialize(
        configData: MM_BillingConfigData,
        termsOfServiceUrl: String = "https://publisher.example/terms-of-service/",
        privacyPolicyUrl: String = "https://publisher.example/privacy/",
        showRestoreButton: Boolean = false,
        showFreeTrialTermsInCTAButton: Boolean = false,
        listener: Listener
    ) {
        this.configData = configData
        this.listener = listener
        this.showFreeTrialTermsInCTAButton = showFreeTrialTermsInCTAButton

        setupProducts()
        setupCtaButton()
        setupRestoreButton(showRestoreButton = showRestoreButton)
        setupLinks(termsOfServiceUrl = termsOfServiceUrl, privacyPolicyUrl = privacyPolicyUrl)
        // Runs last and may post a delayed callback on this view that reads configData when it
        // fires.
        setupCloseButton()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Gives a tray declared in XML a layout to render before inflate is called; the option
        // views in this binding are not inflated here.
        _binding = MmBillingSubscriptionTrayViewBinding.inflate(
            LayoutInflater.from(context),
            this
        ) // Needed for the initial layout render
    }

    /**
     * Clears the listener, config, product references and _binding. A binding already cached by
     * the lazy property is kept, and a close-button callback already posted still runs.
     */
    fun destroy() {
        listener = null

        configData = null
        selectedProduct = null
        firstProductDetails = null
        secondProductDetails = null

        _binding = null
    }

    /**
     * Must run on the main thread because it writes views directly.
     */
    @MainThread
    fun onProductsLoaded(productDetailsList: List<Ivory_Java.ProductData>) {
        // An empty list changes nothing, and neither does a list with no entry matching
        // firstProductId; in both cases selectedProduct stays null.
        if (productDetailsList.isEmpty()) {
            return
        }

            // Products are matched by ID, not by position, so the order of the list does not
            // matter; with duplicate IDs the first match wins.
            val firstProduct = productDetailsList.firstOrNull { it.productId == configData?.firstProductId } ?: return
            firstProductDetails = firstProduct
            setupFirstProduct(firstProduct)

            // The second option is bound only if it is configured and present in the list. The
            // badge and crossed-out price compare both products, so they are set up only on this
            // path.
            if (shouldShowSecondProduct()) {
                val secondProduct =
                    productDetailsList.firstOrNull { it.productId == configData?.secondProductId }
                if (secondProduct != null) {
                    secondProductDetails = secondProduct
                    setupSecondProduct(secondProduct)
                    setupFirstProductBadge()
                    setupCrossedOutPrice()
                }
            }

            // The first product is the default selection. onProductClicked fills the CTA text, the
            // price line and the radio state, then reports the selection.
            selectedProduct = firstProduct
            onProductClicked(firstProduct)

            // Runs after the default selection so the claim-offer layout can overwrite the CTA and
            // price-line text that onProductClicked just set.
            if (shouldShowClaimOfferUI()) {
                setupClaimOfferUI()
            }
    }

    /**
     * Runs the lambda with the binding as its receiver, so hosts can restyle any child view
     * directly; it needs a binding to exist.
     */
    fun setStyle(applyStyle: MmBillingSubscriptionTrayViewBinding.() -> Unit) {
        applyStyle(binding)
    }

    @SuppressLint("RestrictedApi")
    fun setRadioButtonColors(
        @ColorInt colorChecked: Int,
        @ColorInt colorUnchecked: Int,
    ) {
        // Both option views get the same checked and unchecked colors.
        binding.optionViewFirst.setRadioButtonColors(colorChecked, colorUnchecked)
        binding.optionViewSecond.setRadioButtonColors(colorChecked, colorUnchecked)
    }

    /**
     * Fills the title and price, routes clicks to onProductClicked and makes the option visible.
     * The listener is called last, so the host receives a view that is already filled and can
     * adjust it further.
     */
    private fun bindProductToView(optionView: SubscriptionOptionView, productData: Ivory_Java.ProductData) {
        optionView.setTitle(getTitleForProduct(productData))
        optionView.setPrice(getPriceForProduct(productData))
        optionView.setOnClickListener { onProductClicked(productData) }
        optionView.isVisible = true

        listener?.onProductDetailsBind(optionView, productData)
    }

    /**
     * Compares the first product's first-offer price with the second product's price converted to
     * the first product's period. For example, a monthly first product at 10 and an annual second
     * product adjusted to 6 per month pass price 6 and originalPrice 10 to calculatePercentage. It
     * returns 0 if either product or the first product's period is missing.
     */
    private fun calculateDiscountPercentage(): Int {
        val firstProductDetails = firstProductDetails ?: return 0
        val secondProductDetails = secondProductDetails ?: return 0

        // first() throws NoSuchElementException if the product has no offers.
        val firstProductFullPrice = firstProductDetails.offerDatas.first().priceData.price
        val firstProductPeriod = firstProductDetails.getSubscriptionPeriod() ?: return 0
        val secondProductPriceAdjusted =
            MM_BillingHelper.getPriceValueAdjustedForSubscriptionPeriod(
                secondProductDetails,
                firstProductPeriod
            )

        return MM_MoneyHelper.calculatePercentage(
            price = secondProductPriceAdjusted,
            originalPrice = firstProductFullPrice
        )
    }

    private fun getDiscountPercentageBadgeText(): String {
        val discountPercentage = calculateDiscountPercentage()
        // Zero or negative percentages fall back to the most-popular label instead of showing a
        // non-positive discount.
        return if (discountPercentage > 0) {
            context.getString(R.string.mm_billing_discount_off, discountPercentage)
        } else {
            context.getString(R.string.mm_billing_most_popular)
        }
    }

    /**
     * The display unit comes from the config's priceBreakdown, and the product's own period
     * decides the conversion. For example, a weekly product under MONTHLY uses
     * getWeeklyPricePerMonth, while a product whose period matches the breakdown shows its base
     * price unchanged.
     */
    private fun getPriceForProduct(productData: Ivory_Java.ProductData): String {
        val priceBreakdown = configData?.priceBreakdown
        val productPeriod = productData.getSubscriptionPeriod()
        return when (priceBreakdown) {
            MM_PriceBreakdown.ANNUAL -> {
                // In every breakdown, a product with no recognized period is handled the same way
                // as an ANNUAL one.
                val pricePerYear = when (productPeriod) {
                    SubscriptionPeriod.WEEKLY -> MM_BillingHelper.getWeeklyPricePerYear(productData)
                    SubscriptionPeriod.MONTHLY -> MM_BillingHelper.getMonthlyPricePerYear(
                        productData
                    )

                    SubscriptionPeriod.ANNUAL -> MM_BillingHelper.getBasePrice(productData)
                    null -> MM_BillingHelper.getBasePrice(productData)
                }
                context.getString(R.string.mm_billing_price_per_year, pricePerYear)
            }

            MM_PriceBreakdown.MONTHLY -> {
                val pricePerMonth = when (productPeriod) {
                    SubscriptionPeriod.WEEKLY -> MM_BillingHelper.getWeeklyPricePerMonth(
                        productData
                    )

                    SubscriptionPeriod.MONTHLY -> MM_BillingHelper.getBasePrice(productData)
                    SubscriptionPeriod.ANNUAL -> MM_BillingHelper.getAnnualPricePerMonth(
                        productData
                    )

                    null -> MM_BillingHelper.getAnnualPricePerMonth(productData)
                }
                context.getString(R.string.mm_billing_price_per_month, pricePerMonth)
            }

            MM_PriceBreakdown.WEEKLY -> {
                val pricePerWeek = when (productPeriod) {
                    SubscriptionPeriod.WEEKLY -> MM_BillingHelper.getBasePrice(productData)
                    SubscriptionPeriod.MONTHLY -> MM_BillingHelper.getMonthlyPricePerWeek(
                        productData
                    )

                    SubscriptionPeriod.ANNUAL -> MM_BillingHelper.getAnnualPricePerWeek(productData)
                    null -> MM_BillingHelper.getAnnualPricePerWeek(productData)
                }
                context.getString(R.string.mm_billing_price_per_week, pricePerWeek)
            }

            // Without a breakdown, the base price is shown in the product's own billing unit, and
            // an unknown period counts as yearly.
            null -> when (productPeriod) {
                SubscriptionPeriod.WEEKLY -> context.getString(
                    R.string.mm_billing_price_per_week,
                    MM_BillingHelper.getBasePrice(productData)
                )

                SubscriptionPeriod.MONTHLY -> context.getString(
                    R.string.mm_billing_price_per_month,
                    MM_BillingHelper.getBasePrice(productData)
                )

                SubscriptionPeriod.ANNUAL -> context.getString(
                    R.string.mm_billing_price_per_year,
                    MM_BillingHelper.getBasePrice(productData)
                )

                null -> context.getString(
                    R.string.mm_billing_price_per_year,
                    MM_BillingHelper.getBasePrice(productData)
                )
            }
        }
    }

    /**
     * Chooses among six strings by period and trial; an unknown period uses the annual ones. With
     * a trial, the price is phrased as what follows the trial, so a monthly trial product uses
     * mm_billing_then_price_billed_monthly.
     */
    private fun getTextBelowCta(selectedProduct: Ivory_Java.ProductData): String {
        val productHasFreeTrial = MM_BillingHelper.getHasFreeTrial(selectedProduct)
        val priceFormatted = MM_BillingHelper.getBasePrice(selectedProduct)
        return when (selectedProduct.getSubscriptionPeriod()) {
            SubscriptionPeriod.WEEKLY -> if (productHasFreeTrial) {
                context.getString(R.string.mm_billing_then_price_billed_weekly, priceFormatted)
            } else {
                context.getString(R.string.mm_billing_price_billed_weekly, priceFormatted)
            }

            SubscriptionPeriod.MONTHLY -> if (productHasFreeTrial) {
                context.getString(R.string.mm_billing_then_price_billed_monthly, priceFormatted)
            } else {
                context.getString(R.string.mm_billing_price_billed_monthly, priceFormatted)
            }

            SubscriptionPeriod.ANNUAL -> if (productHasFreeTrial) {
                context.getString(R.string.mm_billing_then_price_billed_annually, priceFormatted)
            } else {
                context.getString(R.string.mm_billing_price_billed_annually, priceFormatted)
            }

            null -> if (productHasFreeTrial) {
                context.getString(R.string.mm_billing_then_price_billed_annually, priceFormatted)
            } else {
                context.getString(R.string.mm_billing_price_billed_annually, priceFormatted)
            }
        }
    }

    /**
     * Used only by the claim-offer layout; it formats the first product's discounted price
     * followed by its base price. If firstProductDetails is null, both arguments are null and the
     * annual string is used.
     */
    private fun getTextBelowCtaForClaimOfferUI(): String {
        val priceFormatted = firstProductDetails?.let { MM_BillingHelper.getDiscountPrice(it) }
        val basePriceFormatted = firstProductDetails?.let { MM_BillingHelper.getBasePrice(it) }
        return when (firstProductDetails?.getSubscriptionPeriod()) {
            SubscriptionPeriod.WEEKLY -> context.getString(
                R.string.mm_billing_price_discounted_then_full_weekly,
                priceFormatted,
                basePriceFormatted
            )

            SubscriptionPeriod.MONTHLY -> context.getString(
                R.string.mm_billing_price_discounted_then_full_monthly,
                priceFormatted,
                basePriceFormatted
            )

            SubscriptionPeriod.ANNUAL -> context.getString(
                R.string.mm_billing_price_discounted_then_full_annual,
                priceFormatted,
                basePriceFormatted
            )

            null -> context.getString(
                R.string.mm_billing_price_discounted_then_full_annual,
                priceFormatted,
                basePriceFormatted
            )
        }
    }

    /**
     * A product with no recognized period is titled as annual.
     */
    private fun getTitleForProduct(productData: Ivory_Java.ProductData): String {
        return context.getString(
            when (productData.getSubscriptionPeriod()) {
                SubscriptionPeriod.WEEKLY -> R.string.mm_billing_weekly
                SubscriptionPeriod.MONTHLY -> R.string.mm_billing_monthly
                SubscriptionPeriod.ANNUAL -> R.string.mm_billing_annual
                null -> R.string.mm_billing_annual
            }
        )
    }

    /**
     * The single selection path, used by option clicks and by the default selection in
     * onProductsLoaded. The texts are updated before the radio state, and the listener is notified
     * last.
     */
    private fun onProductClicked(productData: Ivory_Java.ProductData) {
        selectedProduct = productData
        setupCtaText(productData)
        setupTextBelowCta(productData)
        setupRecurringBillingText(productData)
        refreshSelectedProduct()
        listener?.onProductSelected(productData.productId)
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the viewer. When no app
     * can handle the URL, the exception is caught and the click does nothing.
     */
    private fun openUrl(context: Context, url: String) {
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (_: ActivityNotFoundException) {
        }
    }

    private fun refreshSelectedProduct() {
        // Only an ID equal to the configured second ID checks the second option, and every other
        // case checks the first. Both sides are nullable, so a null product ID with no configured
        // second ID also counts as a match.
        if (selectedProduct?.productId == configData?.secondProductId) {
            binding.optionViewSecond.setChecked(true)
            binding.optionViewFirst.setChecked(false)
            return
        }
        binding.optionViewFirst.setChecked(true)
        binding.optionViewSecond.setChecked(false)
    }

    /**
     * Reached only when the first product has a discount price and no second option is shown. It
     * hides both options and sets selectedProduct directly, without going through
     * onProductClicked, so the CTA buys the first product while the radio state and listener are
     * left as they were.
     */
    private fun setupClaimOfferUI() {
        selectedProduct = firstProductDetails
        binding.optionViewFirst.setVisibility(GONE)
        binding.optionViewSecond.setVisibility(GONE)
        binding.buttonCta.setText(context.getString(R.string.mm_billing_claim_offer))
        binding.textPriceBelowCta.setText(getTextBelowCtaForClaimOfferUI())
        binding.textPriceBelowCta.setVisibility(View.VISIBLE)
    }

    private fun setupCloseButton() {
        // Adds the underline flag while keeping the text's existing paint flags.
        binding.textNotNow.paintFlags = binding.textNotNow.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.textNotNow.setOnClickListener { listener?.onNotNowClicked() }

        // A missing config or delay counts as zero, so the close control is shown at once.
        val closeButtonSecondsToAppear = configData?.closeButtonSecondsToAppear ?: 0

        if (closeButtonSecondsToAppear == 0) {
            // TOP_BUTTON leaves closing to the host's own button through the listener. Any other
            // type shows the in-tray Not now text and tells the host to hide its button.
            if (configData?.closeButtonType == MM_CloseButtonType.TOP_BUTTON) {
                listener?.onCloseTopButtonVisibilityChanged(visible = true)
            } else {
                binding.textNotNow.setVisibility(View.VISIBLE)
                listener?.onCloseTopButtonVisibilityChanged(visible = false)
            }
        } else {
            listener?.onCloseTopButtonVisibilityChanged(visible = false)
            binding.textNotNow.setVisibility(View.GONE)
            // The delay is given in seconds and converted to milliseconds, so 3 becomes 3000. The
            // close type is read again when the callback fires, not when it is scheduled.
            postDelayed(
                {
                    if (configData?.closeButtonType == MM_CloseButtonType.TOP_BUTTON) {
                        listener?.onCloseTopButtonVisibilityChanged(visible = true)
                    } else {
                        AnimationUtils.fadeInView(binding.textNotNow)
                    }
                },
                closeButtonSecondsToAppear * 1000L
            )
        }
    }

    private fun setupCrossedOutPrice() {
        // Only shows crossed out price if a second product is available
        if (configData?.showCrossedOutPrice != true) return
        // The second product's price, converted to the first product's period and formatted in the
        // first product's currency, is struck through next to the first product's base price.
        val firstProduct = firstProductDetails ?: return
        val secondProduct = secondProductDetails ?: return
        val firstProductPeriod = firstProduct.getSubscriptionPeriod() ?: return
        val secondProductPriceAdjusted =
            MM_BillingHelper.getPriceValueAdjustedForSubscriptionPeriod(
                secondProduct,
                firstProductPeriod
            )
        binding.optionViewFirst.setCrossedOutPrice(
            MM_MoneyHelper.formatPrice(
                secondProductPriceAdjusted,
                MM_BillingHelper.getCurrencyCode(firstProduct)
            )
        )
        binding.optionViewFirst.setOriginalPrice(MM_BillingHelper.getBasePrice(firstProduct))
    }

    private fun setupCtaButton() {
        // selectedProduct is read at click time, so the CTA buys whichever product was selected
        // last. A selected product without an ID makes the click do nothing.
        binding.buttonCta.setOnClickListener {
            val product = selectedProduct
            if (product == null) {
                listener?.onProductNotAvailable()
                return@setOnClickListener
            }
            val productId = product.productId ?: return@setOnClickListener

            // The purchase parameters are built from the product's first offer.
            listener?.onPurchaseClicked(
                productId,
                MM_BillingHelper.getFirstOfferPurchaseParameters(product)
            )
        }
    }

    /**
     * There are three outcomes. A product without a trial gets subscribe now. A trial with the
     * terms flag gets the trial days plus the price per period on two lines. A trial without the
     * flag gets only the trial days.
     */
    private fun setupCtaText(selectedProduct: Ivory_Java.ProductData) {
        val productHasFreeTrial = MM_BillingHelper.getHasFreeTrial(selectedProduct)
        if (productHasFreeTrial) {
            val trialDays = MM_BillingHelper.getFreeTrialPeriodDays(selectedProduct)
            if (showFreeTrialTermsInCTAButton) {
                val priceFormatted = MM_BillingHelper.getBasePrice(selectedProduct)
                val text = when (selectedProduct.getSubscriptionPeriod()) {
                    SubscriptionPeriod.WEEKLY -> context.getString(
                        R.string.mm_billing_start_free_trial_then_weekly,
                        trialDays,
                        priceFormatted
                    )

                    SubscriptionPeriod.MONTHLY -> context.getString(
                        R.string.mm_billing_start_free_trial_then_monthly,
                        trialDays,
                        priceFormatted
                    )

                    SubscriptionPeriod.ANNUAL -> context.getString(
                        R.string.mm_billing_start_free_trial_then_annual,
                        trialDays,
                        priceFormatted
                    )

                    null -> context.getString(
                        R.string.mm_billing_start_free_trial_then_annual,
                        trialDays,
                        priceFormatted
                    )
                }
                binding.buttonCta.setText(text)
                // Two lines leave room for both the trial and the price text.
                binding.buttonCta.setLines(2)
            } else {
                binding.buttonCta.setText(
                    context.getString(
                        R.string.mm_billing_start_free_trial,
                        trialDays
                    )
                )
            }
            return
        }
        binding.buttonCta.setText(context.getString(R.string.mm_billing_subscribe_now))
    }

    private fun setupFirstProduct(firstProduct: Ivory_Java.ProductData) {
        bindProductToView(binding.optionViewFirst, firstProduct)
    }

    /**
     * Called only after both products are bound. With no badge type configured, the badge is
     * hidden instead of being left with stale text.
     */
    private fun setupFirstProductBadge() {
        val firstProductBadgeType = configData?.firstProductBadgeType
        if (firstProductBadgeType == null) {
            binding.optionViewFirst.hideBadge()
            return
        }
        val badgeText = when (firstProductBadgeType) {
            MM_ProductBadgeType.DISCOUNT_PERCENTAGE -> getDiscountPercentageBadgeText()
            MM_ProductBadgeType.MOST_POPULAR -> context.getString(R.string.mm_billing_most_popular)
        }
        binding.optionViewFirst.setBadgeText(badgeText)
    }

    /**
     * The URLs are captured when initialize runs; a later change to the caller's values has no
     * effect.
     */
    private fun setupLinks(termsOfServiceUrl: String, privacyPolicyUrl: String) {
        binding.textTermsOfService.setOnClickListener { openUrl(context, termsOfServiceUrl) }
        binding.textPrivacyPolicy.setOnClickListener { openUrl(context, privacyPolicyUrl) }
    }

    /**
     * Without a config or a first product ID, nothing is requested from the listener. The second
     * ID is added only when shouldShowSecondProduct is true, so with showSecondButton false only
     * one ID is requested.
     */
    private fun setupProducts() {
        val config = configData ?: return
        val firstProductId = config.firstProductId ?: return // Required field
        val secondProductId = config.secondProductId
        val products = mutableListOf(firstProductId)

        if (shouldShowSecondProduct() && secondProductId != null) {
            products.add(secondProductId)
        }

        listener?.loadProductDetails(productIds = products)
    }

    /**
     * Text changes only for a trial product when the CTA shows the trial terms; in every other
     * case the existing text is left as it was.
     */
    private fun setupRecurringBillingText(selectedProduct: Ivory_Java.ProductData) {
        val productHasFreeTrial = MM_BillingHelper.getHasFreeTrial(selectedProduct)

        if (!productHasFreeTrial) {
            return
        }
        if (showFreeTrialTermsInCTAButton) {
            binding.textRecurringBilling.setText(
                context.getString(R.string.mm_billing_cancel_anytime_before_trial_ends)
            )
        }
    }

    /**
     * When hidden, no click listener is attached to the restore text.
     */
    private fun setupRestoreButton(showRestoreButton: Boolean) {
        if (showRestoreButton) {
            binding.textRestore.setOnClickListener { listener?.onRestoreClicked() }
            binding.textRestore.setVisibility(VISIBLE)
        } else {
            binding.textRestore.setVisibility(GONE)
        }
    }

    private fun setupSecondProduct(secondProduct: Ivory_Java.ProductData) {
        bindProductToView(binding.optionViewSecond, secondProduct)
    }

    private fun setupTextBelowCta(selectedProduct: Ivory_Java.ProductData) {
        val productHasFreeTrial = MM_BillingHelper.getHasFreeTrial(selectedProduct)

        // When the CTA already spells out the trial terms for a trial product, the price line is
        // removed entirely. Otherwise showPriceBelowCta decides between showing the line and
        // keeping its space empty.
        if (showFreeTrialTermsInCTAButton) {
            if (productHasFreeTrial) {
                binding.textPriceBelowCta.setVisibility(GONE)
                return
            }
        }

        if (configData?.showPriceBelowCta == true) {
            binding.textPriceBelowCta.text = getTextBelowCta(selectedProduct)
            binding.textPriceBelowCta.setVisibility(View.VISIBLE)
        } else {
            // Placeholder for alignment
            binding.textPriceBelowCta.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * The claim-offer layout needs a non-empty discount price on the first product and no second
     * option shown.
     */
    private fun shouldShowClaimOfferUI(): Boolean {
        val firstProduct = firstProductDetails ?: return false
        val discountPrice = MM_BillingHelper.getDiscountPrice(firstProduct)
        return !discountPrice.isNullOrEmpty() && !shouldShowSecondProduct()
    }

    private fun shouldShowSecondProduct(): Boolean {
        // Both the flag and a second ID are required; either one alone leaves the tray with a
        // single option.
        return configData?.showSecondButton == true && configData?.secondProductId != null
    }

    /**
     * Every user action and product lookup goes out through this interface; the tray itself
     * neither loads products nor starts purchases.
     */
    interface Listener {

        /**
         * Triggered when the close button has been clicked.
         */
        fun onNotNowClicked()

        /**
         * Triggered when a product has been selected.
         */
        fun onProductSelected(productId: String)

        /**
         * Called when the user tries to purchase while no product is selected.
         */
        fun onProductNotAvailable()

        /**
         * Triggered when the restore button has been clicked.
         */
        fun onRestoreClicked()

        /**
         * Triggered when a product has been selected and the purchase process can be started.
         */
        fun onPurchaseClicked(productId: String, parameters: JSONObject)

        /**
         * Called after a product has been bound to its option view.
         */
        fun onProductDetailsBind(view: SubscriptionOptionView, details: Ivory_Java.ProductData)

        /**
         * Triggered when product details have been requested for the provided product IDs.
         */
        fun loadProductDetails(productIds: List<String>)

        /**
         * Triggered when the visibility of the Close general dialog button should be changed.
         */
        fun onCloseTopButtonVisibilityChanged(visible: Boolean)
    }
}
