package com.symenia.games.classic.maze.labyrinth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.symenia.games.classic.maze.labyrinth.gamelogic.GameLogic;
import com.symenia.games.classic.maze.labyrinth.go.traps.TrapGO;
import com.symenia.games.classic.maze.labyrinth.screen.CategoryScreen;
import com.symenia.games.classic.maze.labyrinth.screen.GameScreen;
import com.symenia.games.classic.maze.labyrinth.screen.LevelSelectScreen;
import com.symenia.games.classic.maze.labyrinth.screen.TitleScreen;

import com.torverel.ivorysdk.core.Ivory_Java;

import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import standin.Board;
import standin.Device;

/**
 * Plays levels as a player does: from the title through the categories and level select, with
 * swipes and taps on what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest {
    private Device device;

    @After
    public void tearDown() {
        if (device != null) device.controller.pause().stop().destroy();
    }

    @Test
    public void classicLevelsArePlayedWithSwipesAndControlsAndNextGoesOnToTheNextCategory() {
        // a returning player 10 points short of level 2, with the on-screen arrows turned on
        start(prefs().putInt("player_level", 1).putInt("player_experience", 90).putInt("player_level_experience", 90)
                .putBoolean("on_screen_controls_enabled", true));
        openLevel("classic", 1);
        GameScreen screen = gameScreen();

        // the on-screen up arrow slides from the start up to the wall at (0,1); corridor assist
        // then carries the character on, right to (2,1) and down to the dead end at (2,0)
        tapActor(button(game().hudStage.getRoot(), "control_up"));
        waitStill();
        assertCell(screen, 2, 0);
        play("right up left down right up");
        assertTrue(onStage(screen.levelCompleteWindow));
        assertTrue(gamePrefs().getBoolean("level_complete_classic_1"));
        assertEquals(2, gamePrefs().getInteger("player_level"));
        assertEquals(110, gamePrefs().getInteger("player_experience"));

        next(screen);
        assertLevel("classic", 2);
        play("right up right down left up right");
        next(gameScreen());
        assertLevel("classic", 3);
        play("right left down right up");
        // after the last classic level comes the first level of the next category
        next(gameScreen());
        assertLevel("classic_mirror", 1);
    }


    @Test
    public void aSignedInPlayersWinIsSavedToTheCloudAndTheLevelUpToTheLeaderboard() throws Exception {
        Device.signIn();
        start(prefs().putInt("player_level", 1).putInt("player_experience", 90).putInt("player_level_experience", 90));
        openLevel("classic", 1);
        play("up right up left down right up");
        assertTrue(onStage(gameScreen().levelCompleteWindow));
        device.waitSeconds(3);

        String save = new String(SnapshotsClient.getSnapshotBytes("snapshotTemp"), StandardCharsets.UTF_8);
        JSONObject userData = new JSONObject(save).getJSONObject("userData");
        assertTrue(save, userData.getBoolean("level_complete_classic_1"));
        assertEquals(2, userData.getInt("player_level"));
        String leaderboard = device.activity().getString(R.string.mazes_and_more_leaderboard_player_level);
        assertEquals(Long.valueOf(2), LeaderboardsClient.getBestScore(leaderboard));
    }

    @Test
    public void eachCategoryPlaysByItsRule() {
        // ten levels done, so time trial is open
        start(prefs().putInt("levels_count", 10));

        // mirror: a swipe down moves the character up, as "up" does in classic level 1
        openLevel("classic_mirror", 1);
        device.swipe("down");
        waitStill();
        assertCell(gameScreen(), 2, 0);
        goHome();

        // traps: up leads past the bottom corridor, down drops into it and assist runs to its
        // end, right in front of the trap: the next bullet kills and the level starts over
        openLevel("traps", 1);
        play("up down");
        awaitState(GameLogic.STATE_GAME_OVER_ENEMIES, 3);
        awaitState(GameLogic.STATE_STILL, 1.5);
        assertCell(gameScreen(), 0, 0);
        goHome();

        // ice: the last slide crosses the iced junction at (2,5) and reaches the goal
        openLevel("ice_floor", 1);
        play("up right up right down up left left up right up");
        assertCell(gameScreen(), 1, 5);
        play("right");
        assertTrue(onStage(gameScreen().levelCompleteWindow));
        goHomeFromComplete();

        // enemies: the enemy walks down its corridor; sliding into it is death
        openLevel("enemies", 1);
        play("up up");
        awaitState(GameLogic.STATE_GAME_OVER_ENEMIES, 2);
        awaitState(GameLogic.STATE_STILL, 1.5);
        assertCell(gameScreen(), 0, 0);
        goHome();

        // time trial: when the minute is up the maze is mirrored left to right and the clock
        // starts again; the start moves to the mirrored corner
        openLevel("time_trial", 1);
        GameScreen screen = gameScreen();
        String fullTime = screen.timeLabel.getText().toString();
        device.waitSeconds(60);
        assertTrue(onStage(screen.timeUpWindow));
        awaitState(GameLogic.STATE_BEGIN_LEVEL, 2.5);
        awaitState(GameLogic.STATE_STILL, 2);
        device.frames(6);
        assertCell(screen, screen.levelFile.getC() - 1, 0);
        assertEquals(fullTime, screen.timeLabel.getText().toString());
        goHome();

        // fog: after the opening only a circle of the smallest radius around the character shows
        openLevel("fog", 1);
        device.waitSeconds(0.6);
        assertEquals(gameScreen().minFogRadius, gameScreen().fogRadius.x, 0.01f);
        goHome();

        // shuffle: the first unbeaten level of another category
        tapActor(button(game().hudStage.getRoot(), "play_button"));
        tapActor(button(game().hudStage.getRoot(), "button_category_shuffle"));
        screen = gameScreen();
        assertFalse(screen.category.equals("shuffle"));
        assertFalse(gamePrefs().getBoolean("level_complete_" + screen.category + "_" + screen.level));
        device.waitSeconds(1.6);
        goHome();

        // lightning: the tutorial first, then its levels one after another
        tapActor(button(game().hudStage.getRoot(), "play_button"));
        tapActor(button(game().hudStage.getRoot(), "button_category_lightning"));
        assertTrue(device.describe(), device.describe().contains("window TutorialWindow"));
        tapInWindow("image_button_close_white_circled");
        device.waitSeconds(1);
        assertLevel("lightning", 1);
        device.waitSeconds(1.6);
        play("up right up left up");
        next(gameScreen());
        assertLevel("lightning", 2);
        assertEquals(1, gamePrefs().getInteger("last_lightning_game_completed"));
    }

    @Test
    public void hintsHelpInEachCategoryUntilTheyRunOut() {
        start(prefs().putInt("helps", 5).putInt("levels_count", 10));

        openLevel("classic", 1);
        useHint();
        assertTrue(Board.logic(gameScreen()).cluesPos.size > 0);
        goHome();

        // classic_mirror plays the classic maze, so its hint shows the same path
        openLevel("classic_mirror", 1);
        useHint();
        assertTrue(Board.logic(gameScreen()).cluesPos.size > 0);
        goHome();

        openLevel("traps", 1);
        useHint();
        int destroyed = 0;
        for (int i = 0; i < Board.logic(gameScreen()).traps.size; i++) if (Board.logic(gameScreen()).traps.get(i).state == TrapGO.STATE_DEAD) destroyed++;
        assertEquals(1, destroyed);
        goHome();

        // the single enemy goes; with no enemy left, no hint is left either
        openLevel("enemies", 1);
        useHint();
        assertEquals(2, Board.logic(gameScreen()).enemies.get(0).getState());
        tapActor(button(game().hudStage.getRoot(), "image_button_hint_"));
        assertTrue(device.describe(), device.describe().contains("window AllHintsUsedWindow"));
        tapInWindow("button_ok");
        goHome();

        openLevel("time_trial", 1);
        useHint();
        assertEquals(70f, gameScreen().levelTime, 0.01f);
        goHome();
        assertEquals(0, gamePrefs().getInteger("helps"));

        // out of hints: the next game offers more, and the hint button opens the shop
        openLevel("fog", 1);
        assertTrue(device.describe(), device.describe().contains("window MoreHintsRVWindow"));
        tapInWindow("image_button_close_white_circled");
        device.waitSeconds(1);
        tapActor(button(game().hudStage.getRoot(), "image_button_hint_"));
        assertTrue(device.describe(), device.describe().contains("window PurchaseHintsWindow"));
    }

    @Test
    public void pauseResetAndBackKeyInGame() {
        start(null);
        openLevel("classic", 1);
        GameScreen screen = gameScreen();

        // pause and continue
        tapActor(button(game().hudStage.getRoot(), "image_button_menu_"));
        assertTrue(device.describe().contains("window PauseLevelWindow"));
        tapInWindow("button_next_level");
        device.waitSeconds(1);
        assertFalse(device.describe().contains("window PauseLevelWindow"));

        // reset puts the character back at the start
        play("up");
        assertCell(screen, 2, 0);
        tapActor(button(game().hudStage.getRoot(), "image_button_restart_"));
        assertTrue(device.describe().contains("window ResetLevelWindow"));
        tapInWindow("image_button_ok_white_circled");
        assertCell(screen, 0, 0);
        device.waitSeconds(1);

        // back opens the pause window and closes it again
        device.back();
        device.waitSeconds(1);
        assertTrue(device.describe().contains("window PauseLevelWindow"));
        device.back();
        device.waitSeconds(1);
        assertFalse(device.describe().contains("window PauseLevelWindow"));

        // back on the level-complete window leaves for the level select
        play("up right up left down right up");
        assertTrue(onStage(screen.levelCompleteWindow));
        device.waitSeconds(1);
        device.back();
        assertTrue(game().getScreen() instanceof LevelSelectScreen);
        // the next level, then pause and home
        tapActor(tile(game().hudStage.getRoot(), "2"));
        device.waitSeconds(1.6);
        tapActor(button(game().hudStage.getRoot(), "image_button_menu_"));
        tapInWindow("button_home");
        assertTrue(game().getScreen() instanceof TitleScreen);
    }

    @Test
    public void skipLevelAndRateUsPromptsComeAtTheirCounts() {
        // 14 levels done: the next win is the 15th
        start(prefs().putInt("levels_count", 14));
        Ivory_Java.Instance.RemoteConfigs.setValue("skip_level_prompt_daily_attempts", "2");

        openLevel("classic", 1);
        assertFalse(device.describe().contains("window SkipLevelWindow"));
        goHome();
        // the second attempt today offers to skip; no video is loaded, so the level is skipped
        openLevel("classic", 1);
        assertTrue(device.describe(), device.describe().contains("window SkipLevelWindow"));
        tapInWindow("text_button_gray");
        device.waitSeconds(1.6);
        assertTrue(gamePrefs().getBoolean("level_skipped_classic_1"));
        assertLevel("classic", 2);
        device.waitSeconds(1.6);

        play("right up right down left up right");
        assertEquals(15, gamePrefs().getInteger("levels_count"));
        device.waitSeconds(1);
        tapActor(button(gameScreen().levelCompleteWindow, "button_next_level"));
        device.waitSeconds(1);
        assertTrue(device.describe(), device.describe().contains("window RateUsWindow"));
        assertEquals(1, gamePrefs().getInteger("rate_us_window_display_count"));
    }

    @Test
    public void konamiCodeUnlocksEveryCategoryAndLevelForTheSession() {
        start(null);
        // up up down down left right left right up down up down, tapped around the centre
        for (String tap : "U U D D L R L R U D U D".split(" ")) {
            if (tap.equals("U")) device.tap(360, 330);
            if (tap.equals("D")) device.tap(360, 960);
            if (tap.equals("L")) device.tap(60, 640);
            if (tap.equals("R")) device.tap(660, 640);
        }
        assertTrue(game().konamiCodeEntered);
        tapActor(button(game().hudStage.getRoot(), "play_button"));
        assertNotNull(button(game().hudStage.getRoot(), "button_category_time_trial"));
        tapActor(button(game().hudStage.getRoot(), "button_category_traps"));
        tapActor(tile(game().hudStage.getRoot(), "3"));
        assertLevel("traps", 3);
    }

    // ---------------------------------------------------------------------------------------

    private void goHome() {
        device.waitSeconds(1);
        assertTrue("state " + Board.logic(gameScreen()).state, Board.logic(gameScreen()).state == GameLogic.STATE_STILL);
        tapActor(button(game().hudStage.getRoot(), "image_button_menu_"));
        tapInWindow("button_home");
        assertTrue(device.describe(), game().getScreen() instanceof TitleScreen);
    }

    private void goHomeFromComplete() {
        device.waitSeconds(1);
        tapActor(button(gameScreen().levelCompleteWindow, "button_home"));
        assertTrue(device.describe(), game().getScreen() instanceof TitleScreen);
    }

    private void useHint() {
        tapActor(button(game().hudStage.getRoot(), "image_button_hint_"));
        tapInWindow("image_button_ok_white_circled");
        device.waitSeconds(1);
    }

    private void awaitState(int state, double seconds) {
        GameLogic logic = Board.logic(gameScreen());
        for (int i = 0; i < seconds * 60 && logic.state != state; i++) device.frames(1);
        assertEquals(state, logic.state);
    }

    /** Prefs a player already has on the device before the app starts. */
    private SharedPreferences.Editor prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
    }

    private void start(SharedPreferences.Editor saved) {
        if (saved != null) saved.commit();
        device = Device.start(null);
        device.waitSeconds(4);
        device.passAgeGate();
        if (device.describe().contains("dialog: system permission")) device.tap(360, 748);
        device.waitSeconds(1);
        assertTrue(device.describe(), game().getScreen() instanceof TitleScreen);
    }

    private MazeGame game() {
        return device.game();
    }

    private Preferences gamePrefs() {
        return Gdx.app.getPreferences(device.activity().getPackageName());
    }

    private GameScreen gameScreen() {
        assertTrue(device.describe(), game().getScreen() instanceof GameScreen);
        return (GameScreen) game().getScreen();
    }

    /** Title → categories → the category's tile. */
    private void openLevel(String category, int level) {
        if (game().getScreen() instanceof TitleScreen) tapActor(button(game().hudStage.getRoot(), "play_button"));
        assertTrue(device.describe(), game().getScreen() instanceof CategoryScreen);
        tapActor(button(game().hudStage.getRoot(), "button_category_" + category));
        assertTrue(device.describe(), game().getScreen() instanceof LevelSelectScreen);
        tapActor(tile(game().hudStage.getRoot(), "" + level));
        assertLevel(category, level);
        // the walls drop in and the character appears
        device.waitSeconds(1.6);
        assertEquals(GameLogic.STATE_STILL, Board.logic(gameScreen()).state);
    }

    private void assertLevel(String category, int level) {
        GameScreen screen = gameScreen();
        assertEquals(category, screen.category);
        assertEquals(level, screen.level);
    }

    /** Swipes in turn, each once the character stands still again. */
    private void play(String swipes) {
        for (String direction : swipes.split(" ")) {
            device.swipe(direction);
            waitStill();
        }
    }

    private void waitStill() {
        GameLogic logic = Board.logic(gameScreen());
        for (int i = 0; i < 300 && logic.state == GameLogic.STATE_MOVING; i++) device.frames(1);
        assertTrue("state " + logic.state, logic.state != GameLogic.STATE_MOVING);
    }

    /** The cell the character's centre is in. */
    private void assertCell(GameScreen screen, int x, int y) {
        float cx = screen.characterPos.getX() + screen.characterPos.getOriginX() - screen.mazeRect.x;
        float cy = screen.characterPos.getY() + screen.characterPos.getOriginY() - screen.mazeRect.y;
        assertEquals("column", x, (int) (cx / screen.mazeCellWidth));
        assertEquals("row", y, (int) (cy / screen.mazeCellHeight));
    }

    /** The level-complete window's next button; the next game starts after its slide-out. */
    private void next(GameScreen screen) {
        device.waitSeconds(1);
        tapActor(button(screen.levelCompleteWindow, "button_next_level"));
        device.waitSeconds(1.6);
        device.waitSeconds(1.6);
    }

    private boolean onStage(Actor actor) {
        return actor != null && actor.getStage() != null;
    }

    /** Taps the actor's centre, first scrolling the list up while the actor is below the screen. */
    private void tapActor(Actor actor) {
        assertNotNull(device.describe(), actor);
        Vector2 centre = centre(actor);
        for (int i = 0; i < 5 && centre.y > Device.HEIGHT - 100; i++) {
            device.swipe("up");
            device.waitSeconds(2);
            centre = centre(actor);
        }
        // a close button may hang over the screen's edge: tap its part on the screen
        device.tap(Math.min(centre.x, Device.WIDTH - 2), centre.y);
    }

    private Vector2 centre(Actor actor) {
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        return actor.getStage().stageToScreenCoordinates(centre);
    }

    /** Taps a button of the window that slides in, once it has arrived. */
    private void tapInWindow(String style) {
        device.waitSeconds(1);
        tapActor(button(game().hudStage.getRoot(), style));
    }

    /** The first visible button drawn with the named skin style under root. */
    private Button button(Actor root, String style) {
        if (!root.isVisible()) return null;
        if (root instanceof Button && style.equals(game().assetManager.uiSkin.find(((Button) root).getStyle()))) return (Button) root;
        if (root instanceof Group) {
            for (Actor child : ((Group) root).getChildren()) {
                Button found = button(child, style);
                if (found != null) return found;
            }
        }
        return null;
    }

    private TextButton tile(Actor root, String text) {
        if (root instanceof TextButton && text.contentEquals(((TextButton) root).getText())) return (TextButton) root;
        if (root instanceof Group) {
            for (Actor child : ((Group) root).getChildren()) {
                TextButton found = tile(child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
