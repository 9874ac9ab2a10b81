/*
 * Drives the game under Robolectric from launch to check rewarded videos and their daily cap, the
 * interstitial after a completed level, the prestitial on resume and turning ads off. Each test
 * reaches the title screen, taps libGDX actors, feeds ad events through device.ad and asserts on
 * save-data counters, shown windows and emitted SDK events. The rewarded test replaces the game
 * services with a proxy that answers the server time from an array the test advances. The
 * prestitial tests write a remote config and point a system property at it before the launch, and
 * the After method clears that property. Shown interstitials are captured by a system event
 * listener added after the launch.
 */
package com.symenia.games.classic.maze.labyrinth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.symenia.games.classic.maze.labyrinth.ScreensTest.button;
import static com.symenia.games.classic.maze.labyrinth.ScreensTest.find;
import static com.symenia.games.classic.maze.labyrinth.ScreensTest.text;
import static com.symenia.games.classic.maze.labyrinth.ScreensTest.window;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.symenia.android.AgeGateUtils;
import com.symenia.games.classic.maze.labyrinth.gameservices.GameServicesManager;
import com.symenia.games.classic.maze.labyrinth.go.levelfile.LevelFileGO;
import com.symenia.games.classic.maze.labyrinth.go.levelfile.WallGO;
import com.symenia.games.classic.maze.labyrinth.screen.CategoryScreen;
import com.symenia.games.classic.maze.labyrinth.screen.GameScreen;
import com.symenia.games.classic.maze.labyrinth.screen.LevelSelectScreen;
import com.symenia.games.classic.maze.labyrinth.screen.TitleScreen;
import com.symenia.games.classic.maze.labyrinth.ui.LevelCompleteWindow;
import com.symenia.games.classic.maze.labyrinth.ui.MoreHintsRVWindow;
import com.symenia.games.classic.maze.labyrinth.ui.RewardVideoHintEarnedWindow;
import com.symenia.games.classic.maze.labyrinth.ui.RewardVideoHintForFeitedWindow;
import com.symenia.games.classic.maze.labyrinth.ui.RewardVideoMaxWatchedWidow;
import com.symenia.games.classic.maze.labyrinth.ui.RewardVideoNotAvailableWidow;
import com.symenia.games.gameservices.CloudServerGetTimeListener;
import com.symenia.games.gameservices.GameServicesInterface;
import com.torverel.ivorysdk.core.Ivory_Java;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Device;

