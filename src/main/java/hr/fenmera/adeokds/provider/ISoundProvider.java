package hr.fenmera.adeokds.provider;

import java.util.List;

/**
 * Contract for playing event sounds, by Sound value, as a list, or through one method per event.
 */
public interface ISoundProvider {

    void playSound(Sound sound);

    void playSounds(List<Sound> sounds);

    void playCancelSound();

    void playNewItemSound();

    void playUpdateSound();

    void playReadySound();
}
