/*
 * UI tests that launch the app fresh and walk its screens, plus the lookup and tap helpers that
 * PurchasesTest imports. Each test starts through Device, usually via startAtTitle, and then taps
 * actors found on the hudStage by skin style name or label text. It then checks the current
 * screen, the saved preferences, the intents of started activities and the windows that are open.
 * Lookups walk only visible actors, depth first, and return the first match, so each test expects
 * one matching actor to be visible at a time. Steps driven by timers or background jobs need real
 * sleeps as well as simulated frames, which is why waitForTimer and awaitStarted exist.
 */
package com.symenia.games.classic.maze.labyrinth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.symenia.games.classic.maze.labyrinth.screen.CategoryScreen;
import com.symenia.games.classic.maze.labyrinth.screen.CharacterScreen;
import com.symenia.games.classic.maze.labyrinth.screen.GameScreen;
import com.symenia.games.classic.maze.labyrinth.screen.LevelSelectScreen;
import com.symenia.games.classic.maze.labyrinth.screen.SettingScreen;
import com.symenia.games.classic.maze.labyrinth.screen.ShopingScreen;
import com.symenia.games.classic.maze.labyrinth.screen.TitleScreen;
import com.symenia.games.classic.maze.labyrinth.ui.NewCategoryUnlockedPopup;
import com.symenia.games.classic.maze.labyrinth.ui.PleaseWaitWindow;
import com.symenia.games.classic.maze.labyrinth.ui.QuitGameWindow;
import com.symenia.games.classic.maze.labyrinth.ui.TutorialWindow;
import com.symenia.games.classic.maze.labyrinth.ui.UnlockAllLevelWindow;
import com.symenia.games.classic.maze.labyrinth.ui.UnlockTimeTrialWindow;
import com.symenia.games.classic.maze.labyrinth.ui.UpgradeWindow;
import com.symenia.games.classic.maze.labyrinth.ui.WhatsNewWindow;
import com.torverel.ivorysdk.core.Ivory_Java;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import standin.Device;

