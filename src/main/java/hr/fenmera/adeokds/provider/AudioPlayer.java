/*
 * Plays one raw audio resource at a time, releasing its MediaPlayer when playback completes or
 * when stop is called.
 */
package hr.fenmera.adeokds.provider;

import android.content.Context;
import android.media.MediaPlayer;

public class AudioPlayer {

    private MediaPlayer mMediaPlayer;

    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void play(Context c, int rid) {
        // Releasing first means a new sound cuts off any sound still playing.
        stop();

        mMediaPlayer = MediaPlayer.create(c, rid);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });

        mMediaPlayer.start();
    }
}
