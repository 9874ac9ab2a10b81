/*
 * Lets the tween engine read and write a libGDX Polygon's scale, its position, or its origin point
 * in world terms, each as two floats. getValues returns -1 for unknown types, and setValues
 * ignores them.
 */
package com.symenia.games.classic.maze.labyrinth.tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.math.Polygon;

public class PolygonTweenAccessor implements TweenAccessor<Polygon>{
	public static final int SCALE = 0;
	public static final int POSITION_ORIGIN = 1;
	public static final int POSITION = 2;
	
	@Override
	public int getValues(Polygon target, int tweenType, float[] returnValues) {
		switch(tweenType){
		case SCALE:
			returnValues[0] = target.getScaleX();
			returnValues[1] = target.getScaleY();
			return 2;
		// Tweens the world point (x + originX, y + originY) rather than the corner.
		case POSITION_ORIGIN:
			returnValues[0] = target.getX() + target.getOriginX();
			returnValues[1] = target.getY() + target.getOriginY();
			return 2;
		case POSITION:
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			return 2;
		default: return -1;
		}
	}

	@Override
	public void setValues(Polygon target, int tweenType, float[] newValues) {
		switch(tweenType){
		case SCALE:
			target.setScale(newValues[0], newValues[1]);
			break;
		case POSITION_ORIGIN:
			// Subtracts the origin back out. For example, origin (5,5) and tweened point (100,50)
			// place the polygon at (95,45).
			target.setPosition(newValues[0] - target.getOriginX(), newValues[1] - target.getOriginY());
			break;
		case POSITION:
			target.setPosition(newValues[0], newValues[1]);
			break;
		}
	}

}
