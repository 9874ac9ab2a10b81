/*
 * Derives display prices, discount and free-trial facts, billing periods and purchase parameters
 * from two product models: Play Billing's ProductDetails and Ivory_Java.ProductData. For
 * ProductDetails subscriptions, prices and periods come from three private selectors over the
 * first subscription offer's pricing phases: basePricingPhase (the dearest non-free phase),
 * discountPricingPhase (the cheapest non-free phase below it) and freeTrialPricingPhase (the first
 * zero-price phase). One-time products read oneTimePurchaseOfferDetails instead. ProductData
 * mirrors this with the first offer's priceData as the base and discountData and getFreeTrialData
 * over its discount entries. The object keeps no state, and each getter recomputes from its
 * receiver; per-period strings scale a base or discount price by fixed factors and format it with
 * MM_MoneyHelper in the product's currency.
 */
package com.torverel.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.torverel.billing.period.SubscriptionPeriod
import com.torverel.billing.period.getSubscriptionPeriod
import com.torverel.ivorysdk.core.Ivory_Java
import org.json.JSONObject
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic

@Suppress("unused")
object MM_BillingHelper {
    /**
     * Matches only a leading P followed by optional year, month, week and day parts in that order;
     * odd groups wrap a part with its letter and even groups hold its digits. Time parts after T
     * are not matched.
     */
    private const val REGEX_ISO8601 = "^P((\\d+)Y)?((\\d+)M)?((\\d+)W)?((\\d+)D)?"
    /**
     * Used both to divide annual prices into weekly ones and to multiply weekly prices into annual
     * ones.
     */
    private const val WEEKS_IN_A_YEAR = 52

    /**
     * Long integer division happens before conversion, so fractions of a micro are dropped; with
     * no discount phase the micros are 0 and a zero price is formatted.
     */
    @JvmStatic
    val ProductDetails.annualDiscountedPricePerMonth: String
        get() = MM_MoneyHelper.formatPrice(
            (MM_MoneyHelper.microToPrice(discountPriceMicros / 12)),
            currencyCode
        )

    /**
     * Truncation example: 49_990_000 micros / 52 = 961_346, and the remainder of 8 micros is lost.
     */
    @JvmStatic
    val ProductDetails.annualDiscountedPricePerWeek: String
        get() = MM_MoneyHelper.formatPrice(
            (MM_MoneyHelper.microToPrice(discountPriceMicros / WEEKS_IN_A_YEAR)),
            currencyCode
        )

    /**
     * For INAPP products basePriceMicros is the one-time price, so that price is divided by 12 as
     * well.
     */
    @JvmStatic
    val ProductDetails.annualPricePerMonth: String
        get() = MM_MoneyHelper.formatPrice(
            (MM_MoneyHelper.microToPrice(basePriceMicros / 12)),
            currencyCode
        )

    /**
     * Same truncating division as the discounted variant, applied to the base price.
     */
    @JvmStatic
    val ProductDetails.annualPricePerWeek: String
        get() = MM_MoneyHelper.formatPrice(
            (MM_MoneyHelper.microToPrice(basePriceMicros / WEEKS_IN_A_YEAR)),
            currencyCode
        )

    @Suppress("DEPRECATION")
    @JvmStatic
    val ProductDetails.basePrice: String
        get() {
            // The product type is checked first because one-time products carry their price in
            // oneTimePurchaseOfferDetails; every other type goes through the subscription base
            // phase, and a missing source gives "".
            if (BillingClient.ProductType.INAPP == productType) {
                // One time purchase type
                return oneTimePurchaseOfferDetails?.formattedPrice ?: ""
            } else {
                // Recurring type
                return basePricingPhase?.formattedPrice ?: ""
            }
        }

    /**
     * Assumes offerDatas holds at least one entry; first() throws NoSuchElementException on an
     * empty collection.
     */
    @JvmStatic
    val Ivory_Java.ProductData.basePriceDouble: Double
        get() = offerDatas.first().priceData.price

