/*
 * Plays the game screen through taps and drags after a menu launch at session 4, going offline
 * once the game has started. Board sets known values so that each chain's sum is fixed, and other
 * direct changes to the screen's fields are made while holding GameView.lock, as Board.set does.
 * The tests cover clearing chains, moves that end a chain, winning a level, the time bonus,
 * shuffles, a stuck board, pause and back, the clock running out, and tips.
 */
package telrafen.game.sumup.screen;

import static org.junit.Assert.*;
import static telrafen.game.sumup.screen.Board.at;
import static telrafen.game.sumup.screen.Board.value;

import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import telrafen.game.sumup.Play;
import telrafen.game.sumup.R;
import telrafen.game.sumup.SumupActivity;
import telrafen.game.sumup.gameobject.Cell;

import fenrera.GameView;

/** The game as a player drives it, offline so that no score goes to the server. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @After
    public void tearDown() {
        Play.stop();
    }

    GameScreen start() {
        GameScreen gs = Board.start(4);
        Play.network(false);
        return gs;
    }

    static String text(int id) {
        return Play.controller.get().getString(id);
    }

    @Test
    public void tappingTheActiveSlotStartsAGameAtItsSum() {
        GameScreen gs = start();
        assertSame(gs, GameView.instance.screen);
        assertEquals(10, gs.levelSum);
        // 150 is fifteen times the sum; for sum 11 the target is 154, fourteen times the sum.
        assertEquals(150, gs.levelTarget);
        assertFalse(gs.finished);
    }

    @Test
    public void aChainAddingToTheSumClearsAndTheCellsAboveFall() {
        GameScreen gs = start();
        // Column 0 holds 1, 2, 3, 3, 4 in rows 4 to 8, with nines above. The chain 3+3+4 scores 10
        // and the cells above fall three rows: the 1 and 2 land on rows 7 and 8, the nines fill
        // rows 3 to 6, and rows 0 to 2 stay empty.
        int[][] rows = Board.filled(9);
        rows[4][0] = 1;
        rows[5][0] = 2;
        rows[6][0] = 3;
        rows[7][0] = 3;
        rows[8][0] = 4;
        Board.set(gs, rows);
        Play.drag(at(0, 6), at(0, 7), at(0, 8));
        assertEquals(10, gs.levelPts);
        assertEquals(2, value(gs, 0, 8));
        assertEquals(1, value(gs, 0, 7));
        assertEquals(9, value(gs, 0, 3));
        assertEquals(0, value(gs, 0, 2));
        assertEquals(8, gs.table[0][8].y);
        assertTrue(gs.selectedList.isEmpty());

        // Two nines make 18, not 10, so nothing clears.
        Play.drag(at(1, 0), at(1, 1));
        assertEquals(10, gs.levelPts);
        assertEquals(9, value(gs, 1, 0));
    }

    @Test
    public void aDiagonalStepOrLeavingTheBoardEndsTheChainAndMovingBackDeselects() {
        GameScreen gs = start();
        int[][] rows = Board.filled(9);
        rows[7][2] = 5;
        rows[8][3] = 5;
        rows[8][4] = 4;
        rows[7][4] = 6;
        rows[7][5] = 3;
        rows[8][5] = 7;
        Board.set(gs, rows);

        // The two fives touch only diagonally, so the chain ends there even though they sum to 10.
        Play.drag(at(2, 7), at(3, 8));
        assertEquals(0, gs.levelPts);
        assertEquals(5, value(gs, 3, 8));

        // Passing off the board at x 1060 ends the chain before it reaches the 3 above the 7.
        Play.drag(at(5, 8), new float[] {1060, 1600}, at(5, 7));
        assertEquals(0, gs.levelPts);
        assertEquals(7, value(gs, 5, 8));

        // Going back from the 3 to the 6 drops the 3 from the chain, so 4+6 clears and the nines
        // above fall onto (4, 8).
        Play.drag(at(4, 8), at(4, 7), at(5, 7), at(4, 7));
        assertEquals(10, gs.levelPts);
        assertEquals(9, value(gs, 4, 8));
        assertEquals(3, value(gs, 5, 7));
        assertFalse(gs.table[5][7].selected);
    }

    @Test
    public void liftingASecondFingerEndsTheChain() {
        GameScreen gs = start();
        int[][] rows = Board.filled(9);
        rows[8][0] = 1;
        Board.set(gs, rows);
        Play.touch(MotionEvent.ACTION_DOWN, at(0, 7)[0], at(0, 7)[1]);
        Play.touch(MotionEvent.ACTION_MOVE, at(0, 8)[0], at(0, 8)[1]);
        // Lifting a second finger ends the chain of 9 and 1, with no ACTION_UP from the first
        // finger.
        Play.touch(MotionEvent.ACTION_POINTER_2_DOWN, at(0, 8)[0], at(0, 8)[1]);
        Play.touch(MotionEvent.ACTION_POINTER_2_UP, at(0, 8)[0], at(0, 8)[1]);
        assertEquals(10, gs.levelPts);
        assertTrue(gs.selectedList.isEmpty());
    }

    @Test
    public void reachingTheTargetEndsTheLevelAndATapStartsTheNextSumWithTheTotalsKept() {
        GameScreen gs = start();
        // One shuffle is used before the win; the count of 4 checked after the next level shows
        // that shuffles carry over between levels.
        Play.tap(940, 130);
        Board.winLevel(gs);
        assertTrue(gs.levelAnimation);
        assertTrue(gs.pointsEarned > 100);
        assertEquals(gs.pointsEarned, gs.totalPts);
        assertEquals(11, gs.newSum);

        int total = gs.totalPts;
        // A tap on the level-end screen starts sum 11 with the level points reset and the total
        // kept.
        Play.tap(540, 900);
        assertFalse(gs.levelAnimation);
        assertEquals(11, gs.levelSum);
        assertEquals(total, gs.totalPts);
        assertEquals(4, gs.shuffle);
        assertEquals(0, gs.levelPts);
    }

    @Test
    public void theTargetIsAMultipleOfTheSumAndTheBonusFollowsTheTimeLeft() {
        GameScreen gs = start();
        synchronized (GameView.lock) {
            // Sum 11 gets 80000 ms; moving the start back by half of that and reaching the target
            // earns between 64 and 66.
            gs.prepareLevel(11);
            gs.levelStart -= gs.levelDuration / 2;
            gs.levelPts = gs.levelTarget;
            gs.checkEnd();
        }
        assertEquals(154, gs.levelTarget);
        assertEquals(80000, gs.levelDuration);
        assertTrue(gs.pointsEarned >= 64 && gs.pointsEarned <= 66);
    }

    /**
     * Returns the values in sorted order with empty slots as 0, so a reshuffled board compares
     * equal to the board it came from.
     */
    static List<Integer> values(GameScreen gs) {
        List<Integer> out = new ArrayList<Integer>();
        for (Cell[] column : gs.table)
            for (Cell c : column)
                out.add(c == null ? 0 : c.value);
        Collections.sort(out);
        return out;
    }

    @Test
    public void theShuffleButtonReshufflesTheValues() {
        GameScreen gs = start();
        List<Integer> before = values(gs);
        Play.tap(940, 130);
        assertEquals(4, gs.shuffle);
        assertEquals(before, values(gs));
    }

    @Test
    public void aStuckBoardOffersAShuffleUntilNoneAreLeftThenTheGameEnds() {
        GameScreen gs = start();
        // An all-nine board has no chain to 10, and shuffling nines still gives nines, so every
        // shuffle leaves the board stuck. The prompt stays until the fifth shuffle uses up the
        // last one, and the game then ends with the no-moves toast.
        Board.set(gs, Board.filled(9));
        synchronized (GameView.lock) {
            gs.checkRemaining();
        }
        assertTrue(gs.askForMove);
        assertTrue(gs.searchList.isEmpty());
        Play.tap(540, 1000);
        assertTrue(gs.askForMove);
        for (int left = 4; left >= 1; left--) {
            Play.tap(940, 130);
            assertEquals(left, gs.shuffle);
            assertTrue(gs.askForMove);
            assertFalse(gs.finished);
        }
        Play.tap(940, 130);
        assertEquals(0, gs.shuffle);
        assertTrue(gs.finished);
        assertTrue(ShadowToast.showedToast(text(R.string.no_moves)));
    }

    @Test
    public void pauseFreezesTheClockAndTipAndBackLeavesForTheMenu() throws Exception {
        GameScreen gs = start();
        long start = gs.levelStart, tip = gs.tipTime;
        Play.tap(540, 130);
        assertTrue(gs.paused);
        Thread.sleep(300);
        Play.tap(540, 130);
        assertFalse(gs.paused);
        // Unpausing moves levelStart and tipTime forward by the same paused time, at least the 300
        // ms slept, so neither the clock nor the tip ran on during the pause.
        assertTrue(gs.levelStart - start >= 300);
        assertEquals(gs.levelStart - start, gs.tipTime - tip);

        Play.tap(540, 130);
        Play.tap(135, 110);
        assertTrue(GameView.instance.screen instanceof MenuScreen);

        // This starts a new game from the sum-10 slot; leaving it with back while it holds 40
        // points shows the not-saved toast.
        Play.tap(540, 430);
        synchronized (GameView.lock) {
            gs.totalPts = 40;
        }
        Play.controller.get().onBackPressed();
        assertTrue(GameView.instance.screen instanceof MenuScreen);
        assertEquals(text(R.string.score_not_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theClockRunningOutEndsTheGameAndReplayStartsAgainAtTheFirstSum() {
        GameScreen gs = start();
        synchronized (GameView.lock) {
            gs.prepareLevel(11);
            gs.totalPts = 30;
            // Moving the start back one full duration runs the clock out on the next update.
            gs.levelStart -= gs.levelDuration;
        }
        assertTrue(Play.until(() -> gs.finished, 2000));
        assertEquals(text(R.string.score_not_saved), ShadowToast.getTextOfLatestToast());

        // On the end screen this tap replays from sum 10 with the total cleared.
        Play.tap(540, 130);
        assertFalse(gs.finished);
        assertEquals(10, gs.levelSum);
        assertEquals(0, gs.totalPts);

        synchronized (GameView.lock) {
            gs.levelStart -= gs.levelDuration;
        }
        assertTrue(Play.until(() -> gs.finished, 2000));
        Play.tap(135, 110);
        assertTrue(GameView.instance.screen instanceof MenuScreen);
    }

    @Test
    public void theBackKeyAfterTheGameEndedSavesTheScoreNoSecondTime() {
        GameScreen gs = start();
        synchronized (GameView.lock) {
            gs.totalPts = 30;
            gs.levelStart -= gs.levelDuration;
        }
        assertTrue(Play.until(() -> gs.finished, 2000));
        int toasts = ShadowToast.shownToastCount();
        Play.controller.get().onBackPressed();
        assertTrue(GameView.instance.screen instanceof MenuScreen);
        // The score was dealt with when the game ended, so back shows no further toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void whenIdleTheTipMarksAChainAddingToTheSum() {
        GameScreen gs = start();
        int[][] rows = Board.filled(9);
        rows[4][2] = 4;
        rows[4][3] = 6;
        Board.set(gs, rows);
        // The 4 and 6 in row 4 are the only chain to 10; setting tipTime just in the past lets the
        // tip show on the next update.
        synchronized (GameView.lock) {
            gs.checkRemaining();
            gs.tipTime = System.currentTimeMillis() - 1;
        }
        assertTrue(Play.until(() -> gs.tipOn, 2000));
        assertNotNull(gs.tipHand);
        assertEquals(2, gs.searchList.size());
        assertTrue(gs.searchList.contains(gs.table[2][4]) && gs.searchList.contains(gs.table[3][4]));
        assertTrue(gs.table[2][4].tip && gs.table[3][4].tip);
    }
}
