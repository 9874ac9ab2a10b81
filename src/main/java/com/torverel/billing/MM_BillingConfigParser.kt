/*
 * Turns a JSON string into MM_BillingConfigData. Both product IDs are required, and a missing one
 * makes getString throw JSONException. Every other key is optional and falls back to a default.
 * Enum keys are uppercased and matched by constant name, so a bad name is logged and replaced
 * rather than thrown. A wrong value type on a present key still throws JSONException.
 */
package com.torverel.billing

import com.torverel.billing.config.MM_BillingConfigData
import com.torverel.billing.config.MM_CloseButtonType
import com.torverel.billing.config.MM_PriceBreakdown
import com.torverel.billing.config.MM_ProductBadgeType
import org.json.JSONException
import org.json.JSONObject

object MM_BillingConfigParser {

    /**
     * @throws [JSONException] if there is an error parsing the JSON string, such as wrong key
     * names or value types.
     */
    @Throws(JSONException::class)
    fun parse(jsonConfig: String): MM_BillingConfigData {
        val config = JSONObject(jsonConfig)

        // Mandatory params
        val firstProductId = config.getString("firstProductId")
            ?: throw IllegalArgumentException("Invalid JSON - missing firstProductId: $jsonConfig")
        // A missing secondProductId throws JSONException just like the first ID.
        val secondProductId = config.getString("secondProductId")

        // Optional params with default values
        val showSecondButton = if (config.has("showSecondButton")) {
            config.getBoolean("showSecondButton")
        } else {
            true
        }

        // For example, "top_button" becomes "TOP_BUTTON" and matches; an unknown name prints a
        // stack trace and falls back to TOP_BUTTON.
        val closeButtonType = if (config.has("closeButtonType")) {
            val data = config.getString("closeButtonType")
            try {
                MM_CloseButtonType.valueOf(data.uppercase())
            } catch (e: Throwable) {
                e.printStackTrace()
                MM_CloseButtonType.TOP_BUTTON
            }
        } else {
            MM_CloseButtonType.TOP_BUTTON
        }

        // If the key is absent, the close button delay is 0 seconds; org.json getInt also accepts
        // a numeric string such as "3".
        val closeButtonSecondsToAppear = if (config.has("closeButtonSecondsToAppear")) {
            config.getInt("closeButtonSecondsToAppear")
        } else {
            0
        }

        // Price below the CTA is shown by default, while the crossed-out price is hidden by
        // default.
        var showPriceBelowCta = true
        if (config.has("showPriceBelowCta")) {
            showPriceBelowCta = config.getBoolean("showPriceBelowCta")
        }

        // priceBreakdown is null both when the key is absent and when its name matches no
        // constant.
        val priceBreakdown = if (config.has("priceBreakdown")) {
            val data = config.getString("priceBreakdown")
            try {
                MM_PriceBreakdown.valueOf(data.uppercase())
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }

        var showCrossedOutPrice = false
        if (config.has("showCrossedOutPrice")) {
            showCrossedOutPrice = config.getBoolean("showCrossedOutPrice")
        }

        // If the key is absent, the badge defaults to DISCOUNT_PERCENTAGE, but an unrecognized
        // name sets it to null instead.
        var firstProductBadgeType: MM_ProductBadgeType? = MM_ProductBadgeType.DISCOUNT_PERCENTAGE
        if (config.has("firstProductBadgeType")) {
            val data = config.getString("firstProductBadgeType")
            try {
                firstProductBadgeType = MM_ProductBadgeType.valueOf(data.uppercase())
            } catch (e: Throwable) {
                e.printStackTrace()
                firstProductBadgeType = null
            }
        }

        return MM_BillingConfigData(
            firstProductId = firstProductId,
            secondProductId = secondProductId,
            showSecondButton = showSecondButton,
            closeButtonType = closeButtonType,
            closeButtonSecondsToAppear = closeButtonSecondsToAppear,
            showPriceBelowCta = showPriceBelowCta,
            priceBreakdown = priceBreakdown,
            showCrossedOutPrice = showCrossedOutPrice,
            firstProductBadgeType = firstProductBadgeType,
        )
    }

}
