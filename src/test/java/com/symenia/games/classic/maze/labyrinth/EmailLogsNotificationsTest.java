/*
 * Drives the app under Robolectric through the Device helper to check the e-mail collection popup,
 * the notification permission and pushed notifications, the crash log file and the support e-mail.
 * Most tests wait out the start, pass the age gate and answer the permission dialog before acting,
 * since the popup and the prestitial event come in that chain. The helpers hold no state of their
 * own. popupDialog and popupView find the latest showing dialog with the e-mail field, and emitted
 * reads the SDK's emitted events. notifications reads the shadowed NotificationManager, and
 * waitForText polls the log file that another thread writes.
 */
package com.symenia.games.classic.maze.labyrinth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.symenia.games.classic.maze.labyrinth.screen.SettingScreen;
import com.torverel.ivorysdk.core.Ivory_Java;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.torverel.commons.android.logs.MM_CrashHandler;
import standin.Device;

/**
 * E-mail collection, crash logs, notifications and the support e-mail (jobs P5-P7, G10).
 */
@RunWith(RobolectricTestRunner.class)
public class EmailLogsNotificationsTest {

    @Test
    public void onboardingPopupRefusesAnInvalidAddressAndSubmitsAValidOne() {
        Device device = Device.start(null);
        // The remote config values are set before the four-second wait lets the start sequence
        // run, so they are in place when it reaches the popup and the prestitial.
        Ivory_Java.Instance.RemoteConfigs.setValue("email_collection_onboarding_enabled", "true");
        Ivory_Java.Instance.RemoteConfigs.setValue("prestitial_enabled", "true");
        device.waitSeconds(4);
        device.passAgeGate();
        device.tapButton("Allow");

        View popup = popupView();
        // While the popup shows, the prestitial event must not have been emitted yet.
        assertFalse("the prestitial waits for the popup", emitted("prestitial_triggered"));
        // This address has no @, so the submit must show the error view, leave the user e-mail
        // null and keep the dialog open.
        device.type("player.example.com");
        device.tap(popup.findViewById(io.torverel.email.collection.R.id.submit_button));
        assertEquals(View.VISIBLE, popup.findViewById(io.torverel.email.collection.R.id.email_error).getVisibility());
        assertNull(Ivory_Java.Instance.UserProfile.getUserEmail());
        assertNotNull("still open", popupDialog());

        device.type("player@example.com");
        device.tap(popup.findViewById(io.torverel.email.collection.R.id.submit_button));
        assertEquals("player@example.com", Ivory_Java.Instance.UserProfile.getUserEmail());
        assertTrue(Ivory_Java.Instance.UserProfile.getUserEmailSendConsent());
        // A valid submit stores the address with send consent and causes exactly one SURUS
        // refresh.
        assertEquals(1, Ivory_Java.Instance.SURUS.getRefreshCount());
        // device.describe() is the failure message, so a popup left open prints what the screen
        // shows.
        assertNull(device.describe(), popupDialog());
        assertTrue("the prestitial goes on once the popup closed", emitted("prestitial_triggered"));
    }

    @Test
    public void afterADeniedPermissionTheNextSessionStillOffersTheSessionPopupAndSkipClosesIt() throws Exception {
        Device device = Device.start(null);
        Ivory_Java.Instance.RemoteConfigs.setValue("prestitial_enabled", "true");
        device.waitSeconds(4);
        device.passAgeGate();
        device.tapButton("Don't allow");
        assertTrue("the start chain goes on after a denial", emitted("prestitial_triggered"));
        device.push("New mazes", "Ten new levels");
        // With the permission denied, a push must not add any notification to the manager.
        assertEquals("no notification without the permission", 0, notifications(device).size());

        // the next launch, the second, with the session popup on every second launch in the config
        // the SDK downloads: the permission is not asked again so soon, yet the chain must go on
        File config = File.createTempFile("remote-config", ".properties");
        Files.write(config.toPath(), ("session_email_enabled=true\nemail_collection_app_sessions=2\n"
                + "prestitial_enabled=true\n").getBytes(StandardCharsets.UTF_8));
        // The system property points the SDK at the temporary config only for the relaunch; the
        // finally block clears it and deletes the file, so later tests start without it.
        System.setProperty("ivory.remoteconfig", config.getPath());
        try {
            device.relaunch(false);
        } finally {
            System.clearProperty("ivory.remoteconfig");
            config.delete();
        }
        device.waitSeconds(4);
        // On this second launch no system permission dialog may appear, yet the session popup must
        // still show.
        assertFalse(device.describe().contains("system permission"));
        View popup = popupView();
        assertFalse(emitted("prestitial_triggered"));
        // Skip closes the popup without storing an e-mail, and only then is the prestitial
        // emitted.
        device.tap(popup.findViewById(io.torverel.email.collection.R.id.skip_button));
        assertNull(device.describe(), popupDialog());
        assertNull(Ivory_Java.Instance.UserProfile.getUserEmail());
        assertTrue(emitted("prestitial_triggered"));
    }

