/*
 * Moves an enemy square toward one target at a time and keeps a half-size collision square centred
 * on it. A caller starts a step with beginMove and then calls update every frame. update moves the
 * square along one axis, clamps it at the target and sets the state back to idle. Both polygons
 * are positioned by their bottom-left corner, so centre coordinates are turned into positions by
 * subtracting the polygon origin.
 */
package com.symenia.games.classic.maze.labyrinth.go.enemies;

import com.badlogic.gdx.math.Polygon;

public class EnemyGO {
	
	//state
	public static final int STATE_IDLE = 0;
	public static final int STATE_MOVING = 1;
	public static final int STATE_DEAD = 2;
	
	//directions
	public static final int DIRECTION_UP=0;
	public static final int DIRECTION_DOWN=1;
	public static final int DIRECTION_LEFT=2;
	public static final int DIRECTION_RIGHT=3;
	
	//speed
	private static final float MOVE_SPEED = 2f;
	
	private float size;
	
	/**
	 * update only acts when state is STATE_MOVING; STATE_DEAD can only be set through setState.
	 */
	private int state;
	private int direction;
	
	private Polygon pos;
	private Polygon collisionPol;
	
	private float cellSize;
	
	private float destX;
	private float destY;

	private int animType;
	/**
	 * Written together with direction in beginMove, and it is the only way to read that direction
	 * from outside.
	 */
	private int lastDirection;
	
	/**
	 * pos is a size-by-size square whose origin is its centre, placed so that the centre sits at
	 * (x, y); collisionPol is half as wide, with its own centred origin. With size 40 at (100,
	 * 60), pos starts at (80, 40) and the collision square at (90, 50), covering 90 to 110.
	 */
	public EnemyGO(float x, float y, float size, float cellSize) {
		this.size = size;
		this.cellSize = cellSize;
		float[] vertices = new float[] { 0, 0, size, 0, size, size, 0, size };
		pos = new Polygon(vertices);
		pos.setOrigin(size*0.5f, size*0.5f);
		float[] vertices2 = new float[] { 0, 0, size*0.5f, 0, size*0.5f, size*0.5f, 0, size*0.5f };
		collisionPol = new Polygon(vertices2);
		collisionPol.setOrigin(collisionPol.getBoundingRectangle().getWidth()*0.5f, collisionPol.getBoundingRectangle().getHeight()*0.5f);
		pos.setPosition(x-size*0.5f, y-size*0.5f);
		updateCollisionPos();
	}

	/**
	 * x and y are the target centre; with size 40, a target of (140, 60) gives destX 120 and destY
	 * 40.
	 */
	public void beginMove(float x, float y, int direction) {
		destX = x-pos.getOriginX();
		destY = y-pos.getOriginY();
		this.direction = direction;
		state = STATE_MOVING;
		lastDirection = direction;
	}
	
	public int getAnimType() {
		return animType;
	}
	

	public Polygon getCollisionPol() {
		return collisionPol;
	}

	public int getLastDirection() {
		return lastDirection;
	}

	public Polygon getPos() {
		return pos;
	}
	
	public float getSize() {
		return size;
	}
	
	public int getState() {
		return state;
	}
	
	public void setAnimType(int animType) {
		this.animType = animType;
	}
	
	/**
	 * Changes only the stored number; the polygon vertices built in the constructor keep their
	 * original size.
	 */
	public void setSize(float size) {
		this.size = size;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	/**
	 * Move the enemy
	 */
	public void update(float delta){
		// Each call moves MOVE_SPEED * delta * cellSize along the current axis; with cellSize 40
		// and delta 0.1 that is 8. A step that reaches or passes the target is clamped to it, so
		// the enemy never overshoots.
		if(state==STATE_MOVING){
			switch(direction){
			case DIRECTION_UP:
				pos.setPosition(pos.getX(), pos.getY()+MOVE_SPEED*delta*cellSize);
				if(pos.getY()>=destY){
					pos.setPosition(pos.getX(), destY);
					state=STATE_IDLE;
				}
				break;
			case DIRECTION_DOWN:
				pos.setPosition(pos.getX(), pos.getY()-MOVE_SPEED*delta*cellSize);
				if(pos.getY()<=destY){
					pos.setPosition(pos.getX(), destY);
					state=STATE_IDLE;
				}
				break;
			case DIRECTION_LEFT:
				pos.setPosition(pos.getX()-MOVE_SPEED*delta*cellSize, pos.getY());
				if(pos.getX()<=destX){
					pos.setPosition(destX, pos.getY());
					state=STATE_IDLE;
				}
				break;
			case DIRECTION_RIGHT:
				pos.setPosition(pos.getX()+MOVE_SPEED*delta*cellSize, pos.getY());
				if(pos.getX()>=destX){
					pos.setPosition(destX, pos.getY());
					state=STATE_IDLE;
				}
				break;
			}
			updateCollisionPos();
		}
	}
	
	/**
	 * Callers that move pos directly must call this, because update refreshes the collision square
	 * only while moving.
	 */
	public void updateCollisionPos() {
		collisionPol.setPosition(pos.getX()+pos.getOriginX()-collisionPol.getOriginX(), pos.getY()+pos.getOriginY()-collisionPol.getOriginY());
	}
	
	
}
