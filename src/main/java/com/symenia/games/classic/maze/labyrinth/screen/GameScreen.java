/*
 * Runs one maze level. The constructor resolves colours and the level's time limit from the game
 * parameters, then buildStage loads the level JSON, mirrors its coordinates in place when the file
 * asks for it, derives the maze geometry in world units, and builds the HUD bar, the optional
 * on-screen controls and every modal window with its listener. show() must run before render or
 * any listener, because it creates the GameLogic (passing this screen and the already-mirrored
 * level file) that they all dereference. Each frame, render advances the HUD stage and particles,
 * updates the logic unless a blocking window is on the HUD stage, draws the world, and draws the
 * HUD last. When a level is finished or skipped, onTransitionEnd picks the next level and replaces
 * this screen.
 */
package com.symenia.games.classic.maze.labyrinth.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.symenia.ad.IvoryInterface;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.assetmanager.CharacterIcons;
import com.symenia.games.classic.maze.labyrinth.assetmanager.PathColors;
import com.symenia.games.classic.maze.labyrinth.gamelogic.GameLogic;
import com.symenia.games.classic.maze.labyrinth.gamelogic.ShuffleLogic;
import com.symenia.games.classic.maze.labyrinth.go.bullets.BulletGO;
import com.symenia.games.classic.maze.labyrinth.go.gameparams.TimeParamsGO;
import com.symenia.games.classic.maze.labyrinth.go.levelfile.LevelFileGO;
import com.symenia.games.classic.maze.labyrinth.go.levelfile.WallGO;
import com.symenia.games.classic.maze.labyrinth.go.traps.TrapGO;
import com.symenia.games.classic.maze.labyrinth.inputprocessor.GameScreenInputProcessor;
import com.symenia.games.classic.maze.labyrinth.ui.AllHintsUsedWindow;
import com.symenia.games.classic.maze.labyrinth.ui.LevelCompleteWindow;
import com.symenia.games.classic.maze.labyrinth.ui.MoreHintsRVWindow;
import com.symenia.games.classic.maze.labyrinth.ui.NoMoreHintsWindow;
import com.symenia.games.classic.maze.labyrinth.ui.PauseLevelWindow;
import com.symenia.games.classic.maze.labyrinth.ui.PleaseWaitWindow;
import com.symenia.games.classic.maze.labyrinth.ui.PurchaseHintsWindow;
import com.symenia.games.classic.maze.labyrinth.ui.RateUsWindow;
import com.symenia.games.classic.maze.labyrinth.ui.ResetLevelWindow;
import com.symenia.games.classic.maze.labyrinth.ui.RewardVideoHintEarnedWindow;
import com.symenia.games.classic.maze.labyrinth.ui.RewardVideoHintForFeitedWindow;
import com.symenia.games.classic.maze.labyrinth.ui.RewardVideoMaxWatchedWidow;
import com.symenia.games.classic.maze.labyrinth.ui.RewardVideoNotAvailableWidow;
import com.symenia.games.classic.maze.labyrinth.ui.SkipLevelForfeitedWindow;
import com.symenia.games.classic.maze.labyrinth.ui.SkipLevelWindow;
import com.symenia.games.classic.maze.labyrinth.ui.TimeUpWindow;
import com.symenia.games.classic.maze.labyrinth.ui.UpgradeWindow;
import com.symenia.games.classic.maze.labyrinth.ui.UseHintWindow;
import com.symenia.iap.IAPPurchaseListener;
import com.symenia.iap.IAPRestoreListener;

public class GameScreen extends Screen {
    /**
     * Smallest fog-circle radius in world units. The largest is 15 times this, so 150 gives 2250,
     * and the fog starts at that largest value.
     */
    private static final float FOG_RADIUS = 150f;
    /**
     * The rate-us prompt is only considered when the saved levelsCount is a multiple of this. With
     * 15, a levelsCount of 15, 30 or 45 qualifies and 16 does not.
     */
    private static final int RATE_US_COUNT = 15;
    public String category;
    public int level;
    /**
     * When true, onTransitionEnd passes control to ShuffleLogic instead of moving to the next
     * level number.
     */
    private final boolean shuffle;
    /**
     * True only for the "classic_mirror" category. It is passed to GameLogic in show(), and
     * buildStage loads that category's levels from the "classic" folder.
     */
    public final boolean isMirrorControls;
    Color categoryColor;
    Color levelLabelColor;
    /**
     * Time limit taken from the category's matching TimeParamsGO range. It stays 0 when no range
     * matches; buildStage then leaves out the time label and makes the HUD buttons 1.2 times
     * larger.
     */
    public float levelTime;
    Color backgroundColor;
    Color iceColor;
    Color trapColor;
    /**
     * World size of one maze cell, equal to mazeRect divided by the level's column and row counts.
     * Width and height are computed separately, so cells need not be square.
     */
    public float mazeCellWidth;
    public float mazeCellHeight;
    public Rectangle mazeRect;
    /**
     * Square world-space polygon for the player icon, first placed on the centre of the start
     * cell. render draws the icon into its bounding rectangle.
     */
    public Polygon characterPos;
    public Polygon goalPos;
    /**
     * Smaller square, 0.82 of the goal icon's width, centred on goalPos. render draws the default
     * character region into it, tinted with the background colour, or with the ice colour when the
     * goal cell is on ice.
     */
    public Polygon goalPos2;
    public Label timeLabel;
    public Label hintsLabel;
    public Label hintsTimeLabel;
    public LevelFileGO levelFile;
    /**
     * One thick rectangle polygon for each wall segment of the level, in world units. render draws
     * the wall nine-patch over each bounding box.
     */
    public Array<Polygon> wallsRect;
    public Array<Polygon> iceFloors;
    public Polygon arrowUpPolygon;
    public Polygon arrowDownPolygon;
    public Polygon arrowLeftPolygon;
    public Polygon arrowRightPolygon;
    /**
     * The four direction flags are read by render only while the logic state is STATE_STILL.
     * buildStage sets only the sizes and origins of the matching arrow polygons.
     */
    public boolean showUpArrow;
    public boolean showDownArrow;
    public boolean showLeftArrow;
    public boolean showRightArrow;
    TextureRegion defaultCharacterRegion;
    TextureRegion characterIconRegion;
    TextureRegion goalRegion;
    TextureRegion iceFloorRegion;
    TextureRegion trapRegion;
    TextureRegion bulletRegion;
    TextureRegion traceCornerRegion;
    Label.LabelStyle hintsLabelStyle;
    TextureRegion traceLineRegion;
    /**
     * Clock for the enemy animations. render advances it only while the state is STILL or MOVING
     * and isPaused() is false, so enemy frames freeze at other times.
     */
    float elapsedTime;
    Animation enemy1Animation;
    Animation enemy2Animation;
    Animation enemy3Animation;
    TextureRegion arrowUpRegion;
    TextureRegion arrowDownRegion;
    TextureRegion arrowLeftRegion;
    TextureRegion arrowRightRegion;
    /**
     * Thickness of the clue and trace lines, and the side of the square drawn at each trace point:
     * a quarter of the goal icon's width.
     */
    float traceWidth;
    /**
     * render uses the x component of this rectangle as the radius of the fog circle. All four
     * components start at maxFogRadius.
     */
    public Rectangle fogRadius;
    public float maxFogRadius;
    public float minFogRadius;
    GameLogic logic;
    /**
     * Runs when the level-complete or skip-level window has finished sliding off screen. It opens
     * the next level, or the next shuffle game.
     */
    Runnable onTransitionEnd;
    public LevelCompleteWindow levelCompleteWindow;
    ResetLevelWindow resetLevelWindow;
    PauseLevelWindow pauseLevelWindow;
    RateUsWindow rateUsWindow;
    /**
     * Guards for the rate-us and upgrade prompts. Each is set when its prompt first fires on this
     * screen, so later level-complete presses on the same screen skip it.
     */
    boolean rateUsShown;
    boolean upgradeShown;
    UpgradeWindow upgradeWindow;
    NoMoreHintsWindow noMoreHintsWindow;
    UseHintWindow useHintWindow;
    AllHintsUsedWindow allHintsUsedWindow;
    PurchaseHintsWindow purchaseHintsWindow;
    PleaseWaitWindow pleaseWaitWindow;
    /**
     * True when the goal cell is also an ice cell. It decides the tint of goalPos2 in render.
     */
    boolean goalOnIce;
    public TimeUpWindow timeUpWindow;
    private MoreHintsRVWindow moreHintsRVWindow;
    private RewardVideoHintEarnedWindow hintEarnedWindow;
    private RewardVideoHintForFeitedWindow hintForFeitedWindow;
    private RewardVideoNotAvailableWidow notAvailableWidow;
    private RewardVideoMaxWatchedWidow maxWatchedWidow;
    private SkipLevelWindow skipLevelWindow;
    private SkipLevelForfeitedWindow skipLevelForfeitedWindow;

    /**
     * Plays the level in normal order, not in shuffle mode.
     */
    public GameScreen(MazeGame game, String category, int level) {
        this(game, category, level, false);
    }

