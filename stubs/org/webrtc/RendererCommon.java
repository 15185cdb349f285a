// Stand-in for WebRTC's Android rendering classes (org.webrtc): the build that came with the native RTC engine can't
// be had, and the ones on Maven Central lack VideoRenderer and ship Android-only native code.
package org.webrtc;

public class RendererCommon {
  public interface RendererEvents {
    void onFirstFrameRendered();

    void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
  }

  /**
   * WebRTC also has SCALE_ASPECT_FILL and SCALE_ASPECT_BALANCED.
   */
  public enum ScalingType {
    SCALE_ASPECT_FIT
  }
}
