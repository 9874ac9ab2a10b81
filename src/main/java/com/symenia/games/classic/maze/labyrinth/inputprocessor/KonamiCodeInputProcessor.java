/*
 * Watches taps on the title screen and calls titleScreen.konamiCode() when the last twelve taps
 * match the konamiCode sequence. Each touchDown is classed as up, down, left or right by its angle
 * from the screen centre and appended to directionHistory. The history is then trimmed to the
 * newest twelve entries and compared in full. Every handler returns false, so events are never
 * consumed.
 */
package com.symenia.games.classic.maze.labyrinth.inputprocessor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntArray;
import com.symenia.games.classic.maze.labyrinth.screen.TitleScreen;

public class KonamiCodeInputProcessor implements InputProcessor{

    private static final int KEY_UP = 0;
    private static final int KEY_DOWN = 1;
    private static final int KEY_LEFT = 2;
    private static final int KEY_RIGHT = 3;

    private static final int[] konamiCode = {KEY_UP, KEY_UP, KEY_DOWN, KEY_DOWN, KEY_LEFT, KEY_RIGHT, KEY_LEFT, KEY_RIGHT, KEY_UP, KEY_DOWN, KEY_UP, KEY_DOWN};

    /**
     * Computed once when the class loads, so Gdx.graphics must exist by then, and later size
     * changes do not move this point.
     */
    private static final Vector2 screenCenter = new Vector2(Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.5f);

    /**
     * History of the last touch directions, compared against the Konami Code
     */
    IntArray directionHistory;

    TitleScreen titleScreen;

    public KonamiCodeInputProcessor(TitleScreen titleScreen) {
        super();

        this.titleScreen = titleScreen;

        directionHistory = new IntArray();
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

        // Flips screen y so that up is positive before the angle is taken. On an 800x480 screen, a
        // tap at raw (400,40) becomes y 440, and atan2(200,0) = 90 degrees gives UP.
        screenY = Gdx.graphics.getHeight() - screenY;
        float degree = (180 / MathUtils.PI) * MathUtils.atan2(screenY - screenCenter.y, screenX - screenCenter.x);

        if (degree < 0) //necessary so that angle is on the range of 0-360 instead of -180--180
            degree += 360;

        int direction;
        // Each range includes its lower bound only, so exactly 45 degrees counts as UP here.
        if(degree >= 315 || degree < 45) {
            direction = KEY_RIGHT;
        }
        else if(degree >= 45 && degree < 135) {
            direction = KEY_UP;
        }
        else if(degree >= 135 && degree < 225) {
            direction = KEY_LEFT;
        }
        else if(degree >= 225 && degree < 315) {
            direction = KEY_DOWN;
        }
        else {
            direction = -1;
        }
        directionHistory.add(direction);

        if(directionHistory.size >= konamiCode.length) {
            // Drops the oldest taps so the history lines up with konamiCode index by index; with
            // 13 entries, one is removed.
            int diff = directionHistory.size - konamiCode.length;
            for(int i = 0; i < diff; i++) {
                directionHistory.removeIndex(0);
            }

            boolean ok = true;
            // A single mismatch fails the check. The history is kept either way, so the next tap
            // shifts the window by one.
            for(int i = 0; i < konamiCode.length; i++) {
                if(konamiCode[i] != directionHistory.get(i)) {
                    ok = false;
                }
            }

            if(ok)
                titleScreen.konamiCode();
        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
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