    /**
     * Stores the level identity first, because the category lookup and buildStage both read
     * category, level and shuffle. buildStage runs inside the constructor, so the HUD and windows
     * exist before show() is called.
     */
    public GameScreen(MazeGame game, String category, int level, boolean shuffle) {
        super(game);
        this.category = category;
        this.level = level;
        this.shuffle = shuffle;

        isMirrorControls = shouldMirrorControls(category);

        // Finds the category entry by id and takes its colour and time limit. If several time
        // ranges contain the level, the last one listed wins; for example, ranges 1-20 at 60 s and
        // 15-30 at 45 s give level 18 a limit of 45 s. If no category id matches, categoryColor
        // stays null and levelTime stays 0.
        for (int i = 0; i < this.game.gameParams.getCategories().size; i++) {
            if (this.game.gameParams.getCategories().get(i).getId().equals(this.category)) {
                categoryColor = this.game.assetManager.colorsMap.get(this.game.gameParams.getCategories().get(i).getColor());
                levelLabelColor = this.game.assetManager.colorsMap.get("level_label");
                if (this.game.gameParams.getCategories().get(i).getTimeParams() != null) {
                    for (int j = 0; j < this.game.gameParams.getCategories().get(i).getTimeParams().size; j++) {
                        TimeParamsGO timeParams = this.game.gameParams.getCategories().get(i).getTimeParams().get(j);
                        // The range bounds are inclusive, so a level equal to getInitLevel() or
                        // getEndLevel() matches.
                        if (this.level >= timeParams.getInitLevel() && this.level <= timeParams.getEndLevel())
                            levelTime = timeParams.getTime();
                    }
                }
            }
        }

        // Colour names resolve through the asset manager's colour map. The "lightning" category
        // forces "black" instead of the configured background.
        backgroundColor = this.game.assetManager.colorsMap.get(getBackgroundColor());
        iceColor = this.game.assetManager.colorsMap.get("ice");
        trapColor = this.game.assetManager.colorsMap.get("trap");

        minFogRadius = FOG_RADIUS;
        // 150 × 15 = 2250. The Rectangle holds the same value in all four components.
        maxFogRadius = FOG_RADIUS * 15f;
        fogRadius = new Rectangle(maxFogRadius, maxFogRadius, maxFogRadius, maxFogRadius);

        buildStage();
    }

    /**
     * Opens the skip-level window only for users without ad-free status, on a level that is
     * neither completed nor already skipped. show() records the attempt before calling this, so
     * the current try is included in the counts.
     */
    private void checkIfLevelSkippable() {
        if (game.saveDataManager.isAdFree()) return;

        if (game.saveDataManager.getLevelComplete(this.category, this.level) || game.saveDataManager.isLevelSkipped(this.category, this.level))
            return;

        // The counts are compared with ==, so the prompt opens on the attempt that reaches a
        // threshold exactly. With a daily threshold of 3, it opens on the third attempt of the day
        // but not on the fourth.
        if (game.saveDataManager.dailyAttempts(this.category, this.level) == game.remoteConfig.getSkipLevelPromptDailyAttempts()
                || game.saveDataManager.weeklyAttempts(this.category, this.level) == game.remoteConfig.getSkipLevelPromptWeeklyAttempts()) {
            skipLevelWindow.init();
        }
    }

    /**
     * Returns a colour-map key. "lightning" (compared ignoring case) uses "black"; every other
     * category uses the configured game-screen background.
     */
    private String getBackgroundColor() {
        if (this.category.equalsIgnoreCase("lightning")) return "black";
        else return this.game.gameParams.getGameScreen().getBackground();
    }

    /**
     * Returns a colour-map key for the font colour. render also tints the maze walls with it, so
     * in "lightning" the walls draw in "off_yellow".
     */
    private String getFontColor() {
        if (this.category.equalsIgnoreCase("lightning")) return "off_yellow";
        else return this.game.gameParams.getGameScreen().getFontColor();
    }

    /**
     * Cancels any running actions so the slide starts from a known spot. It snaps the window to
     * its resting position, then slides it to 1.5 window heights below the stage bottom over 0.75
     * s and runs onTransitionEnd. For ad-free users and on iOS the window rests at the vertical
     * centre; otherwise it rests at 75% of the height. For example, with a stage height of 1920
     * and a window height of 800, y is 1440 − 400 = 1040.
     */
    private void hideLevelCompleteWindow() {
        levelCompleteWindow.clearActions();
        if (game.saveDataManager.isAdFree() || Gdx.app.getType() == Application.ApplicationType.iOS) {
            levelCompleteWindow.setPosition(game.hudStage.getWidth() * 0.5f - levelCompleteWindow.getWidth() * 0.5f, game.hudStage.getHeight() * 0.5f - levelCompleteWindow.getHeight() * 0.5f);
        } else {
            levelCompleteWindow.setPosition(game.hudStage.getWidth() * 0.5f - levelCompleteWindow.getWidth() * 0.5f, game.hudStage.getHeight() * 0.75f - levelCompleteWindow.getHeight() * 0.5f);
        }

        // Because Actions.run comes last in the sequence, the next level opens only after the
        // slide-out completes.
        levelCompleteWindow.addAction(Actions.sequence(Actions.moveTo(levelCompleteWindow.getX(), -levelCompleteWindow.getHeight() * 1.5f, 0.75f, Interpolation.swingIn), Actions.run(onTransitionEnd)));
    }

    /**
     * Stops the clock-ticking sound and clears logic.isClockTicking before any window opens. The
     * checks then pick one window in order of precedence.
     */
    private void hintsButtonAction() {
        game.soundManager.stopSound(game.assetManager.clockTickingSound);
        logic.isClockTicking = false;

        // A level allows 3 hints at most. In the "enemies" category the cap is also the number of
        // enemies, so with 2 enemies a third press opens the all-used window. With no saved helps
        // and no play pass, the purchase window opens instead of the use-hint window.
        if (logic.usedHelps >= 3) {
            allHintsUsedWindow.init();
        } else if (category.equals("enemies") && logic.usedHelps >= logic.enemies.size) {
            allHintsUsedWindow.init();
        } else if (game.saveDataManager.helps == 0 && !game.saveDataManager.isPlayPass()) {
            purchaseHintsWindow.init();
        } else {
            useHintWindow.init(game.saveDataManager.helps);
        }
    }

    /**
     * Reports whether any of these ten windows is on the HUD stage, compared by reference. A true
     * result stops logic.update in render and, in "time_trial", hides the world. Windows not in
     * this list, such as the skip-level, time-up and reward-video windows, do not stop the logic
     * update.
     */
    private boolean isPaused() {
        if (game.hudStage.getActors().contains(levelCompleteWindow, true) ||
                game.hudStage.getActors().contains(resetLevelWindow, true) ||
                game.hudStage.getActors().contains(pauseLevelWindow, true) ||
                game.hudStage.getActors().contains(rateUsWindow, true) ||
                game.hudStage.getActors().contains(noMoreHintsWindow, true) ||
                game.hudStage.getActors().contains(allHintsUsedWindow, true) ||
                game.hudStage.getActors().contains(useHintWindow, true) ||
                game.hudStage.getActors().contains(purchaseHintsWindow, true) ||
                game.hudStage.getActors().contains(pleaseWaitWindow, true) ||
                game.hudStage.getActors().contains(upgradeWindow, true))
            return true;
        else
            return false;
    }

    /**
     * logic is null until show() runs, so a lifecycle pause before that does nothing. The window
     * opens only during STATE_STILL or STATE_MOVING. openingShop is passed on to the pause window:
     * true from the menu button, false from pause().
     */
    private void pauseGame(boolean openingShop) {
        if (logic != null && (logic.state == GameLogic.STATE_STILL || logic.state == GameLogic.STATE_MOVING)) {
            pauseLevelWindow.init(openingShop);
            game.soundManager.stopSound(game.assetManager.clockTickingSound);
            logic.isClockTicking = false;

            game.trackerManager.trackGamePaused();
        }
    }

    /**
     * Mirrored controls are tied to this one category id, with an exact and case-sensitive
     * comparison.
     */
    private boolean shouldMirrorControls(String category) {
        return "classic_mirror".equals(category);
    }

    /**
     * Shows the rewarded-hints offer to a user with no hints at most twice, counted on game fields
     * that outlive this screen. The first offer can appear whenever nextOutOfHintsGame is still 0;
     * after that it returns four games later. For example, an offer shown on session game 2 sets
     * the next one to game 6.
     */
    private void showOutOfHintsWindowIfNecessary() {
        if (game.saveDataManager.helps == 0 && game.timesUserHasSeenOutOfHintsScreen < 2) {
            if (game.nextOutOfHintsGame == 0 || game.nextOutOfHintsGame == game.currentGameInSession) {
                game.nextOutOfHintsGame = game.currentGameInSession + 4;
                game.timesUserHasSeenOutOfHintsScreen++;

                moreHintsRVWindow.init();
            }
        }
    }

    /**
     * Needs levelsCount to be a multiple of 15, the prompt not yet shown on this screen, and the
     * game not yet rated. The saved display count must also be 5 or less, so the prompt can appear
     * at most six times (counts 0 to 5). A true result tells the level-complete listener to keep
     * its window up and not to start the slide-out.
     */
    private boolean showRateUsPrompt() {
        if (game.saveDataManager.levelsCount % RATE_US_COUNT == 0 && !rateUsShown && !game.saveDataManager.gameRated) {
            if (game.saveDataManager.getRateUsWindowDisplayCount() <= 5) {
                rateUsWindow.init();
                rateUsShown = true;
                game.saveDataManager.setRateUsWindowDisplayCount(game.saveDataManager.getRateUsWindowDisplayCount() + 1);
                game.trackerManager.trackRateUsTriggered();
                return true;
            }
        }
        return false;
    }

    /**
     * Users who have watched 3 or more reward videos get the max-watched window. Otherwise the
     * three callbacks each open a different result window. This method does not change the hint
     * count; the earned window's OK button only refreshes the label from saved data.
     */
    private void showRewardedVideo() {
        if (game.saveDataManager.getRewardVideoWatchCount() >= 3) {
            maxWatchedWidow.init();
        } else {
            game.ivory.onRewardedVideoButtonPressed(new IvoryInterface.RewardedVideoActionListener() {
                @Override
                public void onVideoUnavailable() {
                    notAvailableWidow.init();
                }

                @Override
                public void onVideoClosed() {
                    hintForFeitedWindow.init();
                }

                @Override
                public void onVideoRewarded() {
                    hintEarnedWindow.init();
                }
            });
        }
    }

