/*
 * Drives the shop screen and the upgrade window through the launched app and checks what each
 * purchase grants. The first test keeps the real store wiring, which here finds no store and
 * answers every buy unpaid. It checks that each of the five buy buttons opens and then clears the
 * please-wait window, that no hints or no-ads are granted, and that a restore fails. The second
 * test swaps in PaidStore, which answers every purchase as paid, and checks the hint credits, the
 * no-ads flag and banner, and the crediting of owned purchases when the category screen shows. The
 * lookup and tap helpers come from ScreensTest.
 */
package com.symenia.games.classic.maze.labyrinth;

import static com.symenia.games.classic.maze.labyrinth.ScreensTest.button;
import static com.symenia.games.classic.maze.labyrinth.ScreensTest.label;
import static com.symenia.games.classic.maze.labyrinth.ScreensTest.prefs;
import static com.symenia.games.classic.maze.labyrinth.ScreensTest.startAtTitle;
import static com.symenia.games.classic.maze.labyrinth.ScreensTest.tapActor;
import static com.symenia.games.classic.maze.labyrinth.ScreensTest.waitForTimer;
import static com.symenia.games.classic.maze.labyrinth.ScreensTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Array;
import com.symenia.games.classic.maze.labyrinth.iap.IAPManager;
import com.symenia.games.classic.maze.labyrinth.screen.CategoryScreen;
import com.symenia.games.classic.maze.labyrinth.screen.ShopingScreen;
import com.symenia.games.classic.maze.labyrinth.ui.PleaseWaitWindow;
import com.symenia.games.classic.maze.labyrinth.ui.UpgradeWindow;
import com.symenia.iap.IAPConsumeListener;
import com.symenia.iap.IAPInitListener;
import com.symenia.iap.IAPInterface;
import com.symenia.iap.IAPPurchaseListener;
import com.symenia.iap.IAPQueryPurchasesListener;
import com.symenia.iap.IAPRestoreListener;
import com.symenia.iap.IAPSKUQueryListener;
import com.symenia.iap.ProductGO;
import com.symenia.iap.PurchaseDataGO;
import com.torverel.billing.MM_BillingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Device;

