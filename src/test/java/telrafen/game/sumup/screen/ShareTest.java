/*
 * Ends a 42-point game offline, then taps the score panel's share buttons. One must start a
 * chooser around an ACTION_SEND aimed at a registered sharing app, carrying the score text and a
 * cropped JPEG written to external storage. Another, whose app is not registered, must show a
 * toast and open that app's market page.
 */
package telrafen.game.sumup.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import telrafen.game.sumup.Play;
import telrafen.game.sumup.R;
import telrafen.game.sumup.SumupActivity;

import fenrera.GameView;

/** Real drawing: the legacy canvas ignores the game's scale and fails on the board's cells. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    @After
    public void tearDown() {
        Play.stop();
    }

    /**
     * Registers a fake activity of packageName for ACTION_SEND with image/jpeg in the shadow
     * package manager; only packages added here are found as installed sharers.
     */
    static void installSharer(SumupActivity a, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), info);
    }

    @Test
    public void theScorePanelGoesToTheChosenAppOrItsMarketPageWhenMissing() throws Exception {
        GameScreen gs = Board.start(4);
        SumupActivity a = Play.controller.get();
        Play.network(false);
        installSharer(a, "com.android.email");
        installSharer(a, "com.twitter.android");
        synchronized (GameView.lock) {
            gs.totalPts = 42;
            gs.levelStart -= gs.levelDuration;
        }
        // Pushing levelStart back one level duration ends the game; the test waits up to 2 s for
        // finished before any tap.
        assertTrue(Play.until(() -> gs.finished, 2000));

        Play.tap(545, 1265);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals(a.getString(R.string.sharedesc, 42), share.getStringExtra(Intent.EXTRA_TEXT));
        File jpg = new File(Environment.getExternalStorageDirectory(), "sumup/share.jpg");
        assertEquals(Uri.fromFile(jpg), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The saved picture must decode to exactly 380 by 255 pixels.
        java.awt.image.BufferedImage cut = javax.imageio.ImageIO.read(jpg);
        assertEquals(380, cut.getWidth());
        assertEquals(255, cut.getHeight());

        Play.tap(295, 1265);
        // com.facebook.katana was never registered, so this button must fall back to the install
        // message and a market intent.
        assertEquals(a.getString(R.string.install_facebook), ShadowToast.getTextOfLatestToast());
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.facebook.katana"), market.getData());
    }
}
