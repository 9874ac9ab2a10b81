package standin;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.math.Vector2;
import com.symenia.games.classic.maze.labyrinth.AndroidLauncher;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.R;
import com.symenia.games.classic.maze.labyrinth.screen.GameScreen;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import androidx.core.content.FileProvider;
import com.symenia.games.gameservices.SnapshotCoordinator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.torverel.commons.android.logs.LogsHandler;
import standin.gpu.ShadowGpuGLSurfaceView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Device stand-in: plays the phone's part for AndroidLauncher under Robolectric. It starts the
 * activity, gives the game a 720x1280 surface, draws frames at 60 per second of the main looper's
 * clock and turns taps, swipes and keys into the events a touch screen sends. The start (README)
 * reads the commands from standard input; tests call the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {
    public static final int WIDTH = 720;
    public static final int HEIGHT = 1280;
    private static final long FRAME_MS = 16;

    public ActivityController<AndroidLauncher> controller;
    public GLSurfaceView view;
    private ShadowGpuGLSurfaceView gpu;

    /** The uncaught-exception handler a new process starts with. */
    private static final Thread.UncaughtExceptionHandler RUNTIME_HANDLER = Thread.getDefaultUncaughtExceptionHandler();
    /** Where the system's permission dialog draws its buttons: x, y, width, height. */
    private static final int[] PERMISSION_ALLOW = {80, 700, 560, 96};
    private static final int[] PERMISSION_DENY = {80, 810, 560, 96};
    private ShadowActivity.PermissionsRequest answeredPermissions;
    private int toastsSeen;
    /** Every activity the app started, oldest first, and how many of them were printed. */
    private final List<Intent> opened = new ArrayList<>();
    private int openedPrinted;
    private int openedTaken;
    private final Set<Notification> notificationsPrinted = Collections.newSetFromMap(new IdentityHashMap<>());
    /** The placements of the interstitials the ad SDK showed in this process, and how many were printed. */
    private final List<String> interstitialsShown = Collections.synchronizedList(new ArrayList<>());
    private int interstitialsPrinted;
    /** The banner the ad SDK loaded at the device's command. */
    private View banner;
    /** How many of the privacy policy and privacy center showings were printed. */
    private int privacyPoliciesPrinted;
    private int privacyCentersPrinted;

    /** Starts AndroidLauncher with the given launch intent (null: a plain launcher start). */
    public static Device start(Intent intent) {
        Device device = new Device();
        device.launch(intent);
        return device;
    }

    /** A new process of the app starts, with the data the last one kept. */
    private void launch(Intent intent) {
        // a new process: the SDK stand-ins start empty, as the real SDKs would
        Ivory_Java.resetForTest();
        PlatformHelper.resetForTest();
        Games.resetForTest();
        // and the app's own per-process state: the crash handlers it installed, its logs worker
        // and Google sign-in's store of the signed-in account (both keep the last app's context)
        Thread.setDefaultUncaughtExceptionHandler(RUNTIME_HANDLER);
        forgetLogsWorker();
        forgetSignInStore();
        // its saved games left open, and FileProvider's roots (the last app's data dirs)
        forgetOpenSnapshots();
        forgetFileProviderRoots();
        interstitialsShown.clear();
        interstitialsPrinted = 0;
        banner = null;
        privacyPoliciesPrinted = 0;
        privacyCentersPrinted = 0;
        Ivory_Java.Instance.Events.AddSystemEventListener(Ivory_Java.SystemEvents.ADS_INTERSTITIAL_Shown,
                (event, placement) -> interstitialsShown.add(placement));
        controller = Robolectric.buildActivity(AndroidLauncher.class, intent).setup();
        view = find(controller.get().findViewById(R.id.container), GLSurfaceView.class);
        gpu = Shadow.extract(view);
        gpu.createSurface(WIDTH, HEIGHT);
        frames(1);
    }

    /**
     * The app is closed and launched again as a new process, its data kept. Updated: as after an
     * update from the store, the package's last update later than its first install.
     */
    public void relaunch(boolean updated) {
        controller.pause().stop().destroy();
        if (updated) {
            PackageInfo info = shadowOf(activity().getPackageManager()).getInternalMutablePackageInfo(activity().getPackageName());
            info.lastUpdateTime = Math.max(System.currentTimeMillis(), info.firstInstallTime + 1);
        }
        launch(null);
    }

    /** The app goes to the background, that much time passes, and it comes back. */
    public void away(double seconds) {
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
        controller.restart().resume();
        frames(2);
    }

    /**
     * The ad SDK has loaded an ad (banner, interstitial, rewarded), or the rewarded video that
     * shows ends with the reward (watched) or without it (closed).
     */
    public void ad(String kind) {
        Ivory_Java.AdsModule ads = Ivory_Java.Instance.Ads;
        switch (kind) {
            case "banner": banner = new View(activity()); ads.setBannerView("banner", banner); break;
            case "interstitial": ads.setInterstitialLoaded("interstitial", true); break;
            case "rewarded": ads.setRewardedVideoLoaded("rewarded_video", true); break;
            case "watched":
            case "closed":
                if (!ads.endRewardedVideo(kind.equals("watched"))) throw new IllegalStateException("no rewarded video shows");
                break;
            default: throw new IllegalArgumentException("ad banner|interstitial|rewarded|watched|closed");
        }
        frames(2);
    }

    /** The player signs in with Google: the account is stored the way the sign-in library keeps it. */
    public static void signIn() throws JSONException {
        JSONArray scopes = new JSONArray().put("https://www.googleapis.com/auth/games_lite")
                .put("https://www.googleapis.com/auth/games").put(Drive.SCOPE_APPFOLDER.getScopeUri());
        JSONObject account = new JSONObject().put("id", "player-1").put("email", "player@example.com")
                .put("obfuscatedIdentifier", "player-1")
                .put("expirationTime", System.currentTimeMillis() / 1000 + 3600).put("grantedScopes", scopes);
        JSONObject options = new JSONObject().put("scopes", scopes).put("idTokenRequested", false)
                .put("serverAuthRequested", false).put("forceCodeForRefreshToken", false);
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE).edit()
                .putString("defaultGoogleSignInAccount", "player-1")
                .putString("googleSignInAccount:player-1", account.toString())
                .putString("googleSignInOptions:player-1", options.toString())
                .commit();
        // the library's in-memory copies of the store are read again from there
        forgetSignInStore();
    }

    /** Google sign-in's in-memory copies of its store of the signed-in account. */
    private static void forgetSignInStore() {
        forget("com.google.android.gms.auth.api.signin.internal.Storage", "zab");
        forget("com.google.android.gms.auth.api.signin.internal.zbn", "zbd");
    }

    /** A notification message arrives through the ad SDK's push service. */
    public void push(String title, String body) throws JSONException {
        push(title, body, null);
    }

    /** The same, with the deep link that a tap on the notification opens (null: none). */
    public void push(String title, String body, String deeplink) throws JSONException {
        JSONObject notification = new JSONObject().put("notification", new JSONObject().put("title", title).put("body", body));
        if (deeplink != null) notification.put("data", new JSONObject().put("deeplink", deeplink));
        if (!Ivory_Java.Instance.Notifications.receiveMessage(new JSONObject().put("info", notification.toString()).toString())) {
            throw new IllegalStateException("notifications are not initialized yet");
        }
        frames(2);
    }

    /**
     * Types the text into the edit field of the dialog on top, in place of what it held, the way
     * a keyboard puts it in (the field's text watchers see the change).
     */
    public void type(String text) {
        Dialog dialog = topDialog();
        EditText field = dialog == null ? null : find(dialog.getWindow().getDecorView(), EditText.class);
        if (field == null) throw new IllegalStateException("no edit field on the screen");
        field.requestFocus();
        field.getText().replace(0, field.length(), text);
        frames(2);
    }

    /**
     * One frame of the ad SDK's debug menu, with the button of this label pressed in it (null:
     * none): what it drew, a "text" or "button" line each.
     */
    public String debug(String press) {
        if (press != null) Ivory_Java.Instance.Debug.pressButton(press);
        StringBuilder out = new StringBuilder("debug menu:\n");
        for (String item : Ivory_Java.Instance.Debug.renderDebugMenu()) {
            String[] kind = item.split(" ", 2);
            out.append("  ").append(kind[0]).append(" \"").append(kind[1]).append("\"\n");
        }
        frames(2);
        return out.toString();
    }

    /** Every activity the app has started so far, oldest first (activity and application share one record). */
    public List<Intent> startedActivities() {
        for (Intent started; (started = shadowOf(activity()).getNextStartedActivity()) != null; ) opened.add(started);
        return opened;
    }

    /** The next activity the app started that no caller has taken yet, or null. */
    public Intent nextStartedActivity() {
        List<Intent> started = startedActivities();
        return openedTaken < started.size() ? started.get(openedTaken++) : null;
    }

    /** Action, data, type, target and extras of an intent; extras one a line at the indent. */
    private static String describe(Intent intent, String indent) {
        StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) out.append(' ').append(intent.getData());
        if (intent.getType() != null) out.append(' ').append(intent.getType());
        if (intent.getComponent() != null) out.append(" -> ").append(intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : new TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                out.append('\n').append(indent).append(key).append(": ").append(value instanceof Intent
                        ? describe((Intent) value, indent + "  ") : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
        }
        return out.toString();
    }

    private static void forgetLogsWorker() {
        try {
            Field instance = LogsHandler.class.getDeclaredField("instance");
            instance.setAccessible(true);
            LogsHandler worker = (LogsHandler) instance.get(null);
            if (worker != null) worker.getLooper().quitSafely();
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's snapshot coordinator: no saved game is open in a new process. */
    private static void forgetOpenSnapshots() {
        try {
            Field openNames = SnapshotCoordinator.class.getDeclaredField("openNames");
            openNames.setAccessible(true);
            synchronized (SnapshotCoordinator.getInstance()) {
                ((Map<?, ?>) openNames.get(SnapshotCoordinator.getInstance())).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** FileProvider's cache of its roots per authority, which hold the last app's data dirs. */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            Map<?, ?> roots = (Map<?, ?>) cache.get(null);
            synchronized (roots) {
                roots.clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void forget(String className, String staticField) {
        try {
            Field field = Class.forName(className).getDeclaredField(staticField);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public AndroidLauncher activity() { return controller.get(); }

    public MazeGame game() { return (MazeGame) Gdx.app.getApplicationListener(); }

    /**
     * One frame: the main looper's clock moves on, its due messages run, then the game draws. A
     * frame takes at least a quarter of its time in real time too, so that the game's background
     * threads (the asset loader) get their share as on a phone.
     */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            long due = System.nanoTime() + FRAME_MS * 1_000_000 / 4;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(FRAME_MS));
            gpu.drawFrame();
            Dialog dialog = topDialog();
            if (dialog != null) {
                // the display draws the dialog's window too, which moves its scrolling views on
                View decor = dialog.getWindow().getDecorView();
                decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
            }
            while (System.nanoTime() < due) {
                Thread.yield();
            }
        }
    }

    public void waitSeconds(double seconds) { frames((int) Math.ceil(seconds * 1000 / FRAME_MS)); }

    private static void touch(View target, int action, float x, float y, long down) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap goes to the dialog on top, if one shows, else to the game's surface. */
    public void tap(float x, float y) {
        if (tapPermissionDialog(x, y)) return;
        Dialog dialog = topDialog();
        View target = dialog != null ? dialog.getWindow().getDecorView() : view;
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        long down = SystemClock.uptimeMillis();
        touch(target, MotionEvent.ACTION_DOWN, x - at[0], y - at[1], down);
        frames(1);
        touch(target, MotionEvent.ACTION_UP, x - at[0], y - at[1], down);
        frames(24);
    }

    /** The activity's permission request the user has not answered yet, or null. */
    private ShadowActivity.PermissionsRequest pendingPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
        return request != answeredPermissions ? request : null;
    }

    /**
     * While the system's permission dialog shows it takes every tap: Allow grants, Don't allow
     * denies, and the activity gets the result as Android delivers it.
     */
    private boolean tapPermissionDialog(float x, float y) {
        ShadowActivity.PermissionsRequest request = pendingPermissions();
        if (request == null) return false;
        boolean allow = inside(PERMISSION_ALLOW, x, y);
        if (allow || inside(PERMISSION_DENY, x, y)) {
            answeredPermissions = request;
            if (allow) {
                shadowOf(activity().getApplication()).grantPermissions(request.requestedPermissions);
            } else {
                shadowOf(activity().getApplication()).denyPermissions(request.requestedPermissions);
            }
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        frames(24);
        return true;
    }

    private static boolean inside(int[] bounds, float x, float y) {
        return x >= bounds[0] && x < bounds[0] + bounds[2] && y >= bounds[1] && y < bounds[1] + bounds[3];
    }

    private static String bounds(int[] b) {
        return " at " + b[0] + ',' + b[1] + ' ' + b[2] + 'x' + b[3] + '\n';
    }

    /**
     * Answers the age gate as a player born 20 years ago would: taps each picker's top half until
     * the date is right, then Confirm.
     */
    public void passAgeGate() {
        Dialog dialog = topDialog();
        View decor = dialog.getWindow().getDecorView();
        NumberPicker[] pickers = new NumberPicker[3];
        collectPickers(decor, pickers, new int[1]);
        for (NumberPicker picker : pickers) {
            int[] at = new int[2];
            picker.getLocationOnScreen(at);
            int taps = picker == pickers[pickers.length - 1] ? 20 : 1;
            for (int i = 0; i < taps; i++) tap(at[0] + picker.getWidth() / 2f, at[1] + picker.getHeight() / 4f);
        }
        View confirm = decor.findViewById(R.id.buttonConfirm);
        int[] at = new int[2];
        confirm.getLocationOnScreen(at);
        tap(at[0] + confirm.getWidth() / 2f, at[1] + confirm.getHeight() / 2f);
    }

    private static void collectPickers(View v, NumberPicker[] into, int[] count) {
        if (v instanceof NumberPicker) {
            if (count[0] < into.length) into[count[0]++] = (NumberPicker) v;
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectPickers(((ViewGroup) v).getChildAt(i), into, count);
        }
    }

    /** Taps the middle of the button that describe() lists with this label. */
    public void tapButton(String label) {
        String screen = describe();
        Matcher at = Pattern.compile("button \"" + Pattern.quote(label) + "\" at (\\d+),(\\d+) (\\d+)x(\\d+)").matcher(screen);
        if (!at.find()) throw new IllegalStateException("no button \"" + label + "\" on\n" + screen);
        tap(Integer.parseInt(at.group(1)) + Integer.parseInt(at.group(3)) / 2f,
                Integer.parseInt(at.group(2)) + Integer.parseInt(at.group(4)) / 2f);
    }

    /** Taps the middle of a view that shows on the screen. */
    public void tap(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        tap(at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    /** Taps the middle of an actor of the game's stage. */
    public void tap(Actor actor) {
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        Vector2 screen = actor.getStage().stageToScreenCoordinates(centre);
        tap(screen.x, screen.y);
    }

    public void swipe(String direction) {
        float dx = direction.equals("left") ? -1 : direction.equals("right") ? 1 : 0;
        float dy = direction.equals("up") ? -1 : direction.equals("down") ? 1 : 0;
        float x = WIDTH / 2f, y = HEIGHT / 2f;
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, down);
        frames(1);
        for (int i = 1; i <= 5; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x + dx * 40 * i, y + dy * 40 * i, down);
            frames(1);
        }
        touch(view, MotionEvent.ACTION_UP, x + dx * 200, y + dy * 200, down);
        frames(2);
    }

    public void back() {
        activity().onBackPressed();
        frames(2);
    }

    public void link(String uri) {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        frames(2);
    }

    /** The dismiss-ads X button of the activity's layout. */
    public void x() {
        activity().findViewById(R.id.dismissAdsButton).performClick();
        frames(2);
    }

    private static Dialog topDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** What a player sees: the screen, the open windows, texts and buttons with their bounds. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        MazeGame game = game();
        out.append("screen: ").append(game.getScreen() == null ? "none" : game.getScreen().getClass().getSimpleName()).append('\n');
        ShadowActivity.PermissionsRequest permissions = pendingPermissions();
        if (permissions != null) {
            out.append("dialog: system permission\n  text \"Allow ").append(activity().getString(R.string.app_name))
                    .append(" ").append(String.join(", ", permissions.requestedPermissions)).append("?\"\n");
            out.append("  button \"Allow\"").append(bounds(PERMISSION_ALLOW));
            out.append("  button \"Don't allow\"").append(bounds(PERMISSION_DENY));
        }
        Dialog dialog = topDialog();
        if (dialog != null) {
            out.append("dialog: ").append(dialog.getClass().getSimpleName()).append('\n');
            describeViews(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            // a toast shows briefly: it is printed once, after the command that raised it
            toastsSeen = ShadowToast.shownToastCount();
            out.append("toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        List<Intent> started = startedActivities();
        for (; openedPrinted < started.size(); openedPrinted++) {
            Intent intent = started.get(openedPrinted);
            // the system's permission dialog is shown above
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                out.append("opened: ").append(describe(intent, "    ")).append('\n');
            }
        }
        NotificationManager notifications = (NotificationManager) activity().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification posted : shadowOf(notifications).getAllNotifications()) {
            if (notificationsPrinted.add(posted)) {
                out.append("notification: \"").append(posted.extras.getCharSequence(Notification.EXTRA_TITLE)).append("\" \"")
                        .append(posted.extras.getCharSequence(Notification.EXTRA_TEXT)).append("\"\n");
            }
        }
        if (banner != null && banner.isShown()) out.append("banner shown\n");
        for (; interstitialsPrinted < interstitialsShown.size(); interstitialsPrinted++) {
            out.append("ad shown: ").append(interstitialsShown.get(interstitialsPrinted)).append('\n');
        }
        if (Ivory_Java.Instance.Ads.isRewardedVideoShowing()) out.append("ad showing: rewarded video\n");
        for (; privacyPoliciesPrinted < Ivory_Java.ConsentHelper.getPrivacyPolicyShownCount(); privacyPoliciesPrinted++) {
            out.append("privacy policy shown: ").append(Ivory_Java.ConsentHelper.GetPrivacyPolicyURL()).append('\n');
        }
        for (; privacyCentersPrinted < Ivory_Java.ConsentHelper.getPrivacyCenterShownCount(); privacyCentersPrinted++) {
            out.append("privacy center shown\n");
        }
        if (game.hudStage != null) {
            for (Actor actor : game.hudStage.getActors()) {
                describeActor(actor, out, "");
            }
        }
        if (game.getScreen() instanceof GameScreen) {
            out.append("board:\n").append(Board.of((GameScreen) game.getScreen()));
        }
        return out.toString();
    }

    private static void describeViews(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof NumberPicker) {
            NumberPicker p = (NumberPicker) v;
            String[] shown = p.getDisplayedValues();
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            out.append("  picker \"").append(shown != null ? shown[p.getValue() - p.getMinValue()] : String.valueOf(p.getValue()))
                    .append("\" at ").append(at[0]).append(',').append(at[1]).append(' ')
                    .append(v.getWidth()).append('x').append(v.getHeight()).append(" (tap its top half for less, bottom half for more)\n");
            return;
        }
        if (v instanceof TextView && (v instanceof Button || v instanceof EditText || ((TextView) v).length() > 0)) {
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            TextView text = (TextView) v;
            out.append(v instanceof Button ? "  button " : v instanceof EditText ? "  field " : "  text ").append('"')
                    .append(oneLine(v instanceof EditText && text.length() == 0 ? String.valueOf(text.getHint()) : text.getText()))
                    .append("\" at ").append(at[0]).append(',').append(at[1]).append(' ')
                    .append(v.getWidth()).append('x').append(v.getHeight()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describeViews(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private void describeActor(Actor actor, StringBuilder out, String indent) {
        if (!actor.isVisible()) return;
        String what = null;
        if (actor instanceof Window) {
            what = "window " + actor.getClass().getSimpleName();
        } else if (actor instanceof TextButton) {
            what = "button " + styleName(((TextButton) actor).getStyle()) + " \"" + oneLine(((TextButton) actor).getText()) + "\"";
        } else if (actor instanceof com.badlogic.gdx.scenes.scene2d.ui.Button) {
            what = "button " + styleName(((com.badlogic.gdx.scenes.scene2d.ui.Button) actor).getStyle());
        } else if (actor instanceof Label) {
            what = "text \"" + oneLine(((Label) actor).getText()) + "\"";
        }
        if (what != null) {
            Vector2 low = actor.localToStageCoordinates(new Vector2(0, 0));
            Vector2 high = actor.localToStageCoordinates(new Vector2(actor.getWidth(), actor.getHeight()));
            Stage stage = actor.getStage();
            Vector2 a = stage.stageToScreenCoordinates(new Vector2(low.x, high.y));
            Vector2 b = stage.stageToScreenCoordinates(new Vector2(high.x, low.y));
            out.append(indent).append(what).append(" at ").append(Math.round(a.x)).append(',').append(Math.round(a.y))
                    .append(' ').append(Math.round(b.x - a.x)).append('x').append(Math.round(b.y - a.y)).append('\n');
        }
        if (actor instanceof Group && !(actor instanceof TextButton)) {
            String inner = actor instanceof Window ? indent + "  " : indent;
            for (Actor child : ((Group) actor).getChildren()) describeActor(child, out, inner);
        }
    }

    /** A text on one line, its line breaks written as \n, so that each item stays one line. */
    private static String oneLine(CharSequence text) {
        return text.toString().replace("\n", "\\n");
    }

    private String styleName(ButtonStyle style) {
        try {
            String name = game().assetManager.uiSkin.find(style);
            return name == null ? "?" : name;
        } catch (RuntimeException e) {
            return "?";
        }
    }

    /** The game's saved preferences, sorted by key. */
    public String prefs() {
        Map<String, ?> all = new TreeMap<>(Gdx.app.getPreferences(activity().getPackageName()).get());
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, ?> e : all.entrySet()) out.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        return out.toString();
    }

    /** The start: reads one command a line and prints what the screen shows after it. */
    @Test
    public void run() throws Exception {
        Device device = start(null);
        System.out.print(device.describe());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty()) continue;
            System.out.println("> " + line.trim());
            try {
                switch (w[0]) {
                    case "tap": device.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
                    case "swipe": device.swipe(w[1]); break;
                    case "back": device.back(); break;
                    case "link": device.link(w[1]); break;
                    case "x": device.x(); break;
                    case "wait": device.waitSeconds(Double.parseDouble(w[1])); break;
                    case "screen": break;
                    case "prefs": System.out.print(device.prefs()); continue;
                    case "relaunch": device.relaunch(w.length > 1 && w[1].equals("updated")); break;
                    case "away": device.away(Double.parseDouble(w[1])); break;
                    case "ad": device.ad(w[1]); break;
                    case "signin": signIn(); break;
                    case "type": device.type(line.trim().substring(4).trim()); break;
                    case "debug": System.out.print(device.debug(w.length > 1 ? line.trim().substring(5).trim() : null)); break;
                    case "push": String[] message = line.trim().substring(4).trim().split("\\|", 2); device.push(message[0], message.length > 1 ? message[1] : ""); break;
                    case "quit": device.controller.pause().stop().destroy(); return;
                    default: System.out.println("commands: tap X Y, swipe up|down|left|right, back, link URI, x, wait SECONDS, screen, prefs,"
                            + " relaunch [updated], away SECONDS, ad banner|interstitial|rewarded|watched|closed, signin, push TITLE|BODY, type TEXT,"
                            + " debug [LABEL], quit"); continue;
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            System.out.print(device.describe());
            if (device.activity().isFinishing()) {
                System.out.println("the app has exited");
                return;
            }
        }
    }

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Device.class).wasSuccessful() ? 0 : 1);
    }
}
