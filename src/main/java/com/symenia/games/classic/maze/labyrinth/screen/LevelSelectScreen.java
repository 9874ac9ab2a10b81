/*
 * Builds and runs the level-select screen for one category: a scrollable grid of numbered level
 * buttons, a title, the player level label, a lock/unlock-all button, a reward-video button and
 * the dialogs for the unlock purchase and rewarded videos. The constructor stores the category and
 * calls buildStage, which clears the shared HUD stage, calls getServerTime and wires every
 * listener. When serverTimeObtained runs, the saved daily-reward day is compared with the current
 * local day and the seconds left in that day are stored. render counts that timer down to reset
 * the reward-video count at midnight.
 */
package com.symenia.games.classic.maze.labyrinth.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.symenia.ad.IvoryInterface;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.go.gameparams.CategoryGO;
import com.symenia.games.classic.maze.labyrinth.ui.AllLevelUnlockedMessageWindow;
import com.symenia.games.classic.maze.labyrinth.ui.PleaseWaitWindow;
import com.symenia.games.classic.maze.labyrinth.ui.RewardVideoHintEarnedWindow;
import com.symenia.games.classic.maze.labyrinth.ui.RewardVideoHintForFeitedWindow;
import com.symenia.games.classic.maze.labyrinth.ui.RewardVideoMaxWatchedWidow;
import com.symenia.games.classic.maze.labyrinth.ui.RewardVideoNotAvailableWidow;
import com.symenia.games.classic.maze.labyrinth.ui.UnlockAllLevelWindow;
import com.symenia.iap.IAPPurchaseListener;
import com.symenia.iap.ProductGO;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Every button listener and dialog callback is created inside buildStage, so they all capture this
 * instance and its fields.
 */
public class LevelSelectScreen extends Screen{

    UnlockAllLevelWindow unlockAllLevelWindow;
    PleaseWaitWindow pleaseWaitWindow;

    AllLevelUnlockedMessageWindow allLevelUnlockedWindow;

    Table levelTable;
    ScrollPane levelScrollPane;
    String categoryId;
    ImageButton lockUnlockButton;
    Color backgroundColor;
    ImageButton.ImageButtonStyle lockLevelsStyle;
    ImageButton.ImageButtonStyle unlockLevelsStyle;

    /**
     * Set to false only when the grid loop adds a locked button; read by isCategoryUnlocked.
     */
    private boolean allLevelsCompleted;

    RewardVideoHintEarnedWindow rewardHintEarnedWindow;
    RewardVideoHintForFeitedWindow rewardHintForfeitedWindow;
    RewardVideoNotAvailableWidow rewardVideoNotAvailableWindow;
    RewardVideoMaxWatchedWidow rewardVideoMaxWatchedWindow;

    Button.ButtonStyle rewardVideoActiveStyle;
    Button.ButtonStyle rewardVideoInactiveStyle;

    Button rewardVideoButton;

    /**
     * Seconds until the next local midnight, set by checkRewardVideoAvailabilityStatus. Until that
     * method runs it stays 0, so render never counts down.
     */
    private double dailyRewardTimer;


    /**
     * categoryId is assigned before buildStage because the lookups, style names and listeners
     * built there all read it.
     */
    public LevelSelectScreen(MazeGame game, String categoryId) {
        super(game);
        this.categoryId = categoryId;
        buildStage();
    }