    /**
     * 0L when no price source exists, which makes every micros-based per-period string format
     * zero.
     */
    @JvmStatic
    val ProductDetails.basePriceMicros: Long
        get() {
            if (BillingClient.ProductType.INAPP == productType) {
                // One time purchase type
                return oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L
            } else {
                // Recurring type
                return basePricingPhase?.priceAmountMicros ?: 0L
            }
        }

    // Most expensive non-free pricing phase of the first subscription offer
    @Suppress("DEPRECATION")
    private val ProductDetails.basePricingPhase: ProductDetails.PricingPhase?
        get() {
            // The guard is needed because get(0) on an empty offer list would throw.
            if (!subscriptionOfferDetails.isNullOrEmpty()) {
                // Free phases are filtered out so a trial never becomes the base; e.g. phases 0,
                // 1_990_000 and 9_990_000 give 9_990_000. maxByOrNull keeps the first of equal
                // maxima and returns null when every phase is free.
                return subscriptionOfferDetails
                    ?.get(0)
                    ?.pricingPhases
                    ?.pricingPhaseList
                    ?.filter { it.priceAmountMicros != 0L }
                    ?.maxByOrNull { it.priceAmountMicros }
            } else {
                return null
            }
        }

    /**
     * The ISO 8601 period of the base phase, such as "P1M", or "" when there is no base phase.
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    val ProductDetails.billingPeriod: String
        get() = basePricingPhase?.billingPeriod ?: ""

    @Suppress("DEPRECATION")
    @JvmStatic
    val ProductDetails.currencyCode: String
        get() {
            // Uses the same INAPP/subscription split as basePrice, so the currency always belongs
            // to the price being formatted.
            if (BillingClient.ProductType.INAPP == productType) {
                // One time purchase type
                return oneTimePurchaseOfferDetails?.priceCurrencyCode ?: ""
            } else {
                // Recurring type
                return basePricingPhase?.priceCurrencyCode ?: ""
            }
        }

    // Cheapest non-free discount price below the base price of the first offer
    private val Ivory_Java.ProductData.discountData: Ivory_Java.ProductData.OfferData.PriceData?
        get() {
            // Starting at the base price means only discounts strictly cheaper than the base can
            // be chosen.
            var minPrice = offerDatas.first().priceData.price
            var priceData: Ivory_Java.ProductData.OfferData.PriceData? = null
            if (!offerDatas.first().discountDatas.isNullOrEmpty()) {
                offerDatas.first().discountDatas?.forEach { discountData: Ivory_Java.ProductData.OfferData.DiscountData ->
                    if (!discountData.priceDatas.isNullOrEmpty()) {
                        discountData.priceDatas.forEach { discountPriceData: Ivory_Java.ProductData.OfferData.PriceData ->
                            val price = discountPriceData.price

                            // Zero prices are free trials, which are handled by getFreeTrialData;
                            // strict < keeps the first of equal prices. E.g. base 9.99 with
                            // discount prices 0.0, 6.99 and 4.99 yields 4.99.
                            if (price != 0.0 && price < minPrice) {
                                minPrice = price
                                priceData = discountPriceData
                            }
                        }
                    }
                }
            }

            // null when no discount entry is both non-free and below the base price.
            return priceData
        }

    @JvmStatic
    val ProductDetails.discountPrice: String
        get() = discountPricingPhase?.formattedPrice ?: ""

    @JvmStatic
    val ProductDetails.discountPriceBillingPeriod: String
        get() = discountPricingPhase?.billingPeriod ?: ""

    /**
     * Number of cycles the discount phase lasts; 0 when there is no discount phase.
     */
    @JvmStatic
    val ProductDetails.discountPriceCycles: Int
        get() = discountPricingPhase?.billingCycleCount ?: 0

    /**
     * 0.0 when discountData finds no discount.
     */
    @JvmStatic
    val Ivory_Java.ProductData.discountPriceDouble: Double
        get() = discountData?.price ?: 0.0

