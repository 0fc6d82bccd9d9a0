package fenrera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.SensorEvent;
import android.view.MotionEvent;

import java.util.HashMap;

/**
 * One screen of the game. Each constructed screen registers itself under its simple class name,
 * and setScreen hands the GameView the screen registered under a name.
 */
public abstract class Screen {

    public static SoundManager soundManager;
    static final HashMap<String, Screen> screens = new HashMap<String, Screen>();

    protected Activity ctx;

    public Screen(Activity ctx) {
        this.ctx = ctx;
        if (soundManager == null)
            soundManager = new SoundManager(ctx);
        screens.put(getClass().getSimpleName(), this);
    }

    public int loadSound(int id) {
        return soundManager.load(id);
    }

    public void playSound(int id) {
        if (GameView.sound)
            soundManager.play(id);
    }

    /** Images are drawn in 1080x1920 design units, so they are loaded unscaled. */
    public Bitmap getImage(int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeResource(ctx.getResources(), id, options);
    }

    public void setScreen(String name) {
        GameView.setScreen(screens.get(name));
    }

    protected abstract void update(float dt);

    protected abstract void paint(Canvas c);

    protected abstract void pressed(float x, float y, MotionEvent e);

    protected abstract void released(float x, float y, MotionEvent e);

    protected abstract void dragged(float x, float y, MotionEvent e);

    protected abstract void sensorChanged(SensorEvent event);

    public abstract void onBackPressed();

    public abstract void onPause();

    public abstract void onResume();
}