    private void buildStage() {
        // The HUD stage is shared with other screens, so their actors are removed before this
        // screen adds its own.
        game.hudStage.clear();

        game.gameServicesManager.getServerTime();


        // The background name from the game params is mapped to a Color that render uses to clear
        // the screen on every frame.
        backgroundColor = game.assetManager.colorsMap.get(game.gameParams.getLevelSelectScreen().getBackground());

        //get button styles
        lockLevelsStyle = game.assetManager.uiSkin.get("image_button_lock_levels", ImageButton.ImageButtonStyle.class);
        unlockLevelsStyle = game.assetManager.uiSkin.get("image_button_unlock_levels", ImageButton.ImageButtonStyle.class);
        rewardVideoActiveStyle = game.assetManager.uiSkin.get("reward_video_active", Button.ButtonStyle.class);
        rewardVideoInactiveStyle = game.assetManager.uiSkin.get("reward_video_inactive", Button.ButtonStyle.class);

        // The dialogs are created before the listeners that open them. Listeners that use the
        // reward windows created at the end of buildStage only run on a click, after buildStage
        // has finished.
        pleaseWaitWindow = new PleaseWaitWindow(game);

        // Closes the offer, shows the wait window, picks the product id for this category, and
        // starts the purchase one second later.
        unlockAllLevelWindow = new UnlockAllLevelWindow(game, new UnlockAllLevelWindow.UnLockAllLevelWindowListener() {
            @Override
            public void buyUnlockAllLevelButtonClicked() {
                unlockAllLevelWindow.end();

                pleaseWaitWindow.init();
                // Stays null if the category matches none of the six ids below, if the IAP data is
                // null, or if the product is missing from that list; in that case the scheduled
                // task only closes the wait window.
                String productId = null;

                Array<ProductGO> iapData = game.saveDataManager.getIAPData();
                // Category ids are compared without regard to case, while the product ids are
                // compared exactly.
                if(categoryId.equalsIgnoreCase("classic")) {
                    if(iapData != null) {
                        // The loop can only ever assign the literal it compares against, so
                        // productId ends up as that literal exactly when the list contains it.
                        for (int productIndex = 0; productIndex < iapData.size; productIndex++) {
                            if (iapData.get(productIndex).productId.equals("com.symenia.games.classic.maze.labyrinth.unlockclassiclevels")) {
                                productId = iapData.get(productIndex).productId;
                            }
                        }
                    }
                }
                else if(categoryId.equalsIgnoreCase("enemies")) {
                    if(iapData != null) {
                        for (int productIndex = 0; productIndex < iapData.size; productIndex++) {
                            if (iapData.get(productIndex).productId.equals("com.symenia.games.classic.maze.labyrinth.unlockenemieslevels")) {
                                productId = iapData.get(productIndex).productId;
                            }
                        }
                    }
                }
                else if(categoryId.equalsIgnoreCase("ice_floor")) {
                    if(iapData != null) {
                        for (int productIndex = 0; productIndex < iapData.size; productIndex++) {
                            if (iapData.get(productIndex).productId.equals("com.symenia.games.classic.maze.labyrinth.unlockicefloorlevels")) {
                                productId = iapData.get(productIndex).productId;
                            }
                        }
                    }
                }
                else if(categoryId.equalsIgnoreCase("fog")) {
                    if(iapData != null) {
                        for (int productIndex = 0; productIndex < iapData.size; productIndex++) {
                            if (iapData.get(productIndex).productId.equals("com.symenia.games.classic.maze.labyrinth.unlockdarknesslevels")) {
                                productId = iapData.get(productIndex).productId;
                            }
                        }
                    }
                }
                else if(categoryId.equalsIgnoreCase("traps")) {
                    if(iapData != null) {
                        for (int productIndex = 0; productIndex < iapData.size; productIndex++) {
                            if (iapData.get(productIndex).productId.equals("com.symenia.games.classic.maze.labyrinth.unlocktrapslevels")) {
                                productId = iapData.get(productIndex).productId;
                            }
                        }
                    }
                }
                else if(categoryId.equalsIgnoreCase("time_trial")) {
                    if(iapData != null) {
                        for (int productIndex = 0; productIndex < iapData.size; productIndex++) {
                            if (iapData.get(productIndex).productId.equals("com.symenia.games.classic.maze.labyrinth.unlocktimetriallevels")) {
                                productId = iapData.get(productIndex).productId;
                            }
                        }
                    }
                }

                // productId is reassigned above, so a final copy is needed to use it inside the
                // anonymous Task.
                final String pendingProductId = productId;
                // libGDX Timer runs this task once, one second after scheduling, which keeps the
                // wait window on screen before the store call.
                Timer.schedule(new Timer.Task(){
                    @Override
                    public void run() {
                        if(pendingProductId != null) {
                            game.iapManager.purchaseNonConsumable(pendingProductId, new IAPPurchaseListener() {
                                @Override
                                public void purchaseOk(String productId) {
                                    pleaseWaitWindow.end();
                                    // The unlock flag is saved first, so the new LevelSelectScreen
                                    // built next reads it and draws the grid and lock button as
                                    // unlocked.
                                    game.saveDataManager.setUnlockLevel(true, categoryId);
                                    game.setScreen(new LevelSelectScreen(game, categoryId));
                                }

                                @Override
                                public void purchaseError() {
                                    // On failure nothing is saved; only the wait window closes and
                                    // the grid stays as it was.
                                    pleaseWaitWindow.end();
                                }
                            });
                        }
                        else {
                            pleaseWaitWindow.end();
                        }
                    }
                }, 1);
            }
        }, this.categoryId);

        allLevelUnlockedWindow = new AllLevelUnlockedMessageWindow(game, new AllLevelUnlockedMessageWindow.AllLevelUnlockedMessageListener() {
            @Override
            public void okButtonPressed() {
                allLevelUnlockedWindow.end();
            }
        });

        // The title text is looked up under the key "category." followed by the category id.
        Actor title = new Label(game.textManager.getText("category."+categoryId), game.assetManager.uiSkin, "big_label");
        // Sizes are scaled from a 1080-wide layout by hudWidth/1080. With hudWidth 720 the top
        // margin is 75*720/1080 = 50, taken below the top safe space, and the title is centred
        // horizontally.
        title.setPosition(hudWidth*0.5f-title.getWidth()*0.5f,hudHeight-hudWidth*75f/1080f - title.getHeight()-game.topSafeSpace);

        //reward video
        rewardVideoButton = new Button(game.assetManager.uiSkin, "reward_video_active");
        rewardVideoButton.setSize(hudWidth*90f/1080f, hudWidth*90f/1080f);
        // The y value is hudHeight minus twice the button height, so the top edge of the button
        // sits one button height below the top of the HUD.
        rewardVideoButton.setPosition(hudWidth*28f/1080f, hudHeight-(rewardVideoButton.getHeight()+rewardVideoButton.getHeight()));

        //back button
        Button backButton = new Button(game.assetManager.uiSkin, "button_back");
        // Base size 211x148 on the 1080 layout, then scaled by a further 0.75.
        backButton.setSize(hudWidth*211f/1080f*0.75f, hudWidth*148f/1080f *0.75f);
        // Vertically centred on the title's midline; the level label and lock button below use the
        // same formula.
        backButton.setPosition(hudWidth*50f/1080f, title.getY()+title.getHeight()*0.5f - backButton.getHeight()*0.5f);


        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.setScreen(new CategoryScreen(game));
            }
        });
        backButton.addListener(game.buttonSoundListener);

        //level label
        Label levelLabel = new Label(game.saveDataManager.playerLevel+"", game.assetManager.uiSkin,"level_label");
        levelLabel.setSize(hudWidth*154f/1080f, hudWidth*146f/1080f);
        levelLabel.setPosition(hudWidth*0.8f, title.getY()+title.getHeight()*0.5f - levelLabel.getHeight()*0.5f);
        levelLabel.setAlignment(Align.center);

        levelTable = new Table();
        // The table fills the height from the bottom of the level label down to the top of the
        // banner and the bottom safe space. The banner height is scaled by hudWidth/720, so a
        // banner height of 50 with hudWidth 1080 reserves 75.
        levelTable.setSize(hudWidth, (levelLabel.getY()-hudWidth*getBannerHeight()/720f)-game.bottomSafeSpace);
        levelTable.setPosition(0, hudWidth*getBannerHeight()/720f +game.bottomSafeSpace);


        levelScrollPane = new ScrollPane(levelTable);
        // The scroll pane takes the table's bounds so that it occupies the same area as the grid.
        levelScrollPane.setBounds(levelTable.getX(), levelTable.getY(), levelTable.getWidth(), levelTable.getHeight());

        CategoryGO category = null;

        // Linear search; if ids repeat, the last match wins. categoryId must match a configured
        // category because the grid loop below reads the found one.
        for(int categoryIndex = 0; categoryIndex < game.gameParams.getCategories().size; categoryIndex++){
            if(game.gameParams.getCategories().get(categoryIndex).getId().equals(categoryId)){
                category = game.gameParams.getCategories().get(categoryIndex);
            }
        }

        // Assumed true until the loop adds a locked button.
        allLevelsCompleted = true;

        // Level numbers in the save data are 1-based, so index i is level i+1.
        for(int lvlIndex = 0; lvlIndex < category.getLevels(); lvlIndex++){
            boolean completeThis = game.saveDataManager.getLevelComplete(categoryId, lvlIndex+1);
            boolean completePrevious = true;

            // Level 1 has no previous level, so it counts as having a completed predecessor.
            if(lvlIndex +1 > 1){

                completePrevious = game.saveDataManager.getLevelComplete(categoryId, lvlIndex);
            }
            // Completed levels, or every level once the Konami code has been entered, use the
            // category-specific button style.
            if(completeThis || game.konamiCodeEntered){
                TextButton levelButton = new TextButton(""+(lvlIndex+1), game.assetManager.uiSkin, "button_level_select_"+categoryId);
                levelButton.setSize(hudWidth*182f/1080f, hudWidth*181f/1080f);
                levelTable.add(levelButton).size(levelButton.getWidth(),levelButton.getHeight()).pad(hudWidth*15f/1080f);
                final int levelNumber = lvlIndex+1;
                levelButton.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        game.setScreen(new GameScreen(game, categoryId, levelNumber));
                    }
                });
                levelButton.addListener(game.buttonSoundListener);
            }
            else if(!completePrevious && !game.saveDataManager.getUnlockLevel(categoryId) && !game.saveDataManager.isPlayPass()){
                allLevelsCompleted = false;

                ImageButton lockedLevelButton = new ImageButton(game.assetManager.uiSkin, "button_locked_level");
                lockedLevelButton.setSize(hudWidth*182f/1080f, hudWidth*181f/1080f);
                lockedLevelButton.getImageCell().size(hudWidth*77f/1080f, hudWidth*106f/1080f);
                levelTable.add(lockedLevelButton).size(lockedLevelButton.getWidth(),lockedLevelButton.getHeight()).pad(hudWidth*15f/1080f);
                lockedLevelButton.addListener(game.buttonSoundListener);
                lockedLevelButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {

                        // On platforms other than Android, or with a play pass, a click on a
                        // locked level only plays the sound.
                        if (Gdx.app.getType() == Application.ApplicationType.Android && !game.saveDataManager.isPlayPass()) {
                            unlockAllLevelWindow.init();
                        }
                    }
                });
                lockedLevelButton.addListener(game.buttonSoundListener);
            }
            else{
                // Reached for the first uncompleted level after a completed one, and for every
                // uncompleted level when the category is unlocked or the play pass is held.
                final int levelNumber = lvlIndex+1;
                TextButton levelButton = new TextButton(""+(lvlIndex+1), game.assetManager.uiSkin, "button_level_select_active");
                levelButton.setSize(hudWidth*182f/1080f, hudWidth*181f/1080f);
                levelTable.add(levelButton).size(levelButton.getWidth(),levelButton.getHeight()).pad(hudWidth*15f/1080f);
                levelButton.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        game.setScreen(new GameScreen(game, categoryId, levelNumber));
                    }
                });
                levelButton.addListener(game.buttonSoundListener);
            }

            // Starts a new table row after every fifth level, giving five buttons per row.
            if((lvlIndex+1)%5 == 0){
                levelTable.row();
            }
        }

        // Placed after the grid loop because isCategoryUnlocked reads allLevelsCompleted, which
        // the loop sets.
        lockUnlockButton = new ImageButton(game.assetManager.uiSkin, isCategoryUnlocked(categoryId)? "image_button_unlock_levels":"image_button_lock_levels");
        lockUnlockButton.setSize(hudWidth * 150f / 1080f, hudWidth * 150f / 1080f);
        // Sits to the left of the level label, with a gap of 10% of the button's width.
        lockUnlockButton.setPosition(levelLabel.getX()-lockUnlockButton.getWidth()-lockUnlockButton.getWidth()*0.1f, title.getY()+title.getHeight()*0.5f - lockUnlockButton.getHeight()*0.5f);
        lockUnlockButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The unlock state is checked again at click time, so the dialog shown matches the
                // current save data.
                if(isCategoryUnlocked(categoryId)){
                    allLevelUnlockedWindow.init();
                }
                else {
                    unlockAllLevelWindow.init();
                }
            }
        });
        lockUnlockButton.addListener(game.buttonSoundListener);

        // The skin returns the same style object on each get, so the == test below picks out
        // exactly the buttons built with "button_level_select_active".
        final TextButton.TextButtonStyle style = game.assetManager.uiSkin.get("button_level_select_active", TextButton.TextButtonStyle.class);
        // The table must be laid out first, or the button positions and the table height used for
        // the scroll offset would not be known yet.
        levelScrollPane.validate();

        if(!game.saveDataManager.isPlayPass()) {
            // Without a play pass, scrolls so the last active-styled button is centred. scrollY
            // counts from the top, so with a table height of 2000, a pane of 800 and a button at y
            // 600 with height 120 the result is 2000-400-600-60 = 940.
            for (int index = 0; index < levelTable.getChildren().size; index++) {
                if (levelTable.getChildren().get(index) instanceof TextButton) {
                    if (((TextButton) levelTable.getChildren().get(index)).getStyle() == style) {
                        TextButton button = (TextButton) levelTable.getChildren().get(index);

                        // Smooth scrolling is turned off so the pane jumps straight to the offset
                        // instead of animating there.
                        levelScrollPane.setSmoothScrolling(false);
                        levelScrollPane.setScrollY(levelTable.getHeight() - levelScrollPane.getHeight() * 0.5f - button.getY() - button.getHeight() * 0.5f);
                    }
                }
            }
        }

        // The on-screen back button is added to the stage only on iOS.
        if(Gdx.app.getType() == Application.ApplicationType.iOS){
            game.hudStage.addActor(backButton);
        }

        // Three watched videos is the daily cap; the click handler and the earned-reward dialog
        // check the same limit.
        if(game.saveDataManager.getRewardVideoWatchCount() >= 3){
            rewardVideoButton.setStyle(rewardVideoInactiveStyle);
        }
        else{
            rewardVideoButton.setStyle(rewardVideoActiveStyle);
        }

        //add elements to stage
        game.hudStage.addActor(title);
        // The reward button appears only on Android when ads may be shown, and the lock button
        // only on Android without a play pass.
        if(Gdx.app.getType() == Application.ApplicationType.Android && game.saveDataManager.canShowAds()){
            game.hudStage.addActor(rewardVideoButton);
        }
        game.hudStage.addActor(levelLabel);
        if(Gdx.app.getType() == Application.ApplicationType.Android && !game.saveDataManager.isPlayPass() ){
            game.hudStage.addActor(lockUnlockButton);
        }
        game.hudStage.addActor(levelScrollPane);


        // At the cap a click only shows the max-watched dialog; otherwise the video request's
        // three outcomes each open their own dialog.
        rewardVideoButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(game.saveDataManager.getRewardVideoWatchCount() >= 3){
                    // player can't watch more rewarded videos
                    rewardVideoMaxWatchedWindow.init();
                }
                else {
                    game.ivory.onRewardedVideoButtonPressed(new IvoryInterface.RewardedVideoActionListener() {
                        @Override
                        public void onVideoRewarded() {
                            rewardHintEarnedWindow.init();
                        }

                        @Override
                        public void onVideoClosed() {
                            rewardHintForfeitedWindow.init();
                        }

                        @Override
                        public void onVideoUnavailable() {
                            rewardVideoNotAvailableWindow.init();
                        }
                    });
                }
            }
        });

        // After a reward the count is read again, and the button turns inactive once it reaches
        // the cap of 3.
        rewardHintEarnedWindow = new RewardVideoHintEarnedWindow(game, new RewardVideoHintEarnedWindow.QuitGameWindowListener() {
            @Override
            public void okButtonPressed() {
                rewardHintEarnedWindow.end();
                if(game.saveDataManager.getRewardVideoWatchCount() >= 3){
                    rewardVideoButton.setStyle(rewardVideoInactiveStyle);
                }
            }
        });
        rewardHintForfeitedWindow = new RewardVideoHintForFeitedWindow(game, new RewardVideoHintForFeitedWindow.QuitGameWindowListener() {
            @Override
            public void okButtonPressed() {
                rewardHintForfeitedWindow.end();
            }
        });
        rewardVideoNotAvailableWindow = new RewardVideoNotAvailableWidow(game, new RewardVideoNotAvailableWidow.QuitGameWindowListener() {
            @Override
            public void okButtonPressed() {
                rewardVideoNotAvailableWindow.end();
            }
        });
        rewardVideoMaxWatchedWindow = new RewardVideoMaxWatchedWidow(game, new RewardVideoMaxWatchedWidow.QuitGameWindowListener() {
            @Override
            public void okButtonPressed() {
                rewardVideoMaxWatchedWindow.end();
            }
        });
    }

    /**
     * Needs a valid server time; otherwise it does nothing and dailyRewardTimer keeps its old
     * value.
     */
    private void checkRewardVideoAvailabilityStatus(){
        if(game.gameServicesManager.serverTimeValid) {
            long serverTime = game.gameServicesManager.serverTime;

            // Uses the device's default time zone.
            TimeZone tz = Calendar.getInstance().getTimeZone();
            long offset = tz.getRawOffset();
            offset += tz.getOffset(serverTime) - tz.getRawOffset();
            // The offset is the raw zone offset plus the DST savings in effect at that time,
            // giving local wall-clock milliseconds.
            serverTime += offset;

            // local time
            long localTime = serverTime;

            // round to nearest day
            long correctedTime = Math.round(localTime / (float) (1000 * 3600 * 24)) * (1000L * 3600 * 24);
            // correct it so it never lies after the local time
            if (correctedTime > localTime) {
                // Rounding can land on the next midnight, so a day is subtracted to get the start
                // of the current local day. For example, 1.6 days rounds to 2 and is then moved
                // back to 1.
                correctedTime -= 1000 * 3600 * 24;
            }
            localTime = correctedTime;

            // The day index stored when the reward count was last reset.
            long lastDay = game.saveDataManager.getDailyRewardLastDay();
            // localTime is now an exact multiple of a day, so this is the index of the current
            // local day. dailyRewardTimer gets the seconds until the next local midnight. For
            // example, at 1.25 days currentDay is 1 and the timer is (2 - 1.25) * 86400 = 64800 s.
            long currentDay = Math.round(localTime / (float) (1000 * 3600 * 24));

            // calculate timer in seconds
            dailyRewardTimer = (currentDay + 1) * (1000 * 3600 * 24.0) / 1000 - (game.gameServicesManager.serverTime + offset) / 1000.0;

            // Zero or a negative difference leaves everything unchanged, so the count is reset at
            // most once per new day. For example, lastDay 100 and currentDay 103 save 103 and
            // reset the count.
            long elapsedDays = currentDay - lastDay;
            if (elapsedDays == 1) {
                // active
                game.saveDataManager.setDailyRewardLastDay(currentDay);
                enableRewardVideo();
            } else if (elapsedDays > 1) {
                // update
                game.saveDataManager.setDailyRewardLastDay(currentDay);
                enableRewardVideo();
            }
        }
    }

    /**
     * Sets the saved watch counter back to zero and shows the button as active again.
     */
    private void enableRewardVideo(){
        game.saveDataManager.setRewardVideoWatchCounter(0);
        rewardVideoButton.setStyle(rewardVideoActiveStyle);
    }

    /**
     * allLevelsCompleted is also true with a play pass, the category unlock or the Konami code,
     * because no locked button is built in those cases.
     */
    private boolean isCategoryUnlocked(String category){
        return game.saveDataManager.getUnlockLevel(category)||allLevelsCompleted;
    }

    /**
     * Picks the style from the saved unlock flag alone, without considering allLevelsCompleted.
     */
    private void updateLockUnlockButtonStyle(){
        if(game.saveDataManager.getUnlockLevel(categoryId)){
            lockUnlockButton.setStyle(unlockLevelsStyle);
        }
        else {
            lockUnlockButton.setStyle(lockLevelsStyle);
        }
    }

    @Override
    public void backButtonPressed() {
        game.soundManager.playSound(game.assetManager.buttonSound);

        if(game.hudStage.getActors().contains(rewardHintEarnedWindow, true)){
            rewardHintEarnedWindow.end();
        }
        else if(game.hudStage.getActors().contains(rewardHintForfeitedWindow, true)){
            rewardHintForfeitedWindow.end();
        }
        else if(game.hudStage.getActors().contains(rewardVideoNotAvailableWindow, true)){
            rewardVideoNotAvailableWindow.end();
        }
        else if(game.hudStage.getActors().contains(rewardVideoMaxWatchedWindow, true)){
            rewardVideoMaxWatchedWindow.end();
        }
        else if(game.hudStage.getActors().contains(unlockAllLevelWindow, true)){
            unlockAllLevelWindow.end();
        }
        else if(game.hudStage.getActors().contains(allLevelUnlockedWindow, true)){
            allLevelUnlockedWindow.end();
        }
        else {
            game.setScreen(new CategoryScreen(game));
        }
        // Runs on every path, after whichever branch above was taken.
        unlockAllLevelWindow.end();
    }

    @Override
    public void render(float delta) {

        if(game.gameServicesManager.serverTimeValid){
            // The countdown runs only while the timer is positive, so the reset below fires once
            // per expiry. After that the timer stays at or below zero until the next check sets it
            // again.
            if(dailyRewardTimer > 0){
                dailyRewardTimer -= delta;
                if(dailyRewardTimer <= 0){
                    // The new day is saved, so the next check does not reset the count again.
                    game.saveDataManager.setDailyRewardLastDay(game.saveDataManager.getDailyRewardLastDay() + 1);
                    enableRewardVideo();
                }
            }
        }


        // Clears to the category background before the stage draws.
        Gdx.graphics.getGL20().glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
        Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        game.hudStage.act(delta);
        game.hudStage.draw();
    }

    @Override
    public void resume() {
        super.resume();

        game.ivory.onLevelSelectScreenLoaded();

    }

    @Override
    public void serverTimeObtained() {
        checkRewardVideoAvailabilityStatus();
    }

    @Override
    public void show() {
        super.show();
        game.trackerManager.sendScreenView(game.textManager.getText("category."+categoryId)+"level_select_screen");
    }


}