    /**
     * Skips the level when the video is rewarded and also when no video is available. Only closing
     * the video early leads to the forfeited window.
     */
    private void showRewardedVideoToSkip() {
        game.ivory.onSkipLevelPressed(new IvoryInterface.RewardedVideoActionListener() {
            @Override
            public void onVideoUnavailable() {
                skipLevel();
            }

            @Override
            public void onVideoClosed() {
                skipLevelForfeitedWindow.init();
            }

            @Override
            public void onVideoRewarded() {
                skipLevel();
            }
        });
    }

    /**
     * The remote-config frequency is tested for ≤ 0 first, which turns the prompt off and keeps
     * the modulo from dividing by zero. With frequency 5, levelsCount 10 shows the prompt and 11
     * does not. upgradeShown is set before the window is built, so a missing UI skin still counts
     * as shown for this screen and returns false.
     */
    private boolean showUpgradePrompt() {
        int frequency = game.remoteConfig.getShowUpgradeFrequencyGameWin();
        if (frequency <= 0
                || game.saveDataManager.levelsCount % frequency != 0
                || upgradeShown
                || game.saveDataManager.isPlayPass()) {
            return false;
        }

        upgradeShown = true;

        if (upgradeWindow == null) {
            if (game.assetManager.uiSkin == null) {
                return false;
            }

            // The window is created only on first need. Its close callback refers to the field,
            // which is assigned by the time a user can press anything.
            upgradeWindow = new UpgradeWindow(game, () -> upgradeWindow.end());
        }

        upgradeWindow.init();
        return true;
    }

    /**
     * Saves the skip, then slides the skip window off and runs onTransitionEnd, which advances in
     * the same way as a completed level. end() is called right after the slide is queued.
     */
    private void skipLevel() {
        game.saveDataManager.setLevelSkipped(category, level);

        skipLevelWindow.addAction(Actions.sequence(Actions.moveTo(skipLevelWindow.getX(), -skipLevelWindow.getHeight() * 1.5f, 0.75f, Interpolation.swingIn), Actions.run(onTransitionEnd)));
        skipLevelWindow.end();
    }

    @Override
    public void backButtonPressed() {
        game.soundManager.stopSound(game.assetManager.clockTickingSound);
        this.game.ivory.onGameScreenPaused();
        logic.isClockTicking = false;
        game.soundManager.playSound(game.assetManager.buttonSound);

        if (game.hudStage.getActors().contains(resetLevelWindow, true)) {
            resetLevelWindow.end();
        } else if (game.hudStage.getActors().contains(rateUsWindow, true)) {
            rateUsWindow.end();
        } else if (game.hudStage.getActors().contains(upgradeWindow, true)) {
            upgradeWindow.end();
        } else if (game.hudStage.getActors().contains(timeUpWindow, true)) {
            // the back button does nothing while the time-up window is shown
        } else if (game.hudStage.getActors().contains(levelCompleteWindow, true)) {
            // On the level-complete window, back leaves for level selection and does not advance.
            // Trace lines are reset before the screen is replaced.
            logic.resetTraceLines();
            game.setScreen(new LevelSelectScreen(game, category));
        } else if (game.hudStage.getActors().contains(noMoreHintsWindow, true)) {
            noMoreHintsWindow.end();
        } else if (game.hudStage.getActors().contains(allHintsUsedWindow, true)) {
            allHintsUsedWindow.end();
        } else if (game.hudStage.getActors().contains(useHintWindow, true)) {
            useHintWindow.end();
        } else if (game.hudStage.getActors().contains(purchaseHintsWindow, true)) {
            purchaseHintsWindow.end();
        } else if (game.hudStage.getActors().contains(moreHintsRVWindow, true)) {
            moreHintsRVWindow.end();
        } else if (game.hudStage.getActors().contains(hintEarnedWindow, true)) {
            hintEarnedWindow.end();
        } else if (game.hudStage.getActors().contains(hintForFeitedWindow, true)) {
            hintForFeitedWindow.end();
        } else if (game.hudStage.getActors().contains(notAvailableWidow, true)) {
            notAvailableWidow.end();
        } else if (game.hudStage.getActors().contains(maxWatchedWidow, true)) {
            maxWatchedWidow.end();
        } else if (game.hudStage.getActors().contains(skipLevelWindow, true)) {
            skipLevelWindow.end();
        } else if(game.hudStage.getActors().contains(skipLevelForfeitedWindow, true)) {
            skipLevelForfeitedWindow.end();
        } else if (game.hudStage.getActors().contains(pauseLevelWindow, true)) {
            pauseLevelWindow.end();
        } else if (logic.state == GameLogic.STATE_STILL || logic.state == GameLogic.STATE_MOVING) {
            pauseLevelWindow.init();
        }
    }

