// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// a video frame; the stand-in's frames carry only their size, packed into the handle the native layer would
// hold (width in the high, height in the low 32 bits), which VideoCallHelper.nativeFrameToJava unpacks.
package com.jd.jdrtc;

public class JdrtcVideoFrame {
  private final long cPtr;

  JdrtcVideoFrame(int width, int height) {
    cPtr = ((long) width << 32) | height;
  }

  public static long getCPtr(JdrtcVideoFrame frame) {
    return frame == null ? 0L : frame.cPtr;
  }
}
