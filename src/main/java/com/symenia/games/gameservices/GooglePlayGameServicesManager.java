/*
 * Connects the game to Google Play Games. Sign-in is tried silently first, and falls back to the
 * interactive intent whose result must come back through onActivityResult. A successful sign-in
 * builds the per-account clients, starts filling the achievement cache, and either loads the
 * saved-game snapshot or reports the connection straight away. The clients stay null until then,
 * and most calls check them or isConnected before using them. Saved data is one JSON snapshot
 * opened and closed through SnapshotCoordinator. Server time comes from NTP on a background thread
 * and is delivered on the main thread unless the game is paused.
 */
package com.symenia.games.gameservices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.NtpV3Packet;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayGameServicesManager implements GameServicesInterface{
    // Request codes
    private static final int RC_SIGN_IN = 9999;
    /**
     * Passed to startActivityForResult for the two screens; onActivityResult acts only on
     * RC_SIGN_IN, so results from these screens are ignored.
     */
    private static final int RC_LEADERBOARD_UI = 9991;
    private static final int RC_ACHIEVEMENT_UI = 9992;
    private static final int RC_LOAD_SNAPSHOT = 9003;
    private static final int RC_SAVE_SNAPSHOT = 9004;
    /**
     * Null until onConnected and reset by onConnectionFailed; isConnected treats it as the sign
     * that this session has signed in.
     */
    private SnapshotsClient mSnapshotsClient = null;

    /**
     * The only snapshot name used for both loading and saving, so every save overwrites the same
     * file.
     */
    private String currentSaveName = "snapshotTemp";

    // Client used to sign in with Google APIs
    private GoogleSignInClient mGoogleSignInClient;

    // Clients used to access the APIs
    private PlayersClient mPlayersClient;
    /**
     * Set by login and may be null; every call on it is guarded.
     */
    GameServicesLoginInterface loginListener;
    Activity activity;

    // A progress dialog used when synchronizing with the cloud
    private ProgressDialog mLoadingDialog = null;

    /**
     * Maps the server's achievement id to an AchievementGO. onConnected fills it asynchronously,
     * incrementAchievement changes it locally, and getAchievementData reads it.
     */
    Map achievements;
    private LeaderboardsClient mLeaderboardsClient;
    private AchievementsClient mAchievementsClient;

    private boolean alreadyAttempted = false;

    /**
     * Written into every save, and checked on load; any other value makes readSavedGame throw a
     * RuntimeException.
     */
    private static final String SERIAL_VERSION = "0.1";

    private static final String TAG = "GooglePlayServices";

    /**
     * Default list, used when the maze.timeServers property is unset or empty.
     */
    private static final Array<String> timeServers = new Array<String>(){{
        add("time.google.com");
    }};
    /**
     * The time servers: those named by the system property maze.timeServers (comma-separated,
     * each host or host:port) when it is set, otherwise timeServers.
     */
    private static Array<String> timeServers() {
        // For example, a value of "hostA:1234,hostB" gives two entries; getServerTime later splits
        // a port off each entry at the last colon.
        String setting = System.getProperty("maze.timeServers");
        return setting == null || setting.isEmpty() ? timeServers : new Array<String>(setting.split(","));
    }

    /**
     * Bound to the main looper, so time callbacks run on the UI thread and not on the executor's
     * thread.
     */
    private final Handler mainHandler;
    /**
     * A single thread, so overlapping getServerTime calls run one after another in the order they
     * were submitted.
     */
    private final Executor serverTimeExecutor;
    /**
     * Volatile because onPause and onResume write it on the caller's thread while the executor
     * thread reads it.
     */
    private volatile boolean paused;

    /**
     * Only the sign-in client is built here. The Drive app-folder scope is requested because Saved
     * Games snapshots need it; the games clients are built later, per account, in onConnected.
     */
    public GooglePlayGameServicesManager(Activity activity) {
        this.activity = activity;
        achievements = new HashMap();

        // Sign-in options with access to the app folder.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build();

        // Create the client used to sign in.
        mGoogleSignInClient = GoogleSignIn.getClient(this.activity, signInOptions);
        serverTimeExecutor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Logs the exception message with the given details and swallows the exception; callers go on
     * as if nothing had been thrown.
     */
    private void handleException(Exception exception, String details) {

        String message = exception.getLocalizedMessage() + " " + details;

        Log.e("PlayService", message);
    }

    /**
     * Popups are attached to the libGDX view so that they appear over the game. The achievement
     * load is not awaited, so the listener can hear connected before the cache is filled. With
     * loadSavedGame, connected is sent later by the load path, carrying the saved map.
     */
    private void onConnected(final GoogleSignInAccount googleSignInAccount, final boolean loadSavedGame) {
        Games.getGamesClient(activity, googleSignInAccount)
                .setViewForPopups(((AndroidGraphics)Gdx.graphics).getView());

        mPlayersClient = Games.getPlayersClient(activity, googleSignInAccount);
        mLeaderboardsClient = Games.getLeaderboardsClient(activity, googleSignInAccount);
        mAchievementsClient = Games.getAchievementsClient(activity, googleSignInAccount);
        mSnapshotsClient = Games.getSnapshotsClient(activity, googleSignInAccount);

        // true forces a fresh load from the server instead of the local cache.
        mAchievementsClient
                .load(true)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
                    @Override
                    public void onSuccess(AnnotatedData<AchievementBuffer> annotatedData) {
                        AchievementBuffer achievementBuffer = annotatedData.get();
                        int total = achievementBuffer.getCount();
                        for (int i = 0; i < total; i++) {
                            Achievement achievement = achievementBuffer.get(i);
                            AchievementGO achievementGO = new AchievementGO();
                            achievementGO.achievementId = achievement.getAchievementId();
                            // Steps are copied only for incremental achievements; for standard
                            // ones currentSteps and totalSteps stay as the AchievementGO
                            // constructor leaves them.
                            if(achievement.getType() == Achievement.TYPE_INCREMENTAL){
                                achievementGO.currentSteps = achievement.getCurrentSteps();
                            }
                            achievementGO.description = achievement.getDescription();
                            achievementGO.name = achievement.getName();
                            achievementGO.state = achievement.getState();
                            if(achievement.getType() == Achievement.TYPE_INCREMENTAL){
                                achievementGO.totalSteps = achievement.getTotalSteps();
                            }
                            achievementGO.type = achievement.getType();
                            // A repeated id overwrites the earlier entry, so a reload after a
                            // second sign-in replaces the stale values.
                            achievements.put(achievementGO.achievementId, achievementGO);
                        }
                        // Every field has been copied into AchievementGO by now, so releasing the
                        // buffer leaves no cache entry that depends on it.
                        achievementBuffer.release();
                    }
                });

        if (loadSavedGame) loadSavedGame();
        else if(loginListener != null){
            loginListener.connected(null);
        }
    }

    /**
     * SIGN_IN_REQUIRED leads to the interactive sign-in, whose outcome comes back through
     * onActivityResult. Any other code clears all four clients, so isConnected returns false and
     * the guarded calls skip their work.
     */
    private void onConnectionFailed(ApiException e) {
        Gdx.app.log("onConnectionFailed", e.getMessage());
        if(e.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) startSignInIntent();// sign-in required: ask the user to sign in
        else{
            //if fails clean all variables
            mPlayersClient = null;
            mLeaderboardsClient = null;
            mAchievementsClient = null;
            mSnapshotsClient = null;
            if(loginListener != null) loginListener.connectionFailed();
        }

    }

    /**
     * Blank contents, as in a snapshot just created by the open, give an empty map. Only Boolean,
     * Integer, Long and String values are kept. For example, userData
     * {"level":3,"name":"a","ratio":0.5} yields level=3 and name=a, and drops ratio. A missing
     * "version" key is a JSONException and gives an empty map. A wrong version throws a
     * RuntimeException out of this method.
     */
    private void readSavedGame(Snapshot snapshot) throws IOException {
        // Load the game data from the Snapshot
        Map data = new HashMap<>();

        byte[] contents = snapshot.getSnapshotContents().readFully();
        // Decoded with the platform default charset, the same one writeSnapshot uses to encode.
        String jsonData = new String(contents);

        if (!jsonData.trim().equals("")) {
            try {
                JSONObject savedJson = new JSONObject(jsonData);
                String version = savedJson.getString("version");
                if (!version.equals(SERIAL_VERSION)) {
                    throw new RuntimeException("Unexpected loot format " + version);
                }
                JSONObject userData = savedJson.getJSONObject("userData");
                Iterator<String> iterator = userData.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object val = userData.get(key);
                    if (val instanceof Boolean || val instanceof Integer || val instanceof Long || val instanceof String) {
                        data.put(key, val);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Save data has a syntax error: " + jsonData, e);
                // defaults will be loaded
                data.clear();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                throw new RuntimeException("Save data has an invalid number in it: " + jsonData, e);
            }
        }

        // Reached with a map in each case that doesn't throw, possibly an empty one, which is how
        // the caller tells "signed in, nothing saved" apart from connected(null).
        if(loginListener != null) loginListener.connected(data);
    }

    /**
     * The default used by login: load the saved game, and open no leaderboard.
     */
    private void signInSilently() {
        signInSilently(true, false);
    }

    private void signInSilently(final boolean loadSavedGame, final boolean showLeaderboard) {
        // Registering with the activity ties the callback to the activity's lifecycle, so the
        // callback isn't delivered after the activity stops.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(activity,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        try {
                            // Silent sign-in was successful
                            GoogleSignInAccount account = task.getResult(ApiException.class);
                            onConnected(account, loadSavedGame);
                            // By now onConnected has built mLeaderboardsClient, so this call opens
                            // the screen instead of starting another sign-in.
                            if(showLeaderboard) loadLeaderboardScreen("mazes_and_more_leaderboard_player_level");
                        } catch (ApiException apiException) {
                            onConnectionFailed(apiException);
                        }
                    }
                });
    }


    /**
     * Opening waits until SnapshotCoordinator reports the name closed, so a load and a save never
     * hold the file at the same time. continueWithTask runs the open even if the wait failed; both
     * failures are only logged, and an open failure still fails the returned task.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> waitForClosedAndOpen() {
        // Copied before the asynchronous steps, so the open uses the name as it was when the call
        // was made.
        final String name = currentSaveName;
        return SnapshotCoordinator.getInstance()
                .waitForClosed(name)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        handleException(e, "There was a problem waiting for the file to close!");
                    }
                })
                .continueWithTask(
                        new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
                            @Override
                            public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(
                                    @NonNull com.google.android.gms.tasks.Task<Result> task) throws Exception {
                                // true creates the snapshot when none exists, so a first sign-in
                                // loads blank contents. The policy resolves most conflicts
                                // automatically by keeping the most recently modified copy.
                                return SnapshotCoordinator.getInstance().open(mSnapshotsClient, name, true,
                                        SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                handleException(e,
                                                        "There was a problem opening the current save file!");
                                            }
                                        });
                            }
                        });
    }

    /**
     * Builds {"version":"0.1","userData":{...}} from the String, Long, Integer and Boolean
     * entries; null values and other types are skipped. For example, coins=10, name="a" and
     * speed=1.5f give userData {"coins":10,"name":"a"}. On a JSONException, json stays empty and
     * blank bytes are written, which readSavedGame later reads as an empty map.
     */
    private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot, Map<String, ?> data) {
        // Set the data payload for the snapshot
        String json = "";
        try {
            JSONObject userData = new JSONObject();
            for (String key : data.keySet()) {
                if(data.get(key) instanceof String){
                    userData.put(key, ((String)data.get(key)));
                }else if(data.get(key) instanceof Long){
                    userData.put(key, ((Long)data.get(key)));
                }else if(data.get(key) instanceof Integer){
                    userData.put(key, ((Integer)data.get(key)));
                }else if(data.get(key) instanceof Boolean){
                    boolean booleanValue = ((Boolean) data.get(key)).booleanValue();
                    userData.put(key, booleanValue);
                }
            }
            JSONObject save = new JSONObject();
            save.put("version", SERIAL_VERSION);
            save.put("userData", userData);
            json = save.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        snapshot.getSnapshotContents().writeBytes(json.getBytes());

        // Save the snapshot.
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setDescription("Modified data at: " + Calendar.getInstance().getTime())
                .build();

        // The commit goes through the same coordinator whose waitForClosed gates the next open;
        // the returned task reports the result of the commit.
        return SnapshotCoordinator.getInstance().commitAndClose(mSnapshotsClient, snapshot, metadataChange);
    }

    /**
     * The path is the same whatever silent is: a silent sign-in that loads the saved game, falling
     * back to the interactive sign-in if required.
     */
    @Override
    public void login(GameServicesLoginInterface loginListener, boolean silent) {
        this.loginListener = loginListener;
        signInSilently();
    }

    @Override
    public void login(GameServicesLoginInterface loginListener) {
        login(loginListener, false);
    }

    @Override
    public boolean isConnected() {
        // A remembered account counts only once a sign-in in this session has built the clients,
        // so the automatic sign-in at start still runs for a returning player.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        return account != null && mSnapshotsClient != null;
    }

    @Override
    public void incrementAchievement(String achievementId, int incrementValue) {
        // achievementId names a string resource that holds the server id. getIdentifier returns 0
        // for an unknown name, and getString(0) then throws Resources.NotFoundException.
        String achievementCode = activity.getResources().getString(activity.getResources().getIdentifier(achievementId, "string", activity.getPackageName()));
        // The server is updated only after sign-in, but the cache below is updated whenever the
        // entry exists.
        if(mAchievementsClient != null) mAchievementsClient.increment(achievementCode, incrementValue);
        // The cache is keyed by the server's achievement id.
        if(achievements.get(achievementCode) != null){
            ((AchievementGO)achievements.get(achievementCode)).currentSteps += incrementValue;
            // For example, with currentSteps 8, totalSteps 10 and an increment of 3, the result is
            // 11, which is at least 10, so the cached state becomes unlocked without waiting for
            // the server.
            if(((AchievementGO)achievements.get(achievementCode)).currentSteps >= ((AchievementGO)achievements.get(achievementCode)).totalSteps){
                ((AchievementGO)achievements.get(achievementCode)).state = Achievement.STATE_UNLOCKED;
            }
        }
    }

    @Override
    public void incrementAchievementByPercentage(String achievementId, double steps) {
    }

    @Override
    public void unlockAchievement(String achievementId) {
        // Requires both a session sign-in and the client. The cached AchievementGO is not changed
        // here.
        if(isConnected()){
            if(mAchievementsClient != null){
                achievementId = activity.getResources().getString(
                        activity.getResources().getIdentifier(achievementId, "string",
                                activity.getPackageName()));
                mAchievementsClient.unlock(achievementId);
            }
        }
    }

    @Override
    public void resetAchievements() {
    }

    @Override
    public void loadLeaderboardScreen(String leaderboardId) {
        // Without a client this starts a silent sign-in and returns. The id asked for here is not
        // passed on; after sign-in the screen opened is the fixed one named in signInSilently.
        if(mLeaderboardsClient == null){
            signInSilently(true, true);
        }else{
            leaderboardId = activity.getResources().getString(
                    activity.getResources().getIdentifier(leaderboardId, "string", activity.getPackageName()));
            // The intent arrives asynchronously and is launched on the UI thread; a failure to get
            // it is not handled.
            mLeaderboardsClient.getLeaderboardIntent(leaderboardId)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(final Intent intent) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public void updateLeaderboardScore(String leaderboardId, int score) {
        if(isConnected()) {
            if(mLeaderboardsClient != null) {
                leaderboardId = activity.getResources().getString(
                        activity.getResources().getIdentifier(leaderboardId, "string", activity.getPackageName()));
                // Submitted without waiting; failures are not observed.
                mLeaderboardsClient.submitScore(leaderboardId, score);
            }
        }
    }

    @Override
    public void loadAchievementsScreen() {
        // Nothing to open before a sign-in has built the client.
        if(mAchievementsClient == null) return;
        // Like the leaderboard screen, the intent is fetched asynchronously and launched on the UI
        // thread.
        mAchievementsClient.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(final Intent intent) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                            }
                        });
                    }
                });
    }

    /**
     * Only reached if the host activity forwards its results here. A successful interactive
     * sign-in always loads the saved game.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account, true);
            } catch (ApiException apiException) {
                onConnectionFailed(apiException);
            }
        }
    }

    public void startSignInIntent() {
        // The result returns to the host activity under RC_SIGN_IN.
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    void loadSavedGame() {
        // Created on first use and cleared after each dismiss, so a later load builds a fresh
        // dialog.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(activity);
            mLoadingDialog.setMessage("Loading your progress.");
        }

        // When the activity is finishing nothing happens, and the listener is never told about the
        // connection.
        if (activity != null && !activity.isFinishing()) {
            mLoadingDialog.show();

            waitForClosedAndOpen()
                    .addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                        @Override
                        public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
                            // Picks the snapshot to read; see resolveSnapshot for which one it
                            // returns on a conflict.
                            Snapshot snapshot = resolveSnapshot(RC_LOAD_SNAPSHOT, result, 0);

                            if (snapshot == null) {
                                Log.w(TAG, "Conflict was not resolved automatically, waiting for user to resolve.");
                            } else {
                                // Read the byte content of the saved game.
                                try {
                                    // A RuntimeException from a version mismatch escapes this
                                    // listener, which skips the discard and the dismissal below.
                                    readSavedGame(snapshot);
                                } catch (IOException e) {
                                    Log.e(TAG, "Error while reading snapshot contents: " + e.getMessage());
                                    // Connected all the same, with no saved data to merge.
                                    if(loginListener != null) loginListener.connected(null);
                                }
                            }

                            // Closes without committing, since loading changes nothing. This runs
                            // after every read, including one that failed with an IOException.
                            SnapshotCoordinator.getInstance()
                                    .discardAndClose(mSnapshotsClient, snapshot)
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            handleException(e, "There was a problem discarding the snapshot!");
                                        }
                                    });

                            // Any Throwable from dismiss is only printed; the reference is cleared
                            // either way.
                            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                try {
                                    mLoadingDialog.dismiss();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                                mLoadingDialog = null;
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        // The listener is not called on this path, so the game receives neither
                        // connected nor connectionFailed.
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "Save data has a syntax error: " + e);
                            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                mLoadingDialog.dismiss();
                                mLoadingDialog = null;
                            }
                        }
                    });
        }
    }

    /**
     * With no conflict, returns the opened snapshot from getData. Neither int argument affects the
     * result. Callers read or write the returned snapshot, then close it through
     * SnapshotCoordinator.
     */
    Snapshot resolveSnapshot(int snapshotCode, SnapshotsClient.DataOrConflict snapshotConflict, int attempt) {
        if (snapshotConflict.isConflict()) {
            // Conflict detected: the conflicting snapshot is used.
            SnapshotsClient.SnapshotConflict conflict = snapshotConflict.getConflict();

            Snapshot winner = conflict.getSnapshot();
            Snapshot loser = conflict.getConflictingSnapshot();

            return loser;
        } else {
            return (Snapshot) snapshotConflict.getData();
        }
    }

    @Override
    public void saveSnapshot(final Map<String, ?> data) {

        // Nothing reports back to the caller. The map is read only after the open completes, so
        // changes the caller makes to it before then end up in the save.
        waitForClosedAndOpen()
                .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onComplete(@NonNull com.google.android.gms.tasks.Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        // A failed open was already logged in waitForClosedAndOpen, so here it is
                        // just dropped.
                        if (task.isSuccessful()) {
                            SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                            Snapshot snapshot = resolveSnapshot(RC_SAVE_SNAPSHOT, result, 0);

                            if (snapshot != null) {
                                final String uniqueName = snapshot.getMetadata().getUniqueName();

                                // Writing and committing happen in one step, and failures are only
                                // logged.
                                writeSnapshot(snapshot, data)
                                        .addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                            @Override
                                            public void onComplete(@NonNull com.google.android.gms.tasks.Task<SnapshotMetadata> task) {
                                                if (!task.isSuccessful()) {
                                                    handleException(task.getException(), "There was a problem writing the snapshot!");
                                                }
                                            }
                                        });
                            }

                        }
                    }
                });
    }

    @Override
    public AchievementGO getAchievementData(String achievementId) {
        // Null until the achievement load after connecting has stored this id, under the server id
        // that the resource of this name holds.
        return (AchievementGO) achievements.get(activity.getResources().getString(
                activity.getResources().getIdentifier(achievementId, "string", activity.getPackageName())));
    }

    /**
     * Up to 20 attempts are made, each to a randomly chosen server with a 100 ms timeout. The
     * value delivered is the server's receive timestamp in milliseconds. If every attempt fails,
     * or the game pauses, nothing is posted to the listener.
     */
    @Override
    public void getServerTime(final CloudServerGetTimeListener cloudServerGetTimeListener) {
        serverTimeExecutor.execute(()->{
            NTPUDPClient timeClient = new NTPUDPClient();
            timeClient.setDefaultTimeout(100);//miliseconds
            int retries = 0;
            Array<String> servers = timeServers();
            while (retries < 20 && !paused){
                retries++;
                // MathUtils.random(int) includes both bounds, so the index covers 0 to size-1;
                // with the single default server it is always 0.
                int randomIndex = MathUtils.random(servers.size-1);
                String timeServer = servers.get(randomIndex);
                long receivedDate;
                try {
                    // For example, "hostA:1234" gives host hostA and port 1234, and an entry
                    // without a colon uses the NTP port. A port that isn't a number throws
                    // NumberFormatException, which is caught below as a failed attempt.
                    int colon = timeServer.lastIndexOf(':');
                    InetAddress inetAddress = InetAddress.getByName(colon < 0 ? timeServer : timeServer.substring(0, colon));
                    int port = colon < 0 ? NtpV3Packet.NTP_PORT : Integer.parseInt(timeServer.substring(colon + 1));
                    receivedDate = timeClient.getTime(inetAddress, port).getMessage().getReceiveTimeStamp().getTime();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    // -1 marks a failed attempt, so the check below only accepts positive times.
                    receivedDate = -1;
                }finally {
                    // getTime opens the socket again when it is closed, so closing it after each
                    // attempt still lets the client be reused on the next loop.
                    timeClient.close();
                }
                // Stop if the game was paused while waiting for the server.
                if(paused) break;
                if(receivedDate > 0){
                    // An effectively final copy is needed for the lambda to capture the value.
                    long _receivedDate = receivedDate;
                    mainHandler.post(() -> {
                        // Checked again on the main thread, because a pause can come between the
                        // post and the run.
                        if(paused) return;
                        cloudServerGetTimeListener.getTimeOk(_receivedDate);
                    });
                    break;
                }
            }
        });
    }

    @Override
    public void onPause() {
        // A running lookup stops at its next check, and callbacks already posted are dropped.
        paused = true;
    }

    @Override
    public void onResume() {
        // A lookup that stopped while paused does not restart; the caller must call getServerTime
        // again.
        paused = false;
    }
}