    public void buildStage() {
        // Removes every actor from the shared HUD stage, including those a previous screen left
        // there, before this screen adds its own.
        game.hudStage.clear();

        // Kept for the purchase flow, which switches the hint-count label to this smaller style
        // once the count reaches 100.
        hintsLabelStyle = game.assetManager.uiSkin.get("small_label", Label.LabelStyle.class);

        // Works out the next level: the same category with level + 1, or level 1 of the next
        // category in the parameter list once the level count is passed. From the last category it
        // wraps to the first, and "lightning" restarts at its own level 1. For example, level 50
        // of a 50-level category leads to level 1 of the following category. If the category id is
        // not found, the count stays 0 and any level wraps.
        onTransitionEnd = new Runnable() {
            @Override
            public void run() {
                if (shuffle) {
                    ShuffleLogic.startNextShuffleGame(game, category);
                } else {
                    int newLevel = level + 1;
                    String newCategory = category;
                    int category1Levels = 0;
                    for (int i = 0; i < game.gameParams.getCategories().size; i++) {
                        if (game.gameParams.getCategories().get(i).getId().equals(category))
                            category1Levels = game.gameParams.getCategories().get(i).getLevels();
                    }
                    if (newLevel > category1Levels) {
                        newLevel = 1;
                        if (!category.equals("lightning")) {
                            for (int i = 0; i < game.gameParams.getCategories().size; i++) {
                                if (game.gameParams.getCategories().get(i).getId().equals(category)) {
                                    if (i == game.gameParams.getCategories().size - 1)
                                        newCategory = game.gameParams.getCategories().get(0).getId();
                                    else
                                        newCategory = game.gameParams.getCategories().get(i + 1).getId();
                                }
                            }
                        }
                    }
                    // Trace lines are cleared before the new screen is created, as on every other
                    // exit from this screen.
                    logic.resetTraceLines();
                    game.setScreen(new GameScreen(game, newCategory, newLevel));
                }
            }
        };

        // "classic_mirror" reads the same level files as "classic"; only isMirrorControls tells
        // the two apart.
        String levelName = "levels/" + ("classic_mirror".equals(category) ? "classic" : category) + "/" + level + ".json";
        levelFile = game.json.fromJson(LevelFileGO.class, Gdx.files.internal(levelName));
        // H gets S at the front and F at the end (the same objects), so the sequence runs from the
        // start cell to the goal cell.
        levelFile.getH().insert(0, levelFile.getS());
        levelFile.getH().add(levelFile.getF());

        // The Mx and My flags flip the level in place before any geometry is built, so walls, ice,
        // the start, the goal and GameLogic all see the mirrored layout. Cell coordinates (start,
        // goal, E entries, H entries) flip as columns − x − 1: with 10 columns, cell 0 becomes 9
        // and cell 3 becomes 6.
        boolean mirrorX = levelFile.getMx();
        boolean mirrorY = levelFile.getMy();
        int levelColumns = levelFile.getC();
        int levelRows = levelFile.getR();

        if (mirrorX) {
            levelFile.getS().x = levelColumns - levelFile.getS().x - 1;
            levelFile.getF().x = levelColumns - levelFile.getF().x - 1;

            if (levelFile.getE() != null) {
                for (int i = 0; i < levelFile.getE().size; i++) {
                    levelFile.getE().get(i).x = levelColumns - levelFile.getE().get(i).x - 1;
                }
            }

            if (levelFile.getI() != null) {
                for (int i = 0; i < levelFile.getI().size; i++) {
                    // Ice floors are placed by their cell's centre (3.5 for cell 3), which flips
                    // without the -1: with 10 columns, 3.5 becomes 6.5.
                    levelFile.getI().get(i).x = levelColumns - levelFile.getI().get(i).x;
                }
            }

            if (levelFile.getW() != null) {
                for (int i = 0; i < levelFile.getW().size; i++) {
                    // Wall endpoints are grid-line coordinates from 0 to columns, so they flip
                    // without the −1: with 10 columns, the line at x = 2 becomes 8, and a wall
                    // from 2 to 5 becomes one from 8 to 5.
                    levelFile.getW().get(i).getO().x = levelColumns - levelFile.getW().get(i).getO().x;
                    levelFile.getW().get(i).getD().x = levelColumns - levelFile.getW().get(i).getD().x;
                }
            }

            if (levelFile.getH() != null) {
                // The first and last entries are S and F themselves, already flipped above.
                for (int i = 1; i < levelFile.getH().size - 1; i++) {
                    levelFile.getH().get(i).x = levelColumns - levelFile.getH().get(i).x - 1;
                }
            }
        }

        if (mirrorY) {
            // The vertical flip uses the same rules with the row count: cells flip as rows − y −
            // 1, while wall lines and ice centres flip as rows − y.
            levelFile.getS().y = levelRows - levelFile.getS().y - 1;
            levelFile.getF().y = levelRows - levelFile.getF().y - 1;

            if (levelFile.getE() != null) {
                for (int i = 0; i < levelFile.getE().size; i++) {
                    levelFile.getE().get(i).y = levelRows - levelFile.getE().get(i).y - 1;
                }
            }

            if (levelFile.getI() != null) {
                for (int i = 0; i < levelFile.getI().size; i++) {
                    levelFile.getI().get(i).y = levelRows - levelFile.getI().get(i).y;
                }
            }

            if (levelFile.getW() != null) {
                for (int i = 0; i < levelFile.getW().size; i++) {
                    levelFile.getW().get(i).getO().y = levelRows - levelFile.getW().get(i).getO().y;
                    levelFile.getW().get(i).getD().y = levelRows - levelFile.getW().get(i).getD().y;
                }
            }

            if (levelFile.getH() != null) {
                // Starts at 1 and stops before the last entry, so S and F, which are the same
                // objects as the first and last H entries and were already flipped above, are not
                // flipped a second time.
                for (int i = 1; i < levelFile.getH().size - 1; i++) {
                    levelFile.getH().get(i).y = levelRows - levelFile.getH().get(i).y - 1;
                }
            }
        }

        mazeRect = new Rectangle();
        // By default the maze is 98% of the screen width and 1.33333 times as tall as it is wide.
        // Lower screenRatio values pick a narrower and flatter maze. For example, screenRatio 1.4
        // picks the second branch: with screenWidth 480, the maze is 398.4 wide and 498 tall,
        // centred on the screen.
        float widthRatio = 0.98f;
        float mazeRatio = 1.33333f;

        if (screenRatio <= 1.3354167f) {
            widthRatio = 0.83f;
            mazeRatio = 6f/5f;
        } else if (screenRatio <= 1.5020833f) {
            widthRatio = 0.83f;
            mazeRatio = 5f/4f;
        } else if (screenRatio <= 1.6020833f) {
            widthRatio = 0.94f;
            mazeRatio = 1.3f;
        }

        mazeRect.setSize(screenWidth * widthRatio, screenWidth * widthRatio * mazeRatio);
        mazeRect.setPosition(screenWidth * 0.5f - mazeRect.getWidth() * 0.5f, screenHeight * 0.5f - mazeRect.getHeight() * 0.5f);
        // Continuing the example with 10 columns and 12 rows: cells are 39.84 wide and 41.5 tall.
        mazeCellWidth = mazeRect.width / levelFile.getC();
        mazeCellHeight = mazeRect.height / levelFile.getR();

        Table buttonsTable = new Table();
        Table buttonTable = new Table();
        // the top bar fills the space above the maze
        Vector3 vec0 = new Vector3(mazeRect.x, mazeRect.y + mazeRect.height, 0);
        // Projects the maze's top-left corner from the world camera to screen pixels, flips y
        // because unproject expects a top-left origin, and unprojects into HUD units. The top bar
        // then takes the HUD height above the maze top, less 5, so it never overlaps the maze.
        camera.project(vec0);
        vec0.y = Gdx.graphics.getHeight() - vec0.y;
        hudCamera.unproject(vec0);
        buttonsTable.setSize(hudWidth, hudHeight - vec0.y - 5);
        buttonsTable.setPosition(0, hudHeight - buttonsTable.getHeight());
        // The bar is split 40% for the level label on the left and 60% for the buttons on the
        // right.
        buttonTable.setSize(buttonsTable.getWidth() * 0.6f, buttonsTable.getHeight());
        Table labelsTable = new Table();
        labelsTable.setSize(buttonsTable.getWidth() * 0.4f, buttonsTable.getHeight());

        Label levelLabel = new Label(game.textManager.getText("category." + category) + " - " + level, game.assetManager.uiSkin, "big_label");
        levelLabel.setSize(buttonsTable.getWidth() * 0.5f, buttonsTable.getHeight() * 0.5f);
        levelLabel.setAlignment(Align.left);
        levelLabel.setWrap(true);

        buttonsTable.add(labelsTable).size(labelsTable.getWidth(), labelsTable.getHeight());
        buttonsTable.add(buttonTable).size(buttonTable.getWidth(), buttonTable.getHeight());

        // With a visible timer the buttons stay at 1×; without one they are 1.2× larger. Sizes
        // scale from a 1080-wide layout, so on a 1080-wide HUD a button is 140 units, or 168
        // without a timer.
        float multiplier = 1.2f;
        if (levelTime > 0) multiplier = 1f;

        ImageButton menuButton = new ImageButton(game.assetManager.uiSkin, "image_button_menu_");
        menuButton.setSize(hudWidth * 140f / 1080f * multiplier, hudWidth * 140f / 1080f * multiplier);
        menuButton.getImageCell().size(hudWidth * 155f / 1080f * multiplier, hudWidth * 150f / 1080f * multiplier);

        ImageButton restartButton = new ImageButton(game.assetManager.uiSkin, "image_button_restart_");
        restartButton.setSize(hudWidth * 140f / 1080f * multiplier, hudWidth * 140f / 1080f * multiplier);
        restartButton.getImageCell().size(hudWidth * 155f / 1080f * multiplier, hudWidth * 155f / 1080f * multiplier);

        ImageButton hintsButton = new ImageButton(game.assetManager.uiSkin, "image_button_hint_");
        hintsButton.setSize(hudWidth * 140f / 1080f * multiplier, hudWidth * 140f / 1080f * multiplier);
        hintsButton.getImageCell().size(hudWidth * 130f / 1080f * multiplier, hudWidth * 155f / 1080f * multiplier);
        // Hint presses are ignored unless the level is in play (STILL or MOVING), for example
        // during the begin-level or level-complete states.
        hintsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (logic.state == GameLogic.STATE_STILL || logic.state == GameLogic.STATE_MOVING)
                    hintsButtonAction();
            }
        });
        hintsButton.addListener(game.buttonSoundListener);

        Drawable clockDrawable = game.assetManager.uiSkin.getDrawable("clock");
        Image clockImage = new Image(clockDrawable);
        clockImage.setSize(hudWidth * 150f / 1080f * multiplier, hudWidth * 150f / 1080f * multiplier);
        clockImage.setColor(game.assetManager.colorsMap.get("white"));

        restartButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (logic.state == GameLogic.STATE_STILL || logic.state == GameLogic.STATE_MOVING) {
                    resetLevelWindow.init();
                    game.soundManager.stopSound(game.assetManager.clockTickingSound);
                    logic.isClockTicking = false;
                }
            }
        });
        restartButton.addListener(game.buttonSoundListener);

        menuButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                pauseGame(true);
            }
        });
        menuButton.addListener(game.buttonSoundListener);

        // More than 100 hints uses the smaller label style so the number fits inside the button.
        if (game.saveDataManager.helps > 100) {
            hintsLabel = new Label("" + game.saveDataManager.helps, game.assetManager.uiSkin, "small_label");
        } else {
            hintsLabel = new Label("" + game.saveDataManager.helps, game.assetManager.uiSkin, "medium_label");
        }
        // The label takes half of the space the bar has left over above the hint button's height.
        hintsLabel.setHeight((buttonTable.getHeight() - hintsButton.getHeight()) * 0.5f);
        hintsLabel.setAlignment(Align.center);

        // Starts showing the full limit, converted from seconds to milliseconds for the formatter.
        // With a limit of 0 the label is built but not added to the bar.
        timeLabel = new Label(game.timeHelper.formatTime((long) (levelTime * 1000)), game.assetManager.uiSkin, "big_label");
        timeLabel.setAlignment(Align.center);
        timeLabel.setSize(hudWidth * 140f / 1080f * multiplier, hudWidth * 150f / 1080f * multiplier);

        hintsTimeLabel = new Label("", game.assetManager.uiSkin, "small_label");
        hintsTimeLabel.setAlignment(Align.center);
        hintsTimeLabel.setHeight((buttonTable.getHeight() - hintsButton.getHeight()) * 0.5f);

        // Empty expanding cells on both sides centre the count inside the hint button. With a play
        // pass the count and the right spacer are left out.
        hintsButton.add().expand().fill();
        if (!game.saveDataManager.isPlayPass()) {
            hintsButton.add(hintsLabel).size(hintsLabel.getWidth(), hintsLabel.getHeight()).padRight(10f * hudWidth / 1080f * multiplier);
            hintsButton.add().expand().fill();
        }

        if (levelTime > 0) {
            buttonTable.add(timeLabel).size(timeLabel.getWidth(), timeLabel.getHeight());
        }
        buttonTable.add(menuButton).size(menuButton.getWidth(), menuButton.getHeight()).padTop(5f * hudWidth / 1080f * multiplier);
        buttonTable.add(restartButton).size(restartButton.getWidth(), restartButton.getHeight());
        // "lightning" gets no hint button; the remaining buttons are aligned to the right.
        if (!"lightning".equalsIgnoreCase(category)) {
            buttonTable.add(hintsButton).size(hintsButton.getWidth(), hintsButton.getHeight());
        } else {
            buttonTable.align(Align.right);
        }
        buttonTable.row();

        labelsTable.add(levelLabel).expand().fill().padLeft(20 * hudWidth / 1080f);

        game.hudStage.addActor(buttonsTable);

        // Each on-screen arrow calls logic.move with false as the second argument, the same as the
        // other on-screen arrows. Buttons are laid out left, up, down, right, each padded on its
        // right by 40/1080 of the HUD width.
        if (game.saveDataManager.isOnScreenControlsEnabled()) {
            Table movingButtonsTable = new Table();
            movingButtonsTable.setSize(hudWidth, hudHeight * 155f / 1080f);
            movingButtonsTable.setPosition(0, hudHeight * 60f / 1080f);

            ImageButton buttonUp = new ImageButton(game.assetManager.uiSkin, "control_up");
            buttonUp.setSize(hudWidth * 120 / 1080f * multiplier, hudWidth * 120 / 1080f * multiplier);
            buttonUp.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    logic.move(GameLogic.DIRECTION_UP, false);
                }
            });
            buttonUp.addListener(game.buttonSoundListener);

            ImageButton buttonDown = new ImageButton(game.assetManager.uiSkin, "control_down");
            buttonDown.setSize(hudWidth * 120 / 1080f * multiplier, hudWidth * 120 / 1080f * multiplier);
            buttonDown.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    logic.move(GameLogic.DIRECTION_DOWN, false);
                }
            });
            buttonDown.addListener(game.buttonSoundListener);

            ImageButton buttonLeft = new ImageButton(game.assetManager.uiSkin, "control_left");
            buttonLeft.setSize(hudWidth * 120 / 1080f * multiplier, hudWidth * 120 / 1080f * multiplier);
            buttonLeft.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    logic.move(GameLogic.DIRECTION_LEFT, false);
                }
            });
            buttonLeft.addListener(game.buttonSoundListener);

            ImageButton buttonRight = new ImageButton(game.assetManager.uiSkin, "control_right");
            buttonRight.setSize(hudWidth * 120 / 1080f * multiplier, hudWidth * 120 / 1080f * multiplier);
            buttonRight.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    logic.move(GameLogic.DIRECTION_RIGHT, false);
                }
            });
            buttonRight.addListener(game.buttonSoundListener);

            movingButtonsTable.add(buttonLeft).size(buttonLeft.getWidth(), buttonLeft.getHeight()).padRight(40 * hudWidth / 1080f);
            movingButtonsTable.add(buttonUp).size(buttonUp.getWidth(), buttonUp.getHeight()).padRight(40 * hudWidth / 1080f);
            movingButtonsTable.add(buttonDown).size(buttonDown.getWidth(), buttonDown.getHeight()).padRight(40 * hudWidth / 1080f);
            movingButtonsTable.add(buttonRight).size(buttonRight.getWidth(), buttonRight.getHeight()).padRight(40 * hudWidth / 1080f);
            movingButtonsTable.row();

            game.hudStage.addActor(movingButtonsTable);
        }

        // half of the wall thickness drawn by the nine-patch
        float multiplierX = game.assetManager.mazeWallNinePatch.getLeftWidth() + game.assetManager.mazeWallNinePatch.getMiddleWidth() * 0.5f;

        // multiplierX is half the drawn wall thickness. It thickens each wall around its grid line
        // and shrinks the character and goal icons so they fit between walls.
        wallsRect = new Array<>();
        iceFloors = new Array<>();

        // A wall whose endpoints share x is vertical; one whose endpoints share y is horizontal.
        // Each polygon reaches multiplierX past both ends and on both sides of its line. For
        // example, a vertical wall from (2,1) to (2,4) with a cell height of 40 and multiplierX 4
        // is 8 wide and 3·40 + 8 = 128 tall.
        for (int i = 0; i < levelFile.getW().size; i++) {
            WallGO mazeWallEditor = levelFile.getW().get(i);
            Polygon wallRect = new Polygon();
            float startX = mazeWallEditor.getO().x;
            float endX = mazeWallEditor.getD().x;
            float startY = mazeWallEditor.getO().y;
            float endY = mazeWallEditor.getD().y;

            float minX = startX < endX ? startX : endX;
            float minY = startY < endY ? startY : endY;

            if (startX == endX) {
                float rectHeight = Math.abs(endY - startY);
                wallRect.setVertices(new float[]{0, 0, multiplierX * 2, 0, multiplierX * 2, rectHeight * mazeCellHeight + multiplierX * 2, 0, rectHeight * mazeCellHeight + multiplierX * 2});
            } else if (startY == endY) {
                float rectWidth = Math.abs(endX - startX);
                wallRect.setVertices(new float[]{0, 0, rectWidth * mazeCellWidth + multiplierX * 2, 0, rectWidth * mazeCellWidth + multiplierX * 2, multiplierX * 2, 0, multiplierX * 2});
            }

            // Subtracting multiplierX centres the thickness on the grid line and covers the joint
            // at the start end. In the example above, x = mazeRect.x + 2·cellWidth − 4.
            wallRect.setPosition(mazeRect.x + minX * mazeCellWidth - multiplierX, mazeRect.y + minY * mazeCellHeight - multiplierX);
            wallRect.setOrigin(wallRect.getBoundingRectangle().getWidth() * 0.5f, wallRect.getBoundingRectangle().getHeight() * 0.5f);

            wallsRect.add(wallRect);
        }

        // Ice coordinates are cell centres, so subtracting half a cell gives the bottom-left
        // corner. For example, x = 3.5 with 40-unit cells starts at mazeRect.x + 120, the left
        // edge of column 3.
        for (int i = 0; i < levelFile.getI().size; i++) {
            Rectangle iceRect = new Rectangle(mazeRect.x + mazeCellWidth * levelFile.getI().get(i).x - mazeCellWidth * 0.5f, mazeRect.y + mazeCellHeight * levelFile.getI().get(i).y - mazeCellHeight * 0.5f, mazeCellWidth, mazeCellHeight);
            Polygon icePolygon = new Polygon(new float[] {
                0, 0,
                mazeCellWidth, 0,
                mazeCellWidth, mazeCellHeight,
                0, mazeCellHeight
            });
            icePolygon.setPosition(mazeRect.x + mazeCellWidth * levelFile.getI().get(i).x - mazeCellWidth * 0.5f, mazeRect.y + mazeCellHeight * levelFile.getI().get(i).y - mazeCellHeight * 0.5f);
            icePolygon.setOrigin(mazeCellWidth * 0.5f, mazeCellHeight * 0.5f);

            iceFloors.add(icePolygon);
        }

        // Both icons are squares with a side of 0.8 times the cell height, less the full wall
        // thickness, so they fit between walls; cell height is used for both sides. With a cell
        // height of 40 and multiplierX 4: 32 − 8 = 24.
        float iconRatio = 0.8f;
        float arrowRatio = 0.41f;
        float arrowWidthRatio = 0.35f;

        characterPos = new Polygon(new float[] {
                0, 0,
                mazeCellHeight * iconRatio - multiplierX * 2, 0,
                mazeCellHeight * iconRatio - multiplierX * 2, mazeCellHeight * iconRatio - multiplierX * 2,
                0, mazeCellHeight * iconRatio - multiplierX * 2
        });
        characterPos.setOrigin(characterPos.getBoundingRectangle().getWidth() * 0.5f, characterPos.getBoundingRectangle().getHeight() * 0.5f);
        goalPos = new Polygon(new float[] {
                0, 0,
                mazeCellHeight * iconRatio - multiplierX * 2, 0,
                mazeCellHeight * iconRatio - multiplierX * 2, mazeCellHeight * iconRatio - multiplierX * 2,
                0, mazeCellHeight * iconRatio - multiplierX * 2
        });
        goalPos.setOrigin(goalPos.getBoundingRectangle().getWidth() * 0.5f, goalPos.getBoundingRectangle().getHeight() * 0.5f);
        traceWidth = goalPos.getBoundingRectangle().getWidth() * 0.25f;
        // 0.82 of the goal width: 19.68 for a 24-unit goal.
        goalPos2 = new Polygon(new float[] {
                0, 0,
                goalPos.getBoundingRectangle().width * 0.82f, 0,
                goalPos.getBoundingRectangle().width * 0.82f, goalPos.getBoundingRectangle().width * 0.82f,
                0, goalPos.getBoundingRectangle().width * 0.82f
        });
        goalPos2.setOrigin(goalPos2.getBoundingRectangle().width * 0.5f, goalPos2.getBoundingRectangle().width * 0.5f);
        // Arrows are sized from the character icon: left and right are 0.35 wide by 0.41 tall, and
        // up and down swap those proportions. Each origin is its own centre.
        arrowLeftPolygon = new Polygon(new float[] {
                0,0,
                characterPos.getBoundingRectangle().getWidth() * arrowWidthRatio, 0,
                characterPos.getBoundingRectangle().getWidth() * arrowWidthRatio, characterPos.getBoundingRectangle().getWidth() * arrowRatio,
                0, characterPos.getBoundingRectangle().getWidth() * arrowRatio
        });
        arrowLeftPolygon.setOrigin(arrowLeftPolygon.getBoundingRectangle().getWidth() * 0.5f, arrowLeftPolygon.getBoundingRectangle().getHeight() * 0.5f);
        arrowRightPolygon = new Polygon(new float[] {
                0,0,
                characterPos.getBoundingRectangle().getWidth() * arrowWidthRatio, 0,
                characterPos.getBoundingRectangle().getWidth() * arrowWidthRatio, characterPos.getBoundingRectangle().getWidth() * arrowRatio,
                0, characterPos.getBoundingRectangle().getWidth() * arrowRatio
        });
        arrowRightPolygon.setOrigin(arrowRightPolygon.getBoundingRectangle().getWidth() * 0.5f, arrowRightPolygon.getBoundingRectangle().getHeight() * 0.5f);
        arrowUpPolygon = new Polygon(new float[] {
                0,0,
                characterPos.getBoundingRectangle().getWidth() * arrowRatio, 0,
                characterPos.getBoundingRectangle().getWidth() * arrowRatio, characterPos.getBoundingRectangle().getWidth() * arrowWidthRatio,
                0, characterPos.getBoundingRectangle().getWidth() * arrowWidthRatio,
        });
        arrowUpPolygon.setOrigin(arrowUpPolygon.getBoundingRectangle().getWidth() * 0.5f, arrowUpPolygon.getBoundingRectangle().getHeight() * 0.5f);
        arrowDownPolygon = new Polygon(new float[] {
                0,0,
                characterPos.getBoundingRectangle().getWidth() * arrowRatio, 0,
                characterPos.getBoundingRectangle().getWidth() * arrowRatio, characterPos.getBoundingRectangle().getWidth() * arrowWidthRatio,
                0, characterPos.getBoundingRectangle().getWidth() * arrowWidthRatio,
        });
        arrowDownPolygon.setOrigin(arrowDownPolygon.getBoundingRectangle().getWidth() * 0.5f, arrowDownPolygon.getBoundingRectangle().getHeight() * 0.5f);
        // Centres the icon in the start cell: the cell's left edge plus half a cell, minus half
        // the icon.
        characterPos.setPosition(mazeRect.x + levelFile.getS().x * mazeCellWidth + mazeCellWidth * 0.5f - characterPos.getBoundingRectangle().getWidth() * 0.5f, mazeRect.y + levelFile.getS().y * mazeCellHeight + mazeCellHeight * 0.5f - characterPos.getBoundingRectangle().getHeight() * 0.5f);
        goalPos.setPosition(mazeRect.x + levelFile.getF().x * mazeCellWidth + mazeCellWidth * 0.5f - goalPos.getBoundingRectangle().getWidth() * 0.5f, mazeRect.y + levelFile.getF().y * mazeCellHeight + mazeCellHeight * 0.5f - goalPos.getBoundingRectangle().getHeight() * 0.5f);
        // Aligns goalPos2 by origins so its centre sits on the goal's centre.
        goalPos2.setPosition(goalPos.getX() + goalPos.getOriginX() - goalPos2.getOriginX(), goalPos.getY() + goalPos.getOriginY() - goalPos2.getOriginY());

        defaultCharacterRegion = game.assetManager.uiSkin.getRegion("character");
        // Icon setting 0 means the default character region. Any other value is looked up through
        // CharacterIcons.
        if (game.saveDataManager.getCharacterIcon() != 0)
            characterIconRegion = game.assetManager.uiSkin.getRegion(CharacterIcons.get(game.saveDataManager.getCharacterIcon()));
        else
            characterIconRegion = defaultCharacterRegion;
        goalRegion = game.assetManager.uiSkin.getRegion("goal");
        iceFloorRegion = game.assetManager.uiSkin.getRegion("ice_floor");
        traceCornerRegion = game.assetManager.uiSkin.getRegion("trace_corner");
        traceLineRegion = game.assetManager.uiSkin.getRegion("trace_line");
        Array<TextureAtlas.AtlasRegion> tempArray1 = game.assetManager.uiSkin.getAtlas().findRegions("enemy1");
        // Each enemy animation loops through the atlas regions named enemy1, enemy2 or enemy3,
        // showing each frame for 0.5 s.
        enemy1Animation = new Animation<>(0.5F, tempArray1, Animation.PlayMode.LOOP);
        Array<TextureAtlas.AtlasRegion> tempArray2 = game.assetManager.uiSkin.getAtlas().findRegions("enemy2");
        enemy2Animation = new Animation<>(0.5F, tempArray2, Animation.PlayMode.LOOP);
        Array<TextureAtlas.AtlasRegion> tempArray3 = game.assetManager.uiSkin.getAtlas().findRegions("enemy3");
        enemy3Animation = new Animation<>(0.5F, tempArray3, Animation.PlayMode.LOOP);
        arrowUpRegion = game.assetManager.uiSkin.getRegion("arrow_up");
        arrowDownRegion = game.assetManager.uiSkin.getRegion("arrow_down");
        arrowLeftRegion = game.assetManager.uiSkin.getRegion("arrow_left");
        arrowRightRegion = game.assetManager.uiSkin.getRegion("arrow_right");
        trapRegion = game.assetManager.uiSkin.getRegion("trap");
        bulletRegion = game.assetManager.uiSkin.getRegion("bullet");

        // Converts each ice centre back to its cell index by subtracting 0.5 and compares it with
        // the goal cell within 0.1. A goal at (3,5) and ice at (3.5,5.5) give distance 0, so
        // goalOnIce becomes true.
        for (int i = 0; i < levelFile.getI().size; i++) {
            if (Vector2.dst(levelFile.getF().x, levelFile.getF().y, levelFile.getI().get(i).x - 0.5f, levelFile.getI().get(i).y - 0.5f) <= 0.1f)
                goalOnIce = true;
        }

        levelCompleteWindow = new LevelCompleteWindow(game, new LevelCompleteWindow.LevelCompleteWindowListener() {
            @Override
            public void homeButtonPressed() {
                logic.resetTraceLines();
                game.setScreen(new TitleScreen(game));

                game.ivory.onHomePressed();
            }

            @Override
            public void levelUp(int level) {
                game.soundManager.playSound(game.assetManager.levelUpSound);
                game.gameServicesManager.updateLeaderboardScore(level);
            }

            @Override
            public void nextLevelButtonPressed() {
                game.ivory.onNextLevelPressed();
                if (game.saveDataManager.isAdFree()) {
                    if (!showRateUsPrompt() && !showUpgradePrompt()) {
                        game.soundManager.stopSound(game.assetManager.experienceBarSound);
                        hideLevelCompleteWindow();
                    }
                }
                else {
                    game.ivory.onLevelCompletedWindowDismissed(new IvoryInterface.OnInterstitialDismissedListener() {
                        @Override
                        public void onInterstitialDismissed() {
                            if (!showRateUsPrompt() && !showUpgradePrompt()) {
                                hideLevelCompleteWindow();
                            }
                        }
                    });
                }
            }

            @Override
            public void rateUsButtonPressed() {
                game.gotoRateUsPage();

                game.ivory.onRateUsPressed();
            }
        });

        resetLevelWindow = new ResetLevelWindow(game, new ResetLevelWindow.ResetLevelWindowListener() {
            @Override
            public void cancelButtonPressed() {
                resetLevelWindow.end();
            }

            @Override
            public void okButtonPressed() {
                if (category.equals("time_trial")) {
                    resetLevelWindow.end();
                    logic.initTimeTrial();
                } else {
                    resetLevelWindow.end();
                    logic.resetLevelWithoutTransition();
                }

                game.trackerManager.trackGameRestarted();
            }
        });

        pauseLevelWindow = new PauseLevelWindow(game, new PauseLevelWindow.PauseLevelWindowListener() {
            @Override
            public void continueButtonPressed() {
                pauseLevelWindow.end();

                game.trackerManager.trackGameResumed();
            }

            @Override
            public void homeButtonPressed() {
                logic.resetTraceLines();
                game.setScreen(new TitleScreen(game));

                game.trackerManager.trackGameAbandoned();
            }

            @Override
            public void noAdsButtonPressed() {
                pleaseWaitWindow.init();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        game.iapManager.purchaseNonConsumable("com.symenia.games.classic.maze.labyrinth.removeads", new IAPPurchaseListener() {
                            @Override
                            public void purchaseError() {
                                pleaseWaitWindow.end();
                            }

                            @Override
                            public void purchaseOk(String type) {
                                pleaseWaitWindow.end();
                                pauseLevelWindow.removeNoAdsButton();
                                game.disableAds();
                            }
                        });
                    }
                }, 1);
            }

            @Override
            public void settingButtonPressed() {
                logic.resetTraceLines();
                game.setScreen(new SettingScreen(game));
            }

            // Flips the saved flag first, then applies the new value to the sound manager and the
            // button style, so all three agree.
            @Override
            public void soundButtonPressed() {
                game.saveDataManager.setSoundEnabled(!game.saveDataManager.getSoundEnabled());
                game.soundManager.setSoundEnabled(game.saveDataManager.getSoundEnabled());
                pauseLevelWindow.updateSoundButtonStyle(game.saveDataManager.getSoundEnabled());
            }

            @Override
            public void storeButtonPressed() {
                logic.resetTraceLines();
                purchaseHintsWindow.init();
            }
        });

        rateUsWindow = new RateUsWindow(game, new RateUsWindow.RateUsWindowListener() {
            @Override
            public void laterButtonPressed() {
                rateUsWindow.end();

                game.trackerManager.trackRateLaterClicked();
            }

            // Marks the game as rated, so showRateUsPrompt no longer fires for this user.
            @Override
            public void sureButtonPressed() {
                game.gotoRateUsPage();
                rateUsWindow.end();
                game.saveDataManager.setGameRated(true);

                game.trackerManager.trackRateAppClicked();
            }
        });

        timeUpWindow = new TimeUpWindow(game);

        noMoreHintsWindow = new NoMoreHintsWindow(game, new NoMoreHintsWindow.NoMoreHintsWindowListener() {
            @Override
            public void okButtonPressed() {
                noMoreHintsWindow.end();
            }

            @Override
            public void shopButtonPressed() {
                noMoreHintsWindow.end();
                purchaseHintsWindow.init();
            }
        });

        useHintWindow = new UseHintWindow(game, new UseHintWindow.UseHintWindowListener() {
            @Override
            public void cancelButtonPressed() {
                useHintWindow.end();
            }

            @Override
            public void okButtonPressed() {
                logic.useHelp();
                useHintWindow.end();
            }

            @Override
            public void shopButtonPressed() {
                useHintWindow.end();
                purchaseHintsWindow.init();
            }
        });

        allHintsUsedWindow = new AllHintsUsedWindow(game, new AllHintsUsedWindow.AllHintsUsedWindowListener() {
            @Override
            public void okButtonPressed() {
                allHintsUsedWindow.end();
            }
        });

        purchaseHintsWindow = new PurchaseHintsWindow(game, new PurchaseHintsWindow.PurchaseHintsWindowListener() {
            @Override
            public void okButtonPressed() {
                purchaseHintsWindow.end();
            }

            @Override
            public void purchaseHintButtonPressed(final String id) {
                purchaseHintsWindow.end();
                pleaseWaitWindow.init();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        game.iapManager.purchaseConsumable(id, new IAPPurchaseListener() {
                            @Override
                            public void purchaseError() {
                                pleaseWaitWindow.end();
                            }

                            @Override
                            public void purchaseOk(String type) {
                                pleaseWaitWindow.end();
                                if(type.equals("com.symenia.games.classic.maze.labyrinth.5hintsv2"))
                                    game.saveDataManager.addHelps(5);
                                else if(type.equals("com.symenia.games.classic.maze.labyrinth.25hintsv2"))
                                    game.saveDataManager.addHelps(25);
                                else if(type.equals("com.symenia.games.classic.maze.labyrinth.100hintsv2")) {
                                    game.saveDataManager.addHelps(100);
                                    game.disableAds();
                                } else if(type.equals("com.symenia.games.classic.maze.labyrinth.250hintsv2")) {
                                    game.saveDataManager.addHelps(250);
                                    game.disableAds();
                                }
                                else if(type.equals("com.symenia.games.classic.maze.labyrinth.5hints"))
                                    game.saveDataManager.addHelps(5);
                                else if(type.equals("com.symenia.games.classic.maze.labyrinth.25hints"))
                                    game.saveDataManager.addHelps(25);
                                // After any successful purchase the label is refreshed and the
                                // use-hint window opens with the new count. Once the count reaches
                                // 100 the label switches to the smaller style.
                                hintsLabel.setText("" + game.saveDataManager.helps);
                                if (game.saveDataManager.helps >= 100) {
                                    hintsLabel.setStyle(hintsLabelStyle);
                                }
                                useHintWindow.init(game.saveDataManager.helps);
                            }
                        });
                    }
                }, 1);
            }

            @Override
            public void purchaseNoAdsButtonPressed() {
                pleaseWaitWindow.init();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        String productId;
                        // The no-ads product id depends on the platform, one for iOS and one for
                        // every other platform.
                        if(Gdx.app.getType() == Application.ApplicationType.iOS){
                            productId = "com.symenia.games.classic.maze.labyrinth.noads";
                        }else{
                            productId = "com.symenia.games.classic.maze.labyrinth.removeads";
                        }
                        game.iapManager.purchaseNonConsumable(productId, new IAPPurchaseListener() {
                            @Override
                            public void purchaseError() {
                                pleaseWaitWindow.end();
                            }

                            @Override
                            public void purchaseOk(String type) {
                                pleaseWaitWindow.end();
                                game.disableAds();
                                purchaseHintsWindow.removeNoAdsButton();
                            }
                        });
                    }
                }, 1);
            }

            @Override
            public void restorePurchasesButtonPressed() {
                pleaseWaitWindow.init();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        game.iapManager.restorePurchases(new IAPRestoreListener() {
                            @Override
                            public void restoreFailed() {
                                pleaseWaitWindow.end();
                            }

                            @Override
                            public void restoreOk(Array<String> ids) {
                                pleaseWaitWindow.end();
                                game.saveDataManager.setRestoredPurchases(true);
                                purchaseHintsWindow.removeRestorePurchasesButton();
                                if (ids != null) {
                                    for (int i = 0; i < ids.size; i++) {
                                        if (ids.get(i).equals("com.symenia.games.classic.maze.labyrinth.noads") || ids.get(i).equals("com.symenia.games.classic.maze.labyrinth.100hintsv2") || ids.get(i).equals("com.symenia.games.classic.maze.labyrinth.250hintsv2")) {
                                            game.disableAds();
                                            purchaseHintsWindow.removeNoAdsButton();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }, 1);
            }
        });

        pleaseWaitWindow = new PleaseWaitWindow(game);

        moreHintsRVWindow = new MoreHintsRVWindow(game, new MoreHintsRVWindow.MoreHintsRVListener() {
            @Override
            public void watchVideoButtonPressed() {
                moreHintsRVWindow.end();
                showRewardedVideo();
            }

            @Override
            public void purchaseHintsButtonPressed() {
                // Starts a consumable purchase of the 5-hint product directly, without the wait
                // window or the one-second delay the store uses. Success adds 5 hints.
                game.iapManager.purchaseConsumable("com.symenia.games.classic.maze.labyrinth.5hintsv2", new IAPPurchaseListener() {
                    @Override
                    public void purchaseError() {
                        moreHintsRVWindow.end();
                    }

                    @Override
                    public void purchaseOk(String type) {
                        moreHintsRVWindow.end();
                        game.saveDataManager.addHelps(5);
                    }
                });
            }

            @Override
            public void moreOptionsButtonPressed() {
                // Leaves this screen for ShopingScreen without clearing the trace lines.
                moreHintsRVWindow.end();
                game.setScreen(new ShopingScreen(game));
            }

            @Override
            public void closeButtonPressed() {
                moreHintsRVWindow.end();
            }
        });

        hintEarnedWindow = new RewardVideoHintEarnedWindow(game, new RewardVideoHintEarnedWindow.QuitGameWindowListener() {
            @Override
            public void okButtonPressed() {
                // The label is reloaded from saved data, so it shows whatever the reward flow
                // stored.
                hintsLabel.setText(Integer.toString(game.saveDataManager.helps));
                hintEarnedWindow.end();
            }
        });

        hintForFeitedWindow = new RewardVideoHintForFeitedWindow(game, new RewardVideoHintForFeitedWindow.QuitGameWindowListener() {
            @Override
            public void okButtonPressed() {
                hintForFeitedWindow.end();
            }
        });

        skipLevelForfeitedWindow = new SkipLevelForfeitedWindow(game, new SkipLevelForfeitedWindow.Listener() {
            @Override
            public void okButtonPressed() {
                skipLevelForfeitedWindow.end();
            }
        });

        notAvailableWidow = new RewardVideoNotAvailableWidow(game, new RewardVideoNotAvailableWidow.QuitGameWindowListener() {
            @Override
            public void okButtonPressed() {
                notAvailableWidow.end();
            }
        });

        maxWatchedWidow = new RewardVideoMaxWatchedWidow(game, new RewardVideoMaxWatchedWidow.QuitGameWindowListener() {
            @Override
            public void okButtonPressed() {
                maxWatchedWidow.end();
            }
        });

        skipLevelWindow = new SkipLevelWindow(game, new SkipLevelWindow.Listener() {
            @Override
            public void onCloseClicked() {
                skipLevelWindow.end();
            }

            // Skipping goes through the reward-video flow. skipLevel is reached from its rewarded
            // and unavailable callbacks.
            @Override
            public void onSkipClicked() {
                showRewardedVideoToSkip();
            }
        });
    }

    /**
     * A public hook that places a particle effect in the trap colour at the given world point.
     */
    public void destroyBullet(float x, float y) {
        game.particlesManager.newParticleEffect(x, y, trapColor);
    }

    @Override
    public void hide() {
        game.soundManager.stopSound(game.assetManager.experienceBarSound);
        game.bulletsPool.freeAll(logic.bullets);
        game.particlesManager.resetAllEffects();
    }

    @Override
    public void pause() {
        // A lifecycle pause opens the pause window with openingShop false, unlike the menu button.
        super.pause();

        pauseGame(false);
    }

    @Override
    public void render(float delta) {
        game.hudStage.act(delta);
        game.particlesManager.updateEffects(delta);

        if (!isPaused()) {
            logic.update(delta);
        }

        Gdx.graphics.getGL20().glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
        Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // fog: write the visible circle around the character into the depth buffer only
        if (category.equals("fog") && (logic.state == GameLogic.STATE_MOVING || logic.state == GameLogic.STATE_STILL || logic.state == GameLogic.STATE_LEVEL_COMPLETE)) {
            // The depth buffer is cleared to 1. The circle is then drawn with colour writes off
            // and the LESS test, so only the circle's pixels get a depth value.
            Gdx.gl.glClearDepthf(1f);
            Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
            Gdx.gl.glDepthFunc(GL20.GL_LESS);
            Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
            Gdx.gl.glDepthMask(true);
            Gdx.gl.glColorMask(false, false, false, false);
            game.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            // The circle is centred on the character's bounding-box centre, with fogRadius.x as
            // its radius.
            game.shapeRenderer.circle(characterPos.getX() + characterPos.getBoundingRectangle().getWidth() * 0.5f, characterPos.getBoundingRectangle().getY() + characterPos.getBoundingRectangle().getHeight() * 0.5f, fogRadius.x);
            game.shapeRenderer.end();
        }

        // In "time_trial" the world is hidden while a blocking window is open, except during the
        // level-complete and begin-level states.
        if (!(category.equals("time_trial") && isPaused()) || logic.state == GameLogic.STATE_LEVEL_COMPLETE || logic.state == GameLogic.STATE_BEGIN_LEVEL) {
            game.batcher.begin();

            // fog: only draw where the depth buffer holds the circle
            if (category.equals("fog") && (logic.state == GameLogic.STATE_MOVING || logic.state == GameLogic.STATE_STILL || logic.state == GameLogic.STATE_LEVEL_COMPLETE)) {
                // Colour writes come back on, and the EQUAL test keeps only fragments whose depth
                // matches the circle's, so ice, walls, clue lines and trace lines outside the
                // circle are discarded.
                Gdx.gl.glColorMask(true, true, true, true);
                Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
                Gdx.gl.glDepthFunc(GL20.GL_EQUAL);
            }

            game.batcher.setColor(iceColor);
            for (int i = 0; i < iceFloors.size; i++) {
                Rectangle rect = iceFloors.get(i).getBoundingRectangle();
                game.batcher.draw(iceFloorRegion, rect.x, rect.y, rect.width, rect.height);
            }

            game.batcher.setColor(game.assetManager.colorsMap.get(getFontColor()));
            for (int i = 0; i < wallsRect.size; i++) {
                Rectangle wallRect = wallsRect.get(i).getBoundingRectangle();
                game.assetManager.mazeWallNinePatch.draw(game.batcher, wallRect.x, wallRect.y, wallRect.width, wallRect.height);
            }

            game.batcher.setColor(levelLabelColor);
            // Clue points are joined by straight segments in the level-label colour. A pair whose
            // x values differ by 1 or less draws as vertical, one whose y values differ by 1 or
            // less as horizontal, and other pairs draw nothing. For example, (100,50) to (100,130)
            // with traceWidth 6 gives a rectangle at x 97, 6 wide and 80 tall.
            for (int i = 0; i < logic.cluesPos.size - 1; i++) {
                float tempStartX = logic.cluesPos.get(i).x;
                float tempStartY = logic.cluesPos.get(i).y;
                float tempEndX = logic.cluesPos.get(i + 1).x;
                float tempEndY = logic.cluesPos.get(i + 1).y;
                float width = tempEndX - tempStartX;

                if (Math.abs(width) <= 1f) {
                    game.batcher.draw(traceLineRegion, tempStartX - traceWidth * 0.5f, tempStartY, traceWidth, tempEndY - tempStartY);
                } else if (Math.abs(tempEndY - tempStartY) <= 1f) {
                    game.batcher.draw(traceLineRegion, tempStartX, tempStartY - traceWidth * 0.5f, width, traceWidth);
                }
            }

            // A square of traceWidth on every point covers the joints between segments.
            for (int i = 0; i < logic.cluesPos.size; i++) {
                game.batcher.draw(traceCornerRegion, logic.cluesPos.get(i).x - traceWidth * 0.5f, logic.cluesPos.get(i).y - traceWidth * 0.5f, traceWidth, traceWidth);
            }

            Color pathColor;
            // Path colour setting 0 uses the category colour; any other value is looked up through
            // PathColors.
            if (game.saveDataManager.getPathColor() == 0) {
                pathColor = categoryColor;
            } else {
                pathColor = game.assetManager.colorsMap.get(PathColors.get(game.saveDataManager.getPathColor()));
            }

            game.batcher.setColor(pathColor);
            for (int i = 0; i < logic.traceLines.size - 1; i++) {
                float tempStartX = logic.traceLines.get(i).x;
                float tempStartY = logic.traceLines.get(i).y;
                float tempEndX = logic.traceLines.get(i + 1).x;
                float tempEndY = logic.traceLines.get(i + 1).y;
                float width = tempEndX - tempStartX;

                if (Math.abs(width) <= 1f) {
                    game.batcher.draw(traceLineRegion, tempStartX - traceWidth * 0.5f, tempStartY, traceWidth, tempEndY - tempStartY);
                } else if (Math.abs(tempEndY - tempStartY) <= 1f) {
                    game.batcher.draw(traceLineRegion, tempStartX, tempStartY - traceWidth * 0.5f, width, traceWidth);
                }
            }

            for (int i = 0; i < logic.traceLines.size; i++) {
                game.batcher.draw(traceCornerRegion, logic.traceLines.get(i).x - traceWidth * 0.5f, logic.traceLines.get(i).y - traceWidth * 0.5f, traceWidth, traceWidth);
            }

            if (category.equals("fog") && (logic.state == GameLogic.STATE_MOVING || logic.state == GameLogic.STATE_STILL || logic.state == GameLogic.STATE_LEVEL_COMPLETE)) {
                // Flushes the batch before depth testing is turned off, so the fog-limited draws
                // are sent under the EQUAL test. Everything after this draws everywhere.
                game.batcher.flush();
                Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
            }

            Rectangle goalRect = goalPos.getBoundingRectangle();
            game.batcher.draw(goalRegion, goalRect.x, goalRect.y, goalRect.width, goalRect.height);

            if (!goalOnIce) {
                game.batcher.setColor(backgroundColor);
            } else {
                game.batcher.setColor(iceColor);
            }
            Rectangle goal2Rect = goalPos2.getBoundingRectangle();
            game.batcher.draw(defaultCharacterRegion, goal2Rect.x, goal2Rect.y, goal2Rect.width, goal2Rect.height);

            // The default icon is tinted with the category colour; custom icons draw untinted in
            // white.
            if (game.saveDataManager.getCharacterIcon() == 0)
                game.batcher.setColor(categoryColor);
            else
                game.batcher.setColor(Color.WHITE);

            // On an enemy game over, the icon is drawn at the eight polygons held by the logic
            // instead of at characterPos.
            if (logic.state == GameLogic.STATE_GAME_OVER_ENEMIES) {
                Rectangle gameOverRect = logic.gameOverPoly1.getBoundingRectangle();
                game.batcher.draw(characterIconRegion, gameOverRect.x, gameOverRect.y, gameOverRect.width, gameOverRect.height);
                Rectangle gameOverRect2 = logic.gameOverPoly2.getBoundingRectangle();
                game.batcher.draw(characterIconRegion, gameOverRect2.x, gameOverRect2.y, gameOverRect2.width, gameOverRect2.height);
                Rectangle gameOverRect3 = logic.gameOverPoly3.getBoundingRectangle();
                game.batcher.draw(characterIconRegion, gameOverRect3.x, gameOverRect3.y, gameOverRect3.width, gameOverRect3.height);
                Rectangle gameOverRect4 = logic.gameOverPoly4.getBoundingRectangle();
                game.batcher.draw(characterIconRegion, gameOverRect4.x, gameOverRect4.y, gameOverRect4.width, gameOverRect4.height);
                Rectangle gameOverRect5 = logic.gameOverPoly5.getBoundingRectangle();
                game.batcher.draw(characterIconRegion, gameOverRect5.x, gameOverRect5.y, gameOverRect5.width, gameOverRect5.height);
                Rectangle gameOverRect6 = logic.gameOverPoly6.getBoundingRectangle();
                game.batcher.draw(characterIconRegion, gameOverRect6.x, gameOverRect6.y, gameOverRect6.width, gameOverRect6.height);
                Rectangle gameOverRect7 = logic.gameOverPoly7.getBoundingRectangle();
                game.batcher.draw(characterIconRegion, gameOverRect7.x, gameOverRect7.y, gameOverRect7.width, gameOverRect7.height);
                Rectangle gameOverRect8 = logic.gameOverPoly8.getBoundingRectangle();
                game.batcher.draw(characterIconRegion, gameOverRect8.x, gameOverRect8.y, gameOverRect8.width, gameOverRect8.height);
            } else {
                Rectangle charRect = characterPos.getBoundingRectangle();
                game.batcher.draw(characterIconRegion, charRect.x, charRect.y, charRect.width, charRect.height);
            }

            if (logic.state == GameLogic.STATE_STILL) {
                if (showUpArrow) {
                    Rectangle arrowRect = arrowUpPolygon.getBoundingRectangle();
                    game.batcher.draw(arrowUpRegion, arrowRect.x, arrowRect.y, arrowRect.width, arrowRect.height);
                }
                if (showDownArrow) {
                    Rectangle arrowRect = arrowDownPolygon.getBoundingRectangle();
                    game.batcher.draw(arrowDownRegion, arrowRect.x, arrowRect.y, arrowRect.width, arrowRect.height);
                }
                if (showLeftArrow) {
                    Rectangle arrowRect = arrowLeftPolygon.getBoundingRectangle();
                    game.batcher.draw(arrowLeftRegion, arrowRect.x, arrowRect.y, arrowRect.width, arrowRect.height);
                }
                if (showRightArrow) {
                    Rectangle arrowRect = arrowRightPolygon.getBoundingRectangle();
                    game.batcher.draw(arrowRightRegion, arrowRect.x, arrowRect.y, arrowRect.width, arrowRect.height);
                }
            }

            game.batcher.setColor(Color.WHITE);
            if ((logic.state == GameLogic.STATE_STILL || logic.state == GameLogic.STATE_MOVING) && !isPaused()) {
                // Enemy animations advance only while the level is in play and no blocking window
                // is open.
                elapsedTime += delta;
            }
            for (int i = 0; i < logic.enemies.size; i++) {
                TextureRegion drawingRegion;
                // animType 0, 1 and 2 pick the three animations; any other value falls back to the
                // first. The casts are needed because the Animation fields are raw types.
                switch (logic.enemies.get(i).getAnimType()) {
                    case 0:
                        drawingRegion = (TextureRegion) enemy1Animation.getKeyFrame(elapsedTime);
                        break;
                    case 1:
                        drawingRegion = (TextureRegion) enemy2Animation.getKeyFrame(elapsedTime);
                        break;
                    case 2:
                        drawingRegion = (TextureRegion) enemy3Animation.getKeyFrame(elapsedTime);
                        break;
                    default:
                        drawingRegion = (TextureRegion) enemy1Animation.getKeyFrame(elapsedTime);
                        break;
                }
                Rectangle rect = logic.enemies.get(i).getPos().getBoundingRectangle();
                game.batcher.draw(drawingRegion, rect.x, rect.y, rect.width, rect.height);
            }
            game.batcher.setColor(trapColor);
            for (int i = 0; i < logic.traps.size; i++) {
                TrapGO trap = logic.traps.get(i);
                // Only alive traps are drawn, rotated by trap.angle around trap.orig at scale 1.
                if (trap.state == TrapGO.STATE_ALIVE)
                    game.batcher.draw(trapRegion, trap.rect.x, trap.rect.y, trap.orig.x, trap.orig.y, trap.rect.width, trap.rect.height, 1, 1, trap.angle);
            }
            for (int i = 0; i < logic.bullets.size; i++) {
                BulletGO bullet = logic.bullets.get(i);
                game.batcher.draw(bulletRegion, bullet.rect.x, bullet.rect.y, bullet.orig.x, bullet.orig.y, bullet.rect.width, bullet.rect.height, 1, 1, bullet.angle);
            }
            // The tint is reset to white before particles draw, so they keep their own colours.
            game.batcher.setColor(Color.WHITE);

            game.particlesManager.drawEffects(game.batcher);

            game.batcher.end();
        }
        // An exception while drawing the HUD is logged, and the frame ends without rethrowing.
        try {
            game.hudStage.draw();
        } catch (Throwable e) {
            Gdx.app.log("GameScreen", "Error drawing stage", e);
        }
    }

    @Override
    public void resume() {
        super.resume();

        game.ivory.onGameScreenLoaded();
    }

    @Override
    public void show() {
        // super.show() runs first. The logic is created from the level file buildStage already
        // mirrored, and its input processor is added to the multiplexer.
        super.show();

        logic = new GameLogic(this, levelFile, isMirrorControls);
        multiplexer.addProcessor(new GameScreenInputProcessor(logic));

        game.trackerManager.sendScreenView("game_screen_" + category + "_" + level);

        // The attempt is recorded and the session game counter increased before the two checks
        // below, which read those values.
        game.saveDataManager.recordAttempt(category, level);
        game.currentGameInSession++;

        showOutOfHintsWindowIfNecessary();
        checkIfLevelSkippable();
    }
}
