/*
 * Runs one maze level as a state machine: begin-level, then still and moving, ending in
 * level-complete or one of two game-over states. The level is built from a level file into
 * enemies, traps, trace and explosion particles, with an animated entry. move takes a player
 * direction and sweeps the maze cell by cell to find where the slide stops (the corner). update
 * advances one frame: it walks the character toward that corner, drags the trace, moves enemies,
 * fires trap bullets and spends the level clock. An enemy or bullet hit plays an explosion and
 * then a quick reset, while running out of time mirrors the maze through initTimeTrial. Positions,
 * walls and labels live on the GameScreen and are changed directly here; trace points and bullets
 * come from shared pools and are freed back to them.
 */
package com.symenia.games.classic.maze.labyrinth.gamelogic;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.symenia.games.classic.maze.labyrinth.go.bullets.BulletGO;
import com.symenia.games.classic.maze.labyrinth.go.enemies.EnemyGO;
import com.symenia.games.classic.maze.labyrinth.go.gameparams.CategoryGO;
import com.symenia.games.classic.maze.labyrinth.go.levelfile.LevelFileGO;
import com.symenia.games.classic.maze.labyrinth.go.traps.TrapGO;
import com.symenia.games.classic.maze.labyrinth.screen.GameScreen;
import com.symenia.games.classic.maze.labyrinth.tween.PolygonTweenAccessor;
import com.symenia.games.classic.maze.labyrinth.tween.RectangleTweenAccessor;

import java.util.HashMap;
import java.util.Map;

public class GameLogic {
	
	/**
	 * Seconds update waits in the time-up state before closing the time-up window and calling
	 * initTimeTrial.
	 */
	private static final float GAME_OVER_TIME_TRANSITION_TIME = 2f;

	/**
	 * Seconds update waits after an enemy or bullet hit before resetLevelWithoutTransition; update
	 * passes the same 1 second to destroyCharacter, so the explosion ends as the level resets.
	 */
	private static final float GAME_OVER_TRANSITION_TIME = 1f;

	/**
	 * Prefix passed to the time formatter for the hint bonus label.
	 */
	private static final String PLUS_SYMBOL = "+";

	/**
	 * Length of the level entry in seconds: walls finish dropping at this time, the other pieces
	 * then scale in over a third of it, and update leaves STATE_BEGIN_LEVEL once stateTimer
	 * reaches it.
	 */
	private static final float BEGIN_LEVEL_TRANSITION_TIME = 1.5f;
	
	/**
	 * Values of state; update advances the character, enemies, traps, bullets and clock only in
	 * STATE_STILL and STATE_MOVING, and each game-over state ends in a timed reset.
	 */
	public static final int STATE_BEGIN_LEVEL 				= 0;
	public static final int STATE_STILL 					= 1;
	public static final int STATE_MOVING 					= 2;
	public static final int STATE_LEVEL_COMPLETE 			= 3;
	public static final int STATE_GAME_OVER_ENEMIES			= 4;
	public static final int STATE_GAME_OVER_TIME			= 5;
	
	/**
	 * Speed in maze cells per second: update moves MOVE_SPEED * delta * mazeCellWidth pixels per
	 * frame on either axis, e.g. 10 * 0.016 * 40 = 6.4 pixels per frame with 40-pixel cells.
	 */
	private static final float MOVE_SPEED = 10f;
	
	/**
	 * Side in pixels of each square explosion particle; destroyCharacter also flies each particle
	 * 4 times this, 200 pixels.
	 */
	private static final float GAME_OVER_PARTICES_SIZE = 50f;
	
	/**
	 * Direction codes shared by move, the trace, enemies and assisted movement; currentDirection
	 * holds -1 when no slide has happened since the last reset.
	 */
	public static final int DIRECTION_UP = 0;
	public static final int DIRECTION_DOWN = 1;
	public static final int DIRECTION_LEFT = 2;
	public static final int DIRECTION_RIGHT = 3;
	
	/**
	 * Kept in step with levelFile.getE(): the resets read the i-th position of that list for the
	 * i-th enemy, so order and size must match.
	 */
	public Array<EnemyGO> enemies;
	public Array<TrapGO> traps;
	
	/**
	 * Eight 50-pixel squares built in init with their origin at their centre; destroyCharacter
	 * centres them on the character and sends each in its own compass direction.
	 */
	public Polygon gameOverPoly1;
	public Polygon gameOverPoly2;
	public Polygon gameOverPoly3;
	public Polygon gameOverPoly4;
	public Polygon gameOverPoly5;
	public Polygon gameOverPoly6;
	public Polygon gameOverPoly7;
	public Polygon gameOverPoly8;
	
	/**
	 * Live trap bullets obtained from the game's bullet pool; a bullet is freed back when it hits
	 * a wall, and all are freed by resetLevel and resetLevelWithoutTransition.
	 */
	public Array<BulletGO> bullets;
	/**
	 * Polyline of the walked path as character centres; the last point is the head that update
	 * drags along each frame, and each point is a pooled vector freed by resetTraceLines.
	 */
	public Array<Vector2> traceLines;
	/**
	 * Pixel centres of hint cells revealed by useHelp; they accumulate over hints and none of the
	 * reset methods clear them.
	 */
	public Array<Vector2> cluesPos;
	
	
	GameScreen gameScreen;
	LevelFileGO levelFile;
	/**
	 * Scratch rectangle filled by Intersector.intersectRectangles in the enemy collision test.
	 */
	Rectangle intersectionRect;
	
	/**
	 * Current STATE_ value; update tests it again before each of its blocks, so a change made in
	 * one block applies to the following blocks in the same frame.
	 */
	public int state;
	/**
	 * Direction of the current or last slide; update picks the axis to advance from it and
	 * moveAssisted closes its reverse.
	 */
	int currentDirection;

	/**
	 * Lower-left target of the current slide as found by move; update snaps the character onto it
	 * once it reaches or passes it.
	 */
	float cornerX;
	float cornerY;
	/**
	 * Seconds spent in the current timed state (begin level or a game over); zeroed whenever such
	 * a state begins.
	 */
	float stateTimer;
	
	/**
	 * Hints used on this level; resets subtract usedHelps time bonuses from levelTime to rebuild
	 * the remainingTime/hintsTime split, and useHelp uses its new value to choose the clue third
	 * or fog radius.
	 */
	public int usedHelps;
	/**
	 * When set, reaching a corner off the ice lets moveAssisted continue along a corridor that has
	 * a single way on.
	 */
	boolean isAssistEnabled;

	/**
	 * Chooses the axis of the next time-trial mirror and flips on every initTimeTrial call, so
	 * mirrors alternate: first across the vertical centre line, then across the horizontal one.
	 */
	boolean isWallsVerticalSwap;
	/**
	 * Parity of the mirrors applied on each axis; initTimeTrial puts character and goals back on
	 * their level-file cells and mirrors them on each axis whose parity is odd, matching the
	 * walls.
	 */
	boolean isHorizontalMirrored;
	boolean isVerticalMirrored;
	
	/**
	 * When true, move turns each player direction into its opposite before sweeping; moves made by
	 * moveAssisted bypass this.
	 */
	private boolean isMirrorControls;
	/**
	 * Seconds of level time left, apart from the hint bonus in hintsTime, which update spends
	 * first.
	 */
	float remainingTime;
	float hintsTime;
	
	/**
	 * The warning colour is applied to the time labels while remaining plus hint time is under 10
	 * seconds; white restores them on resets and time hints.
	 */
	Color timeWarningColor;
	/**
	 * True while the clock-ticking loop sound is playing, so update starts the loop only once.
	 */
	public boolean isClockTicking;
	Color levelLabelColor;
	Color whiteColor;
	
	/**
	 * Scratch point handed to Intersector in setArrows; its contents are not read in this class.
	 */
	Vector2 intersectionPoint;
	
	/**
	 * init must run first because it stores gameScreen, through which the colour lookups below are
	 * made.
	 */
	public GameLogic(GameScreen gameScreen, LevelFileGO levelFile, boolean isMirrorControls){
		init(gameScreen, levelFile, isMirrorControls);
		timeWarningColor = this.gameScreen.game.assetManager.colorsMap.get("rate_us_button");
		levelLabelColor = this.gameScreen.game.assetManager.colorsMap.get("level_label");
		whiteColor = this.gameScreen.game.assetManager.colorsMap.get("white");
	}
	
	/*when the completed levels count reaches the level required by a category, flag that a new category was unlocked*/
	private void checkIfCategoryUnlocked(){
		for(CategoryGO category: gameScreen.game.gameParams.getCategories()){
			// Equality rather than >= raises the flag only on the completion that lands exactly on
			// a requirement; categories with a required level of 0 or less never count, and the
			// first match ends the loop.
			if(category.getRequiredLevel() > 0 && gameScreen.game.saveDataManager.levelsCount == category.getRequiredLevel()){
				gameScreen.game.saveDataManager.setNewCategoryUnlocked(true);
				break;
			}
		}
	}
	
