/*
 * Video sink that forwards frames from the native call layer to a renderer held only through weak
 * references. A renderer is first configured as the holder (by the constructor, setTarget or
 * initAndSet). It receives frames only after startRender copies the holder into the active target,
 * and stopRender and clearRender drop the active target again. The frame callback and the control
 * methods synchronize on the instance, so the target cannot change while a frame is being
 * delivered.
 */
package com.jd.lib.meeting;

import com.jd.jdrtc.JdVideoRender;
import com.jd.jdrtc.JdrtcVideoFrame;
import com.jd.jdrtc.VideoCallHelper;

import java.lang.ref.WeakReference;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;

public class RoomRender extends JdVideoRender {
    public static final int MODE_NONE = 0;          //未开始
    public static final int MODE_ACTIVITY = 1;      //全屏
    public static final int MODE_WINDOW = 2;        //小屏
    /**
     * Nothing in this class reads or writes it; it holds one of the MODE_ values for callers.
     */
    public int state = MODE_NONE;

    private static final String TAG = "RoomRender";

    /**
     * Active sink that frames go to; set by startRender and cleared by stopRender or clearRender.
     */
    private WeakReference<VideoRenderer.Callbacks> target;
    /**
     * Configured sink used for start, mirror and clear. It is weak, so the view can be collected
     * while this object lives. The casts below expect it to be a SurfaceViewRenderer.
     */
    private WeakReference<VideoRenderer.Callbacks> targetHolder;

    public RoomRender(SurfaceViewRenderer surfaceViewRenderer, EglBase eglBase) {
        RoomRender.init(eglBase, surfaceViewRenderer);
        // Configures the holder without starting, so frames are dropped until startRender.
        setTarget(surfaceViewRenderer);
    }

    public RoomRender() {
    }

    public static void init(EglBase eglBase, SurfaceViewRenderer videoRenderer) {
        // Passes no renderer events listener.
        videoRenderer.init(eglBase.getEglBaseContext(), null);
        videoRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    @Override
    public synchronized void OnVideoFrame(JdrtcVideoFrame jdrtcVideoFrame) {
        VideoRenderer.I420Frame frame = VideoCallHelper.nativeFrameToJava(JdrtcVideoFrame.getCPtr(jdrtcVideoFrame));

        try{
            VideoRenderer.Callbacks callbacks = target != null ? target.get() : null;
            if (callbacks != null) {
                callbacks.renderFrame(frame);
            }else {
                // With no active sink the frame is still handed to renderFrameDone, so it is
                // released rather than held.
                VideoRenderer.renderFrameDone(frame);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized void clearRender() {
        if (targetHolder != null && targetHolder.get() != null) {
            SurfaceViewRenderer target = (SurfaceViewRenderer) targetHolder.get();
            target.clearImage();
            // release frees the view's EGL resources, so it must be initialized again, for example
            // via initAndSet, before reuse.
            target.release();
        }
        targetHolder = null;
        target = null;
    }

    public VideoRenderer.Callbacks getTarget() {
        if (target != null) {
            return target.get();
        }
        return null;
    }

    public VideoRenderer.Callbacks getTargetHolder() {
        if (targetHolder != null) {
            return targetHolder.get();
        }
        return null;
    }

    public void initAndSet(EglBase eglBase, SurfaceViewRenderer videoRenderer) {
        init(eglBase, videoRenderer);
        setTarget(videoRenderer);
    }

    public synchronized boolean isFree() {
        // Free means not currently rendering, even when a holder is configured.
        return target == null;
    }

    public synchronized void setMirror(boolean isMirror) {
        if (targetHolder != null&&targetHolder.get()!=null) {
            SurfaceViewRenderer target = (SurfaceViewRenderer) targetHolder.get();
            target.setMirror(isMirror);
        }
    }


    public synchronized void setTarget(VideoRenderer.Callbacks target) {
        this.targetHolder = new WeakReference<>(target);
    }

    public synchronized void startRender() {
        // Shares the holder's WeakReference, so both fields point to the same view.
        target = targetHolder;
    }

    public synchronized void stopRender(boolean bClear) {
        // bClear also blanks the view; without it, the last frame stays on screen.
        if (bClear) {
            if (targetHolder != null&&targetHolder.get()!=null) {
                SurfaceViewRenderer surfaceViewRenderer = (SurfaceViewRenderer) targetHolder.get();
                surfaceViewRenderer.clearImage();
            }
        }
        target = null;
    }
}
