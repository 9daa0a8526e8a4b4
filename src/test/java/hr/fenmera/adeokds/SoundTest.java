/*
 * Plays each order sound through the application's sound provider, whose media players the shadows
 * record, and through BeepProvider, whose audio-track writes a listener captures. recordSounds in
 * setUp gives the list of shadow players, and the release test relies on a clip that lasts 100 ms.
 * The tone test counts the written buffers and their sign changes to check the length and pitch of
 * each tone.
 */
package hr.fenmera.adeokds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import hr.fenmera.adeokds.provider.BeepProvider;
import hr.fenmera.adeokds.provider.ISoundProvider;
import hr.fenmera.adeokds.provider.Sound;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** The order sounds, as raw clips (AudioProvider) and as tones (BeepProvider). */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    private List<ShadowMediaPlayer> players;

    @Before
    public void mediaThatPlaysFor100Ms() {
        players = KdsTestSupport.recordSounds();
    }

    @Test
    public void eachSoundPlaysItsRawClip() throws Exception {
        ISoundProvider sounds = KdsTestSupport.activate(true, true).getSoundProvider();
        // Indexed by the Sound ordinal, so this array must follow the order of Sound's constants.
        int[] clips = {R.raw.cancel_sound, R.raw.new_sound, R.raw.update_sound, R.raw.ready_sound};
        for (Sound sound : Sound.values()) {
            sounds.playSound(sound);
            // The latest player is the one just made for this sound.
            ShadowMediaPlayer player = players.get(players.size() - 1);
            assertEquals(clips[sound.ordinal()], player.getSourceResId());
            assertEquals(State.STARTED, player.getState());
        }
    }

    @Test
    public void aClipIsReleasedWhenTheNextStartsOrWhenItEnds() throws Exception {
        ISoundProvider sounds = KdsTestSupport.activate(true, true).getSoundProvider();
        // NEW is released (END) as UPDATE starts; UPDATE is released once its 100 ms have run on
        // the main looper.
        sounds.playSounds(List.of(Sound.NEW, Sound.UPDATE));
        assertEquals(State.END, players.get(0).getState());
        assertEquals(State.STARTED, players.get(1).getState());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(State.END, players.get(1).getState());
    }

    @Test
    public void beepsPlayCancelAndNewAsToneBursts() throws Exception {
        // A copy-on-write list, because the listener may add buffers on the thread that writes the
        // track while the test reads the list.
        List<byte[]> tones = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> tones.add(data);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            new BeepProvider().playSound(Sound.CANCEL);
            new BeepProvider().playSound(Sound.NEW);
            // CANCEL: one buzzer of three 1 s tones; NEW: one buzzer of one 3 s tone (8000 16-bit samples a second).
            for (int i = 0; i < 100 && tones.size() < 4; i++) {
                // Polls for up to 10 s (100 × 100 ms) until all four buffers have arrived.
                Thread.sleep(100);
            }
            assertEquals(4, tones.size());
            // 1 s of 8000 samples at 2 bytes each is 16000 bytes; 3 s is 48000 bytes.
            assertEquals(3, tones.stream().filter(tone -> tone.length == 16000).count());
            assertEquals(1, tones.stream().filter(tone -> tone.length == 48000).count());

            // A 440 Hz sine, little-endian: 880 sign changes a second.
            byte[] tone = tones.get(0);
            int changes = 0;
            // Each sample is two bytes with the low byte first; the mask keeps the low byte
            // unsigned.
            for (int i = 2; i < tone.length; i += 2) {
                short previous = (short) ((tone[i - 2] & 0xff) | (tone[i - 1] << 8));
                short sample = (short) ((tone[i] & 0xff) | (tone[i + 1] << 8));
                changes += (previous < 0) != (sample < 0) ? 1 : 0;
            }
            // For a 1 s buffer, 16000 bytes give 8000 samples, so changes × 8000 / 8000 must be
            // within 2 of 880.
            assertTrue("sign changes: " + changes, Math.abs(changes * 8000 / (tone.length / 2) - 880) <= 2);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }
}
