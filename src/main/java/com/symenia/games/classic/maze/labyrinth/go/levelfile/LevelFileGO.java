/*
 * Plain data holder for one level as read into the game, with no logic of its own: it groups two
 * ints, two booleans, two single Vector2 values, three Vector2 lists, and lists of the trap and
 * wall holders from the same package. Each getter returns the stored reference, and each setter
 * keeps the reference it is given. A field that was never set keeps its Java default: null for
 * objects, 0 for ints and false for booleans.
 */
package com.symenia.games.classic.maze.labyrinth.go.levelfile;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class LevelFileGO {
    private int c;
    private Array<Vector2> e;
    private Vector2 f;
    private Array<Vector2> h;
    private Array<Vector2> i;
    private boolean mx;
    private boolean my;
    private int r;
    private Vector2 s;
    private Array<TrapGO> t;
    private Array<WallGO> w;

    public int getC() {
        return c;
    }

    /**
     * The list itself is returned, not a copy, so changes the caller makes to it show up in this
     * object; the other list getters behave the same way.
     */
    public Array<Vector2> getE() {
        return e;
    }

    public Vector2 getF() {
        return f;
    }

    public Array<Vector2> getH() {
        return h;
    }

    public Array<Vector2> getI() {
        return i;
    }

    public boolean getMx() {
        return mx;
    }

    public boolean getMy() {
        return my;
    }

    public int getR() {
        return r;
    }

    public Vector2 getS() {
        return s;
    }

    public Array<TrapGO> getT() {
        return t;
    }

    public Array<WallGO> getW() {
        return w;
    }

    public void setC(int c) {
        this.c = c;
    }

    public void setE(Array<Vector2> e) {
        this.e = e;
    }

    public void setF(Vector2 f) {
        this.f = f;
    }

    public void setH(Array<Vector2> h) {
        this.h = h;
    }

    public void setI(Array<Vector2> i) {
        this.i = i;
    }

    public void setMx(boolean mx) {
        this.mx = mx;
    }

    public void setMy(boolean my) {
        this.my = my;
    }

    public void setR(int r) {
        this.r = r;
    }

    public void setS(Vector2 s) {
        this.s = s;
    }

    public void setT(Array<TrapGO> t) {
        this.t = t;
    }

    public void setW(Array<WallGO> w) {
        this.w = w;
    }

}
