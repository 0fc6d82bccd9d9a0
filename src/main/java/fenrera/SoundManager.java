package fenrera;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/** Short game sounds, loaded once into a SoundPool and played by the id load returns. */
public class SoundManager {

    SoundPool pool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
    Context ctx;

    public SoundManager(Context ctx) {
        this.ctx = ctx;
    }

    public int load(int resId) {
        return pool.load(ctx, resId, 1);
    }

    public void play(int soundId) {
        pool.play(soundId, 1, 1, 1, 0, 1);
    }

    public void cleanup() {
        pool.release();
    }
}
