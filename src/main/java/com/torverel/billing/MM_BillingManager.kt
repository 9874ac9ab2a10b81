package com.torverel.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.torverel.billing.util.Security
import java.io.IOException
import java.util.Objects

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to it through BillingClient
 * and caches temporary states/data if needed
 */
class MM_BillingManager(
    private val context: Context,
    private val licenseKey: String,
    private val billingUpdatesListener: BillingUpdatesListener? = null
) : PurchasesUpdatedListener {
    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    interface BillingUpdatesListener {
        fun onPurchasesUpdated(purchases: List<Purchase>, isFreshPurchase: Boolean)
        fun onConsumeFinished(token: String?, result: Int)
        fun onBillingClientSetupFinished()
        fun onErrorDuringPurchase(errorCode: Int)
        fun onNetworkErrorDuringPurchase()
    }

    /**
     * Built in init with this object as the purchases-updated listener, so every purchase-flow
     * result arrives in onPurchasesUpdated below.
     */
    private val billingClient: BillingClient
    private val purchases: MutableList<Purchase> = ArrayList()
    /**
     * Created on the first consumeAsync call and only ever added to, so each token is sent for
     * consumption at most once per manager instance.
     */
    private var tokensToBeConsumed: MutableSet<String>? = null
    private var isServiceConnected = false
    /**
     * Stays -1 until the first setup callback, then holds the latest setup response code.
     */
    var billingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED
        private set
    /**
     * Filled only by queryProductDetails and never cleared; initiatePurchaseFlow can launch only
     * for product ids already cached here.
     */
    private val productDetailsList: MutableSet<ProductDetails> = HashSet()

    init {
        log("Creating Billing client.")
        // Pending one-time purchases are reported through onPurchasesUpdated like completed ones.
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
            )
            .enableAutoServiceReconnection()
            .setListener(this).build()

        log("Starting setup.")

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(Runnable {
            // Runs only after an OK setup response, and notifies the listener before the inventory
            // query starts.
            billingUpdatesListener?.onBillingClientSetupFinished()

            // Notifying the listener that billing client is ready
            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            log("Setup successful. Querying inventory.")
            queryPurchases()
        })
    }

    /**
     * When disconnected, the request waits for a new connection and runs only if that setup
     * returns OK; otherwise it is dropped without a callback.
     */
    private fun executeServiceRequest(runnable: Runnable) {
        if (isServiceConnected) {
            runnable.run()
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable)
        }
    }

    /**
     * Finds cached product details by product id
     */
    private fun findBySku(sku: String): ProductDetails? {
        if (productDetailsList.isEmpty()) {
            return null
        }
        // Linear scan; the first cached entry with a matching id wins.
        for (pd in productDetailsList) {
            if (pd.productId == sku) {
                return pd
            }
        }
        return null
    }

    /**
     * Handle a new purchase
     */
    private fun handlePurchase(purchase: Purchase): Boolean {
        // A purchase with a bad signature is neither acknowledged nor stored in the purchases
        // field.
        if (!verifyValidSignature(purchase.originalJson, purchase.signature)) {
            log("Got a purchase: $purchase; but signature is bad. Skipping...")
            return false
        }

        // Only unacknowledged purchases are sent, so re-reported purchases do not trigger a second
        // acknowledgement.
        if (!purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            // The acknowledgement result is not inspected or forwarded to the listener.
            val listener =
                AcknowledgePurchaseResponseListener { Objects.toString(purchase) }
            billingClient.acknowledgePurchase(params, listener)
        }

        log("Got a verified purchase: $purchase")

        // Fresh purchases append here; the list is cleared only when a full inventory query
        // finishes.
        purchases.add(purchase)
        return true
    }

    private fun log(message: String) {}

    /**
     * The parameter shadows the purchases field; handlePurchase writes to the field, not to this
     * list.
     */
    private fun onPurchasesSuccessfullyUpdated(purchases: List<Purchase>, isFreshPurchase: Boolean) {
        val verifiedPurchases = purchases.filter { handlePurchase(it) }

        // The listener gets the verified purchases sorted oldest first.
        billingUpdatesListener?.onPurchasesUpdated(
            verifiedPurchases.sortedBy { it.purchaseTime },
            isFreshPurchase
        )
    }

    private fun onQueryPurchasesFinished(purchaseList: List<Purchase>) {
        log("Query inventory was successful.")

        // Clearing purchases from old runs.
        purchases.clear()
        // Inventory results are flagged as not fresh, unlike results from a purchase flow.
        onPurchasesSuccessfullyUpdated(purchaseList, false)
    }

    /**
     * Query purchases and report an updated list to the listener
     */
    private fun queryPurchases() {
        // Both INAPP and SUBS purchases are queried to get all the purchases
        executeServiceRequest(Runnable {
            // Taken once before both queries, so the second log shows the combined INAPP and SUBS
            // time.
            val t = System.currentTimeMillis()
            val queryParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
            // Performing async call to determine a list of users' purchases
            billingClient.queryPurchasesAsync(
                queryParams,
                PurchasesResponseListener { billingResult, purchasesList ->
                    log("Querying purchases elapsed time: " + (System.currentTimeMillis() - t) + "ms")

                    // A failed INAPP query does not stop the SUBS query; whatever list came back
                    // is still merged.
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        log("queryPurchases() got an error response code: " + billingResult.responseCode)
                    }

                    // Then also requesting subscriptions
                    val queryParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
                    // Nested inside the INAPP callback so the merged list is reported once, after
                    // both queries finish.
                    billingClient.queryPurchasesAsync(
                        queryParams,
                        PurchasesResponseListener { billingResult, purchasesList2 ->
                            log("Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - t) + "ms")
                            // This billingResult is the SUBS result and shadows the INAPP one.
                            log("Querying subscriptions result code: " + billingResult.responseCode + " res: " + purchasesList2.size)

                            val resultPurchases: MutableList<Purchase?> = ArrayList()
                            if (purchasesList != null) {
                                resultPurchases.addAll(purchasesList)
                            }
                            resultPurchases.addAll(purchasesList2)

                            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                                log("Got an error response trying to query subscription purchases")
                            }

                            // The list is typed with nullable elements; the cast hands it on as
                            // non-null purchases.
                            @Suppress("UNCHECKED_CAST")
                            onQueryPurchasesFinished(resultPurchases as List<Purchase>)
                        }
                    )
                }
            )
        })
    }

    /**
     * Start a connection to the BillingClient. This is a pretty long operation, so we perform it as
     * an async operation. We also report the result if the billing connection had a state change
     *
     * @param executeOnSuccess The Runnable that we want to execute once the service connection is properly established
     */
    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        // Each call registers a new state listener; the runnable runs only on an OK response.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                log("Setup finished. Response code: $responseCode")

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true

                    executeOnSuccess?.run()
                }

                // Set after the runnable runs, so code inside it still sees the previous value,
                // e.g. -1 during the very first setup.
                billingClientResponseCode = responseCode
            }

            override fun onBillingServiceDisconnected() {
                // Only the flag changes; the next executeServiceRequest starts a new connection.
                isServiceConnected = false
            }
        })
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     *
     *
     * Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     *
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        // Only IOException is turned into false; other exceptions from the check propagate to the
        // caller.
        try {
            return Security.verifyPurchase(licenseKey, signedData, signature)
        } catch (e: IOException) {
            log("Got an exception trying to validate a purchase: $e")
        }
        return false
    }

    /**
     * The listener gets onConsumeFinished with the raw response code whether consumption succeeded
     * or not.
     */
    fun consumeAsync(purchaseToken: String) {
        // If we've already scheduled to consume this token - no action is needed
        if (tokensToBeConsumed == null) {
            tokensToBeConsumed = HashSet()
        } else if (tokensToBeConsumed!!.contains(purchaseToken)) {
            log("Token was already scheduled to be consumed - skipping...")
            // Repeated calls for the same token are ignored even after the first consumption
            // failed.
            return
        }
        tokensToBeConsumed?.add(purchaseToken)
        // Generating Consume Response listener
        val onConsumeListener =
            ConsumeResponseListener { billingResult, _ ->
                val responseCode = billingResult.responseCode
                log("onConsumeResponse() $responseCode")
                // Notify the listener about consumed purchase
                billingUpdatesListener?.onConsumeFinished(purchaseToken, responseCode)
            }

        // Creating a runnable from the request to use it inside our connection retry policy below
        executeServiceRequest(Runnable {
            // Consume the purchase with the given token
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()

            billingClient.consumeAsync(consumeParams, onConsumeListener)
        })
    }

    /**
     * Clean resources
     */
    fun destroy() {
        log("Destroying the manager.")

        // endConnection is skipped when the client is not ready.
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }


    /**
     * Does nothing when skuId is not cached; queryProductDetails must have returned it first.
     */
    fun initiatePurchaseFlow(activity: Activity, skuId: String) {
        executeServiceRequest(Runnable {
            findBySku(skuId)?.let { productDetails ->
                /*
                For One time purchase flow we can use a null offer token
                For subs purchase flow we need to pass offer token
                */
                val productDetailsParamsListBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)

                // Subscriptions use the first offer's token; without offer details the flow is not
                // launched.
                if (productDetails.productType == BillingClient.ProductType.SUBS) {
                    productDetails.subscriptionOfferDetails
                        ?.get(0)
                        ?.let { details ->
                            val offerToken = details.offerToken
                            offerToken?.let { token ->
                                productDetailsParamsListBuilder.setOfferToken(token)
                            } ?: return@Runnable
                        } ?: return@Runnable
                }

                val productDetailsParamsList = listOf(productDetailsParamsListBuilder.build())
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()

                // Launch the billing flow
                billingClient.launchBillingFlow(activity, billingFlowParams)
            }
        }
        )
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val resultCode = billingResult.responseCode

        if (resultCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            onPurchasesSuccessfullyUpdated(purchases, true)
        } else if (resultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Cancellation is not reported to the listener.
            log("onPurchasesUpdated() - user cancelled the purchase flow - skipping")
        } else {
            log("onPurchasesUpdated() got unknown resultCode: $resultCode")
            // SERVICE_UNAVAILABLE is reported as a network error; every other failure code is
            // passed through.
            if (resultCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                billingUpdatesListener?.onNetworkErrorDuringPurchase()
            } else {
                billingUpdatesListener?.onErrorDuringPurchase(resultCode)
            }
        }
    }

    fun queryProductDetails(productType: String, skuList: List<String>, listener: ProductDetailsResponseListener) {
        executeServiceRequest(Runnable {
            // One entry per id, all sharing the same productType.
            val products: MutableList<QueryProductDetailsParams.Product> = ArrayList()
            for (productId in skuList) {
                val product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build()
                products.add(product)
            }

            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build()

            billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                ProductDetailsResponseListener { billingResult, queryResult ->
                    // cache returned queryResult.productDetailsList
                    productDetailsList.addAll(queryResult.productDetailsList)
                    listener.onProductDetailsResponse(billingResult, queryResult)
                }
            )
        })
    }

    fun queryPurchasesIfInitialized() {
        // Skipped until a setup has returned OK.
        if (billingClientResponseCode == BillingClient.BillingResponseCode.OK) {
            queryPurchases()
        }
    }

    companion object {
        const val BILLING_MANAGER_NOT_INITIALIZED = -1

        private const val TAG = "MM_BillingManager"
    }
}