	/**
	 * Starts the explosion for a lost life: each particle is centred on the character centre
	 * (character position plus origin, minus the particle origin), then over time seconds flies
	 * 200 pixels outward while pulsing its scale. Zeroing stateTimer lets update time the
	 * game-over state from this call.
	 */
	private void destroyCharacter(float time){
		stateTimer = 0;
		
		//position explosions
		gameOverPoly1.setPosition(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX() - gameOverPoly1.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY() - gameOverPoly1.getOriginY());
		gameOverPoly2.setPosition(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX() - gameOverPoly2.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY() - gameOverPoly2.getOriginY());
		gameOverPoly3.setPosition(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX() - gameOverPoly3.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY() - gameOverPoly3.getOriginY());
		gameOverPoly4.setPosition(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX() - gameOverPoly4.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY() - gameOverPoly4.getOriginY());
		gameOverPoly5.setPosition(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX() - gameOverPoly5.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY() - gameOverPoly5.getOriginY());
		gameOverPoly6.setPosition(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX() - gameOverPoly6.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY() - gameOverPoly6.getOriginY());
		gameOverPoly7.setPosition(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX() - gameOverPoly7.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY() - gameOverPoly7.getOriginY());
		gameOverPoly8.setPosition(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX() - gameOverPoly8.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY() - gameOverPoly8.getOriginY());
		
		//position explosions target
		Timeline timeLine1 = Timeline.createParallel();
			// Each timeline is a parallel group holding this flight tween and a nested sequence
			// opened by beginSequence; the scale pulses from the loop below go into that sequence,
			// so flight and pulsing run together. Targets are origin points: position plus origin,
			// shifted along this particle's direction.
			timeLine1.push(Tween.to(gameOverPoly1, PolygonTweenAccessor.POSITION_ORIGIN, time).target(gameOverPoly1.getX() + gameOverPoly1.getOriginX(), gameOverPoly1.getY() + gameOverPoly1.getOriginY() + 4*GAME_OVER_PARTICES_SIZE));
		timeLine1.beginSequence();
		Timeline timeLine2 = Timeline.createParallel();
			timeLine2.push(Tween.to(gameOverPoly2, PolygonTweenAccessor.POSITION_ORIGIN, time).target(gameOverPoly2.getX() + gameOverPoly2.getOriginX(), gameOverPoly2.getY() + gameOverPoly2.getOriginY() - 4*GAME_OVER_PARTICES_SIZE));
		timeLine2.beginSequence();
		Timeline timeLine3 = Timeline.createParallel();
			timeLine3.push(Tween.to(gameOverPoly3, PolygonTweenAccessor.POSITION_ORIGIN, time).target(gameOverPoly3.getX() + gameOverPoly3.getOriginX() + 4*GAME_OVER_PARTICES_SIZE, gameOverPoly3.getY() + gameOverPoly3.getOriginY()));
		timeLine3.beginSequence();
		Timeline timeLine4 = Timeline.createParallel();
			timeLine4.push(Tween.to(gameOverPoly4, PolygonTweenAccessor.POSITION_ORIGIN, time).target(gameOverPoly4.getX() + gameOverPoly4.getOriginX() - 4*GAME_OVER_PARTICES_SIZE, gameOverPoly4.getY() + gameOverPoly4.getOriginY()));
		timeLine4.beginSequence();
		Timeline timeLine5 = Timeline.createParallel();
			// Diagonal particles move 200/√2 ≈ 141.4 pixels on each axis, so they cover the same
			// 200-pixel distance as the straight ones.
			timeLine5.push(Tween.to(gameOverPoly5, PolygonTweenAccessor.POSITION_ORIGIN, time).target(gameOverPoly5.getX() + gameOverPoly5.getOriginX() + (4f*GAME_OVER_PARTICES_SIZE)/(float)Math.sqrt(2), gameOverPoly5.getY() + gameOverPoly5.getOriginY() + (4f*GAME_OVER_PARTICES_SIZE)/(float)Math.sqrt(2)));
		timeLine5.beginSequence();
		Timeline timeLine6 = Timeline.createParallel();
			timeLine6.push(Tween.to(gameOverPoly6, PolygonTweenAccessor.POSITION_ORIGIN, time).target(gameOverPoly6.getX() + gameOverPoly6.getOriginX() + (4f*GAME_OVER_PARTICES_SIZE)/(float)Math.sqrt(2), gameOverPoly6.getY() + gameOverPoly6.getOriginY() - (4f*GAME_OVER_PARTICES_SIZE)/(float)Math.sqrt(2)));
		timeLine6.beginSequence();
		Timeline timeLine7 = Timeline.createParallel();
			timeLine7.push(Tween.to(gameOverPoly7, PolygonTweenAccessor.POSITION_ORIGIN, time).target(gameOverPoly7.getX() + gameOverPoly7.getOriginX() - (4f*GAME_OVER_PARTICES_SIZE)/(float)Math.sqrt(2), gameOverPoly7.getY() + gameOverPoly7.getOriginY() + (4f*GAME_OVER_PARTICES_SIZE)/(float)Math.sqrt(2)));
		timeLine7.beginSequence();
		Timeline timeLine8 = Timeline.createParallel();
			timeLine8.push(Tween.to(gameOverPoly8, PolygonTweenAccessor.POSITION_ORIGIN, time).target(gameOverPoly8.getX() + gameOverPoly8.getOriginX() - (4f*GAME_OVER_PARTICES_SIZE)/(float)Math.sqrt(2), gameOverPoly8.getY() + gameOverPoly8.getOriginY() - (4f*GAME_OVER_PARTICES_SIZE)/(float)Math.sqrt(2)));
		timeLine8.beginSequence();
		
		//position explosions size
		for(int i=0; i<5; i++){
			// Snapping to 0.1 and growing to 1, five times at time/5 each, makes a flicker that
			// ends with the flight; with time 1 each pulse lasts 0.2 seconds.
			timeLine1.push(Tween.set(gameOverPoly1, PolygonTweenAccessor.SCALE).target(0.1f, 0.1f));
			timeLine1.push(Tween.to(gameOverPoly1, PolygonTweenAccessor.SCALE, time/5f).target(1,1));
			
			timeLine2.push(Tween.set(gameOverPoly2, PolygonTweenAccessor.SCALE).target(0.1f, 0.1f));
			timeLine2.push(Tween.to(gameOverPoly2, PolygonTweenAccessor.SCALE, time/5f).target(1,1));
			
			timeLine3.push(Tween.set(gameOverPoly3, PolygonTweenAccessor.SCALE).target(0.1f, 0.1f));
			timeLine3.push(Tween.to(gameOverPoly3, PolygonTweenAccessor.SCALE, time/5f).target(1,1));
			
			timeLine4.push(Tween.set(gameOverPoly4, PolygonTweenAccessor.SCALE).target(0.1f, 0.1f));
			timeLine4.push(Tween.to(gameOverPoly4, PolygonTweenAccessor.SCALE, time/5f).target(1,1));
			
			timeLine5.push(Tween.set(gameOverPoly5, PolygonTweenAccessor.SCALE).target(0.1f, 0.1f));
			timeLine5.push(Tween.to(gameOverPoly5, PolygonTweenAccessor.SCALE, time/5f).target(1,1));
			
			timeLine6.push(Tween.set(gameOverPoly6, PolygonTweenAccessor.SCALE).target(0.1f, 0.1f));
			timeLine6.push(Tween.to(gameOverPoly6, PolygonTweenAccessor.SCALE, time/5f).target(1,1));
			
			timeLine7.push(Tween.set(gameOverPoly7, PolygonTweenAccessor.SCALE).target(0.1f, 0.1f));
			timeLine7.push(Tween.to(gameOverPoly7, PolygonTweenAccessor.SCALE, time/5f).target(1,1));
			
			timeLine8.push(Tween.set(gameOverPoly8, PolygonTweenAccessor.SCALE).target(0.1f, 0.1f));
			timeLine8.push(Tween.to(gameOverPoly8, PolygonTweenAccessor.SCALE, time/5f).target(1,1));
				
		}
		
		//start and play all timeline
		timeLine1.end();
		// end() closes the nested scale sequence before the timeline starts on the game's tween
		// manager; nothing here waits for the animation, the game-over timer in update does.
		timeLine1.start(gameScreen.game.tweenManager);
		
		timeLine2.end();
		timeLine2.start(gameScreen.game.tweenManager);
		
		timeLine3.end();
		timeLine3.start(gameScreen.game.tweenManager);
		
		timeLine4.end();
		timeLine4.start(gameScreen.game.tweenManager);
		
		timeLine5.end();
		timeLine5.start(gameScreen.game.tweenManager);
		
		timeLine6.end();
		timeLine6.start(gameScreen.game.tweenManager);
		
		timeLine7.end();
		timeLine7.start(gameScreen.game.tweenManager);
		
		timeLine8.end();
		timeLine8.start(gameScreen.game.tweenManager);
	}
	
	/**
	 * Turns each direction into its opposite for mirrored controls; any other value, such as -1,
	 * passes through unchanged.
	 */
	private int getMirroredDirection(int direction){
		switch (direction) {
		case DIRECTION_UP:
			return DIRECTION_DOWN;
		case DIRECTION_DOWN:
			return DIRECTION_UP;
		case DIRECTION_LEFT:
			return DIRECTION_RIGHT;
		case DIRECTION_RIGHT:
			return DIRECTION_LEFT;
		default:
			return direction;
		}
	}
	
