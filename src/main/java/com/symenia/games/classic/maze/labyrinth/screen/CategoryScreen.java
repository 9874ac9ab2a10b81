/*
 * Builds and runs the category menu: a scrolling list of category buttons (locked ones show a
 * progress bar toward their required level), cross-promotion buttons when the player is not
 * ad-free, and a title, player level and, on Android, a reward-video button limited per day.
 * buildStage runs once from the constructor, creates every widget and popup window, and wires
 * click listeners that switch screens or open those windows. The window fields are assigned at the
 * end of buildStage, after the listeners that use them; this works because clicks can only arrive
 * once construction has finished. Server time drives the daily reset of the reward-video count:
 * checkRewardVideoAvailabilityStatus arms a countdown to local midnight in dailyRewardTimer, and
 * render counts it down.
 */
package com.symenia.games.classic.maze.labyrinth.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.symenia.ad.IvoryInterface;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.gamelogic.ShuffleLogic;
import com.symenia.games.classic.maze.labyrinth.go.gameparams.CategoryGO;
import com.symenia.games.classic.maze.labyrinth.ui.NewCategoryUnlockedPopup;
import com.symenia.games.classic.maze.labyrinth.ui.RewardVideoHintEarnedWindow;
import com.symenia.games.classic.maze.labyrinth.ui.RewardVideoHintForFeitedWindow;
import com.symenia.games.classic.maze.labyrinth.ui.RewardVideoMaxWatchedWidow;
import com.symenia.games.classic.maze.labyrinth.ui.RewardVideoNotAvailableWidow;
import com.symenia.games.classic.maze.labyrinth.ui.TutorialWindow;
import com.symenia.games.classic.maze.labyrinth.ui.UnlockTimeTrialWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CategoryScreen extends Screen {
    Table categoryTable;
    ScrollPane scrollPane;
    Color backgroundColor;
    /**
     * Seconds left until the next local midnight. It stays zero until the server time has been
     * checked, and render only counts it down while it is above zero.
     */
    private double dailyRewardTimer;
    RewardVideoHintEarnedWindow rewardVideoHintEarnedWindow;
    RewardVideoHintForFeitedWindow rewardVideoHintForfeitedWindow;
    RewardVideoNotAvailableWidow rewardVideoNotAvailableWindow;
    RewardVideoMaxWatchedWidow rewardVideoMaxWatchedWindow;
    /**
     * The two skin styles swapped onto rewardVideoButton: inactive once the day's watch count
     * reaches 3, and active again after a daily reset.
     */
    Button.ButtonStyle rewardVideoActiveStyle;
    Button.ButtonStyle rewardVideoInactiveStyle;
    Button rewardVideoButton;
    private NewCategoryUnlockedPopup newCategoryUnlockedPopup;
    private TutorialWindow tutorialWindow;
    private UnlockTimeTrialWindow unlockTimeTrialWindow;
    /**
     * Holds the three promo buttons so render can take them out of the table if the player turns
     * ad-free. It stays empty when the player was already ad-free at build time.
     */
    private final List<Button> crossPromoButtons = new ArrayList<>();

    public CategoryScreen (MazeGame game) {
        super(game);
        buildStage();
    }

    private void buildStage () {

        // All screens draw on game.hudStage, so actors left from the previous screen are removed
        // first.
        game.hudStage.clear();
        // Asks for the server time up front. checkRewardVideoAvailabilityStatus does nothing until
        // serverTimeValid is set, and serverTimeObtained runs that check.
        game.gameServicesManager.getServerTime();
        backgroundColor = game.assetManager.colorsMap.get(game.gameParams.getCategoryScreen().getBackground());

        rewardVideoActiveStyle = game.assetManager.uiSkin.get("reward_video_active", Button.ButtonStyle.class);
        rewardVideoInactiveStyle = game.assetManager.uiSkin.get("reward_video_inactive", Button.ButtonStyle.class);

        final Label titleLabel = new Label(game.textManager.getText("categoryscreen.title"), game.assetManager.uiSkin,
                "big_label");
        // The title is centred horizontally, with a top gap of 75 units of a 1080-wide reference
        // layout below the top safe area. Most sizes below use the same hudWidth * n / 1080
        // scaling.
        titleLabel.setPosition(hudWidth * 0.5f - titleLabel.getWidth() * 0.5f,
                hudHeight - hudWidth * 75 / 1080 - titleLabel.getHeight() - game.topSafeSpace);

        final Button backButton = new Button(game.assetManager.uiSkin, "button_back");
        // The back button is 211x148 reference units shrunk to three quarters and is centred
        // vertically on the title row, as is the level label.
        backButton.setSize(hudWidth * 211 / 1080 * 0.75f, hudWidth * 148 / 1080 * 0.75f);
        backButton.setPosition(hudWidth * 50 / 1080, titleLabel.getY() + titleLabel.getHeight() * 0.5f - backButton.getHeight()
                * 0.5f);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                game.setScreen(new TitleScreen(game));
            }
        });
        backButton.addListener(game.buttonSoundListener);

        Label levelLabel = new Label(game.saveDataManager.playerLevel + "", game.assetManager.uiSkin, "level_label");
        levelLabel.setSize(hudWidth * 154 / 1080, hudWidth * 146 / 1080);
        levelLabel.setPosition(hudWidth * 0.8f, titleLabel.getY() + titleLabel.getHeight() * 0.5f - levelLabel.getHeight() * 0.5f);
        levelLabel.setAlignment(Align.center);

        rewardVideoButton = new Button(game.assetManager.uiSkin, "reward_video_active");
        rewardVideoButton.setSize(hudWidth * 90 / 1080, hudWidth * 90 / 1080);
        rewardVideoButton.setPosition(hudWidth * 28 / 1080, hudHeight - rewardVideoButton.getHeight() - rewardVideoButton.getHeight());


        categoryTable = new Table();
        // The list fills the space under the header row: its top sits below the level label's
        // bottom edge by a gap measured on a 720-wide reference.
        categoryTable.setSize(hudWidth, levelLabel.getY() - hudWidth * 140 / 720);
        categoryTable.setPosition(0, hudWidth * getBottomOffset() / 720);

        // One button per configured category, in the order getCategories returns them. A row break
        // follows each button, so the list is one column.
        for (CategoryGO categoryGO : game.gameParams.getCategories()) {
            Button categoryButton = new Button(game.assetManager.uiSkin, "button_category_" + categoryGO.getId());
            categoryButton.setSize(hudWidth * 756 / 1080, hudWidth * 227 / 1080);
            
            final Label categoryLabel = new Label(game.textManager.getText("category." + categoryGO.getId()),
                    game.assetManager.uiSkin, "big_label");
            categoryLabel.setWrap(true);
            categoryLabel.setSize(categoryButton.getWidth() * 0.4f, categoryButton.getHeight());
            categoryLabel.setAlignment(Align.left);
            
            // A required level of 0 means the category is always open. Otherwise it shows locked
            // unless the completed-level count, a play pass or game.konamiCodeEntered opens it.
            boolean categoryLocked = categoryGO.getRequiredLevel() != 0;
            if (categoryLocked && !isCategoryUnlocked(categoryGO) && !game.konamiCodeEntered) {
                // A locked category uses a different skin style, named from its id plus _locked,
                // so a fresh button replaces the one made above.
                categoryButton = new Button(game.assetManager.uiSkin, categoryGO.getId() + "_locked");
                categoryButton.setSize(hudWidth * 756 / 1080, hudWidth * 227 / 1080);

                Label unlockLabel = new Label(
                        game.textManager.getText("categoryscreen.unlockAt", categoryGO.getRequiredLevel()), game.assetManager.uiSkin,
                        "medium_white_label");
                unlockLabel.setAlignment(Align.center);

                Drawable lockDrawable = game.assetManager.uiSkin.newDrawable("lock_category");
                Image lockImage = new Image(lockDrawable);
                lockImage.setSize(hudWidth * 50 / 1080, hudWidth * 70 / 1080);
                lockImage.setAlign(Align.right);

                Group progressGroup = new Group();
                progressGroup.setSize(hudWidth * 450 / 1080, hudWidth * 80 / 1080);

                Drawable progressBgDrawable = game.assetManager.uiSkin.getDrawable("progress_bg");
                Image progressBgImage = new Image(progressBgDrawable);
                progressBgImage.setSize(hudWidth * 450 / 1080, hudWidth * 80 / 1080);
                progressBgImage.setAlign(Align.left);

                progressGroup.addActor(progressBgImage);

                // Bar fill in reference units out of 450; multiplying before the integer division
                // keeps precision. This branch runs only with levelsCount below a nonzero required
                // level, so the fill stays under 450 and the division never hits zero. Example: 30
                // of 100 levels gives 30 * 450 / 100 = 135.
                int progressWidth = game.saveDataManager.levelsCount * 450 / categoryGO.getRequiredLevel();
                
                // When the fill rounds down to 0, for example 1 of 500 levels giving 450 / 500 =
                // 0, no knob is drawn and only the background remains.
                if (progressWidth > 0) {
                    Drawable progressKnobDrawable = game.assetManager.uiSkin.getDrawable("progress_knob");
                    Image progressKnobImage = new Image(progressKnobDrawable);
                    // Scales the reference width to the screen: a fill of 135 at hudWidth 720
                    // becomes 135 * 720 / 1080 = 90.
                    progressKnobImage.setSize(progressWidth * hudWidth / 1080, hudWidth * 80 / 1080);
                    progressKnobImage.setAlign(Align.left);

                    progressGroup.addActor(progressKnobImage);
                }
                
                Label progressLabel = new Label(game.saveDataManager.levelsCount + "/" + categoryGO.getRequiredLevel(),
                        game.assetManager.uiSkin, "medium_white_label");
                progressLabel.setSize(hudWidth * 250 / 1080, hudWidth * 80 / 1080);
                progressLabel.setAlignment(Align.center);

                progressGroup.addActor(progressLabel);

                // Row one holds the unlock text across both columns. Row two holds the progress
                // bar, the lock icon and an expanding filler cell.
                categoryButton.add(unlockLabel).size(categoryButton.getWidth(), unlockLabel.getHeight())
                        .padTop(hudWidth * 20 / 1080).colspan(2);
                categoryButton.row();
                categoryButton.add(progressGroup).size(progressGroup.getWidth(), progressGroup.getHeight());
                categoryButton.add(lockImage).size(lockImage.getWidth(), lockImage.getHeight());
                categoryButton.add().expand().fill();
                categoryButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Every locked category opens this same unlock window, whatever its id.
                        unlockTimeTrialWindow.init();
                    }
                });
            } else {
                int numberOfLevels = categoryGO.getLevels();
                int completed = 0;
                // Levels are numbered from 1 to getLevels(), both ends included.
                for (int i = 1; i <= numberOfLevels; i++) {
                    if (game.saveDataManager.getLevelComplete(categoryGO.getId(), i))
                        completed++;
                }
                float progress = (float) completed / (float) numberOfLevels * 100;
                // Truncates the percentage to one decimal, then rounds to a whole number. For 2 of
                // 3 levels, 66.67 becomes 66.6 and shows as 67; for 7 of 30, 23.33 becomes 23.3
                // and shows as 23.
                int progressText = Math.round((int) (progress * 10.0f) / 10.0f);
                
                Label percentLabel = new Label(progressText + "%", game.assetManager.uiSkin, "big_label");
                percentLabel.setSize(categoryButton.getWidth() * 0.4f, categoryButton.getHeight());
                percentLabel.setAlignment(Align.right);
                
                // Shuffle hides its percentage but keeps the label, so the cell still takes space
                // and the row layout matches the others.
                if (categoryGO.getId().equalsIgnoreCase("shuffle"))
                    percentLabel.setVisible(false);

                // Empty expanding cells on both sides centre the name and percentage inside the
                // button.
                categoryButton.add().expand().fill();
                categoryButton.add(categoryLabel).size(categoryLabel.getWidth(), categoryLabel.getHeight());
                categoryButton.add(percentLabel).size(percentLabel.getWidth(), percentLabel.getHeight());
                categoryButton.add().expand().fill();
                
                // Copied into a final local so the listener below can capture it.
                final String categoryId = categoryGO.getId();
                categoryButton.addListener(new ClickListener() {
                    @Override
                    public void clicked (InputEvent event, float x, float y) {
                        // Tracking matches ids exactly, while the routing below ignores case.
                        trackCategoryClicked(categoryId);
                        if (categoryId.equalsIgnoreCase("lightning")) {
                            // The seen flag is saved before the tutorial opens, so the tutorial
                            // shows only once. Dismissing it starts lightning mode through the
                            // tutorial window's listener.
                            if (shouldDisplayTutorial()) {
                                game.saveDataManager.setHasSeenLightningTutorial();
                                tutorialWindow.init();
                            } else {
                                startLightningMode();
                            }
                        } else if (categoryId.equalsIgnoreCase("shuffle")) {
                            ShuffleLogic.startNextShuffleGame(game);
                        } else {
                            game.setScreen(new LevelSelectScreen(game, categoryId));
                        }
                    }
                });
            }
            
            // Locked and unlocked buttons both get the shared click sound.
            categoryButton.addListener(game.buttonSoundListener);

            categoryTable.add(categoryButton).size(categoryButton.getWidth(), categoryButton.getHeight())
                    .padBottom(hudWidth * 25 / 1080);
            categoryTable.row();
        }

        // Three watches per day is the limit here, and the click listener and the earned-window
        // listener check the same limit.
        if (game.saveDataManager.getRewardVideoWatchCount() >= 3) {
            rewardVideoButton.setStyle(rewardVideoInactiveStyle);
        } else {
            rewardVideoButton.setStyle(rewardVideoActiveStyle);
        }
        
        // Promo buttons are built only when the player is not ad-free. If that changes while this
        // screen is open, render removes them.
        if (!game.saveDataManager.isAdFree()) {
            Button promoPuzzleCollectionButton = new Button(game.assetManager.uiSkin, "button_promo");
            promoPuzzleCollectionButton.addListener(game.buttonSoundListener);
            promoPuzzleCollectionButton.addListener(new ClickListener() {
                @Override
                public void clicked (InputEvent event, float x, float y) {
                    // Each promo opens the matching store page for the running platform and then
                    // reports the click to the tracker.
                    if (Gdx.app.getType() == Application.ApplicationType.Android) {
                        game.systemUtils.openUrl("https://play.google.com/store/apps/details?id=com.symenia.games.puzzlecollection&referrer=utm_source%3Dpromo_button_mazes_%2526_more%26utm_medium%3Dbanner", 
                                "com.symenia.games.puzzlecollection", "com.symenia.games.puzzlecollection&referrer=utm_source%3Dpromo_button_mazes_%2526_more%26utm_medium%3Dbanner");
                    } else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                        Gdx.net.openURI("https://itunes.apple.com/us/app/puzzlerama-puzzle-collection/id1159680743");
                    } else {
                        Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.symenia.games.puzzlecollection&referrer=utm_source%3Dpromo_button_mazes_%2526_more%26utm_medium%3Dbanner");
                    }
                    game.trackerManager.trackMoreGamesClicked("puzzle");
                }
            });
            promoPuzzleCollectionButton.setSize(hudWidth * 756 / 1080, hudWidth * 227 / 1080);
            
            // The puzzle-collection promo is listed on Android, Desktop and iOS, the memory promo
            // only on Android and Desktop, and the words promo on every platform.
            if (Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.Desktop || Gdx.app.getType() == Application.ApplicationType.iOS) {
                categoryTable.add(promoPuzzleCollectionButton).size(promoPuzzleCollectionButton.getWidth(),
                        promoPuzzleCollectionButton.getHeight()).padBottom(hudWidth * 25 / 1080);
                categoryTable.row();    
            }
            
            Button promoMemoryButton = new Button(game.assetManager.uiSkin, "button_promo2");
            promoMemoryButton.addListener(game.buttonSoundListener);
            promoMemoryButton.addListener(new ClickListener() {
                @Override
                public void clicked (InputEvent event, float x, float y) {
                    if (Gdx.app.getType() == Application.ApplicationType.Android) {
                        game.systemUtils.openUrl("https://play.google.com/store/apps/details?id=com.memory.brain.training.games&referrer=utm_source%3Dpromo_button_mazes_%2526_more%26utm_medium%3Dbanner", 
                                "com.memory.brain.training.games", "com.memory.brain.training.games&referrer=utm_source%3Dpromo_button_mazes_%2526_more%26utm_medium%3Dbanner");
                    } else {
                        Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.memory.brain.training.games");
                    }
                    game.trackerManager.trackMoreGamesClicked("memory");
                }
            });
            promoMemoryButton.setSize(hudWidth * 756 / 1080, hudWidth * 227 / 1080);

            if (Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.Desktop) {
                categoryTable.add(promoMemoryButton).size(promoMemoryButton.getWidth(), promoMemoryButton.getHeight()).padBottom(
                        hudWidth * 25 / 1080);
                categoryTable.row();
            }
            
            Button promoWordsButton = new Button(game.assetManager.uiSkin, "button_promo3");
            promoWordsButton.addListener(game.buttonSoundListener);
            promoWordsButton.addListener(new ClickListener() {
                @Override
                public void clicked (InputEvent event, float x, float y) {
                    if (Gdx.app.getType() == Application.ApplicationType.Android) {
                        game.systemUtils.openUrl("https://play.google.com/store/apps/details?id=com.symenia.games.word.search.puzzle.connect&referrer=utm_source%3Dpromo_button_mazes_%2526_more%26utm_medium%3Dbanner", 
                                "com.symenia.games.word.search.puzzle.connect", "com.symenia.games.word.search.puzzle.connect&referrer=utm_source%3Dpromo_button_mazes_%2526_more%26utm_medium%3Dbanner");
                    } else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                        Gdx.net.openURI("https://itunes.apple.com/us/app/word-search-connect-puzzle/id1397484277");
                    } else {
                        Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.symenia.games.word.search.puzzle.connect&referrer=utm_source%3Dpromo_button_mazes_%2526_more%26utm_medium%3Dbanner");
                    }
                    game.trackerManager.trackMoreGamesClicked("words");
                }
            });
            promoWordsButton.setSize(hudWidth * 756 / 1080, hudWidth * 227 / 1080);
            
            categoryTable.add(promoWordsButton).size(promoWordsButton.getWidth(),
                    promoWordsButton.getHeight()).padBottom(hudWidth * 25 / 1080);
            categoryTable.row();   
            
            // All three buttons go into the list even when they were not added to the table;
            // removing a button from a table it is not in has no effect.
            crossPromoButtons.add(promoPuzzleCollectionButton);
            crossPromoButtons.add(promoMemoryButton);
            crossPromoButtons.add(promoWordsButton);
        }
        
        scrollPane = new ScrollPane(categoryTable);
        // The scroll pane takes the table's exact bounds, so the list scrolls inside the area
        // below the header.
        scrollPane.setBounds(categoryTable.getX(), categoryTable.getY(), categoryTable.getWidth(), categoryTable.getHeight());

        // The on-screen back button is added only on iOS.
        if (Gdx.app.getType() == Application.ApplicationType.iOS)
            game.hudStage.addActor(backButton);
        game.hudStage.addActor(titleLabel);
        game.hudStage.addActor(levelLabel);
        
        // The reward-video button is placed only on Android when canShowAds() is true. Elsewhere
        // it is built and styled but never shown.
        if (Gdx.app.getType() == Application.ApplicationType.Android && game.saveDataManager.canShowAds())
            game.hudStage.addActor(rewardVideoButton);
        game.hudStage.addActor(scrollPane);

        rewardVideoButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // The limit is checked again at click time, because the count can change after the
                // button's style was set.
                if (game.saveDataManager.getRewardVideoWatchCount() >= 3) {
                    rewardVideoMaxWatchedWindow.init();
                    return;
                }

                // Each outcome of the video request opens its own window: closed early, rewarded,
                // or unavailable.
                game.ivory.onRewardedVideoButtonPressed(new IvoryInterface.RewardedVideoActionListener() {

                    @Override
                    public void onVideoClosed() {
                        rewardVideoHintForfeitedWindow.init();
                    }

                    @Override
                    public void onVideoRewarded() {
                        rewardVideoHintEarnedWindow.init();
                    }

                    @Override
                    public void onVideoUnavailable() {
                        rewardVideoNotAvailableWindow.init();
                    }
                });
            }
        });

        rewardVideoHintEarnedWindow = new RewardVideoHintEarnedWindow(game, new RewardVideoHintEarnedWindow.QuitGameWindowListener() {
            @Override
            public void okButtonPressed() {
                rewardVideoHintEarnedWindow.end();
                // After a reward the count may have reached 3. In that case the button turns
                // inactive right away instead of waiting for the daily reset.
                if (game.saveDataManager.getRewardVideoWatchCount() >= 3) {
                    rewardVideoButton.setStyle(rewardVideoInactiveStyle);
                }
            }
        });

        rewardVideoHintForfeitedWindow = new RewardVideoHintForFeitedWindow(game, new RewardVideoHintForFeitedWindow.QuitGameWindowListener() {
            @Override
            public void okButtonPressed() {
                rewardVideoHintForfeitedWindow.end();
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

        newCategoryUnlockedPopup = new NewCategoryUnlockedPopup(game, new NewCategoryUnlockedPopup.NewCategoryUnlockedPopupListener() {
            @Override
            public void okButtonPressed() {
                newCategoryUnlockedPopup.end();
            }

            @Override
            public void playButtonPressed() {
                newCategoryUnlockedPopup.end();
                // Play goes straight to the time_trial level list.
                game.setScreen(new LevelSelectScreen(game, "time_trial"));
            }
        });

        unlockTimeTrialWindow = new UnlockTimeTrialWindow(game, new UnlockTimeTrialWindow.Listener() {
            @Override
            public void closeButtonPressed() {
                unlockTimeTrialWindow.end();
            }

            @Override
            public void playButtonPressed() {
                // Play sends the player to the classic level list; close only hides the window.
                game.setScreen(new LevelSelectScreen(game, "classic"));
            }
        });

        tutorialWindow = new TutorialWindow(game, new TutorialWindow.Listener() {
            @Override
            public void onDismiss() {
                startLightningMode();
            }
        });
    }

    private void checkIfCategoryUnlocked() {
        // Shows the new-category popup once: the flag is cleared before the popup opens, so the
        // next show does not repeat it. Players with a play pass skip it.
        if (game.saveDataManager.isCategoryUnlocked() && !game.saveDataManager.isPlayPass()) {
            game.saveDataManager.setNewCategoryUnlocked(false);
            newCategoryUnlockedPopup.init();
        }
    }
    
    /**
     * Converts the server clock to a local day index and arms a countdown to the next local
     * midnight, in seconds. When the day index has moved past the last saved one, the daily
     * reward-video limit resets. The raw zone offset and the DST savings in effect are both added
     * to the server time, so every day boundary here is a local one.
     */
    private void checkRewardVideoAvailabilityStatus () {
        // Without a valid server time nothing changes, including dailyRewardTimer, so render's
        // countdown stays idle.
        if (game.gameServicesManager.serverTimeValid) {
            long serverTime = game.gameServicesManager.serverTime;
            long timezoneOffset = Calendar.getInstance().getTimeZone().getRawOffset();
            // Only the DST savings in effect at that time.
            long daylightSavings = Calendar.getInstance().getTimeZone().getOffset(serverTime) - timezoneOffset;
            serverTime = serverTime + timezoneOffset + daylightSavings ;
            // Math.round picks the nearest day, which is the next one after local noon, so the
            // check below steps back. At 18:00 on local day N the quotient is N.75 and rounds to N
            // + 1. That day's start lies after serverTime, so one day is subtracted to reach the
            // start of day N.
            int day =  Math.round(serverTime / (1000 * 60 * 60 * 24f));
            long dayTimestamp = (long) day * (long) (1000 * 60 * 60 * 24) ;
            if (dayTimestamp > serverTime) dayTimestamp -= (1000 * 60 * 60 * 24);
            long lastDivDay = game.saveDataManager.getDailyRewardLastDay();
            // Yields N, the count of whole local days since the epoch, for comparison with the
            // saved day.
            int currentDivDay = Math.round(dayTimestamp / (1000f * 60f * 60f * 24f));
            // This value is in seconds: the end of the current local day minus
            // the local time. At 18:00 local time it comes to 21600. render() subtracts delta,
            // which is also in seconds, so the units must stay the same.
            dailyRewardTimer = (currentDivDay + 1.0) * 8.64E07 / 1000.0 - (game.gameServicesManager.serverTime + timezoneOffset + daylightSavings) / 1000.0;
            // Any forward move of the day, by one day or several, saves it and resets the watch
            // count. A saved day that is equal or later leaves both untouched.
            if (currentDivDay - lastDivDay == 1) {
                game.saveDataManager.setDailyRewardLastDay(currentDivDay);
                enableRewardVideo();
            } else if (currentDivDay > lastDivDay) {
                game.saveDataManager.setDailyRewardLastDay(currentDivDay);
                enableRewardVideo();
            }
        }
    }

    /**
     * Resets the stored watch count to zero and restores the active style. The button is not added
     * back to the stage here.
     */
    private void enableRewardVideo() {
        game.saveDataManager.setRewardVideoWatchCounter(0L);
        rewardVideoButton.setStyle(rewardVideoActiveStyle);
    }

    private boolean isCategoryUnlocked (CategoryGO categoryGO) {
        // A play pass opens every category; otherwise the completed-level count must reach the
        // required level. Example: required 50 with 50 completed opens it.
        return game.saveDataManager.isPlayPass() || categoryGO.getRequiredLevel() <= game.saveDataManager.levelsCount;
    }

    private boolean shouldDisplayTutorial() {
        return !game.saveDataManager.hasSeenLightningTutorial();
    }

    private void startLightningMode() {
        CategoryGO categoryGO = game.gameParams.getCategoryById("lightning");
        // Plays the level after the last one completed. After the category's last level it wraps
        // to level 1 and resets saved progress to 0. Example with 20 levels: last completed 20
        // gives 21, which wraps to 1.
        int lastLightningLevelCompleted = game.saveDataManager.getLastLightningLevelCompleted() + 1;
        if (lastLightningLevelCompleted > categoryGO.getLevels()) {
            lastLightningLevelCompleted = 1;
            game.saveDataManager.setLastLightningGameCompleted(0);
        }
        game.setScreen(new GameScreen(game, "lightning", lastLightningLevelCompleted));
    }

    private void trackCategoryClicked(String categoryId) {
        // Ids not listed here are not tracked.
        if ("classic".equals(categoryId)) {
            game.trackerManager.trackPlayClassic();
        } else if ("enemies".equals(categoryId)) {
            game.trackerManager.trackPlayEnemies();
        } else if ("ice_floor".equals(categoryId)) {
            game.trackerManager.trackPlayIceFloor();
        } else if ("fog".equals(categoryId)) {
            game.trackerManager.trackPlayFog();
        } else if ("traps".equals(categoryId)) {
            game.trackerManager.trackPlayTraps();
        } else if ("lightning".equals(categoryId)) {
            game.trackerManager.trackPlayLightning();
        } else if ("classic_mirror".equals(categoryId)) {
            game.trackerManager.trackPlayMirror();
        } else if ("time_trial".equals(categoryId)) {
            game.trackerManager.trackPlayTimeTrial();
        } else if ("shuffle".equals(categoryId)) {
            game.trackerManager.trackPlayShuffle();
        }
    }

    @Override
    public void backButtonPressed () {
        game.soundManager.playSound(game.assetManager.buttonSound);
        // Closes the first open window in this fixed order. contains(..., true) finds the window
        // by identity. Only when no window is open does the key return to the title screen.
        if (game.hudStage.getActors().contains(rewardVideoHintEarnedWindow, true)) {
            rewardVideoHintEarnedWindow.end();
        } else if (game.hudStage.getActors().contains(rewardVideoHintForfeitedWindow, true)) {
            rewardVideoHintForfeitedWindow.end();
        } else if (game.hudStage.getActors().contains(rewardVideoNotAvailableWindow, true)) {
            rewardVideoNotAvailableWindow.end();
        } else if (game.hudStage.getActors().contains(rewardVideoMaxWatchedWindow, true)) {
            rewardVideoMaxWatchedWindow.end();
        } else if (game.hudStage.getActors().contains(newCategoryUnlockedPopup, true)) {
            newCategoryUnlockedPopup.end();
        } else if (game.hudStage.getActors().contains(unlockTimeTrialWindow, true)) {
            unlockTimeTrialWindow.end();
        } else if (game.hudStage.getActors().contains(tutorialWindow, true)) {
            tutorialWindow.end();
        } else {
            game.setScreen(new TitleScreen(game));
        }
    }

    @Override
    public void render (float delta) {
        // Counts the midnight timer down by the frame's seconds. It stops at zero, so the reset
        // below fires once until the next availability check arms the timer again.
        if (game.gameServicesManager.serverTimeValid && dailyRewardTimer > 0) {
            dailyRewardTimer -= delta;
            if (dailyRewardTimer <= 0) {
                // The new day is saved, so the next check does not reset the count again.
                game.saveDataManager.setDailyRewardLastDay(game.saveDataManager.getDailyRewardLastDay() + 1);
                enableRewardVideo();
            }
        }
        
        // Clears to the category screen's background colour, taken from the game parameters in
        // buildStage.
        Gdx.graphics.getGL20().glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
        Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        game.hudStage.act(delta);
        game.hudStage.draw();

        // Checked every frame so that an ad-free purchase takes effect while this screen is open.
        // Clearing the list makes the table removal run once, and removing the already-removed
        // reward-video button again has no effect.
        if (game.saveDataManager.isAdFree()) {
            game.hudStage.getRoot().removeActor(rewardVideoButton);
            if (!crossPromoButtons.isEmpty()) {
                for (Button button : crossPromoButtons) {
                    categoryTable.removeActor(button);
                }
                crossPromoButtons.clear();
            }
        }
    }

    @Override
    public void resume () {
        super.resume();
        game.ivory.onCategoryScreenLoaded();
    }
    
    @Override
    public void serverTimeObtained() {
        // Runs the daily-reward check when the server time arrives.
        checkRewardVideoAvailabilityStatus();
    }

    @Override
    public void show () {
        super.show();
        game.gameServicesManager.setPlusOneButtonVisible(false);
        game.trackerManager.sendScreenView("category_select_screen");
        game.iapManager.refreshPurchases(game);
        // Checked on every show, not only at construction, so returning to this screen can raise
        // the popup.
        checkIfCategoryUnlocked();
    }
}
