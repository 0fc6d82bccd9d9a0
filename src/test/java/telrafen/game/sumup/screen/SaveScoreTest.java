/*
 * Plays a game to its end against a Parse score table seeded with one rival row. It then polls
 * until the activity's save shows its toast, and checks the player's stored row, the rank changes
 * and the locked last slot. A second game then checks that its score adds to totalscore but not to
 * topscore.
 */
package telrafen.game.sumup.screen;

import static org.junit.Assert.*;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import telrafen.game.sumup.Play;
import telrafen.game.sumup.R;
import telrafen.game.sumup.SumupActivity;
import telrafen.game.sumup.gameobject.Slot;

import fenrera.GameView;

@RunWith(RobolectricTestRunner.class)
public class SaveScoreTest {

    @After
    public void tearDown() {
        Play.stop();
    }

    @Test
    public void gameOverSavesTheScoresOnTheRowAndShowsTheRankChanges() throws Exception {
        Play.clearScores();
        Play.row("Rival", 30, 30, 10);
        GameScreen gs = Board.start(5);
        SumupActivity a = Play.controller.get();
        // The player row comes from Parse asynchronously, so the game is played only once it
        // exists.
        assertTrue(Play.until(() -> a.player != null, 15000));

        Board.winLevel(gs);
        Play.tap(540, 900);
        synchronized (GameView.lock) {
            // Moving levelStart back a full level duration, under the game lock, lets the level
            // run out on the next update.
            gs.levelStart -= gs.levelDuration;
        }
        String saved = a.getString(R.string.score_saved);
        assertTrue(Play.until(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 15000));

        int points = gs.totalPts;
        assertTrue(points > 30);
        ParseObject row = ParseQuery.getQuery(SumupActivity.scoreTable).get(a.player.getObjectId());
        assertEquals(points, row.getInt("topscore"));
        assertEquals(points, row.getInt("totalscore"));
        assertEquals(11, row.getInt("highestsum"));
        assertEquals(1, gs.topChange);
        assertEquals(1, gs.totalChange);
        assertEquals(1, SumupActivity.topScoreOrder);
        Slot locked = Slot.slots.get(Slot.slots.size() - 1);
        assertEquals(11, locked.value);
        assertFalse(locked.active);

        // A 5-point second game: totalscore must become points + 5 while topscore keeps the first,
        // higher result; a failing query just counts as not saved yet.
        Play.tap(540, 130);
        synchronized (GameView.lock) {
            gs.totalPts = 5;
            gs.levelStart -= gs.levelDuration;
        }
        assertTrue(Play.until(() -> {
            try {
                ParseObject now = ParseQuery.getQuery(SumupActivity.scoreTable).get(a.player.getObjectId());
                return now.getInt("totalscore") == points + 5 && now.getInt("topscore") == points;
            } catch (Exception e) {
                return false;
            }
        }, 15000));
    }
}