/**
 * The screens a player walks through (title, categories, level select, settings, character), the
 * app links and the dismiss-ads X button, each started through AndroidLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The app package, used as the shared-preferences file name and in the expected store-page
     * link.
     */
    private static final String PKG = "com.symenia.games.classic.maze.labyrinth";

    @Test
    public void titleScreenButtonsAndQuitDialog() {
        Device device = startAtTitle();
        SharedPreferences prefs = prefs();

        tapActor(device, button(device, "sound_on_button"));
        // Tapping the sound-on button turns sound off: the saved flag becomes false and the button
        // is swapped for one with the off style.
        assertFalse(prefs.getBoolean("sound_enabled", true));
        assertNotNull(button(device, "sound_off_button"));

        tapActor(device, button(device, "rateus_button"));
        assertEquals("market://details?id=" + PKG, nextStarted(device).getDataString());

        // nobody is signed in: the leaderboard tries the Google sign-in first, which this device
        // without Play services refuses, so no leaderboard opens
        ShadowLog.clear();
        tapActor(device, button(device, "leaderboard_button"));
        // Polls up to 30 times, each a 100 ms sleep plus one frame, so about 3 s in all, for the
        // sign-in failure logged from a background callback.
        for (int i = 0; i < 30 && ShadowLog.getLogsForTag("onConnectionFailed").isEmpty(); i++) {
            sleep(100);
            device.frames(1);
        }
        assertEquals(1, ShadowLog.getLogsForTag("onConnectionFailed").size());
        // nextStarted returning null means the leaderboard tap started no activity.
        assertNull(nextStarted(device));
        assertTrue(device.game().getScreen() instanceof TitleScreen);

        tapActor(device, button(device, "image_setting_button"));
        assertTrue(device.game().getScreen() instanceof SettingScreen);
        device.back();
        tapActor(device, button(device, "image_buy_store"));
        assertTrue(device.game().getScreen() instanceof ShopingScreen);
        device.back();
        tapActor(device, button(device, "play_button"));
        assertTrue(device.game().getScreen() instanceof CategoryScreen);
        device.back();
        assertTrue(device.game().getScreen() instanceof TitleScreen);

        device.back();
        // The window is found right after back; the ok button is then searched for only among its
        // descendants.
        QuitGameWindow quit = window(device, QuitGameWindow.class);
        device.waitSeconds(1);
        tapActor(device, find(device, Button.class, b -> b.isDescendantOf(quit) && "image_button_ok_white_circled".equals(styleOf(device, b))));
        device.frames(2);
        // Pressing ok in the quit window finishes the activity.
        assertTrue("the app exits", device.activity().isFinishing());
    }

    @Test
    public void whatsNewShowsAfterAnUpdate() {
        Device device = Device.start(null);
        // updated before this version's first title screen
        device.relaunch(true);
        device.waitSeconds(4);
        WhatsNewWindow whatsNew = window(device, WhatsNewWindow.class);
        assertNotNull("what's new after an update", whatsNew);
        // Showing the what's-new window also records that it has been seen.
        assertTrue(prefs().getBoolean("has_seen_whats_new_2", false));
    }

    @Test
    public void upgradeWindowOnTheThirdAppOpen() {
        // A saved open count of 2 makes this launch the third open.
        prefs().edit().putLong("app_opens_count", 2).commit();
        Device device = Device.start(null);
        // The remote value is set after launch but before the 4 s wait in which the assets load.
        Ivory_Java.Instance.RemoteConfigs.setValue("show_iap_screen_open", "5");
        device.waitSeconds(4);
        assertNull("no what's new without an update", window(device, WhatsNewWindow.class));
        assertNotNull("open 3 shows the upgrade window", window(device, UpgradeWindow.class));
    }

    @Test
    public void categoriesOpenTheirLevelsAndModes() {
        // Forces the new-category popup on the first category-screen show; back closes it, and a
        // closed window is invisible to the lookup.
        prefs().edit().putBoolean("should_show_category_unlocked_popup", true).commit();
        Device device = startAtTitle();
        tapActor(device, button(device, "play_button"));
        device.waitSeconds(1);
        NewCategoryUnlockedPopup popup = window(device, NewCategoryUnlockedPopup.class);
        assertNotNull("new-category popup", popup);
        device.back();
        device.waitSeconds(1);
        assertNull(window(device, NewCategoryUnlockedPopup.class));

        tapActor(device, button(device, "button_category_classic"));
        assertLevelSelect(device, "classic");
        device.back();

        // time trial needs 10 completed levels: its unlock window leads to the classic levels
        tapActor(device, button(device, "time_trial_locked"));
        device.waitSeconds(1);
        UnlockTimeTrialWindow unlock = window(device, UnlockTimeTrialWindow.class);
        assertNotNull(unlock);
        // The unlock window's play button is matched only inside that window, since the title
        // screen also uses the play_button style.
        tapActor(device, find(device, Button.class, b -> b.isDescendantOf(unlock) && "play_button".equals(styleOf(device, b))));
        assertLevelSelect(device, "classic");
        device.back();

        // lightning: the tutorial once, then the level after the last one completed
        tapActor(device, button(device, "button_category_lightning"));
        device.waitSeconds(1);
        assertNotNull(window(device, TutorialWindow.class));
        // The tutorial sets its seen flag as soon as it shows, so a later lightning tap goes
        // straight to a game.
        assertTrue(prefs().getBoolean("has_seen_lightning_tutorial", false));
        device.back();
        device.waitSeconds(1);
        // With no lightning game completed, dismissing the tutorial starts level 1.
        assertGame(device, "lightning", 1);
        // The category screen is set directly rather than backed into, so each mode is tapped from
        // a fresh category screen.
        device.game().setScreen(new CategoryScreen(device.game()));
        // Recording level 1 as the last completed makes the next lightning tap start level 2.
        device.game().saveDataManager.setLastLightningGameCompleted(1);
        tapActor(device, button(device, "button_category_lightning"));
        assertGame(device, "lightning", 2);
        device.game().setScreen(new CategoryScreen(device.game()));

        tapActor(device, button(device, "button_category_shuffle"));
        assertTrue(device.game().getScreen() instanceof GameScreen);
        device.game().setScreen(new CategoryScreen(device.game()));

        // Each of these five categories opens a level select titled with its localized category
        // name.
        for (String id : new String[]{"classic_mirror", "traps", "ice_floor", "enemies", "fog"}) {
            tapActor(device, button(device, "button_category_" + id));
            assertLevelSelect(device, id);
            device.back();
        }

        // cross promotion: the promoted game's store page
        tapActor(device, button(device, "button_promo"));
        Intent promo = nextStarted(device);
        assertEquals("market", promo.getData().getScheme());
        assertEquals("com.symenia.games.puzzlecollection", promo.getData().getQueryParameter("id"));
        assertEquals("utm_source=promo_button_mazes_%26_more&utm_medium=banner", promo.getData().getQueryParameter("referrer"));
        tapActor(device, button(device, "button_promo2"));
        assertEquals("com.memory.brain.training.games", nextStarted(device).getData().getQueryParameter("id"));
        tapActor(device, button(device, "button_promo3"));
        assertEquals("com.symenia.games.word.search.puzzle.connect", nextStarted(device).getData().getQueryParameter("id"));
    }

    @Test
    public void levelSelectTilesPlayAndUnlockOffer() {
        // Classic level 1 is saved as complete, so the level select shows tile 1 as done, tile 2
        // as active and a later tile as locked.
        prefs().edit().putBoolean("level_complete_classic_1", true).commit();
        Device device = startAtTitle();
        tapActor(device, button(device, "play_button"));
        tapActor(device, button(device, "button_category_classic"));
        assertEquals("1", text(button(device, "button_level_select_classic")));
        assertEquals("2", text(button(device, "button_level_select_active")));
        Button locked = button(device, "button_locked_level");
        assertNotNull(locked);

        // the locked tile offers to unlock all: the store answers unpaid, nothing is unlocked
        tapActor(device, locked);
        device.waitSeconds(1);
        UnlockAllLevelWindow offer = window(device, UnlockAllLevelWindow.class);
        assertNotNull(offer);
        // The unlock button is found by its localized label text, not by style.
        tapActor(device, label(device, device.game().textManager.getText("unlockalllevel.unlocklevel")));
        assertNotNull("please wait", window(device, PleaseWaitWindow.class));
        waitForTimer(device);
        assertNull(window(device, UnlockAllLevelWindow.class));
        // With the store answering unpaid, the offer window closes but no unlock is saved and the
        // locked tile stays.
        assertFalse(prefs().getBoolean("unlock_all_classic", false));
        assertNotNull(button(device, "button_locked_level"));
        assertNull("the please-wait window is gone", window(device, PleaseWaitWindow.class));
        // its close button stands on the screen and closes it
        tapActor(device, locked);
        device.waitSeconds(1);
        Button close = button(device, "image_button_close");
        // The close button's right edge, in stage coordinates, must lie within the stage width,
        // meaning it is not cut off at the right.
        assertTrue(close.localToStageCoordinates(new Vector2(close.getWidth(), 0)).x <= close.getStage().getWidth());
        tapActor(device, close);
        assertNull(window(device, UnlockAllLevelWindow.class));

        tapActor(device, button(device, "button_level_select_active"));
        assertGame(device, "classic", 2);
        // Returns to the level select by setting the screen directly, so the next tile tap starts
        // from a fresh level select.
        device.game().setScreen(new LevelSelectScreen(device.game(), "classic"));
        tapActor(device, button(device, "button_level_select_classic"));
        assertGame(device, "classic", 1);
        device.game().setScreen(new LevelSelectScreen(device.game(), "classic"));
        device.back();
        assertTrue(device.game().getScreen() instanceof CategoryScreen);
    }

    @Test
    public void settingsRowsAndLinks() {
        Device device = startAtTitle();
        tapActor(device, button(device, "image_setting_button"));

        tapActor(device, label(device, "Customize"));
        assertTrue(device.game().getScreen() instanceof CharacterScreen);
        device.back();
        assertTrue(device.game().getScreen() instanceof SettingScreen);

        // The saved flag must become the opposite of the current setting. The default passed to
        // getBoolean is the old value, so an unsaved key also fails the check.
        boolean controls = device.game().saveDataManager.isOnScreenControlsEnabled();
        tapActor(device, label(device, device.game().textManager.getText("settingMenu.onScreenControls")));
        assertEquals(!controls, prefs().getBoolean("on_screen_controls_enabled", controls));

        tapActor(device, label(device, device.game().textManager.getText("settingMenu.support")));
        assertEquals("https://support.example/hc/en-us", nextStarted(device).getDataString());
        tapActor(device, label(device, device.game().textManager.getText("settingMenu.moreGames")));
        assertEquals("https://play.google.com/store/apps/dev?id=0000000000000000000", nextStarted(device).getDataString());
        tapActor(device, label(device, device.game().textManager.getText("settingMenu.rate")));
        assertEquals("market://details?id=" + PKG, nextStarted(device).getDataString());
        tapActor(device, label(device, device.game().textManager.getText("settingMenu.termsOfService")));
        assertEquals("https://publisher.example/terms-of-service", nextStarted(device).getDataString());

        // Counts taken before the taps; each tap must add exactly one.
        int policies = Ivory_Java.ConsentHelper.getPrivacyPolicyShownCount();
        int centers = Ivory_Java.ConsentHelper.getPrivacyCenterShownCount();
        tapActor(device, label(device, device.game().textManager.getText("settingMenu.privacyPolicy")));
        tapActor(device, label(device, "Privacy Center"));
        assertEquals(policies + 1, Ivory_Java.ConsentHelper.getPrivacyPolicyShownCount());
        assertEquals(centers + 1, Ivory_Java.ConsentHelper.getPrivacyCenterShownCount());

        tapActor(device, label(device, device.game().textManager.getText("settingMenu.acknowledgements")));
        assertEquals(OssLicensesMenuActivity.class.getName(), nextStarted(device).getComponent().getClassName());

        // contact us: a confirm dialog, then the support e-mail
        tapActor(device, label(device, device.game().textManager.getText("settingMenu.contactUs")));
        // The latest dialog shown is taken as the contact confirmation, and no activity may start
        // until its positive button is pressed.
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue("confirm dialog", confirm != null && confirm.isShowing());
        assertNull("nothing sent before the confirm", device.nextStartedActivity());
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The mail intent is started from a background job, so awaitStarted polls in real time
        // instead of reading after a single frame.
        Intent mail = awaitStarted(device);
        assertNotNull("support e-mail", mail);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT, and that inner intent carries
        // the recipient.
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@publisher.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        device.back();
        assertTrue(device.game().getScreen() instanceof TitleScreen);
    }

    @Test
    public void characterIconAndPathColourAreUsedInTheNextLevel() {
        Device device = startAtTitle();
        tapActor(device, button(device, "image_setting_button"));
        tapActor(device, label(device, "Customize"));
        assertTrue(device.game().getScreen() instanceof CharacterScreen);
        // the third icon and the third path colour of the screen
        List<Button> choices = new ArrayList<>();
        // The currently selected choice has a different style, so only the unselected buttons are
        // gathered, in depth-first stage order.
        collect(device.game().hudStage.getRoot(), Button.class, b -> "character_not_selected".equals(styleOf(device, b)), choices);
        tapActor(device, choices.get(1));
        // 0 is the default, so a nonzero value shows the tap saved a choice.
        int icon = prefs().getInt("selected_character_icon", 0);
        assertTrue(icon != 0);
        choices.clear();
        // Gathered again because the tap changed which buttons carry the unselected style; the
        // last one found is taken as a path colour.
        collect(device.game().hudStage.getRoot(), Button.class, b -> "character_not_selected".equals(styleOf(device, b)), choices);
        tapActor(device, choices.get(choices.size() - 1));
        int colour = prefs().getInt("selected_path_color", 0);
        assertTrue(colour != 0);

        // the next level draws that icon and lays the path in that colour
        final List<Color> colours = new ArrayList<>();
        // The batch is replaced by one that records every tint passed to setColor. A copy is
        // stored because libGDX Color is mutable and the caller may change the same instance
        // later.
        device.game().batcher = new SpriteBatch() {
            @Override
            public void setColor(Color tint) {
                colours.add(new Color(tint));
                super.setColor(tint);
            }
        };
        device.game().setScreen(new GameScreen(device.game(), "classic", 1));
        device.waitSeconds(1);
        // The two swipes move the character, so the level draws a path in the chosen colour.
        device.swipe("up");
        device.swipe("right");
        device.waitSeconds(1);
        String region = com.symenia.games.classic.maze.labyrinth.assetmanager.CharacterIcons.get(icon);
        // drawsRegion compares the screen's icon region by identity with the skin region named for
        // the saved icon.
        assertTrue(device.describe(), drawsRegion(device, region));
        Color expected = device.game().assetManager.colorsMap.get(com.symenia.games.classic.maze.labyrinth.assetmanager.PathColors.get(colour));
        assertTrue("path colour used", colours.contains(expected));
    }

    @Test
    public void appLinksAtLaunchAndAsNewIntents() {
        Device device = Device.start(new Intent(Intent.ACTION_VIEW, Uri.parse("mazesmore://subscribe")));
        device.waitSeconds(4);
        assertNotNull("upgrade window after the assets load", window(device, UpgradeWindow.class));
        // A handled launch link is removed from the activity's intent, so its data reads null.
        assertNull("a handled link is cleared", device.activity().getIntent().getData());
        // The age gate is passed only after the link's upgrade window has been checked.
        device.passAgeGate();

        device.link("mazesmore://categories");
        assertTrue(device.game().getScreen() instanceof CategoryScreen);
        device.game().setScreen(new TitleScreen(device.game()));
        device.link("mazesmore://subscribe");
        assertNotNull(window(device, UpgradeWindow.class));
    }

    @Test
    public void unknownLinkKeepsItsDataAndCategoriesLinkAtLaunch() {
        Device device = Device.start(new Intent(Intent.ACTION_VIEW, Uri.parse("mazesmore://categories")));
        device.waitSeconds(4);
        assertTrue(device.game().getScreen() instanceof CategoryScreen);

        Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse("mazesmore://elsewhere"));
        // Delivered as a new intent to the running activity. The unknown link keeps its data and
        // the screen does not change.
        device.controller.newIntent(unknown);
        device.frames(2);
        assertEquals("mazesmore://elsewhere", unknown.getDataString());
        assertTrue(device.game().getScreen() instanceof CategoryScreen);
    }

    @Test
    public void xButtonOpensTheUpgradeWindowAndBannerFollowsAdStatus() {
        Device device = startAtTitle();
        View banner = device.activity().findViewById(R.id.banner_ad_view);
        assertEquals("ads on: banner shown", View.VISIBLE, banner.getVisibility());

        device.x();
        assertNotNull(window(device, UpgradeWindow.class));
        assertTrue(Ivory_Java.Instance.Events.getEmittedEvents().contains("x_button_pressed"));

        device.game().disableAds();
        device.frames(2);
        assertEquals("ads off: banner gone", View.GONE, banner.getVisibility());
    }

    // ---------------------------------------------------------------------------------------

    static Device startAtTitle() {
        // Launches with no intent, waits for the assets, passes the age gate and declines the
        // notification-permission dialog if it shows.
        Device device = Device.start(null);
        device.waitSeconds(4);
        device.passAgeGate();
        // the system asks for the notification permission: not now
        if (device.describe().contains("dialog: system permission")) device.tap(360, 858);
        device.waitSeconds(1);
        // Drains every activity started during launch. Each call also runs one frame, so the empty
        // loop ends once no start is pending.
        while (nextStarted(device) != null) {
            // what the start opened is not what the tests look at
        }
        return device;
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the preferences file is named after the package.
        return RuntimeEnvironment.getApplication().getSharedPreferences(PKG, 0);
    }

    /** The next activity the app started, after a frame. */
    static Intent nextStarted(Device device) {
        // One frame runs first, so an activity started in response to the last tap is already
        // recorded.
        device.frames(1);
        return device.nextStartedActivity();
    }

    /** The libGDX Timer runs on wall-clock time: lets its 1 s purchase delay pass. */
    static void waitForTimer(Device device) {
        // Simulated frames before and after a real 1.1 s sleep. The first lets the tap take
        // effect, the sleep passes the timer's 1 s wall-clock delay, and the last lets the fired
        // task update the stage.
        device.waitSeconds(1);
        sleep(1100);
        device.waitSeconds(1);
    }

    /** An activity started from a background job: waits for it in wall-clock time. */
    private static Intent awaitStarted(Device device) {
        // Up to 50 polls, each one frame plus 100 ms, so about 5 s before it gives up and returns
        // null.
        for (int i = 0; i < 50; i++) {
            Intent intent = nextStarted(device);
            if (intent != null) return intent;
            sleep(100);
        }
        return null;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interruption is rethrown as an AssertionError, so callers need not declare
            // InterruptedException.
            throw new AssertionError(e);
        }
    }

    private static void assertLevelSelect(Device device, String category) {
        assertTrue(device.describe(), device.game().getScreen() instanceof LevelSelectScreen);
        // A level select is recognised by a label holding the localized category title, such as
        // the key "category.classic".
        assertNotNull(label(device, device.game().textManager.getText("category." + category)));
    }

    private static void assertGame(Device device, String category, int level) {
        assertTrue(device.describe(), device.game().getScreen() instanceof GameScreen);
        // A game screen shows "<category title> - <level>"; for classic level 2 that is the
        // classic title followed by " - 2".
        assertNotNull(device.describe(), label(device, device.game().textManager.getText("category." + category) + " - " + level));
    }

    private static boolean drawsRegion(Device device, String region) {
        try {
            // Reads the private characterIconRegion field of the current GameScreen. The == check
            // requires the very region object the skin holds under that name.
            java.lang.reflect.Field field = GameScreen.class.getDeclaredField("characterIconRegion");
            field.setAccessible(true);
            return field.get(device.game().getScreen()) == device.game().assetManager.uiSkin.getRegion(region);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String styleOf(Device device, Button button) {
        // Skin.find looks up the name under which this style object is registered. An unregistered
        // style gives "", so predicates can call equals on the result.
        String name = device.game().assetManager.uiSkin.find(button.getStyle());
        return name == null ? "" : name;
    }

    static String text(Actor actor) {
        // A TextButton gives its own text; any other group gives the text of its first visible
        // Label, found depth first. Anything else gives "".
        if (actor instanceof TextButton) return ((TextButton) actor).getText().toString();
        Label label = actor instanceof Group ? find((Group) actor, Label.class, l -> true) : null;
        return label == null ? "" : label.getText().toString();
    }

    static Button button(Device device, String style) {
        return find(device, Button.class, b -> style.equals(styleOf(device, b)));
    }

    static Label label(Device device, String text) {
        // contentEquals compares characters with the label's CharSequence text, so a non-String
        // text object still matches.
        return find(device, Label.class, l -> text.contentEquals(l.getText()));
    }

    static <T extends Actor> T window(Device device, Class<T> type) {
        // Returns the first visible actor of the type with no other condition, which works because
        // the tests have at most one window of each class open.
        return find(device, type, w -> true);
    }

    static <T extends Actor> T find(Device device, Class<T> type, Predicate<T> match) {
        return find(device.game().hudStage.getRoot(), type, match);
    }

    static <T extends Actor> T find(Group group, Class<T> type, Predicate<T> match) {
        List<T> found = new ArrayList<>();
        collect(group, type, match, found);
        // The first match in depth-first, parent-before-children order, or null when nothing
        // matches.
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T extends Actor> void collect(Group group, Class<T> type, Predicate<T> match, List<T> into) {
        for (Actor child : group.getChildren()) {
            // A hidden actor is skipped together with its whole subtree, so windows that are
            // closed or hidden are not found.
            if (!child.isVisible()) continue;
            if (type.isInstance(child) && match.test(type.cast(child))) into.add(type.cast(child));
            // The search descends into a group even when the group itself matched, so a matching
            // group comes before its matching children.
            if (child instanceof Group) collect((Group) child, type, match, into);
        }
    }

    /** Scrolls the actor into view, as a player would, and taps its centre. */
    static void tapActor(Device device, Actor actor) {
        // Fails with a description of the device state when the lookup found nothing.
        assertNotNull(device.describe(), actor);
        // Walks every ancestor, so nested scroll panes each scroll toward the actor. validate lays
        // the pane out first, updateVisualScroll jumps to the target without animating, and a
        // frame lets the new positions settle before the tap.
        for (Actor parent = actor.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof ScrollPane) {
                ScrollPane pane = (ScrollPane) parent;
                pane.validate();
                Vector2 at = actor.localToActorCoordinates(pane.getActor(), new Vector2());
                pane.scrollTo(at.x, at.y, actor.getWidth(), actor.getHeight(), true, true);
                pane.updateVisualScroll();
                device.frames(1);
            }
        }
        device.tap(actor);
    }
}
