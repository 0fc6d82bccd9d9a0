/*
 * Checks in-app purchases through IabHelper, whose static set of granted skus decides what a
 * purchase or a start-up check finds owned; the set is cleared after every test. The tests cover
 * unlocking a locked level slot, removing the banner ad, getting owned items back on launch, and
 * where the banner sits.
 */
package telrafen.game.sumup.billingutil;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.RelativeLayout;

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
import telrafen.game.sumup.screen.GameScreen;

import fenrera.GameView;

/** Buying through the billing stand-in, which answers unpaid unless the test granted the sku. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    static final String ORDER = "GPA.3312-4471-0529-18306";

    @After
    public void tearDown() {
        IabHelper.granted.clear();
        Play.stop();
    }

    /**
     * Looks up a slot by its sum in the static slot list, and returns null when no slot has that
     * sum.
     */
    static Slot slot(int value) {
        for (Slot s : Slot.slots)
            if (s.value == value)
                return s;
        return null;
    }

    @Test
    public void aLockedSlotUnlocksOnlyOnceBought() throws Exception {
        Play.prefs().edit().putInt("sumupsessioncounter", 4).putInt("sumuphighestsum", 11).commit();
        SumupActivity a = Play.startOnline();
        assertFalse(slot(11).active);
        // Before it is bought, a tap on the locked slot neither unlocks it nor opens the game
        // screen.
        Play.tap(540, 650);
        assertFalse(slot(11).active);
        assertTrue(GameView.instance.screen != a.gs);

        IabHelper.grant("sumuplevel11", ORDER);
        Play.tap(540, 650);
        assertTrue(slot(11).active);
        // The purchase is kept in the purchase list of the player's server row, as the sku, a
        // space, the order id and a fixed trailer.
        assertTrue(Play.until(() -> {
            try {
                return ParseQuery.getQuery(SumupActivity.scoreTable).get(a.player.getObjectId())
                        .getList("purchase").contains("sumuplevel11 " + ORDER + "  ---  ");
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // Now that the slot is active, the same tap opens the game screen.
        Play.tap(540, 650);
        assertSame(a.gs, GameView.instance.screen);
    }

    @Test
    public void removeAdsHidesTheBannerOnceBoughtAndWaitsOnAFlowInProgress() {
        Play.prefs().edit().putInt("sumupsessioncounter", 4).commit();
        SumupActivity a = Play.start();
        Play.tap(1040, 1730);
        assertFalse(a.adRemoved);
        assertSame(a.mainLayout, a.admobView.getParent());

        a.removeAdDialog();
        // A second call while the first purchase flow is still open only shows the wait toast.
        a.removeAdDialog();
        assertEquals(a.getString(R.string.wait_purchase), ShadowToast.getTextOfLatestToast());
        Play.idle();

        IabHelper.grant("sumupremovead", ORDER);
        Play.tap(1040, 1730);
        assertTrue(a.adRemoved);
        assertEquals(View.GONE, a.admobView.getVisibility());
    }

    @Test
    public void ownedItemsComeBackAtStart() {
        // Both skus are granted before launch, so the start-up check restores slot 12 and ad
        // removal; slot 13, listed because of the highest sum but not granted, stays locked.
        IabHelper.grant("sumuplevel12", ORDER);
        IabHelper.grant("sumupremovead", ORDER);
        Play.prefs().edit().putInt("sumupsessioncounter", 4).putInt("sumuphighestsum", 13).commit();
        SumupActivity a = Play.start();
        assertTrue(slot(12).active);
        assertFalse(slot(13).active);
        assertTrue(a.adRemoved);
    }

    @Test
    public void theBannerSitsHiddenAtTheBottom() {
        SumupActivity a = Play.start();
        assertSame(a.mainLayout, a.admobView.getParent());
        // On a first launch the banner is in the main layout but hidden, aligned to the layout's
        // bottom.
        assertEquals(View.GONE, a.admobView.getVisibility());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) a.admobView.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }
}
