package com.jd.lib.avsdk.ui.view;

import com.jd.jdrtc.JdVideoRender;
import com.jd.jdrtc.JdrtcVideoFrame;
import com.jd.jdrtc.VideoCallHelper;

import java.lang.ref.WeakReference;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;

/**
 * targetHolder is the attached view, and target is where frames go. startRender links them and
 * stopRender unlinks them, keeping the holder so a swap can move it to the other render.
 */
public class VideoRender extends JdVideoRender {

    private WeakReference<VideoRenderer.Callbacks> target;
    private WeakReference<VideoRenderer.Callbacks> targetHolder;

    public VideoRender() {
    }

    public static void init(EglBase eglBase, SurfaceViewRenderer videoRenderer) {
        videoRenderer.init(eglBase.getEglBaseContext(), null);
        videoRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    @Override
    public synchronized void OnVideoFrame(JdrtcVideoFrame jdrtcVideoFrame) {
        // A frame that goes to no renderer is passed to renderFrameDone so it is still released.
        VideoRenderer.I420Frame frame = VideoCallHelper.nativeFrameToJava(JdrtcVideoFrame.getCPtr(jdrtcVideoFrame));
        try {
            if (target != null && target.get() != null) {
                target.get().renderFrame(frame);
            } else {
                VideoRenderer.renderFrameDone(frame);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the image and drops both references. The view itself is released by its owner.
     */
    public synchronized void clearRender() {
        if (targetHolder != null && targetHolder.get() instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) targetHolder.get()).clearImage();
        }
        targetHolder = null;
        target = null;
    }

    public synchronized VideoRenderer.Callbacks getTargetHolder() {
        return targetHolder != null ? targetHolder.get() : null;
    }

    public synchronized void setMirror(boolean isMirror) {
        if (targetHolder != null && targetHolder.get() instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) targetHolder.get()).setMirror(isMirror);
        }
    }

    public synchronized void setTarget(VideoRenderer.Callbacks target) {
        this.targetHolder = new WeakReference<>(target);
    }

    public synchronized void startRender() {
        target = targetHolder;
    }

    public synchronized void stopRender() {
        target = null;
    }
}
