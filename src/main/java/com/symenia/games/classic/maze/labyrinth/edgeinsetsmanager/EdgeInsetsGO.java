package com.symenia.games.classic.maze.labyrinth.edgeinsetsmanager;

/**
 * Screen edge insets in pixels. The no-arg constructor gives no insets on any edge.
 */
public class EdgeInsetsGO {
    private float leftEdge;
    private float rightEdge;
    private float topEdge;
    private float bottomEdge;

    public EdgeInsetsGO() {
    }

    public float getLeftEdge() {
        return leftEdge;
    }

    public float getRightEdge() {
        return rightEdge;
    }

    public float getTopEdge() {
        return topEdge;
    }

    public float getBottomEdge() {
        return bottomEdge;
    }
}
