package telrafen.game.sumup.screen;

import telrafen.game.sumup.Play;
import telrafen.game.sumup.SumupActivity;
import telrafen.game.sumup.gameobject.Cell;

import fenrera.GameView;

/** Starts a game from the menu and lays out known values on its board. */
public class Board {

    /** Launches at the given session count, and taps the slot of sum 10 on the menu. */
    static GameScreen start(int sessions) {
        Play.prefs().edit().putInt("sumupsessioncounter", sessions - 1).commit();
        SumupActivity a = Play.start();
        Play.tap(540, 430);
        return a.gs;
    }

    /** rows[j][i] is the value at column i of row j; 0 leaves the slot empty. */
    static void set(GameScreen gs, int[][] rows) {
        synchronized (GameView.lock) {
            for (int j = 0; j < gs.tableHeg; j++)
                for (int i = 0; i < gs.tableWid; i++) {
                    int v = rows[j][i];
                    gs.table[i][j] = v == 0 ? null : new Cell(v, i, j);
                }
        }
    }

    /** A board of one value in every slot. */
    static int[][] filled(int value) {
        int[][] rows = new int[9][6];
        for (int[] row : rows)
            java.util.Arrays.fill(row, value);
        return rows;
    }

    /** Drags a last chain of 9 and 1 with the level's points ten short of its target. */
    static void winLevel(GameScreen gs) {
        int[][] rows = filled(9);
        rows[8][0] = 1;
        set(gs, rows);
        synchronized (GameView.lock) {
            gs.levelPts = gs.levelTarget - 10;
        }
        Play.drag(at(0, 7), at(0, 8));
    }

    /** The design-space centre of a cell. */
    static float[] at(int i, int j) {
        return new float[] {GameScreen.tableX + 154 * i + 77, GameScreen.tableY + 154 * j + 77};
    }

    static int value(GameScreen gs, int i, int j) {
        Cell c = gs.table[i][j];
        return c == null ? 0 : c.value;
    }
}
