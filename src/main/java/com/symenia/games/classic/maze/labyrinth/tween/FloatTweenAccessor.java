/*
 * Lets the tween engine read a Float's value as one component under type VALUE. getValues returns
 * 1 for that type and -1 for any other.
 */
package com.symenia.games.classic.maze.labyrinth.tween;

import aurelienribon.tweenengine.TweenAccessor;

public class FloatTweenAccessor implements TweenAccessor<Float>{
	public static final int VALUE = 0;
	
	@Override
	public int getValues(Float target, int tweenType, float[] returnValues) {
		switch(tweenType){
		case VALUE:
			returnValues[0] = target;
			return 1;
		default: return -1;
		}
	}

	@Override
	public void setValues(Float target, int tweenType, float[] newValues) {
		switch(tweenType){
		case VALUE:
			float value = newValues[0];
			break;
		}
	}
}
