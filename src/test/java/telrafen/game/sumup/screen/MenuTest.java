/*
 * Drives the activity under Robolectric via the Play and Board helpers, tapping screen points and
 * checking the screen GameView shows, the saved preferences and the started intents. A stored
 * session counter of 4 makes a start skip the tutorial that a fresh start shows.
 */
package telrafen.game.sumup.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telrafen.game.sumup.Play;
import telrafen.game.sumup.SumupActivity;

import fenrera.GameView;
import fenrera.Screen;

/** The tutorial and the activity's lifecycle around the menu and a game. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so cleanup never depends on the test reaching
        // Play.close.
        Play.stop();
    }

    @Test
    public void tutorialPagesTurnOnTapsAndCloseOrTheLastPageLeaves() {
        SumupActivity a = Play.start();
        TutorialScreen t = (TutorialScreen) a.gv.screen;
        // Taps one to three turn the tutorial's pages while it stays on screen; the fourth leaves
        // it for the game, whose levelSum starts at 10.
        for (int page = 1; page < 4; page++) {
            Play.tap(540, 960);
            assertEquals(page, t.current);
            assertSame(t, a.gv.screen);
        }
        Play.tap(540, 960);
        assertSame(a.gs, a.gv.screen);
        assertEquals(10, a.gs.levelSum);
        Play.close();

        Play.prefs().edit().putInt("sumupsessioncounter", 4).commit();
        a = Play.start();
        // From the menu this tap opens the tutorial, and the top-right tap closes it back to the
        // menu.
        Play.tap(880, 1570);
        assertTrue(a.gv.screen instanceof TutorialScreen);
        Play.tap(980, 140);
        assertTrue(a.gv.screen instanceof MenuScreen);
    }

    @Test
    public void supportUsOpensTheGamesMarketPage() {
        Play.prefs().edit().putInt("sumupsessioncounter", 4).commit();
        SumupActivity a = Play.start();
        Play.tap(205, 1585);
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=telrafen.game.sumup"), market.getData());
    }

    @Test
    public void pauseSavesAndFreezesResumeTicksBackLeavesAndDestroyFrees() {
        GameScreen gs = Board.start(4);
        SumupActivity a = Play.controller.get();
        SumupActivity.topScore = 70;
        SumupActivity.totalScore = 300;
        SumupActivity.highestSum = 12;
        // Pausing must freeze the game, write the three statics and the counter of 4 to
        // preferences, and drop the update timer.
        Play.controller.pause();
        assertTrue(gs.paused);
        assertEquals(70, Play.prefs().getInt("sumuptopscore", 0));
        assertEquals(300, Play.prefs().getInt("sumuptotalscore", 0));
        assertEquals(12, Play.prefs().getInt("sumuphighestsum", 0));
        assertEquals(4, Play.prefs().getInt("sumupsessioncounter", 0));
        assertNull(GameView.mUpdateTimer);

        Play.controller.resume();
        assertNotNull(GameView.mUpdateTimer);
        // Back from the game goes to the menu; back again finishes the activity.
        a.onBackPressed();
        assertTrue(a.gv.screen instanceof MenuScreen);
        a.onBackPressed();
        assertTrue(a.isFinishing());

        Play.close();
        assertNull(Screen.soundManager);
        assertNull(a.mHelper);
    }
}
