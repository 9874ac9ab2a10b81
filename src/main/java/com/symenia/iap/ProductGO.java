package com.symenia.iap;

/**
 * A product as the store offers it. Saved with libGDX Json, so it keeps a no-arg constructor.
 */
public class ProductGO {
    public String productId;
    /**
     * Formatted for display, e.g. "$0.99".
     */
    public String price;
    /**
     * The price in millionths of the currency unit, e.g. 990000 for 0.99.
     */
    public long price_amount_micros;
    public String price_currency_code;
    public String description;
}