	/**
	 * Only the centre of the character's bounding box is tested against the ice polygons, so
	 * partial overlap with ice does not count.
	 */
	private boolean isOnIceFloor(){
		for(int i=0; i<gameScreen.iceFloors.size; i++){
			if(gameScreen.iceFloors.get(i).contains(gameScreen.characterPos.getX() + gameScreen.characterPos.getBoundingRectangle().getWidth() * 0.5f, gameScreen.characterPos.getY() + gameScreen.characterPos.getBoundingRectangle().getHeight() * 0.5f)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Auto-steers along corridors. From the character's lower-left point it casts a one-cell ray
	 * each way and closes any direction whose ray crosses a nearby wall's bottom or left bounding
	 * edge. If exactly one way is open it calls move with destroyJoystick and forceDirection set,
	 * skipping the still-state check and control mirroring. Example: sliding right into a bend
	 * walled above and ahead leaves only down open, so the character turns down on its own.
	 */
	private void moveAssisted(){

		boolean canMoveUp = true;
		boolean canMoveDown = true;
		boolean canMoveLeft = true;
		boolean canMoveRight = true;
		
		// Closing the reverse of currentDirection stops the character bouncing back the way it
		// came; with currentDirection -1 no direction is closed here.
		switch (currentDirection) {
			case DIRECTION_UP:
				canMoveDown = false;
				break;
			case DIRECTION_DOWN:
				canMoveUp = false;
				break;
			case DIRECTION_LEFT:
				canMoveRight = false;
				break;
			case DIRECTION_RIGHT:	
				canMoveLeft = false;
				break;
		}
		
		//intersect walls
		float characterX = gameScreen.characterPos.getX();
		float characterY = gameScreen.characterPos.getY();
		float characterYUp = characterY+gameScreen.mazeCellHeight;
		float characterYDown = characterY-gameScreen.mazeCellHeight;
		float characterXLeft = characterX-gameScreen.mazeCellWidth;
		float characterXRight = characterX+gameScreen.mazeCellWidth;
		
		for(int i=0; i<gameScreen.wallsRect.size; i++){
			Rectangle wallRect = gameScreen.wallsRect.get(i).getBoundingRectangle();
						
			// Only walls whose lower-left corner lies within two cell widths of the character are
			// tested.
			if(Vector2.dst(characterX, characterY, wallRect.x, wallRect.y) <= 2*gameScreen.mazeCellWidth){
			
				//check up direction
				if(canMoveUp && Intersector.intersectSegments(characterX, characterY, characterX, characterYUp, wallRect.x, wallRect.y, wallRect.x+wallRect.width, wallRect.y, null) ){
					canMoveUp = false;
				}else if(Intersector.intersectSegments(characterX, characterY, characterX, characterYUp, wallRect.x, wallRect.y, wallRect.x, wallRect.y+wallRect.height, null) ){
					canMoveUp = false;
				}
				
				//check down direction
				if(canMoveDown && Intersector.intersectSegments(characterX, characterY, characterX, characterYDown, wallRect.x, wallRect.y, wallRect.x+wallRect.width, wallRect.y, null) ){
					canMoveDown = false;
				}else if(Intersector.intersectSegments(characterX, characterY, characterX, characterYDown, wallRect.x, wallRect.y, wallRect.x, wallRect.y+wallRect.height, null) ){
					canMoveDown = false;
				}
				
				//check left direction
				if(canMoveLeft && Intersector.intersectSegments(characterX, characterY, characterXLeft, characterY, wallRect.x, wallRect.y, wallRect.x+wallRect.width, wallRect.y, null) ){
					canMoveLeft = false;
				}else if(Intersector.intersectSegments(characterX, characterY, characterXLeft, characterY, wallRect.x, wallRect.y, wallRect.x, wallRect.y+wallRect.height, null) ){
					canMoveLeft = false;
				}
				
				//check right direction
				if(canMoveRight && Intersector.intersectSegments(characterX, characterY, characterXRight, characterY, wallRect.x, wallRect.y, wallRect.x+wallRect.width, wallRect.y, null) ){
					canMoveRight = false;
				}else if(Intersector.intersectSegments(characterX, characterY, characterXRight, characterY, wallRect.x, wallRect.y, wallRect.x, wallRect.y+wallRect.height, null) ){
					canMoveRight = false;
				}
			}
		}
		
		//move only when a single direction is open
		int openDirections = (canMoveUp ? 1 : 0) + (canMoveDown ? 1 : 0) + (canMoveLeft ? 1 : 0) + (canMoveRight ? 1 : 0);
		// No open direction is a dead end and two or more a junction; in both cases the character
		// rests and waits for the player.
		if(openDirections == 1){
			if(canMoveUp){
				move(DIRECTION_UP, true, true);
			}else if(canMoveDown){
				move(DIRECTION_DOWN, true, true);
			}else if(canMoveLeft){
				move(DIRECTION_LEFT, true, true);
			}else if(canMoveRight){
				move(DIRECTION_RIGHT, true, true);
			}
		}
	}
	
	/**
	 * Chooses and starts an enemy's next slide. A random direction is swept from the enemy's
	 * centre cell by cell with the same wall, step-back and side-opening tests as move, without
	 * move's ice and goal checks. If the sweep leaves the enemy where it started, another
	 * direction is drawn; otherwise EnemyGO.beginMove receives the stop point and direction.
	 */
	private void moveEnemy(EnemyGO enemy){
		boolean areValidPos = false;
		int nextDirection = 0;
		float nextCharX = 0;
		float nextCharY = 0;
		
		while(!areValidPos){
			//pick a random direction, trying to avoid going back the way it came
			int direction = enemy.getLastDirection();
			// Turns the enemy's last direction into its reverse, the direction to avoid; any other
			// last direction leaves up as the one to avoid.
			switch (direction) {
				case DIRECTION_UP:
					direction = DIRECTION_DOWN;
					break;
				case DIRECTION_DOWN:
					direction = DIRECTION_UP;
					break;
				case DIRECTION_LEFT:
					direction = DIRECTION_RIGHT;
					break;
				case DIRECTION_RIGHT:
					direction = DIRECTION_LEFT;
					break;
				default:
					direction = DIRECTION_UP;
					break;
			}
					
			// Up to three draws are made to avoid the reverse, so it is still chosen with chance
			// (1/4)^3 = 1/64, which lets an enemy leave a dead end.
			int rDirection = MathUtils.random(0,3);
			if(rDirection == direction){
				for(int i=0; i<2; i++){
					rDirection = MathUtils.random(0,3);
					if(rDirection != direction){
						break;
					}
				}
			}
			direction = rDirection;
			
			boolean stopLine = false;
			float startCharX = enemy.getPos().getX()+enemy.getPos().getOriginX();
			float startCharY = enemy.getPos().getY()+enemy.getPos().getOriginY();
			float testCharX = startCharX;
			float testCharY = startCharY;
					
			boolean blankSpaceOnRight = false;
			boolean blankSpaceOnLeft = false;
			boolean stopLastLine = false;
			// The sweep ends at a wall, or at the first cell with no wall on one side, a side
			// opening where the enemy picks again on its next move.
			while(!stopLine && !blankSpaceOnRight && !blankSpaceOnLeft){
				switch (direction) {
					case DIRECTION_UP:
						testCharY += gameScreen.mazeCellHeight;
						break;
					case DIRECTION_DOWN:
						testCharY -= gameScreen.mazeCellHeight;
						break;
					case DIRECTION_LEFT:
						testCharX -= gameScreen.mazeCellWidth;
						break;
					case DIRECTION_RIGHT:
						testCharX += gameScreen.mazeCellWidth;
						break;
				}
				
				for(int k=0; k<gameScreen.wallsRect.size; k++){
					Rectangle wallRect = gameScreen.wallsRect.get(k).getBoundingRectangle();
							
					if(Vector2.dst(testCharX, testCharY, wallRect.x, wallRect.y) <= 2*gameScreen.mazeCellWidth){
						//check wall edges
						if(!stopLine && Intersector.intersectSegments(startCharX, startCharY, testCharX, testCharY, wallRect.x, wallRect.y, wallRect.x+wallRect.width, wallRect.y, null) ){
							stopLine = true;
							stopLastLine = true;
						}else if(!stopLine && Intersector.intersectSegments(startCharX, startCharY, testCharX, testCharY, wallRect.x, wallRect.y, wallRect.x, wallRect.y+wallRect.height, null) ){
							stopLine = true;
							stopLastLine = true;
						}
					}
				}
						
				//step back from the wall
				if(stopLastLine){
					// Undoes the step that crossed the wall, so the stop point is the last cell
					// before it.
					switch (direction) {
						case DIRECTION_UP:
							testCharY -= gameScreen.mazeCellHeight;
							break;
						case DIRECTION_DOWN:
							testCharY += gameScreen.mazeCellHeight;
							break;
						case DIRECTION_LEFT:
							testCharX += gameScreen.mazeCellWidth;
							break;
						case DIRECTION_RIGHT:
							testCharX -= gameScreen.mazeCellWidth;
							break;
					}
					stopLastLine = false;
				}
				
				//side points, perpendicular to the direction
				float leftTestCharX = 0;
				float leftTestCharY = 0;
				float rightTestCharX = 0;
				float rightTestCharY = 0;
				
				switch (direction) {
					case DIRECTION_UP:
						leftTestCharX = testCharX - gameScreen.mazeCellWidth;
						leftTestCharY = testCharY;
						rightTestCharX = testCharX + gameScreen.mazeCellWidth;
						rightTestCharY = testCharY;
						break;
					case DIRECTION_DOWN:
						leftTestCharX = testCharX - gameScreen.mazeCellWidth;
						leftTestCharY = testCharY;
						rightTestCharX = testCharX + gameScreen.mazeCellWidth;
						rightTestCharY = testCharY;
						break;
					case DIRECTION_LEFT:
						leftTestCharX = testCharX;
						leftTestCharY = testCharY - gameScreen.mazeCellHeight;
						rightTestCharX = testCharX;
						rightTestCharY = testCharY + gameScreen.mazeCellHeight;
						break;
					case DIRECTION_RIGHT:
						leftTestCharX = testCharX;
						leftTestCharY = testCharY - gameScreen.mazeCellHeight;
						rightTestCharX = testCharX;
						rightTestCharY = testCharY + gameScreen.mazeCellHeight;
						break;
				}
				
				// Both sides start open and any nearby wall edge crossing the one-cell side ray
				// closes them; a side left open ends the sweep at this cell.
				blankSpaceOnLeft = true;
				blankSpaceOnRight = true;
				for(int k=0; k<gameScreen.wallsRect.size; k++){
					Rectangle wallRect = gameScreen.wallsRect.get(k).getBoundingRectangle();
					if(Vector2.dst(testCharX, testCharY, wallRect.x, wallRect.y) <= 2*gameScreen.mazeCellWidth){
						if(blankSpaceOnLeft && Intersector.intersectSegments(testCharX, testCharY, leftTestCharX, leftTestCharY, wallRect.x, wallRect.y, wallRect.x+wallRect.width, wallRect.y, null) ){
							blankSpaceOnLeft = false;
						}else if(blankSpaceOnLeft && Intersector.intersectSegments(testCharX, testCharY, leftTestCharX, leftTestCharY, wallRect.x, wallRect.y, wallRect.x, wallRect.y+wallRect.height, null) ){
							blankSpaceOnLeft = false;
						}
						
						if(blankSpaceOnRight && Intersector.intersectSegments(testCharX, testCharY, rightTestCharX, rightTestCharY, wallRect.x, wallRect.y, wallRect.x+wallRect.width, wallRect.y, null) ){
							blankSpaceOnRight = false;
						}else if(blankSpaceOnRight && Intersector.intersectSegments(testCharX, testCharY, rightTestCharX, rightTestCharY, wallRect.x, wallRect.y, wallRect.x, wallRect.y+wallRect.height, null) ){
							blankSpaceOnRight = false;
						}
					}
				}
				
				// Recorded on every step, so when the loop ends these hold the final stop point;
				// if no step survived, the outer loop draws a new direction.
				if(startCharX != testCharX || startCharY != testCharY){
					areValidPos = true;
					nextDirection = direction;
					nextCharX = testCharX;
					nextCharY = testCharY;
				}
			}
		}
		
		enemy.beginMove(nextCharX, nextCharY, nextDirection);
	}
	
	private void resetLevel(){
		// The creation sound loops until update stops it as the begin state ends.
		gameScreen.game.soundManager.loopSound(gameScreen.game.assetManager.levelCreationSound);
		isClockTicking = false;
		
		resetTraceLines();
		
		currentDirection = -1;
		state = STATE_BEGIN_LEVEL;
		stateTimer = 0;
		
		gameScreen.game.bulletsPool.freeAll(bullets);
		bullets.clear();
		
		// A positive levelTime marks a timed level. Bonus time already added to levelTime by
		// useHelp is split back out: levelTime 80, two hints and a 10-second bonus give
		// remainingTime 60 and hintsTime 20.
		if(gameScreen.levelTime > 0){
			remainingTime = gameScreen.levelTime - usedHelps * gameScreen.game.gameParams.getHintsParams().getTimeTrialAdditionalTime();
			hintsTime = usedHelps * gameScreen.game.gameParams.getHintsParams().getTimeTrialAdditionalTime();
		}
		
		//start pos
		gameScreen.characterPos.setPosition(gameScreen.mazeRect.x + levelFile.getS().x * gameScreen.mazeCellWidth + gameScreen.mazeCellWidth * 0.5f - gameScreen.characterPos.getBoundingRectangle().getWidth() * 0.5f, gameScreen.mazeRect.y + levelFile.getS().y * gameScreen.mazeCellHeight + gameScreen.mazeCellHeight * 0.5f - gameScreen.characterPos.getBoundingRectangle().getHeight() * 0.5f);
		
		//enemies pos
		Map<Integer, Integer> usedAnimTypes = new HashMap<Integer, Integer>();
		// Dead enemies are left where they are; each live enemy goes back to the cell at its own
		// index in levelFile.getE().
		for(int i=0; i<enemies.size; i++){
			if(enemies.get(i).getState() != EnemyGO.STATE_DEAD){
				Vector2 pos = levelFile.getE().get(i);
				enemies.get(i).setState(EnemyGO.STATE_IDLE);
				enemies.get(i).getPos().setPosition(gameScreen.mazeRect.x + pos.x * gameScreen.mazeCellWidth + gameScreen.mazeCellWidth * 0.5f - gameScreen.mazeCellHeight * 0.4f, gameScreen.mazeRect.y + pos.y * gameScreen.mazeCellHeight + gameScreen.mazeCellHeight * 0.5f - gameScreen.mazeCellHeight * 0.4f);
				
				//animation
				int animType = MathUtils.random(0, 2);
				// Draws again until a type not yet used is found, so live enemies get distinct
				// animation types out of the three.
				while(usedAnimTypes.containsKey(animType)){
					animType = MathUtils.random(0, 2);
				}
				usedAnimTypes.put(animType, animType);
				enemies.get(i).setAnimType(animType);
			}
		}
		
		//set walls pos
		float maxWallsY = -5000;
		// Running min and max of the raised walls' heights, found in the loop below and used to
		// stagger the drop.
		float minWallsY = 5000;
		for(int i=0; i<gameScreen.wallsRect.size; i++){
			gameScreen.wallsRect.get(i).setPosition(gameScreen.wallsRect.get(i).getX(), gameScreen.wallsRect.get(i).getY() + gameScreen.screenHeight);
			if(gameScreen.wallsRect.get(i).getBoundingRectangle().y > maxWallsY){
				maxWallsY = gameScreen.wallsRect.get(i).getBoundingRectangle().y;
			}
			if(gameScreen.wallsRect.get(i).getBoundingRectangle().y < minWallsY){
				minWallsY = gameScreen.wallsRect.get(i).getBoundingRectangle().y;
			}
		}
		
		//play walls animation
		for(int i=0; i<gameScreen.wallsRect.size; i++){
			Polygon wall = gameScreen.wallsRect.get(i);
			
			// tPercent is 0 for the lowest wall and 1 for the highest, so lower walls fall first.
			// The pause is tPercent × 1.275 s and the fall 0.225 s, so the highest wall lands
			// exactly at 1.5 s; a wall halfway up pauses 0.6375 s.
			float tPercent = (wall.getY() - minWallsY)/(maxWallsY - minWallsY);
			float finalWallsTime = BEGIN_LEVEL_TRANSITION_TIME;
			float semifinalWallsTime = 0.85f * finalWallsTime;
			float wallsPauseTime = tPercent * semifinalWallsTime;
			float wallTime = 0.15f * finalWallsTime;
			
			Timeline.createSequence().pushPause(wallsPauseTime).push(Tween.to(wall, PolygonTweenAccessor.POSITION, wallTime).target(wall.getX(), wall.getY() - gameScreen.screenHeight)).start(gameScreen.game.tweenManager);
		}
		
		//play ice floor walls sequence animation
		for(int i=0; i<gameScreen.iceFloors.size; i++){
			Polygon iceFloor = gameScreen.iceFloors.get(i);
			// Ice floors start at scale 0 and grow for BEGIN_LEVEL_TRANSITION_TIME/3 = 0.5 s,
			// starting once the walls have landed.
			iceFloor.setScale(0, 0);
			Timeline.createSequence().pushPause(BEGIN_LEVEL_TRANSITION_TIME).push(Tween.to(gameScreen.iceFloors.get(i), PolygonTweenAccessor.SCALE, BEGIN_LEVEL_TRANSITION_TIME/3f).target(1,1)).start(gameScreen.game.tweenManager);
		}
		
		//play enemies sequence animation
		for(int i=0; i<enemies.size; i++){
			if(enemies.get(i).getState() != EnemyGO.STATE_DEAD){
				// Live enemies start at scale 0 and grow in after the walls land, like the ice
				// floors.
				enemies.get(i).getPos().setScale(0, 0);
				Timeline.createSequence().pushPause(BEGIN_LEVEL_TRANSITION_TIME).push(Tween.to(enemies.get(i).getPos(), PolygonTweenAccessor.SCALE, BEGIN_LEVEL_TRANSITION_TIME/3f).target(1,1)).start(gameScreen.game.tweenManager);
			}
		}
		
		//play traps
		for(int i=0; i<traps.size; i++){
			if(traps.get(i).state == TrapGO.STATE_ALIVE){
				//move trap above the screen, then drop it with the walls
				traps.get(i).rect.setY(traps.get(i).rect.getY() + gameScreen.screenHeight);
				// Traps are measured against the same raised wall bounds, so a trap drops together
				// with walls at its height.
				float tPercent = (traps.get(i).rect.getY() - minWallsY)/(maxWallsY - minWallsY);
				float finalWallsTime = BEGIN_LEVEL_TRANSITION_TIME;
				float semifinalWallsTime = 0.85f * finalWallsTime;
				float wallsPauseTime = tPercent * semifinalWallsTime;
				float wallTime = 0.15f * finalWallsTime;
				
				Timeline.createSequence().pushPause(wallsPauseTime).
				push(Tween.to(traps.get(i).rect, RectangleTweenAccessor.POSITION, wallTime).target(traps.get(i).rect.getX(), traps.get(i).rect.getY() - gameScreen.screenHeight)).
				start(gameScreen.game.tweenManager);
			}
		}
		
		//play character sequence animation
		gameScreen.characterPos.setScale(0, 0);
		// Character and both goal shapes grow over 0.5 s after the walls land, so they are still
		// growing when update switches to STATE_STILL at 1.5 s.
		Timeline.createSequence().pushPause(BEGIN_LEVEL_TRANSITION_TIME).push(Tween.to(gameScreen.characterPos, PolygonTweenAccessor.SCALE, BEGIN_LEVEL_TRANSITION_TIME/3f).target(1,1)).start(gameScreen.game.tweenManager);
		
		//play goal sequence animation
		gameScreen.goalPos.setScale(0, 0);
		Timeline.createSequence().pushPause(BEGIN_LEVEL_TRANSITION_TIME).push(Tween.to(gameScreen.goalPos, PolygonTweenAccessor.SCALE, BEGIN_LEVEL_TRANSITION_TIME/3f).target(1,1)).start(gameScreen.game.tweenManager);
		gameScreen.goalPos2.setScale(0, 0);
		Timeline.createSequence().pushPause(BEGIN_LEVEL_TRANSITION_TIME).push(Tween.to(gameScreen.goalPos2, PolygonTweenAccessor.SCALE, BEGIN_LEVEL_TRANSITION_TIME/3f).target(1,1)).start(gameScreen.game.tweenManager);
		
		//fog
		if(gameScreen.category.equals("fog")){
			// In the fog category the radius is kept in both x and y of fogRadius; it starts at
			// maxFogRadius and closes to minFogRadius after the entry.
			gameScreen.fogRadius.setPosition(gameScreen.maxFogRadius, gameScreen.maxFogRadius);
			Timeline.createSequence().pushPause(BEGIN_LEVEL_TRANSITION_TIME).push(Tween.to(gameScreen.fogRadius, RectangleTweenAccessor.POSITION, BEGIN_LEVEL_TRANSITION_TIME/3f).target(gameScreen.minFogRadius, gameScreen.minFogRadius)).start(gameScreen.game.tweenManager);
		}
	}
	
	/**
	 * Shows the direction arrows around the resting character. Running arrow tweens are killed
	 * first so each call does not leave earlier endless pulses running, then each arrow sits 1.5 ×
	 * originX from the character centre with a 0.5–0.75 scale pulse. Arrows whose one-cell ray
	 * crosses a nearby wall edge are hidden, as is the arrow pointing back along the last trace
	 * segment.
	 */
	private void setArrows(){
		gameScreen.game.tweenManager.killTarget(gameScreen.arrowUpPolygon);
		gameScreen.game.tweenManager.killTarget(gameScreen.arrowDownPolygon);
		gameScreen.game.tweenManager.killTarget(gameScreen.arrowLeftPolygon);
		gameScreen.game.tweenManager.killTarget(gameScreen.arrowRightPolygon);
		
		float arrowEndDistance = gameScreen.characterPos.getOriginX()*1.5f;
		
		// All arrows start visible; the tests below can only hide them.
		gameScreen.showUpArrow = true;
		gameScreen.showDownArrow = true;
		gameScreen.showLeftArrow = true;
		gameScreen.showRightArrow = true;
		
		gameScreen.arrowUpPolygon.setPosition(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX() - gameScreen.arrowUpPolygon.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY() + arrowEndDistance - gameScreen.arrowUpPolygon.getOriginY());
		gameScreen.arrowDownPolygon.setPosition(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX() - gameScreen.arrowDownPolygon.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY() - arrowEndDistance - gameScreen.arrowDownPolygon.getOriginY());
		gameScreen.arrowLeftPolygon.setPosition(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX() - arrowEndDistance - gameScreen.arrowLeftPolygon.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY() - gameScreen.arrowLeftPolygon.getOriginY());
		gameScreen.arrowRightPolygon.setPosition(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX() + arrowEndDistance - gameScreen.arrowRightPolygon.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY() - gameScreen.arrowRightPolygon.getOriginY());
		
		//animate each of the arrows
		Timeline.createSequence().
		push(Tween.set(gameScreen.arrowUpPolygon, PolygonTweenAccessor.SCALE).target(0.5f,0.5f)).
		push(Tween.to(gameScreen.arrowUpPolygon, PolygonTweenAccessor.SCALE, 0.75f ).target(0.75f,0.75f)).
		push(Tween.to(gameScreen.arrowUpPolygon, PolygonTweenAccessor.SCALE, 0.75f ).target(0.5f,0.5f)).
		repeat(Tween.INFINITY, 0f).
		start(gameScreen.game.tweenManager);
		
		Timeline.createSequence().
		push(Tween.set(gameScreen.arrowDownPolygon, PolygonTweenAccessor.SCALE).target(0.5f,0.5f)).
		push(Tween.to(gameScreen.arrowDownPolygon, PolygonTweenAccessor.SCALE, 0.75f ).target(0.75f,0.75f)).
		push(Tween.to(gameScreen.arrowDownPolygon, PolygonTweenAccessor.SCALE, 0.75f ).target(0.5f,0.5f)).
		repeat(Tween.INFINITY, 0f).
		start(gameScreen.game.tweenManager);
		
		Timeline.createSequence().
		push(Tween.set(gameScreen.arrowLeftPolygon, PolygonTweenAccessor.SCALE).target(0.5f,0.5f)).
		push(Tween.to(gameScreen.arrowLeftPolygon, PolygonTweenAccessor.SCALE, 0.75f ).target(0.75f,0.75f)).
		push(Tween.to(gameScreen.arrowLeftPolygon, PolygonTweenAccessor.SCALE, 0.75f ).target(0.5f,0.5f)).
		repeat(Tween.INFINITY, 0f).
		start(gameScreen.game.tweenManager);
		
		Timeline.createSequence().
		push(Tween.set(gameScreen.arrowRightPolygon, PolygonTweenAccessor.SCALE).target(0.5f,0.5f)).
		push(Tween.to(gameScreen.arrowRightPolygon, PolygonTweenAccessor.SCALE, 0.75f ).target(0.75f,0.75f)).
		push(Tween.to(gameScreen.arrowRightPolygon, PolygonTweenAccessor.SCALE, 0.75f ).target(0.5f,0.5f)).
		repeat(Tween.INFINITY, 0f).
		start(gameScreen.game.tweenManager);

		
		// Unlike move and moveAssisted, these rays start from the character's centre.
		float characterCenterX = gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX();
		float characterCenterY = gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY();
		float characterYUp = characterCenterY + gameScreen.mazeCellHeight;
		float characterYDown = characterCenterY - gameScreen.mazeCellHeight;
		float characterXLeft = characterCenterX - gameScreen.mazeCellWidth;
		float characterXRight = characterCenterX + gameScreen.mazeCellWidth;
		
		//check intersection between arrows and walls.
		for(int i=0; i<gameScreen.wallsRect.size; i++){
			Rectangle wallRect = gameScreen.wallsRect.get(i).getBoundingRectangle();
			float distance = Vector2.dst(characterCenterX, characterCenterY, wallRect.x, wallRect.y);
			if(distance <= 2*gameScreen.mazeCellWidth){
				//up
				if(Intersector.intersectSegments(characterCenterX, characterCenterY, characterCenterX, characterYUp, wallRect.x, wallRect.y, wallRect.x+wallRect.width, wallRect.y, intersectionPoint) ){
					gameScreen.showUpArrow = false;
				}else if(Intersector.intersectSegments(characterCenterX, characterCenterY, characterCenterX, characterYUp, wallRect.x, wallRect.y, wallRect.x, wallRect.y+wallRect.height, intersectionPoint) ){
					gameScreen.showUpArrow = false;
				}
				
				//down
				if(Intersector.intersectSegments(characterCenterX, characterCenterY, characterCenterX, characterYDown, wallRect.x, wallRect.y, wallRect.x+wallRect.width, wallRect.y, intersectionPoint) ){
					gameScreen.showDownArrow = false;
				}else if(Intersector.intersectSegments(characterCenterX, characterCenterY, characterCenterX, characterYDown, wallRect.x, wallRect.y, wallRect.x, wallRect.y+wallRect.height, intersectionPoint) ){
					gameScreen.showDownArrow = false;
				}
				
				//left
				if(Intersector.intersectSegments(characterCenterX, characterCenterY, characterXLeft, characterCenterY, wallRect.x, wallRect.y, wallRect.x+wallRect.width, wallRect.y, intersectionPoint) ){
					gameScreen.showLeftArrow = false;
				}else if(Intersector.intersectSegments(characterCenterX, characterCenterY, characterXLeft, characterCenterY, wallRect.x, wallRect.y, wallRect.x, wallRect.y+wallRect.height, intersectionPoint) ){
					gameScreen.showLeftArrow = false;
				}
				
				//right
				if(Intersector.intersectSegments(characterCenterX, characterCenterY, characterXRight, characterCenterY, wallRect.x, wallRect.y, wallRect.x+wallRect.width, wallRect.y, intersectionPoint) ){
					gameScreen.showRightArrow = false;
				}else if(Intersector.intersectSegments(characterCenterX, characterCenterY, characterXRight, characterCenterY, wallRect.x, wallRect.y, wallRect.x, wallRect.y+wallRect.height, intersectionPoint) ){
					gameScreen.showRightArrow = false;
				}
			}
		}
		
		//hide the arrow pointing back along the last trace
		if(traceLines.size >= 2){
			// Needs two trace points to have a segment; resetLevelWithoutTransition calls
			// setArrows before adding any point, so no arrow is hidden for the trace there.
			float x2 = traceLines.get(traceLines.size-1).x;
			float y2 = traceLines.get(traceLines.size-1).y;
			float x1 = traceLines.get(traceLines.size-2).x;
			float y1 = traceLines.get(traceLines.size-2).y;
			
			//fix direction just in case last trace has length 0
			if(x2 == x1 && y2 == y1){
				// When the last two points coincide, earlier points are taken as the segment start
				// until one differs or index 0 is reached.
				int count = traceLines.size - 2;
				while(x2 == x1 && y2 == y1 && count >= 1){
					count--;
					x1 = traceLines.get(count).x;
					y1 = traceLines.get(count).y;
				}
			}
			
			// The 0.1-pixel tolerances accept only axis-aligned segments; a segment heading right
			// (x2 > x1) hides the left arrow, and likewise for the other three.
			if(x2 != x1 || y2 != y1){
				if(x2 > x1 && Math.abs(x2-x1) > 0.1f && Math.abs(y2-y1) < 0.1f){
					gameScreen.showLeftArrow = false;
				}else if(x2 < x1 && Math.abs(x2-x1) > 0.1f && Math.abs(y2-y1) < 0.1f){
					gameScreen.showRightArrow = false;
				}else if(y2 > y1 && Math.abs(y2-y1) > 0.1f && Math.abs(x2-x1) < 0.1f){
					gameScreen.showDownArrow = false;
				}else if(y2 < y1 && Math.abs(y2-y1) > 0.1f && Math.abs(x2-x1) < 0.1f){
					gameScreen.showUpArrow = false;
				}
			}
		}
	}
	
	/**
	 * Runs in update each time a slide reaches its corner. When the goal contains the character's
	 * bounding-box centre it sets STATE_LEVEL_COMPLETE, stops the clock, opens the level complete
	 * window, saves, sends tracking and a game-services snapshot, opens the fog and checks
	 * unlocks. Leaving STATE_STILL makes update skip the assisted move and the enemy, trap and
	 * clock logic from then on.
	 */
	private void validateLevelComplete(){
		if(gameScreen.goalPos.contains(gameScreen.characterPos.getX() + gameScreen.characterPos.getBoundingRectangle().getWidth() * 0.5f, gameScreen.characterPos.getY() + gameScreen.characterPos.getBoundingRectangle().getHeight() * 0.5f)){

			state = STATE_LEVEL_COMPLETE;
			
			gameScreen.game.soundManager.stopSound(gameScreen.game.assetManager.clockTickingSound);
			gameScreen.game.soundManager.playSound(gameScreen.game.assetManager.levelCompleteSound);
			
			isClockTicking = false;
			
			//display level complete window
			int levelExperience = gameScreen.game.saveDataManager.getExperienceGained(gameScreen.category, gameScreen.level, gameScreen.levelFile.getC());
			// Experience and player level values are read before setLevelComplete is called below,
			// so the window gets them as they stood before this completion was saved.
			gameScreen.levelCompleteWindow.init(gameScreen.game.saveDataManager.playerLevel, gameScreen.game.saveDataManager.playerExperience, gameScreen.game.saveDataManager.playerLevelExperience, levelExperience);
			
			//save
			gameScreen.game.saveDataManager.setLevelComplete(gameScreen.category, gameScreen.level, gameScreen.levelFile.getC());
			
			//tracking
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("category", gameScreen.category);
			parameters.put("level", gameScreen.level);
			gameScreen.game.trackerManager.sendEvent("level_complete", parameters);
			
			if(gameScreen.game.saveDataManager.isFirstLevelWon()){
				gameScreen.game.trackerManager.trackFirstWin();
			}
			
			//game services, saving a snapshot of the player state
			gameScreen.game.gameServicesInterface.saveSnapshot(gameScreen.game.saveDataManager.getPlayerState());
			
			//fog
			if(gameScreen.category.equals("fog")){
				Timeline.
				createSequence().
				push(Tween.to(gameScreen.fogRadius, RectangleTweenAccessor.POSITION, 0.5f).target(gameScreen.maxFogRadius, gameScreen.maxFogRadius)).
				start(gameScreen.game.tweenManager);
			}
			
			// Runs after setLevelComplete, so it compares against save data as updated by that
			// call.
			checkIfCategoryUnlocked();
		}
	}
	
	/**
	 * Updates the trace as a slide starts; the last point is the head that update drags to the
	 * corner. With one point or none, a head is added at the character centre. Otherwise
	 * zero-length tails are trimmed and the last segment's direction read: moving back along it
	 * reuses the head, so the segment shrinks as the character walks back, and any other move
	 * keeps the old head as a corner and adds a new one. Example: trace (0,0)->(120,0) with a left
	 * move keeps two points and drags (120,0) back.
	 */
	private void validateNewTrace(int direction){
		int lastDirection = -1;
		
		if(traceLines.size > 1){
			float x1 = traceLines.get(traceLines.size-2).x;
			float y1 = traceLines.get(traceLines.size-2).y;
			float x2 = traceLines.get(traceLines.size-1).x;
			float y2 = traceLines.get(traceLines.size-1).y;
			
			//fix if line length is 0
			while((Math.abs(x2-x1) <= 1) && (Math.abs(y2-y1) <= 1) && traceLines.size > 2){
				traceLines.removeIndex(traceLines.size-1);
				x1 = traceLines.get(traceLines.size-2).x;
				y1 = traceLines.get(traceLines.size-2).y;
				x2 = traceLines.get(traceLines.size-1).x;
				y2 = traceLines.get(traceLines.size-1).y;
			}
			
			// The loop above removes trailing points within 1 pixel of the one before, keeping at
			// least two; the last segment's direction is then read with the same 1-pixel
			// tolerance.
			if		((Math.abs(x2-x1) <= 1) && (y2 > y1)){
				lastDirection = DIRECTION_UP;
			}else if((Math.abs(x2-x1) <= 1) && (y2 < y1)){
				lastDirection = DIRECTION_DOWN;
			}else if((x2 > x1) && (Math.abs(y2-y1) <= 1)){
				lastDirection = DIRECTION_RIGHT;
			}else if((x2 < x1) && (Math.abs(y2-y1) <= 1)){
				lastDirection = DIRECTION_LEFT;
			}
			
			// lastDirection stays -1 when the last segment is zero-length or not axis-aligned;
			// then a zero-length tail is dropped before a new head is added, so points do not
			// stack.
			if(lastDirection >  -1){
				//moving back along the last trace, reuse it instead of adding another one
				if((lastDirection == DIRECTION_UP && direction == DIRECTION_DOWN) || (lastDirection == DIRECTION_DOWN && direction == DIRECTION_UP) || (lastDirection == DIRECTION_RIGHT && direction == DIRECTION_LEFT) || (lastDirection == DIRECTION_LEFT && direction == DIRECTION_RIGHT)){
					traceLines.get(traceLines.size-1).set(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY());
				}else{
					//add a new trace
					Vector2 v = gameScreen.game.vectorsPools.obtain();
					v.set(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY());
					traceLines.add(v);
				}
			}else{
				//line length is 0
				if(Math.abs(x2-x1) <= 1 && Math.abs(y2-y1) <= 1){
					traceLines.removeIndex(traceLines.size-1);
				}
				
				//add new trace
				Vector2 v = gameScreen.game.vectorsPools.obtain();
				v.set(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY());
				traceLines.add(v);
			}
		}else{
			//add new trace
			Vector2 v = gameScreen.game.vectorsPools.obtain();
			v.set(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY());
			traceLines.add(v);
		}
	}
	
	/**
	 * Builds everything for a level and then calls resetLevel, which starts the entry animation.
	 * Enemies are created at their cell centres and traps at the pixel midpoint of their two grid
	 * vertices: with 40-pixel cells and the maze at the origin, vertices (2,3) and (2,4) give
	 * (80,140). The particles are 50-pixel squares whose origin is their centre.
	 */
	public void init(GameScreen gameScreen, LevelFileGO levelFile, boolean isMirrorControls){
		this.isClockTicking = false;
		this.currentDirection = -1;
		this.gameScreen = gameScreen;
		this.levelFile = levelFile;
		this.isMirrorControls = isMirrorControls;
		// Assist starts enabled; no other assignment to it appears in this class.
		this.isAssistEnabled = true;
		
		//initialize enemies if any
		enemies = new Array<EnemyGO>();
		traps = new Array<TrapGO>();
		bullets = new Array<BulletGO>();
		intersectionRect = new Rectangle();
		intersectionPoint = new Vector2();
		
		for(int i=0; i<this.levelFile.getE().size; i++){
			Vector2 pos = this.levelFile.getE().get(i);
			enemies.add(new EnemyGO(gameScreen.mazeRect.x + pos.x * gameScreen.mazeCellWidth + gameScreen.mazeCellWidth * 0.5f, gameScreen.mazeRect.y + pos.y * gameScreen.mazeCellHeight + gameScreen.mazeCellHeight * 0.5f, gameScreen.mazeCellHeight*0.8f, gameScreen.mazeCellWidth));
		}
		
		//initialize trap gos
		for(int i=0; i<this.levelFile.getT().size; i++){
			// This is the level-file TrapGO type, not the game-object TrapGO imported above; its
			// values feed the constructor of the game trap.
			com.symenia.games.classic.maze.labyrinth.go.levelfile.TrapGO trapGOJSON = this.levelFile.getT().get(i);
			float tv1x = gameScreen.mazeRect.x + trapGOJSON.getV1().x * gameScreen.mazeCellWidth;
			float tv1y = gameScreen.mazeRect.y + trapGOJSON.getV1().y * gameScreen.mazeCellHeight;
			float tv2x = gameScreen.mazeRect.x + trapGOJSON.getV2().x * gameScreen.mazeCellWidth;
			float tv2y = gameScreen.mazeRect.y + trapGOJSON.getV2().y * gameScreen.mazeCellHeight;
			Vector2 pos = new Vector2(0.5f * (tv1x + tv2x), 0.5f * (tv1y + tv2y));
			TrapGO trapGO = new TrapGO(pos, trapGOJSON.getD(), trapGOJSON.getF(), trapGOJSON.getS(), trapGOJSON.getDs(), gameScreen.mazeCellWidth);
			traps.add(trapGO);
		}
		
		//initialize traceLines array
		traceLines = new Array<Vector2>();
		
		//initialize clue pos
		cluesPos = new Array<Vector2>();
		
		//initialize poligons
		float[] verts = new float[8];
		float size = GAME_OVER_PARTICES_SIZE;
		verts[0] = 0;
		verts[1] = 0;
		
		verts[2] = size;
		verts[3] = 0;
		
		verts[4] = size;
		verts[5] = size;
		
		verts[6] = 0;
		verts[7] = size;
		
		gameOverPoly1 = new Polygon(verts);
		gameOverPoly2 = new Polygon(verts);
		gameOverPoly3 = new Polygon(verts);
		gameOverPoly4 = new Polygon(verts);
		
		gameOverPoly5 = new Polygon(verts);
		gameOverPoly6 = new Polygon(verts);
		gameOverPoly7 = new Polygon(verts);
		gameOverPoly8 = new Polygon(verts);
		
		gameOverPoly1.setOrigin(size*0.5f, size*0.5f);
		gameOverPoly2.setOrigin(size*0.5f, size*0.5f);
		gameOverPoly3.setOrigin(size*0.5f, size*0.5f);
		gameOverPoly4.setOrigin(size*0.5f, size*0.5f);
		
		gameOverPoly5.setOrigin(size*0.5f, size*0.5f);
		gameOverPoly6.setOrigin(size*0.5f, size*0.5f);
		gameOverPoly7.setOrigin(size*0.5f, size*0.5f);
		gameOverPoly8.setOrigin(size*0.5f, size*0.5f);
		
		resetLevel();
	}
	
	/**
	 * Restarts a timed level after its clock ran out, with the maze mirrored. The clock is
	 * refilled as in resetLevel, character and goals go back to their level-file cells, and every
	 * wall slides to its mirror image across the maze centre while squashing flat and back. The
	 * axis alternates between calls, and character and goals are then mirrored on each axis with
	 * an odd mirror count. It ends in STATE_BEGIN_LEVEL, so update adds the first trace point
	 * after 1.5 s.
	 */
	public void initTimeTrial(){
		gameScreen.game.soundManager.playSound(gameScreen.game.assetManager.timeTrialLevelSwapSound);
		
		isClockTicking = false;
		stateTimer = 0;
		currentDirection = -1;
		resetTraceLines();
		
		state = STATE_BEGIN_LEVEL;
		remainingTime = gameScreen.levelTime - usedHelps * gameScreen.game.gameParams.getHintsParams().getTimeTrialAdditionalTime();
		hintsTime = usedHelps * gameScreen.game.gameParams.getHintsParams().getTimeTrialAdditionalTime();
		
		gameScreen.timeLabel.setColor(whiteColor);
		gameScreen.hintsTimeLabel.setColor(whiteColor);
		
		//start pos
		gameScreen.characterPos.setPosition(gameScreen.mazeRect.x + levelFile.getS().x * gameScreen.mazeCellWidth + gameScreen.mazeCellWidth * 0.5f - gameScreen.characterPos.getBoundingRectangle().getWidth() * 0.5f, gameScreen.mazeRect.y + levelFile.getS().y * gameScreen.mazeCellHeight + gameScreen.mazeCellHeight * 0.5f - gameScreen.characterPos.getBoundingRectangle().getHeight() * 0.5f);
		
		//finish pos
		gameScreen.goalPos.setPosition(gameScreen.mazeRect.x + levelFile.getF().x * gameScreen.mazeCellWidth + gameScreen.mazeCellWidth * 0.5f - gameScreen.goalPos.getBoundingRectangle().getWidth() * 0.5f, gameScreen.mazeRect.y + levelFile.getF().y * gameScreen.mazeCellHeight + gameScreen.mazeCellHeight * 0.5f - gameScreen.goalPos.getBoundingRectangle().getHeight() * 0.5f);
		gameScreen.goalPos2.setPosition(gameScreen.mazeRect.x + levelFile.getF().x * gameScreen.mazeCellWidth + gameScreen.mazeCellWidth * 0.5f - gameScreen.goalPos2.getBoundingRectangle().getWidth() * 0.5f, gameScreen.mazeRect.y + levelFile.getF().y * gameScreen.mazeCellHeight + gameScreen.mazeCellHeight * 0.5f - gameScreen.goalPos2.getBoundingRectangle().getHeight() * 0.5f);
		
		// verticalCenter is an x value (the vertical centre line) and horizontalCenter a y value.
		float verticalCenter = gameScreen.mazeRect.x + gameScreen.mazeRect.width * 0.5f;
		float horizontalCenter = gameScreen.mazeRect.y + gameScreen.mazeRect.height * 0.5f;
		
		if(isWallsVerticalSwap){
			//move walls to new location
			for(int i=0; i<gameScreen.wallsRect.size; i++){
				
				float wallCenter = gameScreen.wallsRect.get(i).getBoundingRectangle().getY() + gameScreen.wallsRect.get(i).getBoundingRectangle().getHeight() * 0.5f;
				float diffWallCenter = Math.abs(wallCenter - horizontalCenter);
				float appearPosX = gameScreen.wallsRect.get(i).getBoundingRectangle().getX() + gameScreen.wallsRect.get(i).getOriginX();
				// Reflects the wall's centre across the middle: with the maze spanning y 0..400, a
				// centre at 120 moves to 280.
				float appearPosY = wallCenter < horizontalCenter ? horizontalCenter + diffWallCenter : horizontalCenter - diffWallCenter;
				
				// Moving and squashing to zero height and back (0.75 s each) run in parallel over
				// 1.5 s, the same length as the begin state; the target is an origin point that
				// keeps x.
				Timeline.createParallel().push(Tween.to(gameScreen.wallsRect.get(i), PolygonTweenAccessor.POSITION_ORIGIN, 1.5f).target(appearPosX, appearPosY)).beginSequence().push(Tween.to(gameScreen.wallsRect.get(i), PolygonTweenAccessor.SCALE, 0.75f).target(1, 0)).push(Tween.to(gameScreen.wallsRect.get(i), PolygonTweenAccessor.SCALE, 0.75f).target(1, 1)).end().start(gameScreen.game.tweenManager);
			}
			
			//flag walls as vertical swap
			isVerticalMirrored = !isVerticalMirrored;
		}else{
			//move walls to new location
			for(int i=0; i<gameScreen.wallsRect.size; i++){
				
				float wallCenter = gameScreen.wallsRect.get(i).getBoundingRectangle().getX() + gameScreen.wallsRect.get(i).getBoundingRectangle().getWidth() * 0.5f;
				float diffWallCenter = Math.abs(wallCenter - verticalCenter);
				// Same reflection on x: with the maze spanning x 0..400, a wall centre at 60 moves
				// to 340, and the wall squashes to zero width and back.
				float appearPosX = wallCenter < verticalCenter ? verticalCenter + diffWallCenter : verticalCenter - diffWallCenter;
				float appearPosY = gameScreen.wallsRect.get(i).getBoundingRectangle().getY() + gameScreen.wallsRect.get(i).getOriginY();
				
				Timeline.createParallel().push(Tween.to(gameScreen.wallsRect.get(i), PolygonTweenAccessor.POSITION_ORIGIN, 1.5f).target(appearPosX, appearPosY)).beginSequence().push(Tween.to(gameScreen.wallsRect.get(i), PolygonTweenAccessor.SCALE, 0.75f).target(0, 1)).push(Tween.to(gameScreen.wallsRect.get(i), PolygonTweenAccessor.SCALE, 0.75f).target(1, 1)).end().start(gameScreen.game.tweenManager);
			}
			
			//flag walls as horizontal swap
			isHorizontalMirrored = !isHorizontalMirrored;
		}
		
		isWallsVerticalSwap = !isWallsVerticalSwap;
		
		float characterPosX = gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX();
		float characterPosY = gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY();
		float goalPosX = gameScreen.goalPos.getX() + gameScreen.goalPos.getOriginX();
		float goalPosY = gameScreen.goalPos.getY() + gameScreen.goalPos.getOriginY();
		
		// Positions read here were just reset to the level-file cells, so the whole accumulated
		// mirror is applied each time rather than a change; with the centre line at x = 200 a
		// character centre at 60 becomes 340.
		if(isHorizontalMirrored){
			float diffCharacterPos = Math.abs(verticalCenter-characterPosX);
			if(characterPosX < verticalCenter){
				gameScreen.characterPos.setPosition(verticalCenter + diffCharacterPos - gameScreen.characterPos.getOriginX(), gameScreen.characterPos.getY());
			}else{
				gameScreen.characterPos.setPosition(verticalCenter - diffCharacterPos - gameScreen.characterPos.getOriginX(), gameScreen.characterPos.getY());
			}
			
			float diffGoalPos = Math.abs(verticalCenter-goalPosX);
			if(goalPosX < verticalCenter){
				gameScreen.goalPos.setPosition(verticalCenter + diffGoalPos - gameScreen.goalPos.getOriginX(), gameScreen.goalPos.getY());
				gameScreen.goalPos2.setPosition(verticalCenter + diffGoalPos - gameScreen.goalPos2.getOriginX(), gameScreen.goalPos2.getY());
			}else{
				gameScreen.goalPos.setPosition(verticalCenter - diffGoalPos - gameScreen.goalPos.getOriginX(), gameScreen.goalPos.getY());
				gameScreen.goalPos2.setPosition(verticalCenter - diffGoalPos - gameScreen.goalPos2.getOriginX(), gameScreen.goalPos2.getY());
			}
		}
		
		if(isVerticalMirrored){
			float diffCharacterPos = Math.abs(horizontalCenter-characterPosY);
			if(characterPosY < horizontalCenter){
				gameScreen.characterPos.setPosition(gameScreen.characterPos.getX(), horizontalCenter + diffCharacterPos - gameScreen.characterPos.getOriginY());
			}else{
				gameScreen.characterPos.setPosition(gameScreen.characterPos.getX(), horizontalCenter - diffCharacterPos - gameScreen.characterPos.getOriginY());
			}
			
			float diffGoalPos = Math.abs(horizontalCenter-goalPosY);
			if(goalPosY < horizontalCenter){
				gameScreen.goalPos.setPosition(gameScreen.goalPos.getX(), horizontalCenter + diffGoalPos - gameScreen.goalPos.getOriginY());
				gameScreen.goalPos2.setPosition(gameScreen.goalPos2.getX(), horizontalCenter + diffGoalPos - gameScreen.goalPos2.getOriginY());
			}else{
				gameScreen.goalPos.setPosition(gameScreen.goalPos.getX(), horizontalCenter - diffGoalPos - gameScreen.goalPos.getOriginY());
				gameScreen.goalPos2.setPosition(gameScreen.goalPos2.getX(), horizontalCenter - diffGoalPos - gameScreen.goalPos2.getOriginY());
			}
		}
		
		//play character sequence animation
		gameScreen.characterPos.setScale(0, 0);
		Timeline.createSequence().pushPause(BEGIN_LEVEL_TRANSITION_TIME).push(Tween.to(gameScreen.characterPos, PolygonTweenAccessor.SCALE, BEGIN_LEVEL_TRANSITION_TIME/3f).target(1,1)).start(gameScreen.game.tweenManager);
		
		//play goal sequence animation
		gameScreen.goalPos.setScale(0, 0);
		Timeline.createSequence().pushPause(BEGIN_LEVEL_TRANSITION_TIME).push(Tween.to(gameScreen.goalPos, PolygonTweenAccessor.SCALE, BEGIN_LEVEL_TRANSITION_TIME/3f).target(1,1)).start(gameScreen.game.tweenManager);
		gameScreen.goalPos2.setScale(0, 0);
		Timeline.createSequence().pushPause(BEGIN_LEVEL_TRANSITION_TIME).push(Tween.to(gameScreen.goalPos2, PolygonTweenAccessor.SCALE, BEGIN_LEVEL_TRANSITION_TIME/3f).target(1,1)).start(gameScreen.game.tweenManager);
	}
	
	/**
	 * Entry point for player input: the direction is mirrored when controls are mirrored, and
	 * unless destroyJoystick is set the move is accepted only in STATE_STILL.
	 */
	public void move(int direction, boolean destroyJoystick){
		move(direction, destroyJoystick, false);
	}
	
	/**
	 * Sweeps from the character's lower-left position one cell at a time. A step crossing a nearby
	 * wall's bottom or left bounding edge is undone and ends the sweep; the sweep also ends at the
	 * first cell open on either side, unless that cell is on ice, and on the goal. Example with
	 * 40-pixel cells from x = 100 moving right: 140 is clear, 180 crosses a wall at x = 150 and is
	 * undone, so the corner is 140.
	 */
	private void move(int direction, boolean destroyJoystick, boolean forceDirection){
		if(state == STATE_STILL || destroyJoystick){
	
			if(!forceDirection && isMirrorControls){
				direction = getMirroredDirection(direction);
			}
				
			float startX = this.gameScreen.characterPos.getX();
			float startY = this.gameScreen.characterPos.getY();
			
			float currentX = startX;
			float currentY = startY;		
					
			boolean stopLine = false;
			
			boolean blankSpaceOnRight = false;
			boolean blankSpaceOnLeft = false;
			boolean isColDestroyed = false;
			// isColDestroyed is cleared straight after the step-back, so only the goal test leaves
			// it true at the end of an iteration; a wall hit ends the loop through stopLine.
			while(!stopLine && !blankSpaceOnRight && !blankSpaceOnLeft && !isColDestroyed){

				switch (direction) {
					case DIRECTION_UP:
						currentY += gameScreen.mazeCellHeight;
						break;
					case DIRECTION_DOWN:
						currentY -= gameScreen.mazeCellHeight;
						break;
					case DIRECTION_LEFT:
						currentX -= gameScreen.mazeCellWidth;
						break;
					case DIRECTION_RIGHT:
						currentX += gameScreen.mazeCellWidth;
						break;
				}
				
				for(int k=0; k<this.gameScreen.wallsRect.size; k++){
					Rectangle wallRect = this.gameScreen.wallsRect.get(k).getBoundingRectangle();
							
					if(Vector2.dst(currentX, currentY, wallRect.x, wallRect.y) <= 2*this.gameScreen.mazeCellWidth){
						//check wall edges
						if(!stopLine && Intersector.intersectSegments(startX, startY, currentX, currentY, wallRect.x, wallRect.y, wallRect.x+wallRect.width, wallRect.y, null) ){
							stopLine = true;
							isColDestroyed = true;
						}else if(!stopLine && Intersector.intersectSegments(startX, startY, currentX, currentY, wallRect.x, wallRect.y, wallRect.x, wallRect.y+wallRect.height, null) ){
							stopLine = true;
							isColDestroyed = true;
						}
					}
				}
				
				//step back from the wall
				if(isColDestroyed){
					isColDestroyed = false;
					switch (direction) {
						case DIRECTION_UP:
							currentY = currentY - this.gameScreen.mazeCellHeight;
							break;
						case DIRECTION_DOWN:
							currentY = currentY + this.gameScreen.mazeCellHeight;
							break;
						case DIRECTION_LEFT:
							currentX = currentX + this.gameScreen.mazeCellWidth;
							break;
						case DIRECTION_RIGHT:
							currentX = currentX - this.gameScreen.mazeCellWidth;
							break;
					}
				}
				
				//side points, perpendicular to the direction
				float nextToItRightX = 0;
				float nextToItRightY = 0;
				float nextToItLeftX = 0;
				float nextToItLeftY = 0;
				
				// Side points are one cell either side, across the direction of travel; both side
				// flags end the sweep the same way, so which point feeds which flag does not
				// change the result.
				switch (direction) {
					case DIRECTION_UP:
						nextToItRightX = currentX + this.gameScreen.mazeCellWidth;
						nextToItRightY = currentY;
						nextToItLeftX = currentX - this.gameScreen.mazeCellWidth;
						nextToItLeftY = currentY;
						break;
					case DIRECTION_DOWN:
						nextToItRightX = currentX - this.gameScreen.mazeCellWidth;
						nextToItRightY = currentY;
						nextToItLeftX = currentX + this.gameScreen.mazeCellWidth;
						nextToItLeftY = currentY;
						break;
					case DIRECTION_LEFT:
						nextToItRightX = currentX;
						nextToItRightY = currentY + this.gameScreen.mazeCellHeight;
						nextToItLeftX = currentX;
						nextToItLeftY = currentY - this.gameScreen.mazeCellHeight;
						break;
					case DIRECTION_RIGHT:
						nextToItRightX = currentX;
						nextToItRightY = currentY - this.gameScreen.mazeCellHeight;
						nextToItLeftX = currentX;
						nextToItLeftY = currentY + this.gameScreen.mazeCellHeight;
						break;
				}
				
				blankSpaceOnLeft = true;
				blankSpaceOnRight = true;
				for(int k=0; k<this.gameScreen.wallsRect.size; k++){
					Rectangle wallRect = this.gameScreen.wallsRect.get(k).getBoundingRectangle();
					if(Vector2.dst(currentX, currentY, wallRect.x, wallRect.y) <= 2*this.gameScreen.mazeCellWidth){
						if(blankSpaceOnLeft && Intersector.intersectSegments(currentX, currentY, nextToItRightX, nextToItRightY, wallRect.x, wallRect.y, wallRect.x+wallRect.width, wallRect.y, null) ){
							blankSpaceOnLeft = false;
						}else if(blankSpaceOnLeft && Intersector.intersectSegments(currentX, currentY, nextToItRightX, nextToItRightY, wallRect.x, wallRect.y, wallRect.x, wallRect.y+wallRect.height, null) ){
							blankSpaceOnLeft = false;
						}
						
						if(blankSpaceOnRight && Intersector.intersectSegments(currentX, currentY, nextToItLeftX, nextToItLeftY, wallRect.x, wallRect.y, wallRect.x+wallRect.width, wallRect.y, null) ){
							blankSpaceOnRight = false;
						}else if(blankSpaceOnRight && Intersector.intersectSegments(currentX, currentY, nextToItLeftX, nextToItLeftY, wallRect.x, wallRect.y, wallRect.x, wallRect.y+wallRect.height, null) ){
							blankSpaceOnRight = false;
						}
					}
				}
				
				//check ice floor
				for(int i=0; i<this.gameScreen.iceFloors.size; i++){
					// On ice a side opening does not stop the slide, so the character keeps going
					// until a wall or the goal.
					if(this.gameScreen.iceFloors.get(i).contains(currentX, currentY)){
						blankSpaceOnRight = false;
						blankSpaceOnLeft = false;
						break;
					}
				}
				
				// Adds the character's origin to the swept lower-left point, testing where the
				// character's centre would be, so the slide stops on the goal cell.
				if(gameScreen.goalPos.contains(gameScreen.characterPos.getOriginX()+currentX, gameScreen.characterPos.getOriginY()+currentY)){
					stopLine = true;
					isColDestroyed = true;
				}
			}
			
			// An unchanged position means the first step hit a wall; state and trace are then left
			// untouched.
			if(startX != currentX || startY != currentY){
				state = STATE_MOVING;
				
				currentDirection = direction;
				
				cornerX = currentX;
				cornerY = currentY;
				
				// Runs before update moves the character, so a new head point is placed where this
				// slide begins.
				validateNewTrace(direction);
			}
		}
	}
	
	/**
	 * Restarts after an enemy or bullet hit without the wall drop. The state becomes STATE_STILL
	 * at once, so this method shows the arrows and adds the first trace point itself instead of
	 * leaving that to update. Walls, traps, goal positions and dead enemies are left alone,
	 * bullets go back to the pool and live enemies return to their cells; pieces scale back in
	 * over 0.5 s with no pause.
	 */
	public void resetLevelWithoutTransition(){
		gameScreen.game.soundManager.stopSound(gameScreen.game.assetManager.clockTickingSound);
		isClockTicking = false;
		
		resetTraceLines();
		
		currentDirection = -1;
		state = STATE_STILL;
		stateTimer = 0;
		
		gameScreen.game.bulletsPool.freeAll(bullets);
		bullets.clear();
		
		// Labels are recoloured only for timed levels, the only ones where update applies the
		// warning colour.
		if(gameScreen.levelTime > 0){
			remainingTime = gameScreen.levelTime - usedHelps * gameScreen.game.gameParams.getHintsParams().getTimeTrialAdditionalTime();
			hintsTime = usedHelps * gameScreen.game.gameParams.getHintsParams().getTimeTrialAdditionalTime();
			
			gameScreen.timeLabel.setColor(whiteColor);
			gameScreen.hintsTimeLabel.setColor(whiteColor);
		}
		
		//start pos
		gameScreen.characterPos.setPosition(gameScreen.mazeRect.x + levelFile.getS().x * gameScreen.mazeCellWidth + gameScreen.mazeCellWidth * 0.5f - gameScreen.characterPos.getBoundingRectangle().getWidth() * 0.5f, gameScreen.mazeRect.y + levelFile.getS().y * gameScreen.mazeCellHeight + gameScreen.mazeCellHeight * 0.5f - gameScreen.characterPos.getBoundingRectangle().getHeight() * 0.5f);
		
		//set arrows
		setArrows();
		
		Vector2 v = gameScreen.game.vectorsPools.obtain();
		v.set(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY());
		traceLines.add(v);
		
		//enemies pos
		Map<Integer, Integer> usedAnimTypes = new HashMap<Integer, Integer>();
		for(int i=0; i<enemies.size; i++){
			if(enemies.get(i).getState() != EnemyGO.STATE_DEAD){
				Vector2 pos = levelFile.getE().get(i);
				enemies.get(i).setState(EnemyGO.STATE_IDLE);
				enemies.get(i).getPos().setPosition(gameScreen.mazeRect.x + pos.x * gameScreen.mazeCellWidth + gameScreen.mazeCellWidth * 0.5f - gameScreen.mazeCellHeight * 0.4f, gameScreen.mazeRect.y + pos.y * gameScreen.mazeCellHeight + gameScreen.mazeCellHeight * 0.5f - gameScreen.mazeCellHeight * 0.4f);
				
				//update collision pol
				enemies.get(i).updateCollisionPos();
				
				//animation
				int animType = MathUtils.random(0, 2);
				while(usedAnimTypes.containsKey(animType)){
					animType = MathUtils.random(0, 2);
				}
				usedAnimTypes.put(animType, animType);
				enemies.get(i).setAnimType(animType);
			}
		}
		
		//play ice floor walls sequence animation
		for(int i=0; i<gameScreen.iceFloors.size; i++){
			gameScreen.iceFloors.get(i).setScale(0, 0);
			Timeline.createSequence().push(Tween.to(gameScreen.iceFloors.get(i), PolygonTweenAccessor.SCALE, BEGIN_LEVEL_TRANSITION_TIME/3f).target(1,1)).start(gameScreen.game.tweenManager);
		}
		
		//play enemies sequence animation
		for(int i=0; i<enemies.size; i++){
			if(enemies.get(i).getState() != EnemyGO.STATE_DEAD){
				enemies.get(i).getPos().setScale(0, 0);
				Timeline.createSequence().push(Tween.to(enemies.get(i).getPos(), PolygonTweenAccessor.SCALE, BEGIN_LEVEL_TRANSITION_TIME/3f).target(1,1)).start(gameScreen.game.tweenManager);
			}
		}
		
		//play character sequence animation
		gameScreen.characterPos.setScale(0, 0);
		Timeline.createSequence().push(Tween.to(gameScreen.characterPos, PolygonTweenAccessor.SCALE, BEGIN_LEVEL_TRANSITION_TIME/3f).target(1,1)).start(gameScreen.game.tweenManager);
		
		//play goal sequence animation
		gameScreen.goalPos.setScale(0, 0);
		Timeline.createSequence().push(Tween.to(gameScreen.goalPos, PolygonTweenAccessor.SCALE, BEGIN_LEVEL_TRANSITION_TIME/3f).target(1,1)).start(gameScreen.game.tweenManager);
		gameScreen.goalPos2.setScale(0, 0);
		Timeline.createSequence().push(Tween.to(gameScreen.goalPos2, PolygonTweenAccessor.SCALE, BEGIN_LEVEL_TRANSITION_TIME/3f).target(1,1)).start(gameScreen.game.tweenManager);
	}
	
	/**
	 * Frees each point to the vector pool, walking from the end so removeIndex never shifts an
	 * element not yet visited.
	 */
	public void resetTraceLines(){
		for(int i=traceLines.size-1; i>=0; i--){
			gameScreen.game.vectorsPools.free(traceLines.get(i));
			traceLines.removeIndex(i);
		}
	}
	
	/**
	 * Advances the game by delta seconds. The blocks run in order and each tests state afresh, so
	 * leaving the begin state lets enemies move in the same frame, and a hit starts its game-over
	 * timer in the same frame too.
	 */
	public void update(float delta){
		//begin the level
		if(state == STATE_BEGIN_LEVEL){
			stateTimer += delta;
			if(stateTimer >= BEGIN_LEVEL_TRANSITION_TIME){
				state = STATE_STILL;
				setArrows();
				stateTimer = 0;
				
				Vector2 v = gameScreen.game.vectorsPools.obtain();
				v.set(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY());
				traceLines.add(v);
				
				gameScreen.game.soundManager.stopSound(gameScreen.game.assetManager.levelCreationSound);
			}
		}
		
		//update player position
		if(state == STATE_MOVING){
			// With no head point there is nothing to drag, and the return skips the rest of the
			// frame, enemies and clock included.
			if(traceLines.size == 0){
				return;
			}
			
			// Each case advances one axis, drags the head point and, on reaching or passing the
			// corner, snaps onto it, shows arrows, checks the goal and, if still at rest off ice,
			// lets moveAssisted go on. Overshoot is clipped: at 6.4 pixels per frame a corner 3
			// pixels away is reached in one frame.
			switch (currentDirection) {
				case DIRECTION_UP:
					gameScreen.characterPos.setPosition(gameScreen.characterPos.getX(),gameScreen.characterPos.getY() + (MOVE_SPEED * delta * this.gameScreen.mazeCellWidth) );
					//update trace
					traceLines.get(traceLines.size-1).set(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY());
					if(gameScreen.characterPos.getY() >=  cornerY){
						gameScreen.characterPos.setPosition(gameScreen.characterPos.getX(), cornerY);
						gameScreen.game.soundManager.playSound(gameScreen.game.assetManager.cornerSound);
						
						//update trace
						traceLines.get(traceLines.size-1).set(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY());
						
						state = STATE_STILL;
						setArrows();
						
						validateLevelComplete();
						
						// The state test stops a level just completed by validateLevelComplete
						// from moving on by itself.
						if(isAssistEnabled && state == STATE_STILL && !isOnIceFloor()){
							moveAssisted();
						}
					}
					break;
				case DIRECTION_DOWN:
					gameScreen.characterPos.setPosition(gameScreen.characterPos.getX(),gameScreen.characterPos.getY() - (MOVE_SPEED * delta * this.gameScreen.mazeCellWidth) );
					//update trace
					traceLines.get(traceLines.size-1).set(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY());
					if(gameScreen.characterPos.getY() <= cornerY){
						gameScreen.characterPos.setPosition(gameScreen.characterPos.getX(), cornerY);
						gameScreen.game.soundManager.playSound(gameScreen.game.assetManager.cornerSound);
						
						//update trace
						traceLines.get(traceLines.size-1).set(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY());
						
						state = STATE_STILL;
						setArrows();
						
						validateLevelComplete();
						
						if(isAssistEnabled && state == STATE_STILL && !isOnIceFloor()){
							moveAssisted();
						}
					}
					break;
				case DIRECTION_LEFT:
					gameScreen.characterPos.setPosition(gameScreen.characterPos.getX() - (MOVE_SPEED * delta * this.gameScreen.mazeCellWidth), gameScreen.characterPos.getY());
					//update trace
					traceLines.get(traceLines.size-1).set(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY());
					if(gameScreen.characterPos.getX() <= cornerX){
						gameScreen.characterPos.setPosition(cornerX, gameScreen.characterPos.getY());
						gameScreen.game.soundManager.playSound(gameScreen.game.assetManager.cornerSound);
						
						//update trace
						traceLines.get(traceLines.size-1).set(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY());
						
						state = STATE_STILL;
						setArrows();
						
						validateLevelComplete();
						
						if(isAssistEnabled && state == STATE_STILL && !isOnIceFloor()){
							moveAssisted();
						}
					}
					break;
				case DIRECTION_RIGHT:
					gameScreen.characterPos.setPosition(gameScreen.characterPos.getX() + (MOVE_SPEED * delta * this.gameScreen.mazeCellWidth), gameScreen.characterPos.getY());
					//update trace
					traceLines.get(traceLines.size-1).set(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY());
					if(gameScreen.characterPos.getX() >= cornerX){
						gameScreen.characterPos.setPosition(cornerX, gameScreen.characterPos.getY());
						gameScreen.game.soundManager.playSound(gameScreen.game.assetManager.cornerSound);
						
						//update trace
						traceLines.get(traceLines.size-1).set(gameScreen.characterPos.getX() + gameScreen.characterPos.getOriginX(), gameScreen.characterPos.getY() + gameScreen.characterPos.getOriginY());
						
						state = STATE_STILL;
						setArrows();
						
						validateLevelComplete();
						
						if(isAssistEnabled && state == STATE_STILL && !isOnIceFloor()){
							moveAssisted();
						}
					}
					break;
			}
		}
		
		if(state == STATE_MOVING || state == STATE_STILL){
			//update enemies pos
			for(int i=0; i<enemies.size; i++){
				if(enemies.get(i).getState() != EnemyGO.STATE_DEAD){
					enemies.get(i).update(delta);
					
					if(enemies.get(i).getState() == EnemyGO.STATE_IDLE){
						moveEnemy(enemies.get(i));
					}
					
					// A hit is an overlap of bounding rectangles, the enemy's collision polygon
					// against the character's box.
					if(Intersector.intersectRectangles(enemies.get(i).getCollisionPol().getBoundingRectangle(), gameScreen.characterPos.getBoundingRectangle(), intersectionRect)){
						state = STATE_GAME_OVER_ENEMIES;
						destroyCharacter(1f);
						gameScreen.game.soundManager.playSound(gameScreen.game.assetManager.eatenByEnemySound);
						
						gameScreen.game.trackerManager.trackGameLost();
					}
				}
			}
			
			//traps
			for(int i=0; i<traps.size; i++){
				TrapGO trap = traps.get(i);
				
				if(trap.state == TrapGO.STATE_ALIVE){
					// When TrapGO.update returns true a pooled bullet is launched from the trap's
					// mid-height on its left edge, shifted one trap width in the firing direction.
					if(trap.update(delta)){
						BulletGO bullet = gameScreen.game.bulletsPool.obtain();
					
						float x = trap.rect.x;
						float y = trap.rect.y + trap.rect.height*0.5f;
						
						if(trap.direction.equals(TrapGO.direction_right)){
							 x += trap.rect.width;
						}else if(trap.direction.equals(TrapGO.direction_left)){
							x -= trap.rect.width;
						}else if(trap.direction.equals(TrapGO.direction_up)){
							y += trap.rect.width;
						}else if(trap.direction.equals(TrapGO.direction_down)){
							y -= trap.rect.width;
						}
						
						gameScreen.game.soundManager.playSound(gameScreen.game.assetManager.bulletShootSound);
						
						bullet.init(x, y, trap.direction, trap.speed, gameScreen.mazeCellWidth);
						bullets.add(bullet);
					}
				}
			}
			
			//bullets
			for(int i=bullets.size-1; i>=0; i--){
				// Bullets are visited from the end because one that hits a wall is removed during
				// the loop; each is tested at rect x and y each plus halfWidth.
				BulletGO bullet = bullets.get(i);
				bullet.update(delta);
				
				//walls
				for(Polygon wall: gameScreen.wallsRect){
					Rectangle wallRect = wall.getBoundingRectangle();
					if(wallRect.contains(bullet.rect.x+bullet.halfWidth, bullet.rect.y+bullet.halfWidth)){
						gameScreen.game.bulletsPool.free(bullet);
						bullets.removeValue(bullet, true);
						gameScreen.destroyBullet(bullet.rect.x+bullet.halfWidth, bullet.rect.y+bullet.halfWidth);
						gameScreen.game.soundManager.playSound(gameScreen.game.assetManager.bulletDestroySound);
						
						break;
					}
				}
				
				//character
				if(gameScreen.characterPos.getBoundingRectangle().contains(bullet.rect.x+bullet.halfWidth, bullet.rect.y+bullet.halfWidth)){
					// A bullet inside the character's bounding box ends the life the same way an
					// enemy hit does, and the loop stops at the first such bullet.
					state = STATE_GAME_OVER_ENEMIES;
					destroyCharacter(1f);
					gameScreen.game.soundManager.playSound(gameScreen.game.assetManager.eatenByEnemySound);
					
					gameScreen.game.trackerManager.trackGameLost();
					
					break;
				}
			}
			
			//compute time
			if(gameScreen.levelTime > 0){
				// Warning colour and ticking loop start once the combined time drops below 10
				// seconds.
				if(remainingTime+hintsTime < 10){
					gameScreen.timeLabel.setColor(timeWarningColor);
					gameScreen.hintsTimeLabel.setColor(timeWarningColor);
					
					if(!isClockTicking){
						isClockTicking = true;
						gameScreen.game.soundManager.loopSound(gameScreen.game.assetManager.clockTickingSound);
					}
				}
				
				// Time is spent from hintsTime first; any overshoot below zero carries into
				// remainingTime. Example: hintsTime 0.01 and delta 0.016 leave -0.006, so
				// remainingTime drops by 0.006 and hintsTime becomes 0.
				if(hintsTime > 0){
					hintsTime -= delta;
				}else{
					remainingTime -= delta;
				}
				
				if(hintsTime < 0){
					remainingTime = remainingTime + hintsTime;
					hintsTime = 0;
				}
				
				if(remainingTime < 0){
					remainingTime = 0;
				}
				
				// 999 ms is added before the cast to long: 2.3 s is passed as 3299 ms and exactly
				// 2 s as 2999 ms.
				gameScreen.timeLabel.setText(gameScreen.game.timeHelper.formatTime((long)(remainingTime * 1000f + 999)));
				if(usedHelps > 0){
					gameScreen.hintsTimeLabel.setText(gameScreen.game.timeHelper.formatTime((long)(hintsTime * 1000f + 999), PLUS_SYMBOL));
				}
				
				// Time up: the clock stops, the time-up window opens, and the block below waits
				// GAME_OVER_TIME_TRANSITION_TIME before initTimeTrial.
				if(remainingTime <= 0 && hintsTime <= 0){
					//end the game
					gameScreen.game.soundManager.playSound(gameScreen.game.assetManager.timeUpSound);
					state = STATE_GAME_OVER_TIME;
					
					gameScreen.game.soundManager.stopSound(gameScreen.game.assetManager.clockTickingSound);
					isClockTicking = false;
					gameScreen.timeUpWindow.init();
					
					gameScreen.game.trackerManager.trackGameLost();
				}
			}
		}
		
		//update game over animations
		if(state == STATE_GAME_OVER_ENEMIES){
			// stateTimer was zeroed by destroyCharacter and counts up to
			// GAME_OVER_TRANSITION_TIME.
			stateTimer += delta;
			if(stateTimer >= GAME_OVER_TRANSITION_TIME){
				resetLevelWithoutTransition();
			}
		}
		
		// stateTimer stays 0 during play, since only the begin and game-over states add to it, so
		// this counts from the time-up frame.
		if(state == STATE_GAME_OVER_TIME){
			stateTimer += delta;
			if(stateTimer >= GAME_OVER_TIME_TRANSITION_TIME){
				//hide the time up window and start the level again
				gameScreen.timeUpWindow.end();
				initTimeTrial();
			}
		}
	}
	
	/**
	 * Spends one hint and applies its effect for the current category. usedHelps is raised first
	 * and the branches use its new value; categories not listed below only spend the hint and send
	 * tracking.
	 */
	public void useHelp(){
		gameScreen.game.soundManager.playSound(gameScreen.game.assetManager.hintSound);
		usedHelps++;
		
		gameScreen.game.saveDataManager.useHelp();
		
		gameScreen.hintsLabel.setText(""+gameScreen.game.saveDataManager.helps);
		
		//tracking
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("category", gameScreen.category);
		parameters.put("level", gameScreen.level);
		gameScreen.game.trackerManager.sendEvent("used_hint", parameters);
		
		// These categories reveal levelFile.getH() in thirds as pixel cell centres. With 10 cells
		// third is round(10/3) = 3: hint 1 adds indices 0–2, hint 2 adds 3–5, hint 3 adds 6–9, and
		// from hint 4 end is 0 and nothing is added.
		if(gameScreen.category.equals("classic") || gameScreen.category.equals("classic_mirror") || gameScreen.category.equals("ice_floor") || gameScreen.category.equals("lightning")){
			int begin = 0;
			int end = Math.round(levelFile.getH().size/3f);
			int third = Math.round(levelFile.getH().size/3f);
			int last = levelFile.getH().size;
			
			if(usedHelps == 1){
				end--;
			}else if(usedHelps == 2){
				begin = third;
				end = begin+third-1;
			}else if(usedHelps == 3){
			 	begin = third+third;
				end = last-1;
			}else{
				end = 0;
			}
			
			if(end != 0){
				for(int i=begin; i<=end; i++){
					Vector2 cluePos = new Vector2(gameScreen.mazeRect.x + levelFile.getH().get(i).x * gameScreen.mazeCellWidth + gameScreen.mazeCellWidth * 0.5f, gameScreen.mazeRect.y + levelFile.getH().get(i).y * gameScreen.mazeCellHeight + gameScreen.mazeCellHeight * 0.5f);
					cluesPos.add(cluePos);
				}
			}
		}else if(gameScreen.category.equals("enemies")){
			//kill an enemy
			for(int i=0; i<enemies.size; i++){
				// Kills the first live enemy in array order; dead enemies are then skipped by
				// update and by both resets.
				if(enemies.get(i).getState() != EnemyGO.STATE_DEAD){
					enemies.get(i).setState(EnemyGO.STATE_DEAD);
					Tween.to(enemies.get(i).getPos(), PolygonTweenAccessor.SCALE, 1f).target(0,0).ease(TweenEquations.easeOutElastic).start(gameScreen.game.tweenManager);
					break;
				}
			}
		}else if(gameScreen.category.equals("traps")){
			//destroy a trap - to valid trap we do a while
			int index = MathUtils.random(0, traps.size-1);
			// A live trap is chosen by drawing random indices until one is not dead; the destroy
			// effect appears at the trap's left edge, mid-height.
			while(traps.get(index).state == TrapGO.STATE_DEAD){
				index = MathUtils.random(0, traps.size-1);
			}
			traps.get(index).state = TrapGO.STATE_DEAD;
			
			gameScreen.destroyBullet(traps.get(index).rect.x, traps.get(index).rect.y + traps.get(index).rect.height*0.5f);
		}else if(gameScreen.category.equals("fog")){
			// The fog opens to a hint-specific fraction of minFogRadius; third and later hints use
			// the third fraction.
			float radius = 0;
			if(usedHelps == 1){
				radius = gameScreen.minFogRadius * gameScreen.game.gameParams.getHintsParams().getFogHint1Percent();
			}else if(usedHelps == 2){
				radius = gameScreen.minFogRadius * gameScreen.game.gameParams.getHintsParams().getFogHint2Percent();
			}else{
				radius = gameScreen.minFogRadius * gameScreen.game.gameParams.getHintsParams().getFogHint3Percent();
			}
			
			Tween.to(gameScreen.fogRadius, RectangleTweenAccessor.POSITION, 0.5f).target(radius, radius).start(gameScreen.game.tweenManager);
			
		}else if(gameScreen.category.equals("time_trial")){
			//add additional time
			hintsTime += gameScreen.game.gameParams.getHintsParams().getTimeTrialAdditionalTime();
			// Adding the bonus to levelTime as well lets a reset rebuild the same total: base 60 s
			// with a 10 s bonus gives levelTime 70, and a reset yields remainingTime 60 and
			// hintsTime 10.
			gameScreen.levelTime += gameScreen.game.gameParams.getHintsParams().getTimeTrialAdditionalTime();
			gameScreen.timeLabel.setText(gameScreen.game.timeHelper.formatTime((long)(remainingTime * 1000f + 999)));
			gameScreen.hintsTimeLabel.setText(gameScreen.game.timeHelper.formatTime((long)(hintsTime * 1000f + 999), PLUS_SYMBOL));
			
			// If the combined time is still under 10 seconds, the next update applies the warning
			// colour and restarts the ticking loop.
			isClockTicking = false;
			gameScreen.game.soundManager.stopSound(gameScreen.game.assetManager.clockTickingSound);
			gameScreen.timeLabel.setColor(whiteColor);
			gameScreen.hintsTimeLabel.setColor(whiteColor);
		}
	}
}
