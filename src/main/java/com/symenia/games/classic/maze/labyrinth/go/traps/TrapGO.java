/*
 * Runtime trap object: it builds its hit rectangle from a point and the cell size, picks a
 * rotation angle from a direction code, and then fires on a repeating timer. The caller feeds
 * frame time to update and acts each time it returns true.
 */
package com.symenia.games.classic.maze.labyrinth.go.traps;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public class TrapGO {
    public static final int STATE_ALIVE = 0;
    public static final int STATE_DEAD = 1;
    public static String direction_down = "d";
    public static String direction_left = "l";
    public static String direction_right = "r";
    public static String direction_up = "u";
    float interval;
    float timer;
    public Rectangle rect;
    public Vector2 orig;
    public float speed;
    public float angle;
    public int state;
    public String direction;

    public TrapGO(Vector2 point, String direction, float interval, float speed, float timer, float cellSize) {
        // The rectangle is 0.3 of a cell wide and 0.6 of a cell high; for example, a cellSize of
        // 100 gives a 30 by 60 box.
        rect = new Rectangle(point.x, point.y, cellSize * 0.6f * 0.5f, cellSize * 0.6f);
        // Moves the box down by half its height so the given point sits at its vertical middle;
        // with a height of 60, y becomes point.y - 30.
        rect.setY(rect.getY() - rect.getHeight() * 0.5f);
        this.direction = direction;
        this.interval = interval;
        this.speed = speed;
        // "r" and any unknown code match no branch, so the angle stays at its default of 0.
        if (direction.equals(direction_up))
            angle = 90;
        else if (direction.equals(direction_left))
            angle = 180;
        else if (direction.equals(direction_down))
            angle = 270;
        // The origin sits at the left middle of the rectangle, relative to its corner, so a
        // rotation by the angle pivots around the point that was passed in.
        orig = new Vector2( 0, rect.height * 0.5f);
        state = STATE_ALIVE;

        // A starting timer value shifts the first firing; with timer 0.5 and interval 2, the first
        // true comes after 1.5 seconds.
        this.timer = timer;
    }

    public boolean update(float delta) {
        // Returns true at most once per call, even when delta covers several intervals.
        timer += delta;

        if (timer >= interval) {
            // Subtracting instead of resetting keeps the overshoot: interval 2, timer 1.9 plus
            // delta 0.3 gives 2.2, so the timer becomes 0.2.
            timer -= interval;
            return true;
        } else {
            return false;
        }
    }
}
