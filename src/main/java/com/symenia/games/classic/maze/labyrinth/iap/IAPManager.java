/*
 * Connects the game to a store through IAPInterface. It keeps a product list sorted by price and
 * cached through saveDataManager, and it turns owned purchases into saved unlocks, hint credits
 * and ad settings. initialize must run first: it loads the cached list, and then, once the store
 * connects, it queries the fixed SKU list and, on Android only, reads owned purchases through
 * refreshPurchases. Purchase and restore calls go straight to the store interface, and if no
 * interface was given they call the listener's error method instead. Hint packs are consumed
 * during the refresh, and their hints are added in the consume callback.
 */
package com.symenia.games.classic.maze.labyrinth.iap;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.go.gameparams.CategoryGO;
import com.symenia.games.classic.maze.labyrinth.trackermanager.TrackerManager;
import com.symenia.iap.IAPConsumeListener;
import com.symenia.iap.IAPInitListener;
import com.symenia.iap.IAPInterface;
import com.symenia.iap.IAPPurchaseListener;
import com.symenia.iap.IAPQueryPurchasesListener;
import com.symenia.iap.IAPRestoreListener;
import com.symenia.iap.IAPSKUQueryListener;
import com.symenia.iap.ProductGO;
import com.symenia.iap.PurchaseDataGO;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class IAPManager {

    /**
     * Product ids come in older and newer forms; the newer ones are queried, and the older ones
     * are still recognised when reading purchases or deciding consumability.
     */
    public static final String PRODUCT_NO_ADS_V3 =  "com.symenia.games.classic.maze.labyrinth.removeads";
    public static final String PRODUCT_NO_ADS_V2 =  "com.symenia.games.classic.maze.labyrinth.noadsv2";
    public static final String PRODUCT_NO_ADS =  "com.symenia.games.classic.maze.labyrinth.noads";
    public static final String PRODUCT_5_HINTS_V1 =  "com.symenia.games.classic.maze.labyrinth.5hints";
    public static final String PRODUCT_5_HINTS =  "com.symenia.games.classic.maze.labyrinth.5hintsv2";
    public static final String PRODUCT_25_HINTS_V1 =  "com.symenia.games.classic.maze.labyrinth.25hints";
    public static final String PRODUCT_25_HINTS =  "com.symenia.games.classic.maze.labyrinth.25hintsv2";
    public static final String PRODUCT_100_HINTS_V1 =  "com.symenia.games.classic.maze.labyrinth.100hints";
    public static final String PRODUCT_100_HINTS =  "com.symenia.games.classic.maze.labyrinth.100hintsv2";
    public static final String PRODUCT_250_HINTS_V1 =  "com.symenia.games.classic.maze.labyrinth.250hints";
    public static final String PRODUCT_250_HINTS =  "com.symenia.games.classic.maze.labyrinth.250hintsv2";
    public static final String PRODUCT_UNLOCK_ALL =  "com.symenia.games.classic.maze.labyrinth.unlockall";
    public static final String PRODUCT_UNLOCK_CLASSIC_LEVELS =  "com.symenia.games.classic.maze.labyrinth.unlockclassiclevels";
    public static final String PRODUCT_UNLOCK_ENEMIES_LEVELS =  "com.symenia.games.classic.maze.labyrinth.unlockenemieslevels";
    public static final String PRODUCT_UNLOCK_ICE_FLOOR_LEVELS =  "com.symenia.games.classic.maze.labyrinth.unlockicefloorlevels";
    public static final String PRODUCT_UNLOCK_DARKNESS_LEVELS =  "com.symenia.games.classic.maze.labyrinth.unlockdarknesslevels";
    public static final String PRODUCT_UNLOCK_TRAPS_LEVELS =  "com.symenia.games.classic.maze.labyrinth.unlocktrapslevels";
    public static final String PRODUCT_UNLOCK_TIME_TRIAL_LEVELS =  "com.symenia.games.classic.maze.labyrinth.unlocktimetriallevels";
    public static final String PRODUCT_PLAY_PASS =  "mazes_play_pass";


    /**
     * Built once when the class is first loaded, so Gdx.app must already be set by then; iOS
     * queries only the no-ads and four hint products, while every other platform also queries the
     * unlock products and the play pass.
     */
    private static final ArrayList<String> skuList = new ArrayList<String>(){{
        if(Gdx.app.getType() == Application.ApplicationType.iOS){
            add(PRODUCT_NO_ADS);
            add(PRODUCT_5_HINTS);
            add(PRODUCT_25_HINTS);
            add(PRODUCT_100_HINTS);
            add(PRODUCT_250_HINTS);
        }
        else{
            add(PRODUCT_NO_ADS_V3);
            add(PRODUCT_5_HINTS);
            add(PRODUCT_25_HINTS);
            add(PRODUCT_100_HINTS);
            add(PRODUCT_250_HINTS);
            add(PRODUCT_UNLOCK_CLASSIC_LEVELS);
            add(PRODUCT_UNLOCK_ENEMIES_LEVELS);
            add(PRODUCT_UNLOCK_ICE_FLOOR_LEVELS);
            add(PRODUCT_UNLOCK_DARKNESS_LEVELS);
            add(PRODUCT_UNLOCK_TRAPS_LEVELS);
            add(PRODUCT_UNLOCK_TIME_TRIAL_LEVELS);
            add(PRODUCT_PLAY_PASS);
            add(PRODUCT_UNLOCK_ALL);
        }
    }};

    /**
     * Covers both the newer and older ids of the four hint packs; a null productId throws
     * NullPointerException because equals is called on it.
     */
    public static boolean isConsumable(String productId){
        return productId.equals(PRODUCT_5_HINTS) || productId.equals(PRODUCT_25_HINTS) || productId.equals(PRODUCT_100_HINTS) || productId.equals(PRODUCT_250_HINTS) //NEW PRODUCTS
                || productId.equals(PRODUCT_5_HINTS_V1) || productId.equals(PRODUCT_25_HINTS_V1) || productId.equals(PRODUCT_100_HINTS_V1) || productId.equals(PRODUCT_250_HINTS_V1) //OLD PRODUCTS
                ;
    }

    private final IAPInterface iapInterface;
    private final TrackerManager trackerManager;

    /**
     * The tracker is read from the game once, so game.trackerManager must be assigned before this
     * constructor runs, or click tracking stays off.
     */
    public IAPManager(MazeGame game, IAPInterface iapInterface) {
        this.iapInterface = iapInterface;
        trackerManager = game.trackerManager;
    }

    /**
     * Null until initialize runs; after that it holds the cached products and is refilled by each
     * successful query.
     */
    public Array<ProductGO> productsList;

    /**
     * Replaces the product list with the store's answer, sorts it and saves it; a query error
     * changes nothing, so the cached list stays in use.
     */
    private void queryProducts(final MazeGame game) {
        iapInterface.querySkus(skuList, new IAPSKUQueryListener() {
            @Override
            public void queryError() {

            }

            @Override
            public void queryOk(final List<ProductGO> productList) {
                // The list is cleared in place, so any code holding this same Array reference sees
                // the new contents.
                productsList.clear();
                for (int i = 0; i < productList.size(); i++) {
                    productsList.add(productList.get(i));
                }

                // Sorted cheapest first by price in micros; for example, 990000 comes before
                // 4990000, and equal prices keep no defined order between them.
                productsList.sort(new Comparator<ProductGO>() {
                    @Override
                    public int compare(ProductGO t0, ProductGO t1) {
                        if(t0.price_amount_micros > t1.price_amount_micros)
                            return 1;
                        else if (t0.price_amount_micros < t1.price_amount_micros)
                            return -1;
                        else
                            return 0;
                    }
                });

                game.saveDataManager.saveIAPData(productsList);
            }
        });
    }


    /**
     * Only stores the unlocked flag for the category string.
     */
    private void unlockLevel(MazeGame game, String levelType){
        game.saveDataManager.setUnlockLevel(true, levelType);
    }

    private void unlockTimeTrialLevels(MazeGame game){
        CategoryGO timeTrialCategory = null;

        // Scans every category and keeps the last one whose id is "time_trial"; time-trial levels
        // are unlocked only if such a category exists in the game parameters.
        for (int i = 0; i < game.gameParams.getCategories().size; i++) {
            if(game.gameParams.getCategories().get(i).getId().equals("time_trial"))
                timeTrialCategory = game.gameParams.getCategories().get(i);
        }

        if(timeTrialCategory != null){
            unlockLevel(game, "time_trial");
        }
    }

    public void initialize(final MazeGame game) {
        Json json = new Json();
        json.setIgnoreUnknownFields(true);
        json.setIgnoreDeprecated(true);

        // The cached product list is loaded first, so products can be shown before the store
        // answers.
        productsList = game.saveDataManager.getIAPData();
        // An empty list stands in for a missing cache, so queryOk can clear and fill it.
        if(productsList == null){
            productsList = new Array<>();
        }

        // Without a store interface, no query or refresh ever runs, and only the cached products
        // are available.
        if (iapInterface != null) {
            iapInterface.init(new IAPInitListener() {

                @Override
                public void connected() {
                    queryProducts(game);

                    // Owned purchases are read automatically only on Android; other platforms
                    // depend on restorePurchases or on an explicit refreshPurchases call.
                    if(Gdx.app.getType() == Application.ApplicationType.Android){
                        refreshPurchases(game);
                    }
                }

                @Override
                public void disconnected() {
                }
            });
        }
    }

    /**
     * With no store interface the error callback runs right away; the click is tracked either way.
     */
    public void purchaseConsumable(final String productId, final IAPPurchaseListener purchaseListener) {
        if (iapInterface != null) {
            iapInterface.purchaseConsumable(productId, purchaseListener);
        } else
            purchaseListener.purchaseError();

        if (trackerManager != null)
            trackerManager.trackIapClicked();
    }

    public void purchaseNonConsumable(final String productId, final IAPPurchaseListener purchaseListener) {
        if (iapInterface != null) {
            iapInterface.purchaseNonConsumable(productId, purchaseListener);
        } else
            purchaseListener.purchaseError();

        if (trackerManager != null)
            trackerManager.trackIapClicked();
    }

    /**
     * Goes through every owned purchase the store reports and applies its effects: ad flags,
     * category unlocks and consumption of hint packs. Then it writes the no-ads and play-pass
     * state back to saved data.
     */
    public void refreshPurchases(final MazeGame game) {
        iapInterface.getPurchases(new IAPQueryPurchasesListener() {
            @Override
            public void onPurchasesLoaded(List<PurchaseDataGO> list) {

                // Both flags start false, so if no matching purchase is found, the saved no-ads
                // and play-pass state is cleared at the end.
                boolean disableAds = false;
                boolean playPass = false;


                if (list != null) {

                    for (int i = 0; i < list.size(); i++) {

                        PurchaseDataGO purchase = list.get(i);

                        String productId = purchase.productId;

                        // Unlock-all counts as a no-ads purchase and, further down, also unlocks
                        // every category.
                        boolean isUnlockAllProduct = productId.equals(PRODUCT_UNLOCK_ALL);

                        // These purchases remove ads
                        if (productId.equals(IAPManager.PRODUCT_NO_ADS_V3)
                                || productId.equals(IAPManager.PRODUCT_NO_ADS_V2)
                                || productId.equals(IAPManager.PRODUCT_NO_ADS)
                                || isUnlockAllProduct) {
                            disableAds = true;
                        }

                        // The play pass turns on both the play-pass state and ad removal.
                        if(productId.equals(IAPManager.PRODUCT_PLAY_PASS)){
                            playPass = true;
                            disableAds = true;
                        }


                        // Each purchase matches at most one branch of this chain; unlock-all
                        // unlocks the same five categories as the single products plus time trial.
                        if(productId.equals(IAPManager.PRODUCT_UNLOCK_CLASSIC_LEVELS)){
                            unlockLevel(game, "classic");
                        }
                        else if(productId.equals(IAPManager.PRODUCT_UNLOCK_ENEMIES_LEVELS)){
                            unlockLevel(game, "enemies");
                        }
                        else if(productId.equals(IAPManager.PRODUCT_UNLOCK_ICE_FLOOR_LEVELS)){
                            unlockLevel(game, "ice_floor");
                        }
                        else if(productId.equals(IAPManager.PRODUCT_UNLOCK_DARKNESS_LEVELS)){
                            unlockLevel(game, "fog");
                        }
                        else if(productId.equals(IAPManager.PRODUCT_UNLOCK_TRAPS_LEVELS)){
                            unlockLevel(game, "traps");
                        }
                        else if(productId.equals(IAPManager.PRODUCT_UNLOCK_TIME_TRIAL_LEVELS)){
                            unlockTimeTrialLevels(game);
                        }

                        else if (isUnlockAllProduct){
                            unlockLevel(game, "classic");
                            unlockLevel(game, "enemies");
                            unlockLevel(game, "ice_floor");
                            unlockLevel(game, "fog");
                            unlockLevel(game, "traps");
                            unlockTimeTrialLevels(game);
                        }


                        // Both older and newer hint ids are consumed here, but hints are added
                        // only inside onConsumed and only for the four newer ids; the 100 and 250
                        // packs also remove ads.
                        if (isConsumable(productId)) {
                            iapInterface.consumeProduct(purchase, new IAPConsumeListener() {
                                @Override
                                public void onConsumed(PurchaseDataGO purchase) {
                                    String productId = purchase.productId;
                                    if(productId.equals(IAPManager.PRODUCT_5_HINTS)) {
                                        game.saveDataManager.addHelps(5);
                                    }
                                    else if(productId.equals(IAPManager.PRODUCT_25_HINTS)) {
                                        game.saveDataManager.addHelps(25);
                                    }
                                    else if(productId.equals(IAPManager.PRODUCT_100_HINTS)) {
                                        game.saveDataManager.addHelps(100);
                                        game.disableAds();
                                    }
                                    else if(productId.equals(IAPManager.PRODUCT_250_HINTS)) {
                                        game.saveDataManager.addHelps(250);
                                        game.disableAds();
                                    }
                                }
                            });
                        }
                    }
                }

                // Ad removal by a hint pack happens in the consume callback and does not set this
                // flag, so when no no-ads, unlock-all or play-pass purchase is found, the saved
                // no-ads flag is set to false.
                if (disableAds) {
                    game.disableAds();
                } else {
                    game.saveDataManager.setNoAdsPurchased(false);
                }

                // Written on every refresh, so a play pass that is missing from the list sets the
                // saved value to false.
                game.saveDataManager.setPlayPass(playPass);
            }
        });
    }

    /**
     * Passes the call to the store interface, or reports failure at once when there is none.
     */
    public void restorePurchases(IAPRestoreListener restoreListener) {
        if (iapInterface != null) {
            iapInterface.restorePurchases(restoreListener);
        } else {
            restoreListener.restoreFailed();
        }
    }

}
