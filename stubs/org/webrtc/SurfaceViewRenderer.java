// Stand-in for WebRTC's Android rendering classes (org.webrtc): the build that came with the native RTC engine can't
// be had, and the ones on Maven Central lack VideoRenderer and ship Android-only native code.
// No video is drawn: the view shows a plain solid frame, dark grey once initialised, blue once frames arrive,
// black when cleared or released.
package org.webrtc;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {
  private static final String TAG = "SurfaceViewRenderer";
  private static final int READY = 0xFF37474F;
  private static final int SHOWING = 0xFF1565C0;
  private final EglRenderer eglRenderer = new EglRenderer("");
  private final Handler main = new Handler(Looper.getMainLooper());
  private volatile RendererCommon.RendererEvents events;
  private volatile boolean firstFrame = true;

  public SurfaceViewRenderer(Context context) {
    super(context);
  }

  public SurfaceViewRenderer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The shared context is ignored.
   */
  public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    events = rendererEvents;
    firstFrame = true;
    show(READY);
  }

  @Override
  public void renderFrame(VideoRenderer.I420Frame frame) {
    boolean first = firstFrame;
    firstFrame = false;
    RendererCommon.RendererEvents listener = events;
    main.post(() -> {
      setBackgroundColor(SHOWING);
      // WebRTC reports size changes whenever they happen; here only on the first frame after init
      // or clearImage, with rotation 0.
      if (first && listener != null) {
        listener.onFirstFrameRendered();
        listener.onFrameResolutionChanged(frame.width, frame.height, 0);
      }
    });
    VideoRenderer.renderFrameDone(frame);
  }

  public void setMirror(boolean mirror) {
    // WebRTC mirrors the drawn video; here the whole view is flipped.
    main.post(() -> setScaleX(mirror ? -1f : 1f));
  }

  /** A solid frame looks the same at any scaling. */
  public void setScalingType(RendererCommon.ScalingType scalingType) {
  }

  public void clearImage() {
    firstFrame = true;
    show(Color.BLACK);
  }

  public void release() {
    Logging.d(TAG, eglRenderer.getName() + "release");
    events = null;
    show(Color.BLACK);
  }

  private void show(int color) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      setBackgroundColor(color);
    } else {
      main.post(() -> setBackgroundColor(color));
    }
  }
}
