package standin;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.symenia.games.classic.maze.labyrinth.gamelogic.GameLogic;
import com.symenia.games.classic.maze.labyrinth.go.enemies.EnemyGO;
import com.symenia.games.classic.maze.labyrinth.go.traps.TrapGO;
import com.symenia.games.classic.maze.labyrinth.screen.GameScreen;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Device stand-in: the board as a player would see it, printed because the GPU stand-in draws
 * nothing. It reads where the game screen draws its walls, ice, hint path, goal, character,
 * enemies and traps at this moment, in the screen's own world coordinates, so a mirrored maze
 * prints mirrored. Top row first, a line of walls above each line of cells: P the player, G the
 * goal, T a trap, E an enemy, ~ ice, * the hint path, ? a cell the fog hides. A cell counts as
 * hidden when its centre lies outside the fog circle, and a wall shows when a cell on either side
 * of it shows; the fog never hides the goal, the character, enemies or traps, as on the screen.
 */
public class Board {

    public static String of(GameScreen screen) {
        GameLogic logic = logic(screen);
        int columns = screen.levelFile.getC();
        int rows = screen.levelFile.getR();
        char[][] cells = new char[columns][rows];
        for (char[] column : cells) Arrays.fill(column, ' ');

        for (Polygon ice : screen.iceFloors) mark(screen, cells, ice.getBoundingRectangle(), '~');
        for (Vector2 clue : logic.cluesPos) mark(screen, cells, clue.x, clue.y, '*');

        // the fog: the screen draws the maze only inside a circle around the character
        boolean[][] hidden = new boolean[columns][rows];
        if (screen.category.equals("fog") && (logic.state == GameLogic.STATE_STILL || logic.state == GameLogic.STATE_MOVING || logic.state == GameLogic.STATE_LEVEL_COMPLETE)) {
            Rectangle character = screen.characterPos.getBoundingRectangle();
            float x = screen.characterPos.getX() + character.width * 0.5f;
            float y = character.y + character.height * 0.5f;
            for (int i = 0; i < columns; i++) {
                for (int j = 0; j < rows; j++) {
                    hidden[i][j] = Vector2.dst(x, y, cellX(screen, i + 0.5f), cellY(screen, j + 0.5f)) > screen.fogRadius.x;
                    if (hidden[i][j]) cells[i][j] = '?';
                }
            }
        }

        for (TrapGO trap : logic.traps) {
            if (trap.state != TrapGO.STATE_ALIVE) continue;
            // a trap sits on a wall and faces the cell it fires into
            float dx = trap.direction.equals(TrapGO.direction_right) ? 1 : trap.direction.equals(TrapGO.direction_left) ? -1 : 0;
            float dy = trap.direction.equals(TrapGO.direction_up) ? 1 : trap.direction.equals(TrapGO.direction_down) ? -1 : 0;
            float half = trap.rect.width * 0.5f;
            mark(screen, cells, trap.rect.x + dx * half, trap.rect.y + trap.rect.height * 0.5f + dy * half, 'T');
        }
        mark(screen, cells, screen.goalPos.getBoundingRectangle(), 'G');
        for (EnemyGO enemy : logic.enemies) {
            if (enemy.getState() != EnemyGO.STATE_DEAD) mark(screen, cells, enemy.getPos().getBoundingRectangle(), 'E');
        }
        // when an enemy or a bullet hits, the screen draws the burst pieces instead of the character
        if (logic.state != GameLogic.STATE_GAME_OVER_ENEMIES) mark(screen, cells, screen.characterPos.getBoundingRectangle(), 'P');

        StringBuilder out = new StringBuilder();
        for (int j = rows - 1; j >= 0; j--) {
            walls(screen, hidden, j + 1, out);
            for (int i = 0; i <= columns; i++) {
                boolean seen = shows(hidden, i - 1, j) || shows(hidden, i, j);
                out.append(seen && wall(screen, cellX(screen, i), cellY(screen, j + 0.5f)) ? '|' : ' ');
                if (i < columns) out.append(cells[i][j]).append(' ');
            }
            out.append('\n');
        }
        walls(screen, hidden, 0, out);
        return out.toString();
    }

    /** The walls along grid line j, between row j - 1 below it and row j above it. */
    private static void walls(GameScreen screen, boolean[][] hidden, int j, StringBuilder out) {
        for (int i = 0; i < hidden.length; i++) {
            boolean seen = shows(hidden, i, j - 1) || shows(hidden, i, j);
            out.append('+').append(seen && wall(screen, cellX(screen, i + 0.5f), cellY(screen, j)) ? "--" : "  ");
        }
        out.append("+\n");
    }

    private static float cellX(GameScreen screen, float column) {
        return screen.mazeRect.x + column * screen.mazeCellWidth;
    }

    private static float cellY(GameScreen screen, float row) {
        return screen.mazeRect.y + row * screen.mazeCellHeight;
    }

    private static boolean shows(boolean[][] hidden, int i, int j) {
        return i >= 0 && i < hidden.length && j >= 0 && j < hidden[i].length && !hidden[i][j];
    }

    /** Whether a wall the screen draws covers this point, the middle of a cell's side. */
    private static boolean wall(GameScreen screen, float x, float y) {
        for (Polygon wall : screen.wallsRect) {
            if (wall.getBoundingRectangle().contains(x, y)) return true;
        }
        return false;
    }

    private static void mark(GameScreen screen, char[][] cells, Rectangle drawn, char what) {
        mark(screen, cells, drawn.x + drawn.width * 0.5f, drawn.y + drawn.height * 0.5f, what);
    }

    private static void mark(GameScreen screen, char[][] cells, float x, float y, char what) {
        int i = (int) Math.floor((x - screen.mazeRect.x) / screen.mazeCellWidth);
        int j = (int) Math.floor((y - screen.mazeRect.y) / screen.mazeCellHeight);
        if (i >= 0 && i < cells.length && j >= 0 && j < cells[i].length) cells[i][j] = what;
    }

    /** The screen's game logic, which it keeps to itself. */
    public static GameLogic logic(GameScreen screen) {
        try {
            Field field = GameScreen.class.getDeclaredField("logic");
            field.setAccessible(true);
            return (GameLogic) field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
