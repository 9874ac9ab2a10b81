/*
 * Keeps one process-wide helper that silences the music stream and later restores its level.
 * setMuted must run before restoreSettings, because restoreSettings writes whatever setMuted last
 * saved, or 0 if it never ran.
 */
package com.symenia.ad;

import android.content.Context;
import android.media.AudioManager;

public class AdSoundAdjuster {
    private AudioManager audioManager;
    private int originalVolume = 0;

    private static AdSoundAdjuster instance;
    public static synchronized AdSoundAdjuster getInstance(Context context){
        if(instance == null){
            // Keeping the application context rather than the caller's stops the static instance
            // from holding an Activity alive.
            instance = new AdSoundAdjuster(context.getApplicationContext());
        }

        return instance;
    }

    private AdSoundAdjuster(Context context){
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setMuted(){
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    public void restoreSettings(){
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
    }
}
