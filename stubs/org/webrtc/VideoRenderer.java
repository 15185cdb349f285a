// Stand-in for WebRTC's Android rendering classes (org.webrtc): the build that came with the native RTC engine can't
// be had, and the ones on Maven Central lack VideoRenderer and ship Android-only native code.
// Frames carry only their size; there is nothing to free when one is done.
package org.webrtc;

public class VideoRenderer {
  public interface Callbacks {
    void renderFrame(I420Frame frame);
  }

  /**
   * WebRTC's frame also carries planes, strides and rotation.
   */
  public static class I420Frame {
    public final int width;
    public final int height;

    public I420Frame(int width, int height) {
      this.width = width;
      this.height = height;
    }
  }

  public static void renderFrameDone(I420Frame frame) {
  }
}
