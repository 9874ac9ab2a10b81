/*
 * Covers Play Games sign-in, the cloud save merge and leaderboard, NTP server time, dynamic links,
 * the install referrer and analytics tracking, each on a freshly started device. Sign-in, the
 * snapshot stored under SAVE_NAME and the maze.timeServers property are set up before
 * Device.start. answerNtp serves a fixed time from a loopback socket on its own thread.
 * nextStarted skips permission requests when looking for started activities, and prefs reads the
 * libGDX preferences named after the package.
 */
package com.symenia.games.classic.maze.labyrinth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.symenia.games.classic.maze.labyrinth.savedatamanager.SaveDataManager;
import com.symenia.games.classic.maze.labyrinth.screen.ShopingScreen;
import com.symenia.games.classic.maze.labyrinth.screen.TitleScreen;
import com.torverel.ivorysdk.core.Ivory_Java;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.Device;

/**
 * Game services, server time, remote config, dynamic links, install referrer and tracking (jobs
 * P8-P9).
 */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    /**
     * The snapshot name the cloud save is read from and written to.
     */
    private static final String SAVE_NAME = "snapshotTemp";

    @Test
    public void theAutomaticSignInAtStartFailsWithoutPlayServicesAndTurnsItselfOff() {
        Device device = Device.start(null);
        // Auto login starts on. After the failed attempt it must be off both in memory and in the
        // stored preference, whose default of true makes a missing key fail the assert.
        assertTrue(device.game().saveDataManager.gameServicesAutoLogin);
        device.waitSeconds(4);
        device.passAgeGate();

        assertFalse(device.game().saveDataManager.gameServicesAutoLogin);
        assertFalse(prefs(device).getBoolean("game_services_auto_login", true));
        assertFalse(device.game().gameServicesInterface.isConnected());
    }

    @Test
    public void aSignedInPlayerGetsTheCloudSaveMergedTheScoreSentAndTheLeaderboardScreen() throws Exception {
        Device.signIn();
        Device device = Device.start(null);
        Preferences prefs = prefs(device);
        // Local values the merge is checked against: 4 levels beat the cloud's 2, while the
        // "local" icon gives way to the cloud's string.
        prefs.putInteger("levels_count", 4).putString("selected_character_icon_name", "local").flush();
        JSONObject userData = new JSONObject()
                .put("player_level", 7)        // higher: rises
                .put("helps", 12)
                .put("levels_count", 2)        // lower: stays
                .put("game_rated", true)       // boolean: replaces
                .put("selected_character_icon_name", "cloud") // string: replaces
                .put("no_ads_purchased", true); // never synced
        SnapshotsClient.putSnapshot(SAVE_NAME, new JSONObject().put("version", "0.1").put("userData", userData)
                .toString().getBytes(StandardCharsets.UTF_8));

        device.waitSeconds(4);
        device.passAgeGate();
        // One more second after the age gate gives the snapshot time to load and merge.
        device.waitSeconds(1);

        SaveDataManager data = device.game().saveDataManager;
        assertEquals(7, data.playerLevel);
        assertEquals(4, prefs.getInteger("levels_count"));
        data.useHelp();
        // The cloud's 12 hints replace the local count, so one useHelp leaves 11.
        assertEquals("one spent from the merged hints", 11, prefs.getInteger("helps"));
        assertTrue(prefs.getBoolean("game_rated"));
        assertEquals("cloud", prefs.getString("selected_character_icon_name"));
        assertFalse(prefs.getBoolean("no_ads_purchased", false));
        String leaderboard = device.activity().getString(R.string.mazes_and_more_leaderboard_player_level);
        assertEquals(Long.valueOf(1), LeaderboardsClient.getBestScore(leaderboard));

        // The permission dialog is answered first so the leaderboard button can be tapped.
        device.tapButton("Allow");
        device.tap(ScreensTest.button(device, "leaderboard_button"));
        Intent shown = nextStarted(device);
        assertNotNull(shown);
        assertEquals(LeaderboardsClient.ACTION_VIEW_LEADERBOARD, shown.getAction());
        assertEquals(leaderboard, shown.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
    }

    @Test
    public void serverTimeComesOverNtpFromTheSetServerAndANewDayResetsTheRewardedVideos() throws Exception {
        long serverTime = 1_800_000_000_000L;
        // Port 0 picks a free loopback port; closing the socket at the end of the try ends the
        // responder's receive loop.
        try (DatagramSocket responder = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread answering = new Thread(() -> answerNtp(responder, serverTime));
            answering.start();
            System.setProperty("maze.timeServers", "127.0.0.1:" + responder.getLocalPort());
            try {
                Device device = Device.start(null);
                // A watch count of 3 and a last day of 1 are stored before the wait, so the server
                // time must count as a new day and reset them.
                device.game().saveDataManager.setRewardVideoWatchCounter(3);
                device.game().saveDataManager.setDailyRewardLastDay(1);
                device.waitSeconds(4);
                // Polls up to 100 times, 20 ms and a frame each, until the server time is marked
                // valid.
                for (int i = 0; i < 100 && !device.game().gameServicesManager.serverTimeValid; i++) {
                    Thread.sleep(20);
                    device.frames(1);
                }
                assertTrue(device.game().getScreen() instanceof TitleScreen);
                assertEquals(serverTime, device.game().gameServicesManager.serverTime);
                assertEquals(0, device.game().saveDataManager.getRewardVideoWatchCount());
                assertTrue(device.game().saveDataManager.getDailyRewardLastDay() > 1);
            } finally {
                System.clearProperty("maze.timeServers");
            }
        }
    }

    @Test
    public void aDynamicLinkOpensTheShopAndReferrerAndTrackingReachTheirHandlers() {
        // Starting with a VIEW intent on an https link stands in for an incoming dynamic link.
        Device device = Device.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://mazes.example/offer")));
        device.waitSeconds(4);
        assertTrue("the dynamic link opens the shop", device.game().getScreen() instanceof ShopingScreen);
        device.passAgeGate();

        device.game().trackerManager.trackPlayerPicked("fox");
        List<Ivory_Java.LoggedEvent> events = Ivory_Java.Instance.Analytics.getLoggedEvents();
        // The last logged analytics event must carry the picked character's name.
        assertTrue(events.toString(), events.get(events.size() - 1).toString().contains("fox"));

        // The referrer broadcast goes only to the app's own package; CampaignTrackingReceiver
        // keeps the last intent it got, so its extra shows the broadcast arrived.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(device.activity().getPackageName()).putExtra("referrer", "utm_source=promo");
        device.activity().sendBroadcast(referrer);
        device.frames(2);
        assertEquals("utm_source=promo", CampaignTrackingReceiver.getLastIntent().getStringExtra("referrer"));
    }

    /** Answers NTP requests with the given time until the socket is closed. */
    private static void answerNtp(DatagramSocket socket, long time) {
        // Each request gets a stratum-1 server reply: originate is the request's transmit stamp,
        // and receive and transmit are both the fixed time.
        try {
            while (true) {
                NtpV3Impl request = new NtpV3Impl();
                DatagramPacket in = request.getDatagramPacket();
                socket.receive(in);
                NtpV3Impl reply = new NtpV3Impl();
                reply.setMode(NtpV3Packet.MODE_SERVER);
                reply.setVersion(NtpV3Packet.VERSION_3);
                reply.setStratum(1);
                reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
                reply.setReceiveTimeStamp(TimeStamp.getNtpTime(time));
                reply.setTransmitTime(TimeStamp.getNtpTime(time));
                DatagramPacket out = reply.getDatagramPacket();
                // The reply goes back to the address and port the request came from.
                out.setAddress(in.getAddress());
                out.setPort(in.getPort());
                socket.send(out);
            }
        } catch (Exception closed) {
            // the test is over
        }
    }

    /** The next activity the app started other than the system's permission request. */
    private static Intent nextStarted(Device device) {
        // Up to 50 frames; permission requests are skipped so a later activity can be found.
        Intent found = null;
        for (int i = 0; i < 50 && found == null; i++) {
            found = device.nextStartedActivity();
            if (found != null && found.getAction() != null && found.getAction().contains("REQUEST_PERMISSIONS")) {
                found = null;
            }
            if (found == null) device.frames(1);
        }
        return found;
    }

    private static Preferences prefs(Device device) {
        // The game's libGDX preferences, named after the app package.
        return Gdx.app.getPreferences(device.activity().getPackageName());
    }
}
