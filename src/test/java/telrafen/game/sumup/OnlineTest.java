/*
 * Runs against the Parse server the application is set up with, so every test first empties the
 * score table and waits for server results with Play.until instead of assuming they are done. The
 * tests cover the own row created on the first start and read back on a later one, the player name
 * dialog, and the top lists opened from the menu with their tabs, ranks and highlighted own row.
 */
package telrafen.game.sumup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import telrafen.game.sumup.scoreList.ScoreListActivity;

/** Jobs on the Parse server: the player record, the name, the top lists. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    @Before
    public void setUp() throws Exception {
        // Rows left over from another test would change the ranks and list lengths these tests
        // assert.
        Play.clearScores();
    }

    @After
    public void tearDown() {
        Play.stop();
    }

    /**
     * Fetches the own row by the object id the game stored in preferences under sumupid.
     */
    ParseObject own() throws Exception {
        return ParseQuery.getQuery(SumupActivity.scoreTable).get(Play.prefs().getString("sumupid", "-"));
    }

    @Test
    public void firstStartCreatesThePlayerRowAndLaterStartsLoadIt() throws Exception {
        Play.startOnline();
        ParseObject row = own();
        // 36 characters is the length of a UUID in its standard text form.
        assertEquals(36, row.getString("uuid").length());
        assertEquals(0, row.getInt("topscore"));
        assertEquals(0, row.getInt("totalscore"));
        assertEquals(10, row.getInt("highestsum"));
        assertTrue(row.getString("playername").matches("Player\\d+"));
        Play.close();

        // Rival's top 50 and total 60, against the edited own 40 and 90, put the own row second on
        // top score and first on total score.
        Play.row("Rival", 50, 60, 11);
        row.put("topscore", 40);
        row.put("totalscore", 90);
        row.put("highestsum", 12);
        row.put("playername", "Ann");
        row.save();
        Play.startOnline();
        // The ranks are awaited separately from the row itself, which startOnline has already
        // waited for.
        assertTrue(Play.until(() -> SumupActivity.totalScoreOrder > 0 && SumupActivity.topScoreOrder > 0, 10000));
        assertEquals(40, SumupActivity.topScore);
        assertEquals(90, SumupActivity.totalScore);
        assertEquals(12, SumupActivity.highestSum);
        assertEquals("Ann", SumupActivity.playerName);
        assertEquals(2, SumupActivity.topScoreOrder);
        assertEquals(1, SumupActivity.totalScoreOrder);
        // The second start writes its session count and version back to the row; the loop waits
        // until the server shows them.
        assertTrue(Play.until(() -> {
            try {
                ParseObject now = own();
                return now.getInt("sessions") == 2 && "1.0".equals(now.getString("version"));
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }

    /**
     * Taps the menu's name button, types into the dialog's field and confirms, then idles so the
     * click's work runs before the caller checks anything.
     */
    AlertDialog nameDialog(String name) {
        Play.tap(600, 150);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(name);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Play.idle();
        return d;
    }

    @Test
    public void theNameGoesToTheRowCutToThirtyAndAnEmptyNameIsIgnored() throws Exception {
        Play.prefs().edit().putInt("sumupsessioncounter", 4).commit();
        Play.startOnline();
        // While offline, the name button opens no dialog.
        Play.network(false);
        Play.tap(600, 150);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Play.network(true);

        // The name is 40 characters long; only the first 30 reach memory, preferences and the
        // server row.
        String name = "abcdefghijklmnopqrstuvwxyz0123456789ABCD";
        nameDialog(name);
        String cut = name.substring(0, 30);
        assertEquals(cut, SumupActivity.playerName);
        assertEquals(cut, Play.prefs().getString("sumupusername", null));
        assertTrue(Play.until(() -> {
            try {
                return cut.equals(own().getString("playername"));
            } catch (Exception e) {
                return false;
            }
        }, 10000));

        // Confirming an empty name changes nothing.
        nameDialog("");
        assertEquals(cut, SumupActivity.playerName);
        assertEquals(cut, Play.prefs().getString("sumupusername", null));
    }

    /** Opens the top lists from the menu and returns the list activity with the intent it got. */
    ScoreListActivity topLists(SumupActivity a) {
        Play.tap(500, 1600);
        // The menu stays in a waiting state from the tap until it starts the list activity.
        assertTrue(a.ms.waiting);
        assertTrue(Play.until(() -> shadowOf(a).peekNextStartedActivity() != null, 15000));
        assertFalse(a.ms.waiting);
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Robolectric only records a started intent, so the list activity is built from that
        // intent by hand.
        return Robolectric.buildActivity(ScoreListActivity.class, intent).setup().get();
    }

    static String[] column(ListView list, int id) {
        String[] out = new String[list.getAdapter().getCount()];
        for (int i = 0; i < out.length; i++)
            out[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
        return out;
    }

    /**
     * Every row background must be a ColorDrawable for the cast to work; the method returns -1
     * when no row has the colour.
     */
    static int highlighted(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((ColorDrawable) row.getBackground()).getColor() == 0xFFFFC800)
                return i;
        }
        return -1;
    }

    @Test
    public void topListsShowBothTabsWithTheOwnRowHighlighted() throws Exception {
        // The own new row has zero scores and sum 10, so it ranks fourth on both tabs and is
        // highlighted at index 3.
        Play.row("Ann", 90, 50, 12);
        Play.row("Bob", 70, 80, 11);
        Play.row("Cid", 10, 5, 10);
        Play.prefs().edit().putInt("sumupsessioncounter", 4).putString("sumupusername", "Me").commit();
        SumupActivity a = Play.startOnline();
        ScoreListActivity list = topLists(a);
        assertEquals("Top Score", ((TextView) list.findViewById(R.id.score)).getText().toString());
        ListView view = list.findViewById(R.id.list);
        assertEquals(Arrays.asList("1.", "2.", "3.", "4."), Arrays.asList(column(view, R.id.userRange)));
        assertEquals(Arrays.asList("Ann", "Bob", "Cid", SumupActivity.playerName), Arrays.asList(column(view, R.id.userName)));
        assertEquals(Arrays.asList("90", "70", "10", "0"), Arrays.asList(column(view, R.id.userScore)));
        assertEquals(Arrays.asList("12", "11", "10", "10"), Arrays.asList(column(view, R.id.userSum)));
        assertEquals(3, highlighted(view));

        // The total tab sorts by totalscore instead, so Bob's 80 comes ahead of Ann's 50.
        list.findViewById(R.id.totalScoreBtn).performClick();
        assertEquals("Total Score", ((TextView) list.findViewById(R.id.score)).getText().toString());
        assertEquals(Arrays.asList("Bob", "Ann", "Cid", SumupActivity.playerName), Arrays.asList(column(view, R.id.userName)));
        assertEquals(Arrays.asList("80", "50", "5", "0"), Arrays.asList(column(view, R.id.userScore)));
        assertEquals(3, highlighted(view));
    }

    @Test
    public void aPlayerFarDownSeesTheFirstThreeThenTheRowsAroundIt() throws Exception {
        // P1 to P15 score 99 down to 85, which leaves the own zero row at rank 16.
        for (int i = 1; i <= 15; i++)
            Play.row("P" + i, 100 - i, 100 - i, 10);
        Play.prefs().edit().putInt("sumupsessioncounter", 4).commit();
        SumupActivity a = Play.startOnline();
        assertTrue(Play.until(() -> a.totalFirst3.size() == 3 && a.topFirst3.size() == 3, 10000));
        ListView view = topLists(a).findViewById(R.id.list);
        // own rank 16: ten ranks up is a skip of 6, so ranks 7 to 16 follow the first three
        String[] orders = column(view, R.id.userRange);
        // There are fourteen rows: ranks 1 to 3, a '...' row, then ranks 7 to 16, with the own row
        // last at index 13.
        assertEquals(14, orders.length);
        assertEquals(Arrays.asList("1.", "2.", "3.", "...", "7.", "8."), Arrays.asList(orders).subList(0, 6));
        assertEquals("16.", orders[13]);
        assertEquals(Arrays.asList("P1", "P2", "P3", "...", "P7", "P8"), Arrays.asList(column(view, R.id.userName)).subList(0, 6));
        assertEquals(13, highlighted(view));
    }
}
