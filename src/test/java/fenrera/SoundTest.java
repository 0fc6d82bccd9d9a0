/*
 * Checks the menu's sound icon in both directions. With sound switched off, starting a game from
 * the sum-10 slot plays no start sound; after backing out to the menu and switching sound on, the
 * same tap plays it.
 */
package fenrera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import telrafen.game.sumup.Play;
import telrafen.game.sumup.R;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    @After
    public void tearDown() {
        Play.stop();
    }

    @Test
    public void theMenuSoundIconSwitchesTheSoundsOffAndOn() {
        Play.prefs().edit().putInt("sumupsessioncounter", 4).commit();
        Play.start();
        // Only the first Screen builds the static SoundManager, so this one pool serves every
        // screen's playSound.
        ShadowSoundPool pool = shadowOf(Screen.soundManager.pool);
        Play.tap(188, 158);
        assertFalse(GameView.sound);
        Play.tap(540, 430);
        assertFalse(pool.wasResourcePlayed(R.raw.startgame));

        Play.controller.get().onBackPressed();
        Play.tap(188, 158);
        assertTrue(GameView.sound);
        Play.tap(540, 430);
        assertTrue(pool.wasResourcePlayed(R.raw.startgame));
    }
}
