/*
 * Wraps the Ivory_Java store calls for the "GooglePlay" module behind static methods that Java can
 * call. initialize starts the stores and registers for STORES_Initialized. When that event fires,
 * the code sets the shared flag, runs the initializer callback, then answers and empties the
 * queued product and purchase listeners. Before that flag is set, product and purchase requests
 * are queued; after it, they are answered at once. purchase fills in missing parameters and turns
 * the store's purchase state into a PurchaseResult.
 */
package com.torverel.billing

import com.torverel.ivorysdk.core.Ivory_Java

object MM_StorekitHelper {
    /**
     * Set only inside the STORES_Initialized callback, and never reset; it decides whether
     * requests are answered directly or queued.
     */
    private var isInitialized = false

    // Listeners waiting for the stores to finish initializing
    private var productLoadedListeners = mutableListOf<OnProductsLoadedListener>()
    private var purchasesLoadedListeners = mutableListOf<OnPurchasesLoadedListener>()


    @JvmStatic
    fun getProductDatas(): List<Ivory_Java.ProductData>{
        return Ivory_Java.Instance.Stores.GetProductDatasFromModule("GooglePlay").toList()
    }

    @JvmStatic
    fun getPurchases(): List<Ivory_Java.PurchaseData>{
        // Builds the list from each product's latest purchase and drops products that have none,
        // so it can be shorter than the product list.
        return getProductDatas().mapNotNull { Ivory_Java.Instance.Stores.GetProductLatestPurchaseData(it.productId) }
    }

    @JvmStatic
    fun initialize(listener: OnBillingInitializedListener) {
        if (isInitialized) {
            listener.onBillingInitialized()
        } else {
            Ivory_Java.Instance.Stores.Initialize()
            Ivory_Java.Instance.Events.AddSystemEventListener(Ivory_Java.SystemEvents.STORES_Initialized)
                    { _, _ ->
                        isInitialized = true
                        listener.onBillingInitialized()
                        notifyProductsLoaded()
                        notifyPurchasesLoaded()
                    };
        }
    }

    private fun notifyProductsLoaded() {
        productLoadedListeners.forEach {
            // The product list is fetched again for each queued listener rather than once for all
            // of them.
            it.onProductsLoaded(getProductDatas())
        }

        // Clearing the queue means each queued listener is notified at most once.
        productLoadedListeners.clear()
    }

    private fun notifyPurchasesLoaded() {
        purchasesLoadedListeners.forEach {
            it.onPurchasesLoaded(getPurchases())
        }

        purchasesLoadedListeners.clear()
    }

    @JvmStatic
    fun onProductsLoaded(listener: OnProductsLoadedListener) {
        if(isInitialized) {
            listener.onProductsLoaded(getProductDatas())
        } else {
            productLoadedListeners.add(listener)
        }
    }

    @JvmStatic
    fun onPurchasesLoaded(listener: OnPurchasesLoadedListener) {
        if(isInitialized) {
            listener.onPurchasesLoaded(getPurchases())
        } else {
            purchasesLoadedListeners.add(listener)
        }
    }

    @JvmStatic
    fun purchase(productId: String, parameters: String?, listener: OnPurchaseResultListener) {
        var purchaseParameters = parameters
        // When the caller gives no parameters, they come from the product's first offer, and the
        // result is converted to a String.
        if(purchaseParameters == null){
            val productData = Ivory_Java.Instance.Stores.GetProductData(productId)

            purchaseParameters = productData?.let {
                MM_BillingHelper.getFirstOfferPurchaseParameters(
                    it
                )
            }.toString()
        }

        Ivory_Java.Instance.Stores.Purchase(productId, purchaseParameters, { purchaseState, errors ->
            if(purchaseState == Ivory_Java.Product_PurchaseState.VerifiedPurchase){
                listener.onPurchaseResult(PurchaseResult.Success(productId))
            } else {
                listener.onPurchaseResult(PurchaseResult.Error(productId, errors?.toString()))
            }
        })
    }

    interface OnBillingInitializedListener {
        fun onBillingInitialized()
    }

    interface OnProductsLoadedListener {
        fun onProductsLoaded(products: List<Ivory_Java.ProductData>)
    }

    interface OnPurchasesLoadedListener {
        fun onPurchasesLoaded(purchases: List<Ivory_Java.PurchaseData>)
    }

    interface OnPurchaseResultListener {
        fun onPurchaseResult(result: PurchaseResult)
    }
    sealed class PurchaseResult {
        data class Success(val productId: String) : PurchaseResult()
        data class Error(val productId: String, val errorCode: String?) : PurchaseResult()
    }
}
