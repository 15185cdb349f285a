// Stand-in for WebRTC's Android rendering classes (org.webrtc): the build that came with the native RTC engine can't
// be had, and the ones on Maven Central lack VideoRenderer and ship Android-only native code.
// A video source is only the handle the engine knows it by.
package org.webrtc;

/**
 * Unlike WebRTC's, not a MediaSource and has no dispose.
 */
public class VideoSource {
  private final long nativeSource;

  public VideoSource(long nativeSource) {
    this.nativeSource = nativeSource;
  }

  public long getNativeSource() {
    return nativeSource;
  }
}
