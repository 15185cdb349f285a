// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// the engine's video event interface, which the project subclasses; every event does nothing until overridden.
package com.jd.jdrtc;

public class VideoMediaCallBackInterface {
  public VideoMediaCallBackInterface() {
  }

  public void OnMediaVideoJoined(int conference_number) {
  }

  public void OnMediaVideoLeaved(int conference_number, int leave_reason) {
  }

  public void OnMediaVideoMyShare(boolean is_local, int video_id) {
  }

  public void OnVideoSourceAdded(int conference_number, long video_id) {
  }

  public void OnVideoSourceRemoving(int conference_number, long video_id) {
  }
}
