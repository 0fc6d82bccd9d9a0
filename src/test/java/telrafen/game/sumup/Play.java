package telrafen.game.sumup;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.parse.ParseReset;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import fenrera.GameView;

/** Drives the game as a player does: the launcher intent, taps and drags in design units. */
public class Play {

    public static ActivityController<SumupActivity> controller;

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SumupActivity", Context.MODE_PRIVATE);
    }

    /** Launches from the launcher intent on a 540x960 view and waits out the splash. */
    public static SumupActivity start() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(SumupActivity.class, launcher).setup();
        SumupActivity a = controller.get();
        a.gv.layout(0, 0, 540, 960);
        until(() -> !a.gv.screen.getClass().getSimpleName().equals("SplashScreen"), 4000);
        return a;
    }

    public static void stop() {
        if (controller != null)
            controller.pause().stop().destroy();
        controller = null;
        ParseReset.reset();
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

    static void touch(int action, float x, float y) {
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
