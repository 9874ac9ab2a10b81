// Stand-in for com.torverel.ivorysdk.core.PlatformHelper, the platform bridge of the Ivory SDK (the
// maker's native ad/consent/analytics SDK). No package registry serves that SDK, so this file gives
// the members the app calls: intent hand-over, the consent process (no consent platform runs here,
// so it finishes at once), logging, and the file and GL queries of IvoryDebugFragment and
// HTTPFileDownloader.
package com.torverel.ivorysdk.core;

import android.content.Intent;
import android.util.Log;

import java.io.File;

public class PlatformHelper {
    private static final String TAG = "Ivory";

    public static PlatformHelper Instance = new PlatformHelper();

    private volatile Intent lastIntent;
    private volatile int consentProcessCount;

    /**
     * Called once the consent process has finished, with a message describing how.
     */
    public interface ConsentProcessListener {
        void OnConsentProcessFinished(String message);
    }

    /**
     * Keeps the intent. The stand-in knows no SDK links or notification intents, so none is
     * handled and the answer is false.
     */
    public boolean HandleIntent(Intent intent) {
        lastIntent = intent;
        return false;
    }

    /**
     * With no consent platform to ask, the process finishes at once on the calling thread.
     */
    public void StartConsentProcess(ConsentProcessListener listener) {
        synchronized (this) {
            consentProcessCount++;
        }
        listener.OnConsentProcessFinished("ConsentProcessFinished");
    }

    public void LogErrorNative(String message) {
        Log.e(TAG, message);
    }

    public void LogWarningNative(String message) {
        Log.w(TAG, message);
    }

    public void LogInfoNative(String message) {
        Log.i(TAG, message);
    }

    /**
     * OpenGL ES 2.0 (0x20000), the version libGDX and the device's GPU stand-in use.
     */
    public int GetReqGlEsVersion() {
        return 0x20000;
    }

    public boolean FileExists(String path) {
        return new File(path).exists();
    }

    /**
     * The SDK's own folder under the temporary directory, ending with a separator.
     */
    public String GetIvoryDirectory() {
        File directory = new File(System.getProperty("java.io.tmpdir"), "ivory");
        directory.mkdirs();
        return directory.getPath() + File.separator;
    }

    /**
     * Test hook: the intent last given to HandleIntent, or null.
     */
    public Intent getLastIntent() {
        return lastIntent;
    }

    /**
     * Test hook: how often the consent process was started.
     */
    public int getConsentProcessCount() {
        return consentProcessCount;
    }

    /**
     * Test hook: a fresh helper with no intent and a zero count.
     */
    public static void resetForTest() {
        Instance = new PlatformHelper();
    }
}