/**
 * The shop and the upgrade window, through AndroidLauncher: the real store path over
 * GooglePlayIAPManager, MM_BillingManager and the billing library (no Play Store here, so it
 * answers unpaid), and a store fed paid answers by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    /**
     * Prefix joined to each short product id to form the full id the store sees; for example
     * "5hintsv2" becomes P + "5hintsv2", which is what store.bought records.
     */
    private static final String P = "com.symenia.games.classic.maze.labyrinth.";
    /**
     * Skin style names of the five buy buttons, looked up by style both on the shop screen and
     * inside the upgrade window.
     */
    private static final String[] SHOP_BUTTONS = {"button_buy_one", "button_buy_two", "button_buy_three", "button_buy_four", "button_buy_five"};

    @Test
    public void everyProductRunsThePleaseWaitFlowAndTheStoreAnswersUnpaid() {
        // No-ads is saved as true before launch so the test can see that the title screen's
        // purchase refresh, which reaches no store, leaves it alone.
        prefs().edit().putBoolean("no_ads_purchased", true).commit();
        Device device = startAtTitle();
        MazeGame game = device.game();
        // the billing library found no Play Store to connect to
        assertNotEquals(BillingClient.BillingResponseCode.OK, billingManager(game).getBillingClientResponseCode());
        // and the refresh on title show left the saved no-ads alone
        assertTrue(prefs().getBoolean("no_ads_purchased", false));
        // Cleared after that check, so a no-ads wrongly granted by one of the unpaid buys would
        // show as true at the end.
        game.saveDataManager.setNoAdsPurchased(false);

        // Seeds the saved product data so the shop shows prices such as "$0.99" and "$19.99"
        // without any store query succeeding.
        game.saveDataManager.saveIAPData(products());
        // Snapshot of the hint count, compared once all ten unpaid attempts are done.
        int helps = game.saveDataManager.helps;
        tapActor(device, button(device, "image_buy_store"));
        assertTrue(device.game().getScreen() instanceof ShopingScreen);
        assertNotNull("iap_data prices", label(device, "$0.99"));
        assertNotNull(label(device, "$19.99"));
        for (String product : SHOP_BUTTONS) {
            tapActor(device, button(device, product));
            assertNotNull(product, window(device, PleaseWaitWindow.class));
            // The purchase path waits on a wall-clock timer, so waitForTimer is needed before the
            // unpaid answer can close the please-wait window.
            waitForTimer(device);
            assertNull(product, window(device, PleaseWaitWindow.class));
        }

        // the upgrade window's products go the same way
        device.back();
        // The X button opens the upgrade window, as
        // xButtonOpensTheUpgradeWindowAndBannerFollowsAdStatus checks; the extra second lets it
        // appear before the lookup.
        device.x();
        device.waitSeconds(1);
        UpgradeWindow upgrade = window(device, UpgradeWindow.class);
        for (String product : SHOP_BUTTONS) {
            // The match is limited to the upgrade window's descendants, so a button of the same
            // style elsewhere on the stage cannot be taken instead.
            tapActor(device, ScreensTest.find(device, Button.class, b -> b.isDescendantOf(upgrade) && product.equals(ScreensTest.styleOf(device, b))));
            assertNotNull(product, window(device, PleaseWaitWindow.class));
            waitForTimer(device);
            assertNull(product, window(device, PleaseWaitWindow.class));
        }

        // After five shop buys and five upgrade-window buys, all answered unpaid, the hint count
        // and the saved no-ads flag are both unchanged.
        assertEquals("nothing granted", helps, game.saveDataManager.helps);
        assertFalse(prefs().getBoolean("no_ads_purchased", false));

        // A one-element array lets the anonymous listener set a flag the test can read afterwards,
        // because captured locals must be effectively final.
        final boolean[] failed = new boolean[1];
        game.iapManager.restorePurchases(new IAPRestoreListener() {
            @Override
            public void restoreOk(Array<String> productIds) {
            }

            @Override
            public void restoreFailed() {
                failed[0] = true;
            }
        });
        // Two frames give the restore answer time to reach the listener before the flag is
        // checked.
        device.frames(2);
        assertTrue("restore fails without the store", failed[0]);
    }

    @Test
    public void paidPurchasesGrantHintsAndNoAds() {
        Device device = startAtTitle();
        MazeGame game = device.game();
        PaidStore store = new PaidStore();
        // Later purchase calls go through an IAPManager backed by PaidStore instead of the real
        // billing chain.
        game.iapManager = new IAPManager(game, store);
        View banner = device.activity().findViewById(R.id.banner_ad_view);
        assertEquals(View.VISIBLE, banner.getVisibility());

        int helps = game.saveDataManager.helps;
        tapActor(device, button(device, "image_buy_store"));
        tapActor(device, button(device, "button_buy_two"));
        waitForTimer(device);
        // button_buy_two is the 5-hint pack: the count rises by 5 and the first id recorded by the
        // store is P + "5hintsv2".
        assertEquals(helps + 5, game.saveDataManager.helps);
        assertEquals(P + "5hintsv2", store.bought.get(0));

        // button_buy_one is the no-ads product. Once it is paid, the saved flag is set, the banner
        // is hidden and the offer button leaves the shop.
        tapActor(device, button(device, "button_buy_one"));
        waitForTimer(device);
        assertTrue(prefs().getBoolean("no_ads_purchased", false));
        assertEquals(View.GONE, banner.getVisibility());
        assertNull("no-ads offer removed", button(device, "button_buy_one"));

        // owned purchases are read again when the categories show: a 25-hint pack is consumed
        // and credited, the no-ads purchase keeps ads off
        store.owned.add(new PurchaseDataGO(P + "removeads", "t1"));
        store.owned.add(new PurchaseDataGO(P + "25hintsv2", "t2"));
        // Showing the category screen makes the game read owned purchases through getPurchases.
        // The 25-hint pack is credited on top of the earlier 5, so the count ends at helps + 30.
        device.game().setScreen(new CategoryScreen(game));
        device.frames(2);
        assertEquals(helps + 30, game.saveDataManager.helps);
        assertTrue(prefs().getBoolean("no_ads_purchased", false));
    }

    // ---------------------------------------------------------------------------------------

    /** A store whose every purchase is paid, in the tests alone. */
    private static class PaidStore implements IAPInterface {
        /**
         * Every id passed to either purchase method, in call order. owned is what getPurchases
         * reports, and consumeProduct removes entries from it.
         */
        final List<String> bought = new ArrayList<>();
        final List<PurchaseDataGO> owned = new ArrayList<>();

        @Override
        public void init(IAPInitListener listener) {
            listener.connected();
        }

        @Override
        public void querySkus(List<String> skus, IAPSKUQueryListener listener) {
            // Every SKU query fails, so this store never supplies prices.
            listener.queryError();
        }

        @Override
        public void purchaseConsumable(String productId, IAPPurchaseListener listener) {
            bought.add(productId);
            listener.purchaseOk(productId);
        }

        @Override
        public void purchaseNonConsumable(String productId, IAPPurchaseListener listener) {
            bought.add(productId);
            listener.purchaseOk(productId);
        }

        @Override
        public void getPurchases(IAPQueryPurchasesListener listener) {
            // Hands out a copy, so entries that consumeProduct later removes from owned do not
            // change the list the listener already received.
            listener.onPurchasesLoaded(new ArrayList<>(owned));
        }

        @Override
        public void consumeProduct(PurchaseDataGO purchase, IAPConsumeListener listener) {
            // The consumed purchase leaves owned before the listener hears of it.
            owned.remove(purchase);
            listener.onConsumed(purchase);
        }

        @Override
        public void restorePurchases(IAPRestoreListener listener) {
            // Restore always fails here; the paid-path test does not use it.
            listener.restoreFailed();
        }
    }

    /**
     * Builds five products priced in USD, with ids made from P plus the short names. The $0.99 and
     * $19.99 entries are the prices the shop test looks for.
     */
    private static Array<ProductGO> products() {
        Array<ProductGO> products = new Array<>();
        for (String[] p : Arrays.asList(new String[]{"removeads", "$2.99"}, new String[]{"5hintsv2", "$0.99"},
                new String[]{"25hintsv2", "$3.99"}, new String[]{"100hintsv2", "$9.99"}, new String[]{"250hintsv2", "$19.99"})) {
            ProductGO product = new ProductGO();
            product.productId = P + p[0];
            product.price = p[1];
            product.price_currency_code = "USD";
            products.add(product);
        }
        return products;
    }

    /**
     * Reaches the billing manager by reflection through two private fields: IAPManager's
     * iapInterface, then that object's billingManager. getDeclaredField only sees fields declared
     * on the exact class, not inherited ones. Any reflective failure is rethrown as an
     * AssertionError so the test fails.
     */
    private static MM_BillingManager billingManager(MazeGame game) {
        try {
            Field store = IAPManager.class.getDeclaredField("iapInterface");
            store.setAccessible(true);
            Object manager = store.get(game.iapManager);
            Field billing = manager.getClass().getDeclaredField("billingManager");
            billing.setAccessible(true);
            return (MM_BillingManager) billing.get(manager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
