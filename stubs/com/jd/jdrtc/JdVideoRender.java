// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// a sink the engine hands video frames to (see VideoMediaInterface.ViewVideoSetRender and
// VideoCallInterface.ConferenceVideoCallStart).
package com.jd.jdrtc;

public class JdVideoRender {
  public JdVideoRender() {
  }

  public void OnVideoFrame(JdrtcVideoFrame frame) {
  }
}
