// Stand-in for WebRTC's Android rendering classes (org.webrtc): the build that came with the native RTC engine can't
// be had, and the ones on Maven Central lack VideoRenderer and ship Android-only native code.
// No GL is used: the EGL context is only a token renderers are initialised with.
package org.webrtc;

/**
 * Lacks the release and surface calls of WebRTC's EglBase.
 */
public class EglBase {
  public static class Context {
  }

  private final Context context = new Context();

  public static EglBase create() {
    return new EglBase();
  }

  public Context getEglBaseContext() {
    return context;
  }
}
