/*
 * Maps each Sound value to a bundled raw audio clip and plays it through one shared AudioPlayer,
 * so only one clip sounds at a time.
 */
package hr.fenmera.adeokds.provider;

import android.content.Context;

import hr.fenmera.adeokds.R;

import java.util.List;

public class AudioProvider implements ISoundProvider {

    private Context context;
    private AudioPlayer player;

    public AudioProvider(Context context) {
        this.context = context;
        player = new AudioPlayer();
    }


    @Override
    public void playSound(Sound sound) {
        // A Sound without a case here plays nothing.
        switch (sound) {
            case CANCEL:
                 playCancelSound();
                break;
            case NEW:
                 playNewItemSound();
                break;
            case UPDATE:
                 playUpdateSound();
                break;
            case READY:
                 playReadySound();
                break;
        }
    }

    @Override
    public void playSounds(List<Sound> sounds) {
        // A null list is ignored. MediaPlayer.start does not wait for the clip to end, and each
        // play call releases the clip started before it. So in a list of several sounds each clip
        // cuts off the previous one, and in practice only the last is heard through.
        if (sounds != null) {
            for(Sound sound : sounds) {
                playSound(sound);
            }
        }
    }

    @Override
    public void playCancelSound() {
        player.play(context, R.raw.cancel_sound);
    }

    @Override
    public void playNewItemSound() {
        player.play(context, R.raw.new_sound);
    }

    @Override
    public void playUpdateSound() {
        player.play(context, R.raw.update_sound);
    }

    @Override
    public void playReadySound() {
        player.play(context, R.raw.ready_sound);
    }
}
