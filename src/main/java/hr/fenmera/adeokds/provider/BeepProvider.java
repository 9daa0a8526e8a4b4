package hr.fenmera.adeokds.provider;

import java.util.List;

public class BeepProvider implements ISoundProvider {

    /**
     * Pause between tones, in milliseconds.
     */
    int pauseMiliseconds = 200;

    @Override
    public void playSound(Sound sound) {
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

    }

    @Override
    public void playCancelSound() {
        play(1, 3, pauseMiliseconds);
    }

    @Override
    public void playNewItemSound() {
        play(3, 1, pauseMiliseconds);
    }

    @Override
    public void playUpdateSound() {

    }

    @Override
    public void playReadySound() {

    }

    /**
     * Starts one buzzer that plays repeat tones in sequence on its own thread. So the cancel sound
     * gives 3 tones of duration 1, and the new-item sound gives one tone of duration 3.
     */
    private void play(int duration, int repeat, int pauseMilliseconds) {
        new OneTimeBuzzer(duration, repeat, pauseMilliseconds).play();
    }
}
