/*
 * Connects the game's IAPInterface to Google Play Billing through a billing manager that reports
 * verified purchases back to this class as its listener. Each game call moves to the UI thread
 * before it touches the manager or the purchase flow state, and every answer to the game is posted
 * to the render thread with Gdx.app.postRunnable. Only one purchase flow is tracked at a time, in
 * purchaseProductId, purchaseConsumable, purchaseToken and purchaseListener, and a consumable flow
 * ends only in onConsumeFinished. Owned-purchase queries and restores queue their listeners until
 * the next non-fresh onPurchasesUpdated, which answers them all, clears them and stores the owned
 * ids with PurchasesHelper.
 */
package com.symenia.iap;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.torverel.billing.MM_BillingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Google Play store over MM_BillingManager. All store work runs on the UI thread; the game's
 * listeners are called on the render thread.
 *
 * MM_BillingManager reports only purchases whose signature it verified against the licence key.
 * No key is built into this app, so no purchase verifies and none reaches the game.
 */
public class GooglePlayIAPManager implements IAPInterface, MM_BillingManager.BillingUpdatesListener {

    private static final String LICENSE_KEY = "";

    /**
     * Hosts the purchase flow UI and is the Context that PurchasesHelper stores owned ids under.
     */
    private final AppCompatActivity activity;
    /**
     * Null until the runnable posted by init has run, so every call made before then finds no
     * manager.
     */
    private MM_BillingManager billingManager;
    /**
     * Kept so that onBillingClientSetupFinished can answer the caller of init.
     */
    private IAPInitListener initListener;

    /**
     * Ids the store returned details for; only these can be bought.
     */
    private final Set<String> knownProductIds = new HashSet<>();

    /**
     * The purchase flow in progress, if any.
     */
    private String purchaseProductId;
    /**
     * Chooses whether a matching fresh purchase is consumed before purchaseOk or reported at once;
     * failPurchase leaves it as it is, and the next flow overwrites it.
     */
    private boolean purchaseConsumable;
    /**
     * Non-null only while the flow's consumable purchase is being consumed; onConsumeFinished
     * matches on it, and fresh updates are ignored while it is set.
     */
    private String purchaseToken;
    /**
     * Null means that no purchase flow is waiting for an answer.
     */
    private IAPPurchaseListener purchaseListener;

    /**
     * Both lists are answered and emptied together by the next non-fresh onPurchasesUpdated,
     * whichever call asked for it.
     */
    private final List<IAPQueryPurchasesListener> queryListeners = new ArrayList<>();
    private final List<IAPRestoreListener> restoreListeners = new ArrayList<>();
    /**
     * Keyed by purchase token; consuming the same token again replaces the earlier listener.
     */
    private final Map<String, Runnable> consumeListeners = new HashMap<>();

    public GooglePlayIAPManager(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void init(final IAPInitListener listener) {
        activity.runOnUiThread(() -> {
            initListener = listener;
            // The manager gets this object as its listener, so its setup result arrives in
            // onBillingClientSetupFinished.
            billingManager = new MM_BillingManager(activity, LICENSE_KEY, this);
        });
    }

    @Override
    public void querySkus(final List<String> skus, final IAPSKUQueryListener listener) {
        activity.runOnUiThread(() -> billingManager.queryProductDetails(BillingClient.ProductType.INAPP, skus,
                (billingResult, queryResult) -> {
                    // Any response other than OK fails the whole query, and no products are
                    // returned.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Gdx.app.postRunnable(listener::queryError);
                        return;
                    }
                    final List<ProductGO> products = new ArrayList<>();
                    for (ProductDetails details : queryResult.getProductDetailsList()) {
                        ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
                        // A product without a one-time offer, such as a subscription, is left out,
                        // so it never becomes buyable.
                        if (offer == null) {
                            continue;
                        }
                        ProductGO product = new ProductGO();
                        product.productId = details.getProductId();
                        product.price = offer.getFormattedPrice();
                        product.price_amount_micros = offer.getPriceAmountMicros();
                        product.price_currency_code = offer.getPriceCurrencyCode();
                        product.description = details.getDescription();
                        products.add(product);
                    }
                    // Filled on the UI thread, the same thread on which purchase() reads it.
                    activity.runOnUiThread(() -> {
                        for (ProductGO product : products) {
                            knownProductIds.add(product.productId);
                        }
                    });
                    Gdx.app.postRunnable(() -> listener.queryOk(products));
                }));
    }

    @Override
    public void purchaseConsumable(String productId, IAPPurchaseListener listener) {
        purchase(productId, true, listener);
    }

    @Override
    public void purchaseNonConsumable(String productId, IAPPurchaseListener listener) {
        purchase(productId, false, listener);
    }

    /**
     * Fails at once when the store is not connected or does not know the product. A flow still
     * waiting for an answer is failed first.
     */
    private void purchase(final String productId, final boolean consumable, final IAPPurchaseListener listener) {
        activity.runOnUiThread(() -> {
            // Gives any earlier flow's listener purchaseError before this flow replaces it, so
            // each listener hears once at most.
            failPurchase();
            if (billingManager == null
                    || billingManager.getBillingClientResponseCode() != BillingClient.BillingResponseCode.OK
                    || !knownProductIds.contains(productId)) {
                Gdx.app.postRunnable(listener::purchaseError);
                return;
            }
            purchaseProductId = productId;
            purchaseConsumable = consumable;
            purchaseListener = listener;
            // The answer comes back through onPurchasesUpdated with isFreshPurchase true, or
            // through one of the two purchase error callbacks.
            billingManager.initiatePurchaseFlow(activity, productId);
        });
    }

