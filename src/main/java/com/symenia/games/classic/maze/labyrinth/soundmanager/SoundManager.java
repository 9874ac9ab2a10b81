/*
 * Gates looping and one-shot playback of libGDX sounds on a flag that starts false, while stopping
 * a sound goes through whatever the flag says.
 */
package com.symenia.games.classic.maze.labyrinth.soundmanager;

import com.badlogic.gdx.audio.Sound;

public class SoundManager {
	boolean soundEnabled;

	public SoundManager() {
	}
	
	public void setSoundEnabled(boolean soundEnabled){
		this.soundEnabled = soundEnabled;
	}

	public void loopSound(Sound sound) {
		if(soundEnabled)
			sound.loop();
	}

	public void playSound(Sound sound){
		if(soundEnabled)
			sound.play();
	}

	public void stopSound(Sound sound){
		sound.stop();
	}
}
