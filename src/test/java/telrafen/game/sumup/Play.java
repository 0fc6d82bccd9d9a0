package telrafen.game.sumup;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseReset;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import fenrera.GameView;

/** Drives the game as a player does: the launcher intent, taps and drags in design units. */
public class Play {

    public static ActivityController<SumupActivity> controller;

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SumupActivity", Context.MODE_PRIVATE);
    }

    /** Launches from the launcher intent (a 540x960 screen) and waits out the splash. */
    public static SumupActivity start() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(SumupActivity.class, launcher).setup();
        SumupActivity a = controller.get();
        until(() -> !a.gv.screen.getClass().getSimpleName().equals("SplashScreen"), 4000);
        return a;
    }

    /** Closes the activity; the next start in the same test is a new session. */
    public static void close() {
        if (controller != null)
            controller.pause().stop().destroy();
        controller = null;
    }

    /** For @After: closes the activity and lets the next test's application set up Parse. */
    public static void stop() {
        close();
        GameView.sound = true;
        ParseReset.reset();
    }

    public static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Empties the PlayerScores class on the Parse server. */
    public static void clearScores() throws ParseException {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(SumupActivity.scoreTable);
        query.setLimit(1000);
        for (ParseObject row : query.find())
            row.delete();
    }

    /** Saves a player row on the server. */
    public static ParseObject row(String name, int top, int total, int sum) throws ParseException {
        ParseObject row = new ParseObject(SumupActivity.scoreTable);
        row.put("playername", name);
        row.put("topscore", top);
        row.put("totalscore", total);
        row.put("highestsum", sum);
        row.save();
        return row;
    }

    /** Launches and waits until the player row is loaded from the server. */
    public static SumupActivity startOnline() {
        SumupActivity a = start();
        if (!until(() -> a.player != null && SumupActivity.connected, 15000))
            throw new AssertionError("not online");
        return a;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; false when time ran out. */
    public static boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        GameView gv = GameView.instance;
        MotionEvent e = MotionEvent.obtain(t, t, action, x * gv.scaleX, y * gv.scaleY, 0);
        gv.dispatchTouchEvent(e);
        e.recycle();
    }

    public static void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Presses at the first point, moves through the others and lifts at the last. */
    public static void drag(float[]... points) {
        touch(MotionEvent.ACTION_DOWN, points[0][0], points[0][1]);
        for (int i = 1; i < points.length; i++)
            touch(MotionEvent.ACTION_MOVE, points[i][0], points[i][1]);
        float[] last = points[points.length - 1];
        touch(MotionEvent.ACTION_UP, last[0], last[1]);
        idle();
    }
}