    /**
     * Answers nothing while the store is not connected, so the game keeps what it knew.
     */
    @Override
    public void getPurchases(final IAPQueryPurchasesListener listener) {
        activity.runOnUiThread(() -> {
            // When not connected, the listener is dropped and is never called.
            if (isConnected()) {
                queryListeners.add(listener);
                billingManager.queryPurchasesIfInitialized();
            }
        });
    }

    @Override
    public void consumeProduct(final PurchaseDataGO purchase, final IAPConsumeListener listener) {
        activity.runOnUiThread(() -> {
            // Registered before consumeAsync so that onConsumeFinished can find it by token.
            consumeListeners.put(purchase.purchaseToken, () -> listener.onConsumed(purchase));
            billingManager.consumeAsync(purchase.purchaseToken);
        });
    }

    @Override
    public void restorePurchases(final IAPRestoreListener listener) {
        activity.runOnUiThread(() -> {
            if (isConnected()) {
                restoreListeners.add(listener);
                billingManager.queryPurchasesIfInitialized();
            } else {
                // Unlike getPurchases, a restore that cannot run tells the game that it failed.
                Gdx.app.postRunnable(listener::restoreFailed);
            }
        });
    }

    /**
     * Does nothing while the runnable posted by init has not yet run.
     */
    public void destroy() {
        if (billingManager != null) {
            billingManager.destroy();
        }
    }

    private boolean isConnected() {
        return billingManager != null
                && billingManager.getBillingClientResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    private void failPurchase() {
        if (purchaseListener != null) {
            Gdx.app.postRunnable(purchaseListener::purchaseError);
        }
        purchaseListener = null;
        purchaseProductId = null;
        purchaseToken = null;
    }

    @Override
    public void onBillingClientSetupFinished() {
        // The listener is read now, before the runnable is posted, and not when the runnable runs.
        final IAPInitListener listener = initListener;
        Gdx.app.postRunnable(listener::connected);
    }

    /**
     * The purchases are the verified ones; only completed ones count (a pending one is paid later).
     * isFreshPurchase is true for the answer to a purchase flow, false for the list of owned
     * purchases.
     */
    @Override
    public void onPurchasesUpdated(List<? extends Purchase> purchases, boolean isFreshPurchase) {
        final List<PurchaseDataGO> owned = new ArrayList<>();
        for (Purchase purchase : purchases) {
            // Pending purchases are skipped; a purchase covering several products gives one entry
            // per product, each with the same token.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                for (String productId : purchase.getProducts()) {
                    owned.add(new PurchaseDataGO(productId, purchase.getPurchaseToken()));
                }
            }
        }

        if (isFreshPurchase) {
            // Ignored when no flow is waiting or when the flow's consume is already under way.
            if (purchaseListener == null || purchaseToken != null) {
                return;
            }
            // The first entry matching the flow's product wins: for a consumable "coins" with
            // token T, purchaseToken becomes T and consumeAsync(T) runs; onConsumeFinished(T, OK)
            // then calls purchaseOk("coins").
            for (PurchaseDataGO purchase : owned) {
                if (purchase.productId.equals(purchaseProductId)) {
                    if (purchaseConsumable) {
                        purchaseToken = purchase.purchaseToken;
                        billingManager.consumeAsync(purchase.purchaseToken);
                    } else {
                        purchaseOk();
                    }
                    return;
                }
            }
            // A fresh update that lacks the flow's product, for example one holding only a pending
            // purchase, fails the flow.
            failPurchase();
            return;
        }

        // Two collections are built because restore listeners take a libGDX Array and query
        // listeners take a List.
        final Array<String> productIds = new Array<>();
        final List<String> productIdList = new ArrayList<>();
        for (PurchaseDataGO purchase : owned) {
            productIds.add(purchase.productId);
            productIdList.add(purchase.productId);
        }
        // Replaces the stored set, even with an empty one.
        PurchasesHelper.setPurchases(activity, productIdList);
        for (final IAPQueryPurchasesListener listener : queryListeners) {
            Gdx.app.postRunnable(() -> listener.onPurchasesLoaded(owned));
        }
        queryListeners.clear();
        for (final IAPRestoreListener listener : restoreListeners) {
            Gdx.app.postRunnable(() -> listener.restoreOk(productIds));
        }
        restoreListeners.clear();
    }

    private void purchaseOk() {
        // Copied before the fields are cleared, because the posted runnable runs later.
        final IAPPurchaseListener listener = purchaseListener;
        final String productId = purchaseProductId;
        Gdx.app.postRunnable(() -> listener.purchaseOk(productId));
        purchaseListener = null;
        purchaseProductId = null;
        purchaseToken = null;
    }

    /**
     * A consumable bought in the purchase flow counts as bought once it is consumed.
     */
    @Override
    public void onConsumeFinished(String token, int result) {
        boolean consumed = result == BillingClient.BillingResponseCode.OK;
        // Removed whatever the result, so a listener whose consume failed is never called.
        Runnable consumeListener = consumeListeners.remove(token);
        // When the token is the flow's, only the purchase listener hears, and a consumeProduct
        // listener for the same token is dropped.
        if (purchaseListener != null && token != null && token.equals(purchaseToken)) {
            if (consumed) {
                purchaseOk();
            } else {
                failPurchase();
            }
        } else if (consumed && consumeListener != null) {
            Gdx.app.postRunnable(consumeListener);
        }
    }

    @Override
    public void onErrorDuringPurchase(int errorCode) {
        // Any error code ends the flow the same way.
        failPurchase();
    }

    @Override
    public void onNetworkErrorDuringPurchase() {
        failPurchase();
    }
}
