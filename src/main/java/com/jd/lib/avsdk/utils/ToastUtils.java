/*
 * Shows toasts on the main thread while keeping at most one live toast. Every show path checks
 * that the caller is on the main Looper, cancels the toast held in the shared field, builds a new
 * one (plain text, an inflated layout or a caller's view, optionally positioned) and hands it to
 * the private showToast(). Calls made from any other thread are dropped without error. Most public
 * entry points take their context and string resources from the SDK's context. On API 25,
 * showToast() swaps the toast view's context for a wrapper whose WindowManager catches
 * BadTokenException in addView, so a toast with an invalid window token is logged instead of
 * crashing.
 */
package com.jd.lib.avsdk.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.R;

import java.lang.reflect.Field;

public final class ToastUtils {
    /**
     * Holds the toast shown last; cancel() acts on it, and each new show replaces it, so the
     * previous toast is dismissed before the next one appears.
     */
    private static Toast instance;
    
    /**
     * Does nothing when no toast has been shown yet.
     */
    public static void cancel() {
        if (instance != null) {
            instance.cancel();
        }
    }
    
    /**
     * Inflates without a parent, so the root layout params of the layout are not applied; returns
     * null if the inflater service is unavailable.
     */
    private static View getView(final Context context, int layout) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return null;
        }
        return inflater.inflate(layout, null);
    }
    
    /**
     * Formats text with String.format before showing it, so a literal % in text must be written as
     * %%. Overloads that pass a String without extra arguments resolve to the private CharSequence
     * show instead of this one, because Java picks a varargs method only when no fixed-arity
     * method fits.
     */
    public static void show(final Context context, final String text, final int duration, final Object... args) {
        show(context, String.format(text, args), duration);
    }
    
    public static void showAtLocation(final Context context, final View view, final int duration, final int gravity,
            final int xOffset, final int yOffset) {
        // Off the main thread the call does nothing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            cancel();
            instance = new Toast(context);
            instance.setView(view);
            instance.setDuration(duration);
            instance.setGravity(gravity, xOffset, yOffset);
            showToast();
        }
    }
    
    private static void showCenterAsSquare(final Context context, final View view, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            cancel();
            instance = new Toast(context);
            instance.setView(view);
            instance.setDuration(duration);
            instance.setGravity(Gravity.CENTER, 0, 0);
            showToast();
        }
    }
    
    public static void showToast(final String text, final int duration) {
        show(JDRtcSdk.Sdk().getContext(), text, duration);
    }
    
    /**
     * Fills the icon and prompt of the toast_view layout and shows it centred for LENGTH_SHORT
     * through showCenterAsSquare.
     */
    public static void showToastAsSquare(final int resourceId, final CharSequence text) {
        View view = getView(JDRtcSdk.Sdk().getContext(), R.layout.toast_view);
        ImageView toast_icon = view.findViewById(R.id.toast_icon);
        TextView toast_prompt = view.findViewById(R.id.toast_prompt);
        toast_icon.setImageResource(resourceId);
        toast_prompt.setText(text);
        showCenterAsSquare(JDRtcSdk.Sdk().getContext(), view, Toast.LENGTH_SHORT);
    }
    
    public static void showTost(final String text) {
        show(JDRtcSdk.Sdk().getContext(), text, Toast.LENGTH_SHORT);
    }
    
    /**
     * makeText builds the platform's default text view, so unlike the view-based paths this one
     * needs no setView.
     */
    private static void show(final Context context, final CharSequence text, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            cancel();
            instance = Toast.makeText(context, text, duration);
            showToast();
        }
    }
    
    public static void showToast(final CharSequence text, final int duration) {
        show(JDRtcSdk.Sdk().getContext(), text, duration);
    }
    
    public static void showToast(final int resourceId, final int duration) {
        show(JDRtcSdk.Sdk().getContext(), JDRtcSdk.Sdk().getContext().getResources().getText(resourceId), duration);
    }
    
    public static void showToast(final String text) {
        show(JDRtcSdk.Sdk().getContext(), text, Toast.LENGTH_SHORT);
    }
    
    public static void showToast(final int resourceId) {
        show(JDRtcSdk.Sdk().getContext(), JDRtcSdk.Sdk().getContext().getResources().getText(resourceId), Toast.LENGTH_SHORT);
    }
    
    private static void show(final Context context, final View view, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            cancel();
            instance = new Toast(context);
            instance.setView(view);
            instance.setDuration(duration);
            showToast();
        }
    }
    
    /**
     * Every show path ends here after assigning instance, which therefore must be non-null.
     */
    private static void showToast() {
        // The context swap applies to API 25 only; on other levels the toast is shown directly. If
        // the reflective write fails, the error is printed and the toast is still shown without
        // the swap.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            try {
                // Swap the toast view's context so that BadTokenException on API 25 is caught
                final Field contextField = View.class.getDeclaredField("mContext");
                contextField.setAccessible(true);
                // Replaces the view's private context field, so window lookups made through the
                // view's context reach the wrapper's WindowManager.
                contextField.set(instance.getView(), new ApplicationContextWrapperForApi25());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        instance.show();
    }
    
    public static void showAtLocation(final Context context, final String text, final int duration, final int gravity,
            final int xOffset, final int yOffset) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            cancel();
            instance = new Toast(context);
            // Inflates with the caller's context and puts the text into the layout's single
            // TextView.
            View view = LayoutInflater.from(context).inflate(R.layout.dd_transient_toast, null);
            ((TextView)view.findViewById(R.id.tv_dd_transient_toast)).setText(text);
            instance.setView(view);
            instance.setDuration(duration);
            instance.setGravity(gravity, xOffset, yOffset);
            showToast();
        }
    }
    
    /**
     * Works like the String variant, but resolves textId from the SDK's context rather than from
     * the given one.
     */
    public static void showAtLocation(final Context context, int textId, final int duration, final int gravity,
            final int xOffset, final int yOffset) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            cancel();
            instance = new Toast(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dd_transient_toast, null);
            ((TextView)view.findViewById(R.id.tv_dd_transient_toast)).setText(JDRtcSdk.Sdk().getContext().getResources().getText(textId));
            instance.setView(view);
            instance.setDuration(duration);
            instance.setGravity(gravity, xOffset, yOffset);
            showToast();
        }
    }
    
    /**
     * Wraps the SDK context; it is handed to the toast view on API 25 so that window-service
     * requests return the catching WindowManager.
     */
    private static final class ApplicationContextWrapperForApi25 extends ContextWrapper {
        ApplicationContextWrapperForApi25() {
            super(JDRtcSdk.Sdk().getContext());
        }
        
        @Override
        public Object getSystemService(String name) {
            if (Context.WINDOW_SERVICE.equals(name)) {
                // Only the window service is wrapped; every other service comes from the base
                // context unchanged.
                return new WindowManagerWrapper((WindowManager)getBaseContext().getSystemService(name));
            }
            return super.getSystemService(name);
        }
        
        @Override
        public Context getApplicationContext() {
            // Returning itself keeps lookups made through getApplicationContext() on this wrapper,
            // so they also get the wrapped window service.
            return this;
        }
        
        /**
         * Delegates each call to the real WindowManager; only addView adds extra handling.
         */
        private static final class WindowManagerWrapper implements WindowManager {
            private final WindowManager base;
            private WindowManagerWrapper(WindowManager base) {
                this.base = base;
            }
            @Override
            public void addView(View view, ViewGroup.LayoutParams params) {
                // A BadTokenException is logged by its message and any other Throwable with its
                // stack. A failed toast window therefore never reaches the caller; the toast just
                // does not appear.
                try {
                    base.addView(view, params);
                } catch(BadTokenException e) {
                    LogUtils.e("WindowManagerWrapper", e.getMessage());
                } catch(Throwable e) {
                    LogUtils.e("WindowManagerWrapper", "[addView]" +Log.getStackTraceString(e));
                }
            }
            @Override
            public Display getDefaultDisplay() {
                return base.getDefaultDisplay();
            }
            @Override
            public void removeView(View view) {
                base.removeView(view);
            }
            @Override
            public void removeViewImmediate(View view) {
                base.removeViewImmediate(view);
            }
            @Override
            public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
                base.updateViewLayout(view, params);
            }
            // Declared by the platform's WindowManager (the second one hidden) and so needed here.
            public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
                base.requestAppKeyboardShortcuts(receiver, deviceId);
            }
            public android.graphics.Region getCurrentImeTouchRegion() {
                return null;
            }
        }
    }
}
