/*
 * Holds the two Vector2 values of one entry in the level holder's wall list, stored and returned
 * as given.
 */
package com.symenia.games.classic.maze.labyrinth.go.levelfile;

import com.badlogic.gdx.math.Vector2;

public class WallGO {
    private Vector2 d;
    private Vector2 o;

    public Vector2 getD() {
        return d;
    }

    public Vector2 getO() {
        return o;
    }

    public void setD(Vector2 d) {
        this.d = d;
    }

    public void setO(Vector2 o) {
        this.o = o;
    }
}
