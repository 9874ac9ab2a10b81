/*
 * A projectile that moves in a straight line at constant speed along one of the four TrapGO
 * direction strings, spinning as it goes. init sizes it and centers it on a point; update advances
 * its position and rotation by the frame delta.
 */
package com.symenia.games.classic.maze.labyrinth.go.bullets;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.symenia.games.classic.maze.labyrinth.go.traps.TrapGO;

public class BulletGO {
    
    private static final float ANGLE_SPEED = 2;
    
    public Rectangle rect;
    public String direction;
    public float halfWidth;
    public float speed;
    public float angle;
    public Vector2 orig;
    
    public BulletGO() {
        super();
        rect = new Rectangle();
        orig = new Vector2();
    }

    public void init(float x, float y, String direction, float speed, float cell_width_height) {
        // The bullet is half a cell on each side, and its position is shifted so (x, y) becomes
        // its center. Example: a cell of 40 at (100, 100) gives a 20 by 20 rect at (90, 90).
        this.rect.setSize(cell_width_height * 0.5f, cell_width_height * 0.5f);
        this.rect.setPosition(x - this.rect.getWidth() * 0.5f, y - this.rect.getHeight() * 0.5f);
        // Setting the origin at the rect's center makes the rotation spin the bullet in place.
        this.orig.set(this.rect.getWidth() * 0.5f, this.rect.getHeight() * 0.5f);
        this.direction = direction;
        // The speed is given in cells per unit of delta and stored in world units by scaling it by
        // the cell size.
        this.speed = speed * cell_width_height;
        angle = 0;
        halfWidth = rect.width * 0.5f;
    }
    
    public void update(float delta) {
        // Adds two full turns per unit of delta; the angle keeps growing and is never wrapped.
        angle += 360 * ANGLE_SPEED * delta;
        // A direction matching none of the four leaves the position unchanged while the angle
        // still advances.
        if(direction.equals(TrapGO.direction_up)) {
            rect.setY(rect.getY() + speed * delta);
        } else if(direction.equals(TrapGO.direction_down)) {
            rect.setY(rect.getY() - speed * delta);
        } else if(direction.equals(TrapGO.direction_left)) {
            rect.setX(rect.getX() - speed * delta);
        } else if(direction.equals(TrapGO.direction_right)) {
            rect.setX(rect.getX() + speed * delta);
        }
    }
}
