package com.ox.module.tiny.play;

import android.content.Context;

/**
 * Makes the ExoPlayer-backed players that VideoView drives.
 */
public class ExoMediaPlayerFactory {

    public static ExoMediaPlayerFactory create() {
        return new ExoMediaPlayerFactory();
    }

    public ExoMediaPlayer createPlayer(Context context) {
        return new ExoMediaPlayer(context);
    }
}
