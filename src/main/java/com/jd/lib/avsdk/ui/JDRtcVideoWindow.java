/*
 * Hosts remote or local video in a BaseWindow that may appear over the lock screen. createContent
 * builds a FrameLayout that holds one full-size SurfaceViewRenderer, bound to the conference's
 * shared EGL context. initView clears the renderer and registers it with the conference manager
 * under the current key, so setKey must be called before initView runs. dismiss releases the
 * renderer before the base window closes.
 */
package com.jd.lib.avsdk.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jd.lib.avsdk.JDConferenceManager;
import com.jd.lib.avsdk.R;
import com.jd.lib.avsdk.ui.view.BaseWindow;
import com.jd.lib.avsdk.ui.view.VideoRender;

import java.lang.reflect.Field;

import org.webrtc.EglRenderer;
import org.webrtc.SurfaceViewRenderer;

public class JDRtcVideoWindow extends BaseWindow {

    private SurfaceViewRenderer surface;
    private int key;
    private String instanceId = null;


    public JDRtcVideoWindow(Context context, String instanceId) {
        super(context, instanceId);
        this.instanceId = instanceId;
    }

    @Override
    protected boolean isShowWhenLocked() {
        return true;
    }

    /**
     * VideoRender.init runs before the view is attached, so the renderer already shares the
     * conference EGL context when frames first arrive.
     */
    @Override
    protected View createContent(Context context, String instanceId) {
        FrameLayout contentView = new FrameLayout(context);
        surface = new SurfaceViewRenderer(context);
        VideoRender.init(JDConferenceManager.getInstance(instanceId).getSharedEglBase(), surface);
        surface.setId(R.id.window_surface);
        // Reaches into SurfaceViewRenderer's private eglRenderer and sets its name field, so this
        // renderer is labelled "window_surface: ". Any reflection failure is only printed, and the
        // surface is still used unchanged.
        try {
            // 通过反射修改渲染器名称
            Class clazz = Class.forName(SurfaceViewRenderer.class.getName());
            Field field = clazz.getDeclaredField("eglRenderer");
            field.setAccessible(true);
            Object value = field.get(surface);
            clazz = Class.forName(EglRenderer.class.getName());
            field = clazz.getDeclaredField("name");
            field.setAccessible(true);
            field.set(value, "window_surface: ");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);
        contentView.addView(surface, layoutParams);
        return contentView;
    }

    @Override
    public void dismiss() {
        // Releases the renderer's EGL resources first, because once the base window is gone
        // nothing else holds this surface.
        if (null != surface) {
            surface.release();
        }
        super.dismiss();
    }

    public SurfaceViewRenderer getRendererCallback() {
        return surface;
    }

    @Override
    protected void initView() {
        // Only acts once createContent has built the surface. clearImage drops any frame left over
        // from earlier before the manager starts drawing into it again.
        if (surface != null) {
            surface.clearImage();
            JDConferenceManager.getInstance(instanceId).setSurface(key, surface, true);
        }
    }

    public void setKey(int key) {
        this.key = key;
    }

    /**
     * The media-overlay Z order is applied after the base show, which layers this surface above
     * other SurfaceViews in the window.
     */
    @Override
    public void show() {
        super.show();
        if (null != surface) {
            surface.setZOrderMediaOverlay(true);
        }
    }
}
