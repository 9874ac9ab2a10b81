/*
 * An immutable set of purchase settings with one required product id; every other field, from the
 * second product to close-button delay, price display and badge, has a default.
 */
package com.torverel.billing.config

data class MM_BillingConfigData (
        val firstProductId: String,
        val secondProductId: String? = null,
        val showSecondButton: Boolean = true,
        val closeButtonType: MM_CloseButtonType = MM_CloseButtonType.TOP_BUTTON,
        val closeButtonSecondsToAppear: Int = 0,
        val showPriceBelowCta: Boolean = true,
        val priceBreakdown: MM_PriceBreakdown? = null,
        val showCrossedOutPrice: Boolean = false,
        val firstProductBadgeType: MM_ProductBadgeType? = MM_ProductBadgeType.DISCOUNT_PERCENTAGE
    )