    @Test
    public void anIvoryNotificationIsShownWithTheAppIconOnceAllowed() throws Exception {
        Device device = Device.start(null);
        device.waitSeconds(4);
        device.passAgeGate();
        device.tapButton("Allow");

        device.push("New mazes", "Ten new levels");
        List<Notification> shown = notifications(device);
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("New mazes", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten new levels", notification.extras.getString(Notification.EXTRA_TEXT));
        // The small icon must be the launcher drawable, and the content intent must open
        // AndroidLauncher.
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        assertEquals(AndroidLauncher.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // a later message replaces the notification: a tap on it follows the later deep link
        device.push("Sale", "Half price", "mazesmore://subscribe");
        device.push("Sale", "Half price", "mazesmore://categories");
        // The deep link travels as the string extra "deeplink" on the saved intent, so reading it
        // shows which push the notification now carries.
        assertEquals("mazesmore://categories", shadowOf(notifications(device).get(0).contentIntent)
                .getSavedIntent().getStringExtra("deeplink"));
    }

    @Test
    public void crashLogsAreWrittenAndHandedOnAndTheLogsBroadcastIsLogged() throws Exception {
        Device device = Device.start(null);
        Context context = device.activity();
        // The crash handler writes to CrashLogs.txt in the app's files directory; the start itself
        // writes the session line this wait looks for.
        File logs = new File(context.getFilesDir(), "CrashLogs.txt");
        waitForText(logs, "Starting new session");

        // The broadcast goes only to the app's own package and carries a JSON log-message action;
        // the file must later show it as "i/Ivory" with "config loaded", so log level 1 is written
        // as i.
        Intent logMessage = new Intent("com.torverel.ivorysdk.SEND").setPackage(context.getPackageName())
                .putExtra("arguments", "{\"action\":\"mm_commons_log-message\",\"log_level\":1,\"tag\":\"Ivory\",\"message\":\"config loaded\"}");
        context.sendBroadcast(logMessage);
        // Two frames give the receiver time to handle the broadcast before the crash is raised.
        device.frames(2);

        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof MM_CrashHandler);
        // The installed default handler is called directly with a thread named worker, so the file
        // must gain "Fatal crash in thread worker" and the exception text.
        installed.uncaughtException(new Thread("worker"), new IllegalStateException("boom"));
        String written = waitForText(logs, "Fatal crash in thread worker");
        assertTrue(written, written.contains("IllegalStateException: boom"));
        assertTrue(written, written.contains("i/Ivory") && written.contains("config loaded"));

        List<Throwable> handedOn = new ArrayList<>();
        // A second handler built around a lambda as the next handler shows the throwable is handed
        // on after it is logged, and the file still gets the entry.
        new MM_CrashHandler(context, (thread, throwable) -> handedOn.add(throwable))
                .uncaughtException(Thread.currentThread(), new IllegalArgumentException("second"));
        assertEquals("second", handedOn.get(0).getMessage());
        waitForText(logs, "IllegalArgumentException: second");
    }

    @Test
    public void contactUsOpensASupportEmailWithTheLogFileAttached() throws Exception {
        Device device = Device.start(null);
        device.waitSeconds(4);
        device.passAgeGate();
        device.tapButton("Allow");

        device.tap(ScreensTest.button(device, "image_setting_button"));
        assertTrue(device.game().getScreen() instanceof SettingScreen);
        // The contact-us label is found by its text, which is looked up through the text manager
        // by key rather than written here.
        String contactUs = device.game().textManager.getText("settingMenu.contactUs");
        device.tap(ScreensTest.label(device, contactUs));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        device.tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));

        Intent chooser = null;
        // Up to 500 rounds of one frame and 10 ms each; started activities that are not a chooser
        // are taken and dropped.
        for (int i = 0; i < 500 && chooser == null; i++) {
            device.frames(1);
            Thread.sleep(10);
            Intent started = device.nextStartedActivity();
            if (started != null && Intent.ACTION_CHOOSER.equals(started.getAction())) chooser = started;
        }
        assertNotNull("a chooser is started", chooser);
        // The chooser wraps the actual send intent in EXTRA_INTENT, and that intent carries the
        // address and the attachments.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertEquals("contact@publisher.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri logFile = null;
        // Any stream URI whose path ends in CrashLogs.txt counts; if several match, the last one
        // is kept.
        for (Uri uri : email.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            if (uri.getPath().endsWith("CrashLogs.txt")) logFile = uri;
        }
        assertNotNull(email.getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString(), logFile);
        assertEquals("com.symenia.games.classic.maze.labyrinth.mm_fileprovider", logFile.getAuthority());
        // Reading the URI through the content resolver proves the file provider serves the log
        // that the start wrote.
        try (InputStream in = device.activity().getContentResolver().openInputStream(logFile)) {
            String attached = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(attached, attached.contains("Starting new session"));
        }
    }

    /**
     * Returns null unless the latest dialog is showing and holds the e-mail field, so a permission
     * or confirm dialog counts as no popup.
     */
    private static Dialog popupDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && dialog.findViewById(io.torverel.email.collection.R.id.email_edit_text) != null ? dialog : null;
    }

    private static View popupView() {
        Dialog dialog = popupDialog();
        assertNotNull("the e-mail popup shows", dialog);
        return dialog.getWindow().getDecorView();
    }

    private static boolean emitted(String event) {
        return Ivory_Java.Instance.Events.getEmittedEvents().contains(event);
    }

    private static List<Notification> notifications(Device device) {
        NotificationManager manager = (NotificationManager) device.activity().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** The logs are written on their own worker thread; waits for the text to arrive. */
    private static String waitForText(File file, String text) throws IOException, InterruptedException {
        // Content stays empty while the file is missing; 250 polls of 20 ms give about five
        // seconds, and the final assert prints whatever was read.
        String content = "";
        for (int i = 0; i < 250 && !content.contains(text); i++) {
            Thread.sleep(20);
            if (file.exists()) content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        assertTrue(content, content.contains(text));
        return content;
    }
}
