/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves: the phone's tone player, a
 * device not rebuilt here. Nothing is heard; the state follows play, stop and release.
 */
package com.nokia.mid.sound;

public class Sound {
  public static final int SOUND_STOPPED = 0;
  public static final int SOUND_PLAYING = 1;
  public static final int FORMAT_TONE = 1;

  private int state = SOUND_STOPPED;

  public Sound(final byte[] data, final int type) {
  }

  public void init(final byte[] data, final int type) {
  }

  public void play(final int loop) {
    state = SOUND_PLAYING;
  }

  public void stop() {
    state = SOUND_STOPPED;
  }

  /**
   * Release here leaves the state at stopped, whereas Nokia's Sound puts a released object in its
   * uninitialized state.
   */
  public void release() {
    state = SOUND_STOPPED;
  }

  public int getState() {
    return state;
  }

  public void setGain(final int gain) {
  }
}
