/*
 * Loads a text bundle for the device's default locale from internal files when constructed, then
 * looks up plain strings or fills placeholders by key.
 */
package com.symenia.games.classic.maze.labyrinth.textmanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;

public class TextManager {
	I18NBundle bundle;
	
	public TextManager(){
		I18NBundle.setSimpleFormatter(true);
		bundle = I18NBundle.createBundle(Gdx.files.internal("text/text"), Locale.getDefault());
	}
	
	public String getText(String text){
		return bundle.get(text);
	}
	
	public String getText(String text, Object... args){
		return bundle.format(text, args);
	}
}
