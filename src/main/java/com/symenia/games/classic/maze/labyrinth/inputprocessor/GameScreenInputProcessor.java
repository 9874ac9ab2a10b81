/*
 * Turns a touch drag into at most one maze move per touch. touchDown records the start point and
 * clears dragInProgress. touchDragged waits until the finger has moved DRAG_DIFF pixels on either
 * axis, maps the drag angle to one of four GameLogic directions, calls move(direction, false) and
 * sets the flag. The flag makes later drag events of the same touch do nothing until the next
 * touchDown or touchUp. Every handler returns false, so events still reach other processors.
 */
package com.symenia.games.classic.maze.labyrinth.inputprocessor;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.symenia.games.classic.maze.labyrinth.gamelogic.GameLogic;

public class GameScreenInputProcessor implements InputProcessor{

    private static final float DRAG_DIFF = 10; //difference in pixels on the x or y axis needed to trigger a move event

    GameLogic gameLogic;

    /**
     * Set once a move has been sent for the current touch, and blocks repeat moves until the touch
     * ends or restarts.
     */
    boolean dragInProgress;
    /**
     * Last touch position
     */
    Vector2 lastTouch;

    public GameScreenInputProcessor(GameLogic gameLogic) {
        super();

        this.gameLogic = gameLogic;

        lastTouch = new Vector2();
    }


    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {

        lastTouch.set(screenX, screenY);
        dragInProgress = false;

        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        dragInProgress = false;
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if(!dragInProgress) {
            //small threshold before the touch is treated as a drag
            float diffX = Math.abs(screenX - lastTouch.x);
            // A drag is ignored only while both axes stay under 10 pixels: dx 7 with dy 9 sends
            // nothing, but dx 3 with dy 12 triggers a move.
            float diffY = Math.abs(lastTouch.y - screenY);
            if(diffX >= DRAG_DIFF || diffY >= DRAG_DIFF) {

                // The y difference is start minus current because screen y grows downward, so an
                // upward drag gives a positive angle. From (100,100) to (100,85) gives atan2(15,0)
                // = 90 degrees, which is UP.
                float degree = (180 / MathUtils.PI) * MathUtils.atan2(lastTouch.y - screenY, screenX - lastTouch.x);

                if (degree < 0) //necessary so that angle is on the range of 0-360 instead of -180--180
                    degree += 360;

                int direction;
                // A boundary angle goes to the first branch that matches, so exactly 45 degrees is
                // RIGHT and exactly 135 is UP.
                if (degree >= 315 || degree <= 45) {
                    direction = GameLogic.DIRECTION_RIGHT;
                } else if (degree >= 45 && degree <= 135) {
                    direction = GameLogic.DIRECTION_UP;
                } else if (degree >= 135 && degree <= 225) {
                    direction = GameLogic.DIRECTION_LEFT;
                } else if (degree >= 225 && degree <= 315) {
                    direction = GameLogic.DIRECTION_DOWN;
                } else {
                    direction = GameLogic.DIRECTION_UP;
                }

                gameLogic.move(direction, false);
                dragInProgress = true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }
}
