// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// the video media of the engine. Renders set for a remote video id are handed one frame, the only one the
// stand-in makes.
package com.jd.jdrtc;

import android.content.Context;

public class VideoMediaInterface {
  VideoMediaInterface() {
  }

  public static VideoMediaInterface Create() {
    return new VideoMediaInterface();
  }

  public void SetAndroidContext(Context context) {
  }

  public void Init(ConfigurationInterface config) {
  }

  public void ViewVideoSetRender(long videoId, JdVideoRender render) {
    EndpointInterface.frame(render);
  }

  public void SetAndroidVideoSource(long source) {
  }
}
