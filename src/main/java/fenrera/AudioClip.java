package fenrera;

import android.content.Context;
import android.media.MediaPlayer;

/** A longer sound from a raw resource, played through its own MediaPlayer. */
public class AudioClip {

    MediaPlayer player;

    public AudioClip(Context ctx, int id) {
        player = MediaPlayer.create(ctx, id);
    }
}
