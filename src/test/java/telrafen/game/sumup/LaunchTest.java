package telrafen.game.sumup;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import telrafen.game.sumup.gameobject.Slot;
import telrafen.game.sumup.screen.MenuScreen;
import telrafen.game.sumup.screen.TutorialScreen;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("telrafen.game.sumup");
        ActivityController<SumupActivity> c = Robolectric.buildActivity(SumupActivity.class, launcher).setup();
        SumupActivity a = c.get();
        a.gv.layout(0, 0, 540, 960);
        for (int i = 0; i < 30; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("connected " + SumupActivity.connected + " id " + SumupActivity.id);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(a.gv.screen);
        assertTrue(a.gv.screen instanceof TutorialScreen);
        c.pause().stop().destroy();
    }
}
