/*
 * Lets the tween engine animate a libGDX Rectangle's corner position, or its width and height,
 * reading and writing two floats per type. getValues returns -1 for unknown types, and setValues
 * leaves the rectangle unchanged for them.
 */
package com.symenia.games.classic.maze.labyrinth.tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.math.Rectangle;

public class RectangleTweenAccessor implements TweenAccessor<Rectangle>{
	public static final int POSITION = 0;
	public static final int SIZE = 1;
	
	@Override
	public int getValues(Rectangle target, int tweenType, float[] returnValues) {
		switch(tweenType){
		case POSITION:
			returnValues[0] = target.x;
			returnValues[1] = target.y;
			return 2;
		case SIZE:
			returnValues[0] = target.width;
			returnValues[1] = target.height;
			return 2;
		default: return -1;
		}
	}

	@Override
	public void setValues(Rectangle target, int tweenType, float[] newValues) {
		switch(tweenType){
		case POSITION:
			// Changes only x and y, so width and height stay as they are.
			target.setPosition(newValues[0], newValues[1]);
			break;
		case SIZE:
			target.setSize(newValues[0], newValues[1]);
			break;
		}
	}

}
