/*
 * Supplies the screen's edge insets as an EdgeInsetsGO.
 */
package com.symenia.games.classic.maze.labyrinth.edgeinsetsmanager;

public interface EdgeInsetsInterface {

    public EdgeInsetsGO getScreenEdgeInsets();
}
