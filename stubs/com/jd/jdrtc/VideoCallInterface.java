// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// the video call part of an endpoint (EndpointInterface.GetVideoCallInterface), which sends the video events.
package com.jd.jdrtc;

import android.content.Context;

public class VideoCallInterface {
  private final EndpointInterface endpoint;
  volatile VideoMediaCallBackInterface callback;

  VideoCallInterface(EndpointInterface endpoint) {
    this.endpoint = endpoint;
  }

  public void SetVideoCallMedia(VideoMediaInterface media) {
  }

  public void SetVideoMediaCallback(VideoMediaCallBackInterface callback) {
    this.callback = callback;
  }

  public void SetAndroidContext(Context context) {
  }

  public void ConferenceVideoCallStart(ConferenceId id, JdVideoRender render) {
    endpoint.videoStart(id, render);
  }

  public void ConferenceVideoCallStop(ConferenceId id) {
    endpoint.videoStop(id);
  }

  public void ConferenceVideoCallShare(ConferenceId id, boolean open) {
    endpoint.videoShare(id, open);
  }

  public void ConferenceVideoCallViewMember(ConferenceId id, ConferenceMemberList on, ConferenceMemberList off) {
    endpoint.viewMembers(id, on, off);
  }
}