/**
 * Ads through the Ivory SDK (job P3): rewarded videos with their daily cap, the interstitial after
 * a completed level, the prestitial on resume and turning ads off after a no-ads purchase. Each
 * starts through AndroidLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * One day in milliseconds, added to the server time to move it into the next day so the
     * rewarded video cap resets.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @After
    public void clearRemoteConfigFile() {
        // Without this, a later test would find the property set by enablePrestitial and start
        // with the prestitial config.
        System.clearProperty("ivory.remoteconfig");
    }

    @Test
    public void rewardedVideoFromTitleScreen() {
        Device device = startAtTitle();
        MazeGame game = device.game();
        // Milliseconds in a one-element array, so the proxy reads whatever value the test sets
        // later instead of a copy taken when it was built.
        long[] serverTime = {1_800_000_000_000L};
        answerServerTime(game, serverTime);
        // The proxy is installed after the first title screen was built, so this rebuild is the
        // first one that gets an answer.
        reenterTitle(device);
        int helps = game.saveDataManager.helps;

        // No device.ad("rewarded") has run yet, so no video is loaded and the active button opens
        // the not-available window.
        tapActor(device, button(device, "reward_video_active"));
        assertNotNull("no video loaded", window(device, RewardVideoNotAvailableWidow.class));
        device.back();
        // The closing window slides out before the next tap can reach the screen.
        device.waitSeconds(1);

        watchVideo(device, true);
        assertNotNull(window(device, RewardVideoHintEarnedWindow.class));
        assertEquals(helps + 1, game.saveDataManager.helps);
        assertEquals("a reward counts towards the daily cap", 1, game.saveDataManager.getRewardVideoWatchCount());
        tapOk(device, window(device, RewardVideoHintEarnedWindow.class));

        // Closing instead of watching, so no reward is granted.
        watchVideo(device, false);
        assertNotNull(window(device, RewardVideoHintForFeitedWindow.class));
        assertEquals("a forfeit earns nothing", helps + 1, game.saveDataManager.helps);
        assertEquals("a forfeit does not count", 1, game.saveDataManager.getRewardVideoWatchCount());
        tapOk(device, window(device, RewardVideoHintForFeitedWindow.class));

        // After the second and third rewards the count reaches 3, which the section below shows to
        // be the cap.
        watchVideo(device, true);
        assertEquals("one hint for one reward", helps + 2, game.saveDataManager.helps);
        tapOk(device, window(device, RewardVideoHintEarnedWindow.class));
        watchVideo(device, true);
        assertEquals(helps + 3, game.saveDataManager.helps);
        tapOk(device, window(device, RewardVideoHintEarnedWindow.class));
        assertEquals(3, game.saveDataManager.getRewardVideoWatchCount());

        // the cap: the button goes inactive and offers no more videos, also later the same day
        device.ad("rewarded");
        // A video is loaded, yet the button is now found under its inactive name and opens the
        // max-watched window.
        tapActor(device, button(device, "reward_video_inactive"));
        assertNotNull(window(device, RewardVideoMaxWatchedWidow.class));
        device.back();
        device.waitSeconds(1);
        // One hour later, still on the same server day, as the second max-watched window shows.
        serverTime[0] += 3600 * 1000;
        reenterTitle(device);
        tapActor(device, button(device, "reward_video_inactive"));
        assertNotNull(window(device, RewardVideoMaxWatchedWidow.class));
        device.back();
        device.waitSeconds(1);
        // Four matches the four watchVideo taps. The tap with no loaded video and the two taps on
        // the inactive button add none to the count.
        assertEquals(4, Collections.frequency(Ivory_Java.Instance.Events.getEmittedEvents(), "rewarded_video_button_pressed"));

        // a new server day resets the cap
        serverTime[0] += DAY;
        reenterTitle(device);
        // The rebuilt title screen reads the next-day time, and the count is back to 0.
        assertEquals(0, game.saveDataManager.getRewardVideoWatchCount());
        watchVideo(device, true);
        // Three earlier rewards plus this one; the forfeit added nothing.
        assertEquals(helps + 4, game.saveDataManager.helps);
    }

    @Test
    public void rewardedVideoFromCategoriesLevelSelectAndOutOfHints() {
        Device device = startAtTitle();
        MazeGame game = device.game();
        // The play button leads to the category screen, which has its own reward button.
        tapActor(device, button(device, "play_button"));
        assertTrue(device.game().getScreen() instanceof CategoryScreen);
        int helps = game.saveDataManager.helps;

        watchVideo(device, true);
        assertNotNull(window(device, RewardVideoHintEarnedWindow.class));
        assertEquals(helps + 1, game.saveDataManager.helps);
        tapOk(device, window(device, RewardVideoHintEarnedWindow.class));

        // The level select screen offers the same reward button, used here for a forfeit.
        tapActor(device, button(device, "button_category_classic"));
        assertTrue(device.game().getScreen() instanceof LevelSelectScreen);
        watchVideo(device, false);
        assertNotNull(window(device, RewardVideoHintForFeitedWindow.class));
        assertEquals(helps + 1, game.saveDataManager.helps);
        tapOk(device, window(device, RewardVideoHintForFeitedWindow.class));

        // out of hints: entering a level offers a video for one
        while (game.saveDataManager.helps > 0) {
            // With zero hints, entering level 1 shows the offer window.
            game.saveDataManager.useHelp();
        }
        // The level button whose text is "1".
        tapActor(device, find(device, Button.class, b -> "1".equals(text(b))));
        assertTrue(device.game().getScreen() instanceof GameScreen);
        MoreHintsRVWindow offer = window(device, MoreHintsRVWindow.class);
        assertNotNull(device.describe(), offer);
        device.ad("rewarded");
        // The button is found by its localized text, so a change to the moreHintsRv.watchVideo
        // string keeps this lookup working.
        tapActor(device, find(offer, Button.class, b -> game.textManager.getText("moreHintsRv.watchVideo").equals(text(b))));
        device.ad("watched");
        device.waitSeconds(1);
        assertNotNull(window(device, RewardVideoHintEarnedWindow.class));
        // Hints were zero, so one reward gives 1. The count is 2: the category reward and this
        // one, since the forfeit did not count.
        assertEquals(1, game.saveDataManager.helps);
        assertEquals(2, game.saveDataManager.getRewardVideoWatchCount());
    }

    @Test
    public void interstitialAfterNextLevelThenTheFlowGoesOn() {
        Device device = startAtTitle();
        // Recording starts before any interstitial loads, so the list holds only what this test
        // shows.
        List<String> shown = recordInterstitials();
        tapActor(device, button(device, "play_button"));
        tapActor(device, button(device, "button_category_classic"));
        tapActor(device, find(device, Button.class, b -> "1".equals(text(b))));
        solveLevel(device);
        assertNotNull(window(device, LevelCompleteWindow.class));

        // The interstitial is loaded before the tap, so the next-level button has an ad to show.
        device.ad("interstitial");
        tapActor(device, button(device, "button_next_level"));
        device.waitSeconds(2);
        List<String> events = Ivory_Java.Instance.Events.getEmittedEvents();
        // The next-level event comes before the dismissal event, so the window is closed only
        // after the ad.
        assertTrue(events.toString(), events.indexOf("next_level_pressed") < events.indexOf("level_completed_dismissed"));
        assertEquals(Collections.singletonList("interstitial"), shown);
        assertNull("the window went once the ad closed", window(device, LevelCompleteWindow.class));
        assertTrue(device.game().getScreen() instanceof GameScreen);
        // Level 1 was solved, so the flow goes on to level 2.
        assertEquals(2, ((GameScreen) device.game().getScreen()).level);
    }

    @Test
    public void prestitialOnResumeAndNoAdsPurchase() throws IOException {
        // The config is fetched at launch, so it has to be written before startAtTitle.
        enablePrestitial();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Device device = startAtTitle();
        List<String> shown = recordInterstitials();
        Ivory_Java.AdsModule ads = Ivory_Java.Instance.Ads;

        device.ad("banner");
        // Two frames let the banner reach the banner view.
        device.frames(2);
        View bannerArea = device.activity().findViewById(R.id.banner_ad_view);
        assertEquals(View.VISIBLE, bannerArea.getVisibility());
        assertTrue(ads.isBannerShown("banner"));

        // the app goes to the background, an interstitial loads, the app comes back
        device.controller.pause();
        device.ad("interstitial");
        device.frames(2);
        // An interstitial loaded while paused is not shown.
        assertTrue("not shown while paused", shown.isEmpty());
        device.controller.resume();
        device.frames(2);
        // On resume the loaded interstitial is shown as the prestitial.
        assertEquals(Collections.singletonList("interstitial"), shown);
        device.controller.pause();
        device.ad("interstitial");
        device.controller.resume();
        device.frames(2);
        // The second resume falls in the same session, so nothing more is shown.
        assertEquals("once a session", 1, shown.size());

        // what a completed no-ads purchase calls
        device.game().disableAds();
        device.frames(2);
        // After disableAds the banner view is gone, the SDK holds no banner and the save data is
        // marked ad-free.
        assertEquals(View.GONE, bannerArea.getVisibility());
        assertFalse(ads.isBannerShown("banner"));
        assertNull(ads.GetBannerView("banner"));
        assertTrue(device.game().saveDataManager.isAdFree());
    }

    @Test
    public void adsStartOnceOnALaterLaunch() throws IOException {
        enablePrestitial();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The age gate is marked as passed before launch, so this launch behaves like a later one
        // and needs no passAgeGate.
        AgeGateUtils.setAgeValid(RuntimeEnvironment.getApplication(), true);
        Device device = Device.start(null);
        assertTrue("consent is given at once", Ivory_Java.Instance.Analytics.isInitialized());
        // Right after the start the assets are still loading.
        assertTrue(device.game().assetManager.getProgress() < 1f);
        assertFalse("ads wait for the assets", Ivory_Java.Instance.Ads.isInitialized());
        // Four seconds let the assets finish and the title screen show, which is when ads start.
        device.waitSeconds(4);
        assertTrue(device.game().getScreen() instanceof TitleScreen);
        assertTrue(Ivory_Java.Instance.Ads.isInitialized());
        List<String> events = Ivory_Java.Instance.Events.getEmittedEvents();
        // A baseline, because the start may already have emitted triggers. Only the increase
        // caused by the next ad is checked.
        int triggers = Collections.frequency(events, "prestitial_triggered");

        device.ad("interstitial");
        device.frames(2);
        events = Ivory_Java.Instance.Events.getEmittedEvents();
        // Exactly one more trigger shows the ads were started once, not once per start path.
        assertEquals("one prestitial trigger for one loaded ad", triggers + 1, Collections.frequency(events, "prestitial_triggered"));
    }

    // ---------------------------------------------------------------------------------------

    /** Starts, answers the age gate and the notification permission if asked. */
    private static Device startAtTitle() {
        Device device = Device.start(null);
        device.waitSeconds(4);
        device.passAgeGate();
        // The describe text gives the button's origin and size as x,y wxh.
        Matcher allow = Pattern.compile("button \"Allow\" at (\\d+),(\\d+) (\\d+)x(\\d+)").matcher(device.describe());
        if (allow.find()) {
            // Taps the button's centre: for "at 100,200 300x80" it taps 250, 240.
            device.tap(Integer.parseInt(allow.group(1)) + Integer.parseInt(allow.group(3)) / 2f,
                    Integer.parseInt(allow.group(2)) + Integer.parseInt(allow.group(4)) / 2f);
        }
        return device;
    }

    /** The remote config the next start fetches turns the prestitial on. */
    private static void enablePrestitial() throws IOException {
        // The temp file is deleted when the JVM exits, and the system property tells the remote
        // config fetch where to find it.
        File config = File.createTempFile("remoteconfig", ".properties");
        config.deleteOnExit();
        try (FileWriter out = new FileWriter(config)) {
            out.write("prestitial_enabled=true\n");
        }
        System.setProperty("ivory.remoteconfig", config.getPath());
    }

    /** The placements of interstitials the SDK shows from now on. */
    private static List<String> recordInterstitials() {
        List<String> shown = new ArrayList<>();
        // The listener adds each event's data to the list, which the assertions use as the
        // placement name.
        Ivory_Java.Instance.Events.AddSystemEventListener(Ivory_Java.SystemEvents.ADS_INTERSTITIAL_Shown, (event, data) -> shown.add(data));
        return shown;
    }

    /** The time server answers with serverTime[0], as the game services would after NTP. */
    private static void answerServerTime(MazeGame game, long[] serverTime) {
        // The real services, kept so that every call except getServerTime goes on to them.
        GameServicesInterface services = game.gameServicesInterface;
        // A dynamic proxy over GameServicesInterface wrapped in a new GameServicesManager, so the
        // game's server time comes from the test.
        game.gameServicesManager = new GameServicesManager((GameServicesInterface) Proxy.newProxyInstance(
                AdsTest.class.getClassLoader(), new Class<?>[]{GameServicesInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getServerTime")) {
                        // The time is read when the game asks, so changes to serverTime[0] apply
                        // to the next request.
                        long time = serverTime[0];
                        // Posted to the main looper, so the answer arrives later on the main
                        // thread, the way a network reply would.
                        new Handler(Looper.getMainLooper()).post(() -> ((CloudServerGetTimeListener) args[0]).getTimeOk(time));
                        return null;
                    }
                    // Every other method is forwarded by reflection to the real services.
                    return method.invoke(services, args);
                }), null, game);
    }

    /** Categories and back: the title screen is built again and asks for the server time. */
    private static void reenterTitle(Device device) {
        tapActor(device, button(device, "play_button"));
        device.back();
        assertTrue(device.game().getScreen() instanceof TitleScreen);
        // Two frames let the rebuilt screen send its request and receive the posted answer.
        device.frames(2);
    }

    /** Loads a video, taps the screen's reward button and closes the video rewarded or not. */
    private static void watchVideo(Device device, boolean rewarded) {
        device.ad("rewarded");
        tapActor(device, button(device, "reward_video_active"));
        // "watched" grants the reward and "closed" forfeits it.
        device.ad(rewarded ? "watched" : "closed");
        // One second lets the result window slide in.
        device.waitSeconds(1);
    }

    private static void tapOk(Device device, Group window) {
        assertNotNull(device.describe(), window);
        // Takes the first Button that find reaches in the window as its OK button.
        tapActor(device, find(window, Button.class, b -> true));
    }

    /** Swipes along the shortest way to the goal until the level-complete window shows. */
    private static void solveLevel(Device device) {
        GameScreen screen = (GameScreen) device.game().getScreen();
        device.waitSeconds(2);
        // At most 40 swipes, so a level that is never solved ends the loop instead of hanging.
        for (int moves = 0; moves < 40 && window(device, LevelCompleteWindow.class) == null; moves++) {
            Rectangle at = screen.characterPos.getBoundingRectangle();
            // The character's centre relative to the maze origin, divided by the cell size. With
            // mazeRect.x 0, a cell width of 50 and a centre at 125, the column is 2.
            int x = (int) ((at.x + at.width / 2 - screen.mazeRect.x) / screen.mazeCellWidth);
            int y = (int) ((at.y + at.height / 2 - screen.mazeRect.y) / screen.mazeCellHeight);
            device.swipe(firstStep(screen.levelFile, x, y));
            device.waitSeconds(1);
        }
    }

    /**
     * Index i of STEPS is the move made by swipe i of SWIPES. A positive y is "up", so rows grow
     * upwards.
     */
    private static final int[][] STEPS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    private static final String[] SWIPES = {"right", "left", "up", "down"};

    private static String firstStep(LevelFileGO level, int fromX, int fromY) {
        // Each wall is stored in both directions, so a lookup finds it whichever end wallBetween
        // puts first.
        Set<String> walls = new HashSet<>();
        for (WallGO wall : level.getW()) {
            walls.add(wall.getO().x + "," + wall.getO().y + "," + wall.getD().x + "," + wall.getD().y);
            walls.add(wall.getD().x + "," + wall.getD().y + "," + wall.getO().x + "," + wall.getO().y);
        }
        Map<String, Integer> distance = new HashMap<>();
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        // Breadth-first search from the goal over C columns and R rows, so each cell's distance is
        // its number of moves to the goal.
        queue.add(new int[]{(int) level.getF().x, (int) level.getF().y});
        distance.put(queue.peek()[0] + "," + queue.peek()[1], 0);
        while (!queue.isEmpty()) {
            int[] cell = queue.poll();
            for (int[] step : STEPS) {
                int nx = cell[0] + step[0], ny = cell[1] + step[1];
                // Skips cells outside the grid, cells already reached and moves blocked by a wall.
                if (nx < 0 || ny < 0 || nx >= level.getC() || ny >= level.getR() || distance.containsKey(nx + "," + ny)
                        || walls.contains(wallBetween(cell[0], cell[1], step))) continue;
                distance.put(nx + "," + ny, distance.get(cell[0] + "," + cell[1]) + 1);
                queue.add(new int[]{nx, ny});
            }
        }
        // From the character's cell, the swipe chosen is the first neighbour one step closer to
        // the goal, in STEPS order.
        int here = distance.get(fromX + "," + fromY);
        for (int i = 0; i < STEPS.length; i++) {
            Integer next = distance.get((fromX + STEPS[i][0]) + "," + (fromY + STEPS[i][1]));
            if (next != null && next == here - 1 && !walls.contains(wallBetween(fromX, fromY, STEPS[i]))) return SWIPES[i];
        }
        // No neighbour is closer, so the character's cell is cut off from the goal.
        throw new AssertionError("no way to the goal from " + fromX + "," + fromY);
    }

    /** The wall segment between a cell and its neighbour, as "ox,oy,dx,dy" in grid lines. */
    private static String wallBetween(int x, int y, int[] step) {
        // The shared grid line is on the far side for a positive step and on the near side
        // otherwise. For cell 2,3 moving right it is x 3; moving left it is x 2.
        float lx = step[0] == 1 ? x + 1 : x, ly = step[1] == 1 ? y + 1 : y;
        // The values are floats, so they print like the wall coordinates ("3.0"). Moving right
        // from 2,3 gives "3.0,3.0,3.0,4.0", and moving up gives "2.0,4.0,3.0,4.0".
        return step[0] != 0 ? lx + "," + (float) y + "," + lx + "," + (float) (y + 1)
                : (float) x + "," + ly + "," + (float) (x + 1) + "," + ly;
    }

    private static void tapActor(Device device, Actor actor) {
        // The tap uses the screen coordinates that ScreensTest works out for the actor.
        ScreensTest.tapActor(device, actor);
        // windows slide in and out for 0.75 s and take no taps meanwhile
        device.waitSeconds(0.6);
    }
}