    @Suppress("DEPRECATION")
    @JvmStatic
    val ProductDetails.discountPriceMicros: Long
        get() = discountPricingPhase?.priceAmountMicros ?: 0L

    // Cheapest non-free pricing phase of the first offer that is below the base price
    private val ProductDetails.discountPricingPhase: ProductDetails.PricingPhase?
        @Suppress("DEPRECATION")
        get() {
            // Without a base phase the start is Long.MAX_VALUE, but then either no offers exist or
            // every phase is free, so the loop selects nothing and the result is null.
            var minPrice = basePricingPhase?.priceAmountMicros ?: Long.MAX_VALUE
            var discountPhase: ProductDetails.PricingPhase? = null

            if (!subscriptionOfferDetails.isNullOrEmpty()) {
                subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.forEach { pricingPhase: ProductDetails.PricingPhase ->
                    val priceAmountMicros = pricingPhase.priceAmountMicros
                    // Because the base is the dearest non-free phase, this yields the cheapest
                    // non-free phase strictly below it; e.g. 0, 1_990_000 and 9_990_000 give
                    // 1_990_000. If all non-free phases cost the same, the result is null.
                    if (priceAmountMicros != 0L && priceAmountMicros < minPrice) {
                        minPrice = priceAmountMicros
                        discountPhase = pricingPhase
                    }
                }
            }
            return discountPhase
        }

