/*
 * Runs a game screen inside a custom Android view. A fixed-period timer calls the screen's update
 * with the elapsed seconds and then asks for a redraw, and touch and sensor events go to the same
 * screen. Game code works in a 1080 by 1920 virtual space: onLayout computes scale factors that
 * onDraw applies to the canvas and that the touch handlers divide out. Update, paint and touch
 * delivery all synchronize on the shared static lock, so the screen is not changed while it is
 * being drawn. Static fields hold the most recently built view, its handler and the timer, so
 * other code can vibrate, show a toast or swap screens without a reference.
 */
package fenrera;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class GameView extends View {

    /**
     * Set by each constructor call; setScreen relies on it being non-null.
     */
    public static GameView instance;
    public static Handler handler;
    public static Timer mUpdateTimer;
    protected static Context ctx;

    /**
     * Tick period in milliseconds, also used as the update delta in seconds, so 50 gives 0.05 per
     * update.
     */
    protected long mPeriod = 50;
    public Screen screen;
    static Vibrator vibrator;
    public static boolean sound = true, vibration = true;
    public SensorManager sm;

    public int width, height;

    public static final Object lock = new Object();
    public float scaleX = 1, scaleY = 1;

    public GameView(Context c, Screen scr) {
        super(c);
        instance = this;
        System.out.println("lgm instance recreated");
        this.ctx = c;
        this.screen = scr;
        vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);

        setFocusable(true);
        // Created on the constructing thread, so showMessage can be called from the timer thread
        // while the toast is shown on this thread; only messages with what 0 carry a String.
        handler = new Handler() {
            public void handleMessage(Message ms) {
                if (ms.what == 0) {
                    Toast.makeText(ctx, (String) ms.obj, Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    public static void vibrate(long millis) {
        if (vibration)
            vibrator.vibrate(millis);
    }

    public static void showMessage(String s) {
        handler.obtainMessage(0, s).sendToTarget();
    }

    public static AudioClip getAudioClip(int id) {
        return new AudioClip(ctx, id);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        System.out.println("boyutlar: " + right + "   " + bottom);

        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();

        // For a 540 by 960 view both scales are 0.5, so a touch at (270, 480) maps to virtual
        // (540, 960).
        scaleX = width / 1080f;
        scaleY = height / 1920f;
        try {
            // Layout can run many times; the null check starts the timer only on the first layout
            // or after halt.
            if (mUpdateTimer == null) {
                startUpdateTimer();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the screen used by updates, touches and paint; before any view exists it only logs.
     */
    static void setScreen(Screen scr) {
        if (instance != null) {
            instance.screen = scr;
        } else {
            System.out.println("problem: instance not created " + scr.getClass().getSimpleName());
        }
    }


    protected void startUpdateTimer() {
        System.out.println("lgm timer started");
        // Cancels any running timer first, so at most one is scheduled.
        stopUpdateTimer();
        mUpdateTimer = new Timer();
        mUpdateTimer.schedule(new UpdateTask(), 0, mPeriod);
    }

    protected void stopUpdateTimer() {
        synchronized (lock) {
            if (mUpdateTimer != null) {
                mUpdateTimer.cancel();
                mUpdateTimer = null;
                System.out.println("lgm timer cancelled");
            }
        }
    }

    public void halt() {
        synchronized (lock) {
            stopUpdateTimer();
        }
    }

    /**
     * Restarts ticking before notifying the screen.
     */
    public void resume() {
        System.out.println("resumed.....");
        startUpdateTimer();
        screen.onResume();
    }

    private class UpdateTask extends TimerTask {
        @Override
        public void run() {
            synchronized (lock) {
                // The delta is the nominal period, not measured time.
                screen.update(((float) mPeriod) / 1000);
            }
            // Runs on the timer thread, so it uses postInvalidate to request onDraw on the UI
            // thread.
            postInvalidate();
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        synchronized (lock) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    pressed(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_2_UP:
                    released(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragged(event);
                    break;
            }
            // Returns true for every action, so the view keeps receiving the rest of the gesture.
            return true;
        }
    }

    public void pressed(MotionEvent e) {
        synchronized (lock) {
            // Dividing by the scale turns physical pixels into virtual coordinates, using the
            // primary pointer's position.
            float x = e.getX() / scaleX, y = e.getY() / scaleY;
            screen.pressed(x, y, e);
        }
    }

    public void released(MotionEvent e) {
        synchronized (lock) {
            float x = e.getX() / scaleX, y = e.getY() / scaleY;
            screen.released(x, y, e);
        }
    }

    public void dragged(MotionEvent e) {
        synchronized (lock) {
            float x = e.getX() / scaleX, y = e.getY() / scaleY;
            screen.dragged(x, y, e);
        }
    }

    protected void onDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Scaling before paint lets the screen draw in 1080 by 1920 coordinates.
        canvas.scale(scaleX, scaleY);

        synchronized (lock) {
            screen.paint(canvas);
        }
    }

    /**
     * Forwards readings without taking the lock, unlike update, paint and touches.
     */
    final SensorEventListener sensorListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            screen.sensorChanged(event);
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

}
