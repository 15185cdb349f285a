/*
 * Static helpers for the conference SDK: null-tolerant clone, emptiness, equality and string forms
 * for conference ids, members and invites, plus tag-fixed logging, a lazily made main-thread
 * Handler, log-folder lookup, mm:ss time formatting and default-avatar URIs. The clone and
 * safeToString helpers return a fresh object or an empty string for null or empty input, so
 * callers never get null back from them.
 */
package com.jd.lib.avsdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.jd.jdrtc.ConferenceId;
import com.jd.jdrtc.ConferenceMediaType;
import com.jd.jdrtc.ConferenceMember;
import com.jd.jdrtc.InviteInfo;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.sdk.RtcConstant;

import java.io.File;
import java.lang.ref.WeakReference;

public class RtcUtils {
    private static final String TAG = "Rtc";
    /**
     * Created on the first getMain() call and reused after that; it is bound to the main Looper,
     * so work posted to it runs on the UI thread.
     */
    private static Handler MAIN_THREAD_HANDLER;
    
    /**
     * A null or empty id yields a new default ConferenceId instead of null, so callers can use the
     * result without a check.
     */
    public static ConferenceId clone(ConferenceId id) {
        return empty(id) ? new ConferenceId() : id.Clone();
    }
    
    public static boolean empty(ConferenceId id) {
        return id == null || id.empty();
    }
    
    /**
     * Two ids match only when both are non-empty and their to_string() forms are equal, so two
     * empty or null ids compare as not equal.
     */
    public static boolean equals(ConferenceId left, ConferenceId right) {
        return !empty(left) && !empty(right) && left != null && right != null && left.to_string()
                .equals(right.to_string());
    }
    
    public static String safeToString(ConferenceId id) {
        return empty(id) ? "" : id.to_string();
    }
    
    public static ConferenceMember clone(ConferenceMember member) {
        return empty(member) ? new ConferenceMember() : member.Clone();
    }
    
    public static boolean empty(ConferenceMember member) {
        return member == null || member.empty();
    }

    public static boolean equals(ConferenceMember left, ConferenceMember right) {
        return !empty(left) && !empty(right) && left.to_string().equals(right.to_string());
    }
    
    public static String safeToString(ConferenceMember member) {
        return empty(member) ? "" : member.to_string();
    }
    
    /**
     * Null or empty strings never match, not even each other: equals("", "") and equals(null,
     * null) both return false.
     */
    public static boolean equals(String left, String right) {
        if (left != null && !left.isEmpty() && right != null && !right.isEmpty()) {
            return left.equals(right);
        }
        return false;
    }
    
    /**
     * An invite counts as empty when it is null or carries an empty conference id; no other field
     * is checked.
     */
    public static boolean empty(InviteInfo info) {
        return info == null || empty(info.getConference_id());
    }
    
    public static InviteInfo clone(InviteInfo info) {
        return info == null || empty(info.getConference_id()) ? new InviteInfo() : info.Clone();
    }
    
    /**
     * Logs the stack of a fresh Throwable at error level, which shows the call path that reached
     * this method without throwing anything.
     */
    public static void printStackLog() {
        LogUtils.e(TAG, Log.getStackTraceString(new Throwable()));
    }
    
    public static void printDLog(String message) {
        LogUtils.d(TAG, message);
    }
    
    public static void printELog(String message) {
        LogUtils.e(TAG, message);
    }
    
    /**
     * Compares the media type's toString() with that of the audio constant; any other media type
     * maps to VIDEO_TYPE.
     */
    public static int getCallTypeFromInvite(InviteInfo in) {
        int type;
        if (TextUtils.equals(in.getMedia_type().toString(), ConferenceMediaType.kAudioConference.toString())) {
            type = RtcConstant.AUDIO_TYPE;
        } else {
            type = RtcConstant.VIDEO_TYPE;
        }
        return type;
    }
    
    /**
     * 判断弱引用对象是否为空
     */
    public static <T>boolean checkWeakReferenceNotNull(WeakReference<T> t) {
        if (t != null && t.get() != null) {
            return true;
        }
        return false;
    }
    
    /**
     * 判断对象是否为空
     */
    public static <T>boolean checkNotNull(T t) {
        if (t != null) {
            return true;
        }
        return false;
    }
    
    public static Handler getMain() {
        if (MAIN_THREAD_HANDLER == null) {
            MAIN_THREAD_HANDLER = new Handler(Looper.getMainLooper());
        }
        return MAIN_THREAD_HANDLER;
    }
    
    /**
     * Prefers the app's external files folder. When that is null, it falls back to the no-backup
     * folder on API 21 and up, and to the internal files folder below that. The result names a
     * "log" subfolder, e.g. .../files/log, and the folder itself is not created here.
     */
    public static String getLogPath(Context context) {
        File directory = context.getExternalFilesDir(null);
        if (directory == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                directory = context.getNoBackupFilesDir();
            } else {
                directory = context.getFilesDir();
            }
        }
        return directory.getAbsolutePath() + File.separator + "log";
    }
    
    /**
     * Renders seconds as minutes:seconds with two-digit padding: 65 gives "01:05", 5 gives
     * "00:05", 3725 gives "62:05" because minutes are not capped at 59, and any negative value
     * gives "00:00".
     */
    public static String formatTime(long seconds) {
        if (seconds < 0) {
            return "00:00";
        }
        
        String minuteFormatter;
        if (seconds >= 60) {
            long minutes = seconds / 60;
            minuteFormatter = minutes < 10 ? "0" + minutes : "" + minutes;
        } else {
            minuteFormatter = "00";
        }
        long rest = seconds % 60;
        return minuteFormatter + ":" + (rest < 10 ? "0" + rest : "" + rest);
    }
    
    /**
     * 获取默认的头像Uri
     */
    public static String getDefaultAvatar(int id) {
        // Resolves the id against the SDK's own context, so the id must exist in that context's
        // resources.
        Resources resources = JDRtcSdk.Sdk().getContext().getResources();
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + resources.getResourcePackageName(id)
                + "/" + resources.getResourceTypeName(id)
                + "/" + resources.getResourceEntryName(id));
        return uri.toString();
    }
}