    /**
     * Scans the first offer's discount entries in order and returns the first price of exactly
     * 0.0. The return inside the inline forEach leaves the whole function; null means no free
     * price exists.
     */
    private fun Ivory_Java.ProductData.getFreeTrialData(): Ivory_Java.ProductData.OfferData.PriceData? {
        if (!offerDatas.first().discountDatas.isNullOrEmpty()) {
            offerDatas.first().discountDatas?.forEach { discountData: Ivory_Java.ProductData.OfferData.DiscountData ->
                if (!discountData.priceDatas.isNullOrEmpty()) {
                    discountData.priceDatas.forEach { priceData ->
                        if (priceData.price == 0.0) {
                            return priceData
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * null rather than "" when there is no free phase; parsePeriodDaysISO8601 maps that to 0 days.
     */
    @JvmStatic
    val ProductDetails.freeTrialPeriod: String?
        get() = freeTrialPricingPhase?.billingPeriod

    /**
     * E.g. "P1W" gives 7, "P3D" gives 3 and "P1M" gives 30.
     */
    @JvmStatic
    val ProductDetails.freeTrialPeriodDays: Int
        get() = parsePeriodDaysISO8601(freeTrialPeriod)

    @Suppress("DEPRECATION")
    private val ProductDetails.freeTrialPricingPhase: ProductDetails.PricingPhase?
        get() {
            if (!subscriptionOfferDetails.isNullOrEmpty()) {
                // Returns the first zero-price phase in list order through a non-local return from
                // the inline forEach.
                subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.forEach { pricingPhase ->
                    if (pricingPhase.priceAmountMicros == 0L) {
                        return pricingPhase
                    }
                }
            }
            return null
        }

    /**
     * A free phase whose period parses to 0 days, e.g. "P0D", counts for isFreeTrialEnabledForUser
     * but makes this false.
     */
    @JvmStatic
    val ProductDetails.hasFreeTrial: Boolean
        get() = isFreeTrialEnabledForUser && freeTrialPeriodDays > 0

    /**
     * Converting monthly to weekly uses a fixed 4 weeks per month.
     */
    @JvmStatic
    val ProductDetails.monthlyDiscountedPricePerWeek: String
        get() = MM_MoneyHelper.formatPrice(
            (MM_MoneyHelper.microToPrice(discountPriceMicros / 4)),
            currencyCode
        )

    /**
     * E.g. 9_990_000 micros × 12 = 119_880_000 micros before conversion.
     */
    @JvmStatic
    val ProductDetails.monthlyDiscountedPricePerYear: String
        get() = MM_MoneyHelper.formatPrice(
            (MM_MoneyHelper.microToPrice(discountPriceMicros * 12)),
            currencyCode
        )

    @JvmStatic
    val ProductDetails.monthlyPricePerWeek: String
        get() = MM_MoneyHelper.formatPrice(
            (MM_MoneyHelper.microToPrice(basePriceMicros / 4)),
            currencyCode
        )

    @JvmStatic
    val ProductDetails.monthlyPricePerYear: String
        get() = MM_MoneyHelper.formatPrice(
            (MM_MoneyHelper.microToPrice(basePriceMicros * 12)),
            currencyCode
        )

    /**
     * The outer when selects the target period and the inner when selects the product's own period
     * from getSubscriptionPeriod; the base micros are scaled by 12, 52 or 4 between them. E.g. a
     * MONTHLY product at 9_990_000 micros asked for ANNUAL gives 119_880_000 micros converted.
     * Divisions truncate micros first.
     */
    @JvmStatic
    @JvmName("getPriceValueAdjustedForSubscriptionPeriod")
    fun ProductDetails.getPriceValueAdjustedForSubscriptionPeriod(subscriptionPeriod: SubscriptionPeriod): Double {
        return when (subscriptionPeriod) {
            SubscriptionPeriod.ANNUAL -> when (getSubscriptionPeriod()) {
                SubscriptionPeriod.ANNUAL -> {
                    (MM_MoneyHelper.microToPrice(basePriceMicros))
                }

                SubscriptionPeriod.MONTHLY -> {
                    (MM_MoneyHelper.microToPrice(basePriceMicros * 12))
                }

                SubscriptionPeriod.WEEKLY -> {
                    (MM_MoneyHelper.microToPrice(basePriceMicros * WEEKS_IN_A_YEAR))
                }

                else -> {
                    // Any own period other than the three handled ones yields 0.0, as in the two
                    // branches below.
                    0.0
                }
            }

            SubscriptionPeriod.MONTHLY -> when (getSubscriptionPeriod()) {
                SubscriptionPeriod.ANNUAL -> {
                    (MM_MoneyHelper.microToPrice(basePriceMicros / 12))
                }

                SubscriptionPeriod.MONTHLY -> {
                    (MM_MoneyHelper.microToPrice(basePriceMicros))
                }

                SubscriptionPeriod.WEEKLY -> {
                    (MM_MoneyHelper.microToPrice(basePriceMicros * 4))
                }

                else -> {
                    0.0
                }
            }

            SubscriptionPeriod.WEEKLY -> when (getSubscriptionPeriod()) {
                SubscriptionPeriod.ANNUAL -> {
                    (MM_MoneyHelper.microToPrice(basePriceMicros / WEEKS_IN_A_YEAR))
                }

                SubscriptionPeriod.MONTHLY -> {
                    (MM_MoneyHelper.microToPrice(basePriceMicros / 4))
                }

                SubscriptionPeriod.WEEKLY -> {
                    (MM_MoneyHelper.microToPrice(basePriceMicros))
                }

                else -> {
                    0.0
                }
            }
        }
    }

    /**
     * Converting weekly to monthly uses a fixed 4 weeks per month.
     */
    @JvmStatic
    val ProductDetails.weeklyDiscountedPricePerMonth: String
        get() = MM_MoneyHelper.formatPrice(
            (MM_MoneyHelper.microToPrice(discountPriceMicros * 4)),
            currencyCode
        )

    @JvmStatic
    val ProductDetails.weeklyDiscountedPricePerYear: String
        get() = MM_MoneyHelper.formatPrice(
            (MM_MoneyHelper.microToPrice(discountPriceMicros * WEEKS_IN_A_YEAR)),
            currencyCode
        )

    /**
     * E.g. 2_990_000 weekly micros × 4 = 11_960_000 micros.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    val ProductDetails.weeklyPricePerMonth: String
        get() = MM_MoneyHelper.formatPrice(
            (MM_MoneyHelper.microToPrice(basePriceMicros * 4)),
            currencyCode
        )

    @JvmStatic
    val ProductDetails.weeklyPricePerYear: String
        get() = MM_MoneyHelper.formatPrice(
            (MM_MoneyHelper.microToPrice(basePriceMicros * WEEKS_IN_A_YEAR)),
            currencyCode
        )

    /**
     * This is a case-insensitive exact match, so only a one-month base period counts; "P4W", "P3M"
     * or a missing base phase give false.
     */
    @JvmStatic
    val ProductDetails.isBasePlanRenewsMonthly: Boolean
        get() = "P1M".equals(basePricingPhase?.billingPeriod, ignoreCase = true)

    @JvmStatic
    val ProductDetails.isBasePlanRenewsWeekly: Boolean
        get() = "P1W".equals(basePricingPhase?.billingPeriod, ignoreCase = true)

    @JvmStatic
    val ProductDetails.isBasePlanRenewsYearly: Boolean
        get() = "P1Y".equals(basePricingPhase?.billingPeriod, ignoreCase = true)

    /**
     * Same exact-match rule, applied to the discount phase; false when there is no discount phase.
     */
    @JvmStatic
    val ProductDetails.isDiscountPlanRenewsMonthly: Boolean
        get() = "P1M".equals(discountPricingPhase?.billingPeriod, ignoreCase = true)

    @JvmStatic
    val ProductDetails.isDiscountPlanRenewsWeekly: Boolean
        get() = "P1W".equals(discountPricingPhase?.billingPeriod, ignoreCase = true)

    @JvmStatic
    val ProductDetails.isDiscountPlanRenewsYearly: Boolean
        get() = "P1Y".equals(discountPricingPhase?.billingPeriod, ignoreCase = true)

    /**
     * True whenever the first offer has any zero-price phase, whatever its length.
     */
    @JvmStatic
    val ProductDetails.isFreeTrialEnabledForUser: Boolean
        get() = freeTrialPricingPhase != null

    /**
     * Totals days using fixed lengths of 365 per year, 30 per month and 7 per week; e.g. "P1Y2W"
     * gives 365 + 14 = 379.
     */
    private fun parsePeriodDaysISO8601(periodText: String?): Int {
        // Null, empty or blank text yields 0 before any regex work.
        if (periodText.isNullOrBlank()) {
            return 0
        }
        val pattern: Pattern = Pattern.compile(REGEX_ISO8601)
        val matcher: Matcher = pattern.matcher(periodText)
        var days: Int = 0
        // ^ anchors to the start of the input, so find succeeds at most once. Text not starting
        // with P gives 0, and anything after the matched prefix is ignored.
        while (matcher.find()) {
            // An odd group is non-null only when that part is present, and then its digit group is
            // non-null too.
            if (matcher.group(1) != null) {
                val matchYear = matcher.group(2)
                if (matchYear != null) {
                    // parseInt throws NumberFormatException for digit runs too large for an Int.
                    days += (365 * (Integer.parseInt(matchYear)))
                }
            }
            if (matcher.group(3) != null) {
                val matchMonth = matcher.group(4)
                if (matchMonth != null) {
                    days += (30 * (Integer.parseInt(matchMonth)))
                }
            }
            if (matcher.group(5) != null) {
                val matchWeek = matcher.group(6)
                if (matchWeek != null) {
                    days += (7 * (Integer.parseInt(matchWeek)))
                }
            }
            if (matcher.group(7) != null) {
                val matchDay = matcher.group(8)
                if (matchDay != null) {
                    days += Integer.parseInt(matchDay)
                }
            }
        }
        return days
    }

    /**
     * Applies the same fixed day lengths as the ISO parser to an Ivory period unit and count; e.g.
     * Week with count 2 gives 14.
     */
    private fun parsePeriodDaysIvory(data: Ivory_Java.ProductData.OfferData.PriceData?): Int {
        val billingPeriod = data?.periodData?.periodUnit
        // A missing count becomes 0, so the result is 0 days for any unit.
        val billingPeriodCount = data?.periodData?.periodUnitCount?.toInt() ?: 0

        // The when has no else, so it must cover every unit plus null.
        return when (billingPeriod) {
            Ivory_Java.Product_Period_Unit.Day -> billingPeriodCount
            Ivory_Java.Product_Period_Unit.Week -> billingPeriodCount * 7
            Ivory_Java.Product_Period_Unit.Month -> billingPeriodCount * 30
            Ivory_Java.Product_Period_Unit.Year -> billingPeriodCount * 365
            null -> 0
        }
    }

    /**
     * Returns token for the fist available intro price or base price (if there is no intro pricing available).
     */
    val Ivory_Java.ProductData.firstAvailableOfferToken: String?
        get() {
            // Whenever any discount entry exists, the first entry's token is preferred regardless
            // of its price; it is not the cheapest entry chosen by discountData. Otherwise the
            // base offer token is used, and null when there are no offers.
            val offerToken: String? = if (offerDatas.isNullOrEmpty()) {
                null
            } else if (!offerDatas.first()?.discountDatas.isNullOrEmpty()) {
                offerDatas.first()?.discountDatas?.first()?.discountOfferIdToken
            } else {
                offerDatas.first()?.offerIdToken
            }

            return offerToken
        }

    /**
     * Returns JsonObject with the offer token chosen by [firstAvailableOfferToken].
     */
    val Ivory_Java.ProductData.firstOfferPurchaseParameters: JSONObject
        get() {
            // org.json's put removes the key when the value is null, so without a token the object
            // is empty.
            val offerToken: String? = firstAvailableOfferToken
            return JSONObject().apply {
                put("offerToken", offerToken)
            }
        }

    /**
     * null when offerDatas is null; an empty collection still throws at first().
     */
    @JvmStatic
    val Ivory_Java.ProductData.billingPeriod: Ivory_Java.Product_Period_Unit?
        get() = offerDatas?.first()?.priceData?.periodData?.periodUnit

    /**
     * The first offer's base currency, shared by all the Ivory per-period formatters below.
     */
    @JvmStatic
    val Ivory_Java.ProductData.currencyCode: String
        get() = offerDatas.first().priceData.currencyCode

    @JvmStatic
    val Ivory_Java.ProductData.discountPrice: String
        get() = discountData?.formattedPrice ?: ""

    @JvmStatic
    val Ivory_Java.ProductData.discountPriceBillingPeriod: Ivory_Java.Product_Period_Unit?
        get() = discountData?.periodData?.periodUnit

    @JvmStatic
    val Ivory_Java.ProductData.freeTrialPeriodDays: Int
        get() = parsePeriodDaysIvory(getFreeTrialData())

    /**
     * As for ProductDetails, a free price whose period gives 0 days is enabled but makes this
     * false.
     */
    @JvmStatic
    val Ivory_Java.ProductData.hasFreeTrial: Boolean
        get() = isFreeTrialEnabledForUser && freeTrialPeriodDays > 0

    /**
     * Only the unit is compared and the count is ignored, so a three-month period also reads as
     * monthly.
     */
    @JvmStatic
    val Ivory_Java.ProductData.isBasePlanRenewsMonthly: Boolean
        get() = offerDatas.first().priceData.periodData.periodUnit == Ivory_Java.Product_Period_Unit.Month

    @JvmStatic
    val Ivory_Java.ProductData.isBasePlanRenewsWeekly: Boolean
        get() = offerDatas.first().priceData.periodData.periodUnit == Ivory_Java.Product_Period_Unit.Week

    @JvmStatic
    val Ivory_Java.ProductData.isBasePlanRenewsYearly: Boolean
        get() = offerDatas.first().priceData.periodData.periodUnit == Ivory_Java.Product_Period_Unit.Year

    /**
     * False when discountData finds no discount, because the null-safe chain yields null.
     */
    @JvmStatic
    val Ivory_Java.ProductData.isDiscountPlanRenewsMonthly: Boolean
        get() = discountData?.periodData?.periodUnit == Ivory_Java.Product_Period_Unit.Month

    @JvmStatic
    val Ivory_Java.ProductData.isDiscountPlanRenewsWeekly: Boolean
        get() = discountData?.periodData?.periodUnit == Ivory_Java.Product_Period_Unit.Week

    @JvmStatic
    val Ivory_Java.ProductData.isDiscountPlanRenewsYearly: Boolean
        get() = discountData?.periodData?.periodUnit == Ivory_Java.Product_Period_Unit.Year

    @JvmStatic
    val Ivory_Java.ProductData.isFreeTrialEnabledForUser: Boolean
        get() = getFreeTrialData() != null

    /**
     * Double division does not truncate, unlike the micros versions; e.g. 49.99 / 12 ≈ 4.1658
     * before formatting.
     */
    @JvmStatic
    val Ivory_Java.ProductData.annualPricePerMonth: String
        get() = MM_MoneyHelper.formatPrice(basePriceDouble / 12, currencyCode)

    @JvmStatic
    val Ivory_Java.ProductData.annualPricePerWeek: String
        get() = MM_MoneyHelper.formatPrice(basePriceDouble / WEEKS_IN_A_YEAR, currencyCode)

    @JvmStatic
    val Ivory_Java.ProductData.monthlyPricePerWeek: String
        get() = MM_MoneyHelper.formatPrice(basePriceDouble / 4, currencyCode)

    @JvmStatic
    val Ivory_Java.ProductData.monthlyPricePerYear: String
        get() = MM_MoneyHelper.formatPrice(basePriceDouble * 12, currencyCode)

    @JvmStatic
    val Ivory_Java.ProductData.weeklyPricePerMonth: String
        get() = MM_MoneyHelper.formatPrice(basePriceDouble * 4, currencyCode)

    @JvmStatic
    val Ivory_Java.ProductData.weeklyPricePerYear: String
        get() = MM_MoneyHelper.formatPrice(basePriceDouble * WEEKS_IN_A_YEAR, currencyCode)

    @JvmStatic
    val Ivory_Java.ProductData.basePrice: String
        get() = offerDatas.first().priceData.formattedPrice

    /**
     * Uses the same conversion table as the ProductDetails overload, but on basePriceDouble. Both
     * overloads share one Java name and differ by their receiver parameter type.
     */
    @JvmStatic
    @JvmName("getPriceValueAdjustedForSubscriptionPeriod")
    fun Ivory_Java.ProductData.getPriceValueAdjustedForSubscriptionPeriod(subscriptionPeriod: SubscriptionPeriod): Double {
        // E.g. a weekly product at 2.99 asked for MONTHLY gives 2.99 × 4 = 11.96; an unhandled own
        // period gives 0.0.
        return when (subscriptionPeriod) {
            SubscriptionPeriod.ANNUAL -> when (getSubscriptionPeriod()) {
                SubscriptionPeriod.ANNUAL -> {
                    basePriceDouble
                }

                SubscriptionPeriod.MONTHLY -> {
                    basePriceDouble * 12
                }

                SubscriptionPeriod.WEEKLY -> {
                    basePriceDouble * WEEKS_IN_A_YEAR
                }

                else -> {
                    0.0
                }
            }

            SubscriptionPeriod.MONTHLY -> when (getSubscriptionPeriod()) {
                SubscriptionPeriod.ANNUAL -> {
                    basePriceDouble / 12
                }

                SubscriptionPeriod.MONTHLY -> {
                    basePriceDouble
                }

                SubscriptionPeriod.WEEKLY -> {
                    basePriceDouble * 4
                }

                else -> {
                    0.0
                }
            }

            SubscriptionPeriod.WEEKLY -> when (getSubscriptionPeriod()) {
                SubscriptionPeriod.ANNUAL -> {
                    basePriceDouble / WEEKS_IN_A_YEAR
                }

                SubscriptionPeriod.MONTHLY -> {
                    basePriceDouble / 4
                }

                SubscriptionPeriod.WEEKLY -> {
                    basePriceDouble
                }

                else -> {
                    0.0
                }
            }
        }
    }
}
