/*
 * Plain data holder for one entry of the trap list in the level holder. It has a string, three
 * floats and two Vector2 values, stored and returned as given. Floats that were never set read as
 * 0, and the string and vectors read as null.
 */
package com.symenia.games.classic.maze.labyrinth.go.levelfile;

import com.badlogic.gdx.math.Vector2;

public class TrapGO {
    private String d;
    private float ds;
    private float f;
    private float s;
    private Vector2 v1;
    private Vector2 v2;

    public String getD() {
        return d;
    }

    public float getDs() {
        return ds;
    }

    public float getF() {
        return f;
    }

    public float getS() {
        return s;
    }

    public Vector2 getV1() {
        return v1;
    }

    public Vector2 getV2() {
        return v2;
    }

    /**
     * Any string is accepted here, including null, because the setter does no checking.
     */
    public void setD(String d) {
        this.d = d;
    }

    public void setDs(float ds) {
        this.ds = ds;
    }

    public void setF(float f) {
        this.f = f;
    }

    public void setS(float s) {
        this.s = s;
    }

    public void setV1(Vector2 v1) {
        this.v1 = v1;
    }

    public void setV2(Vector2 v2) {
        this.v2 = v2;
    }

}
