// Stand-in for WebRTC's Android rendering classes (org.webrtc): the build that came with the native RTC engine can't
// be had, and the ones on Maven Central lack VideoRenderer and ship Android-only native code.
// Holds only the renderer's name, used in SurfaceViewRenderer's log lines.
package org.webrtc;

public class EglRenderer {
  private String name;

  EglRenderer(String name) {
    this.name = name;
  }

  String getName() {
    return name;
  }
}
