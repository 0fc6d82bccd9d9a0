/*
 * Checks where a launch lands. With no saved session counter, the splash gives way to the tutorial
 * and the counter becomes 1; with a saved counter of 4, the menu opens with a single active slot
 * of sum 10.
 */
package telrafen.game.sumup;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telrafen.game.sumup.gameobject.Slot;
import telrafen.game.sumup.screen.MenuScreen;
import telrafen.game.sumup.screen.TutorialScreen;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void tearDown() {
        Play.stop();
    }

    @Test
    public void firstLaunchShowsTheTutorialAfterTheSplash() {
        long start = System.currentTimeMillis();
        SumupActivity a = Play.start();
        // Play.start polls until the splash is gone, so the splash must have held the launch for
        // at least 1900 ms.
        assertTrue(System.currentTimeMillis() - start >= 1900);
        assertTrue(a.gv.screen instanceof TutorialScreen);
        assertEquals(1, SumupActivity.sessionCounter);
    }

    @Test
    public void laterLaunchShowsTheMenuWithSlotTen() {
        Play.prefs().edit().putInt("sumupsessioncounter", 4).commit();
        SumupActivity a = Play.start();
        assertTrue(a.gv.screen instanceof MenuScreen);
        assertEquals(1, Slot.slots.size());
        assertEquals(10, Slot.slots.get(0).value);
        assertTrue(Slot.slots.get(0).active);
    }
}
