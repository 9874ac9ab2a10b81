/*
 * Turns Play billing prices into display values: micro-unit amounts become doubles, base and
 * discounted prices become a whole-number discount percentage, and doubles become locale currency
 * strings.
 */
package com.torverel.billing

import com.android.billingclient.api.ProductDetails
import com.torverel.ivorysdk.core.Ivory_Java
import java.text.NumberFormat
import java.util.Currency
import kotlin.math.roundToInt

/**
 * Class responsible for the math stuff
 */
object MM_MoneyHelper {
    /**
     * One currency unit is 1,000,000 micros.
     */
    private  const val MICRO_UNIT = 1000000.0

    @JvmStatic
    fun calculateDiscountPricePercentage(details: ProductDetails): Int {
        return calculatePercentage(
            parsePriceMicros(MM_BillingHelper.getBasePriceMicros(details)),
            parsePriceMicros(MM_BillingHelper.getDiscountPriceMicros(details))
        )
    }

    @JvmStatic
    fun calculatePercentage(originalPrice: Double, offerPrice: Double): Int {
        // Example: original 10.0 and offer 7.5 give 75.0, so the method returns 100 - 75 = 25.
        val percentage: Double = offerPrice / originalPrice * 100

        return 100 - percentage.roundToInt()
    }

    @JvmStatic
    fun formatPrice(price: Double, currencyCode: String): String {
        val format = NumberFormat.getCurrencyInstance()
        try {
            // An unrecognised code throws; it is swallowed, so the default locale's currency stays
            // in use.
            format.currency = Currency.getInstance(currencyCode)
        } catch (ignored: Exception) {
        }

        return format.format(price)
    }

    /**
     * Converts Micro values into a standard price value
     */
    @JvmStatic
    fun Long.microToPrice(): Double {
        // Example: 4990000 micros becomes 4.99.
        return this / MICRO_UNIT
    }

    private fun parsePriceMicros(amount: Long): Double {
        return amount.microToPrice()
    }

    @JvmStatic
    fun calculateDiscountPricePercentage(data: Ivory_Java.ProductData): Int {
        // These prices are already doubles, so no micro conversion happens here.
        return calculatePercentage(
            MM_BillingHelper.getBasePriceDouble(data),
            MM_BillingHelper.getDiscountPriceDouble(data)
        )
    }
}
