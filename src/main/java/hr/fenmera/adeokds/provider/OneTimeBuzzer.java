/*
 * Plays a tone repeatedly on a background thread. asyncPlayTrack starts one worker thread that
 * calls playTone repeat times with the given duration and sleeps pauseMiliseconds after every
 * tone, including the last.
 */
package hr.fenmera.adeokds.provider;

public class OneTimeBuzzer extends TonePlayer {
  protected double duration;
  protected int repeat;
  protected int pauseMiliseconds;

  public OneTimeBuzzer(double duration) {
    this.duration = duration;
  }

  public OneTimeBuzzer(double duration, int repeat, int pauseMilliseconds) {
    this.duration = duration;
    this.repeat = repeat;
    this.pauseMiliseconds = pauseMilliseconds;
  }

  @Override
  protected void asyncPlayTrack(final double toneFreqInHz) {
    // The inherited playerWorker field is reassigned on each call, so it refers only to the latest
    // worker.
    playerWorker = new Thread(new Runnable() {
      @Override
      public void run() {
        for (int counter = 0; counter < repeat; counter++) {
          playTone(toneFreqInHz, duration);

          try {
            Thread.sleep(pauseMiliseconds);
          } catch (InterruptedException ex) {
            ex.printStackTrace();
          }


        }
      }
    });

    playerWorker.start();
  }
}
