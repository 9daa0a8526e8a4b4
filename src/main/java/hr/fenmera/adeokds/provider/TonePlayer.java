/*
 * Builds a sine tone as raw 16-bit PCM and plays it through a static AudioTrack. play() passes the
 * current toneFreqInHz to the subclass's asyncPlayTrack. playTone is the blocking step a subclass
 * calls: it sleeps for the whole tone, so it belongs off the main thread.
 */
package hr.fenmera.adeokds.provider;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Plays sine tones through AudioTrack. Subclasses decide in asyncPlayTrack how often and on which
 * thread playTone runs.
 */
public abstract class TonePlayer {

    private static final String TAG = TonePlayer.class.getSimpleName();
    /**
     * Both the duration-to-sample count and the sine step divide by this rate of 8000 samples per
     * second.
     */
    private static final int SAMPLE_RATE = 8000;

    protected double toneFreqInHz = 440;
    protected Thread playerWorker;

    public void play() {
        asyncPlayTrack(toneFreqInHz);
    }

    protected abstract void asyncPlayTrack(double toneFreqInHz);

    /**
     * Blocks for the tone's length: 16-bit mono PCM written to a static track, played, then
     * released.
     */
    protected void playTone(double freqInHz, double seconds) {
        // For example, 0.5 s gives ceil(0.5 * 8000) = 4000 samples, which is 8000 bytes. Zero or
        // negative seconds return before any track is made.
        int numSamples = (int) Math.ceil(seconds * SAMPLE_RATE);
        if (numSamples <= 0) {
            return;
        }

        // 16-bit little-endian samples.
        byte[] sound = new byte[2 * numSamples];
        for (int i = 0; i < numSamples; i++) {
            // The phase advances 2π·freq/8000 per sample. At 440 Hz one cycle spans about 18
            // samples, and the sine is scaled to the full signed 16-bit range.
            short sample = (short) (Math.sin(2 * Math.PI * i * freqInHz / SAMPLE_RATE) * Short.MAX_VALUE);
            sound[2 * i] = (byte) (sample & 0x00ff);
            sound[2 * i + 1] = (byte) ((sample & 0xff00) >>> 8);
        }

        AudioTrack audioTrack = null;
        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    sound.length, AudioTrack.MODE_STATIC);
            audioTrack.write(sound, 0, sound.length);
            audioTrack.play();
            // A static track plays on its own, so wait for it before releasing it.
            Thread.sleep((long) (seconds * 1000));
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread can still see it; the finally
            // block still releases the track.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Any other failure, track creation included, is only logged, so a tone that cannot
            // play never reaches the caller as an exception.
            Log.e(TAG, "Tone failed: " + e.getMessage(), e);
        } finally {
            // audioTrack stays null if the constructor threw, so only a track that was actually
            // created is released.
            if (audioTrack != null) {
                audioTrack.release();
            }
        }
    }
}
