// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// the camera side of a video call. The stand-in captures nothing: it keeps which camera is in use and hands out
// a video source handle.
package com.jd.jdrtc;

import android.content.Context;

import java.util.concurrent.atomic.AtomicLong;

import org.webrtc.EglBase;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;

public class VideoCallHelper {
  private static final AtomicLong SOURCES = new AtomicLong();
  private boolean front = true;

  public VideoCallHelper(Context context) {
  }

  public boolean IsCurrentCameraFront() {
    return front;
  }

  public void StartSourceSend() {
  }

  public void StopSourceSend() {
  }

  /** Switches between the front and the back camera; the handler, when given, is not told. */
  public void SwitchCamera(Object handler) {
    front = !front;
  }

  public void dispose() {
  }

  public VideoSource CreateSource(VideoMediaInterface media, EglBase.Context context) {
    return new VideoSource(SOURCES.incrementAndGet());
  }

  public static VideoRenderer.I420Frame nativeFrameToJava(long frame) {
    return new VideoRenderer.I420Frame((int) (frame >>> 32), (int) frame);
  }
}
