/*
 * Routes call events to the UI. An incoming invite either becomes an intent handed to the SDK's
 * window controller, or it opens the conference screen and starts ringing; other helpers launch
 * the conference, waiting and meeting screens or dismiss the call window. Activity launches go
 * through PendingIntent.send() with request code 0 and FLAG_UPDATE_CURRENT, and a cancelled
 * PendingIntent is only printed. The foreground and lock-screen checks read the ActivityManager
 * and KeyguardManager system services.
 */
package com.jd.lib.avsdk.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.jd.jdrtc.InviteInfo;
import com.jd.lib.avsdk.JDConferenceManager;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.avsdk.ui.JDConferenceActivity;
import com.jd.lib.meeting.MeetingActivity;

import java.util.List;

/**
 * 用于处理音视频UI跳转的指令分发类
 */
public class UIDispatcher {
    /**
     * 挂断电话
     */
    public static void hangUp() {
        // With no window controller set, hanging up does nothing here.
        if (JDRtcSdk.Sdk().getWindowController() != null) {
            JDRtcSdk.Sdk().getWindowController().dismiss();
        }
    }

    /**
     * 来电
     */
    public static void invited(Context context, UserInfo info, InviteInfo invite, String instanceId, boolean needAcceptInviting) {
        // Nothing happens without a context or an invite.
        if (context == null || invite == null) {
            return;
        }

        // Stays 1 unless a window controller exists and reports that it is not chatting with this
        // invite's vendor; a missing controller leaves it at 1.
        int vendorCall = 1;
        if (JDRtcSdk.Sdk().getWindowController() != null && !JDRtcSdk.Sdk().getWindowController().isChattingVendor(info.getVendorId())) {
            vendorCall = 0;
        }

        boolean waitStatus = JDConferenceManager.getInstance(instanceId).getWaitStatus();//标志位
        // Without a window controller nothing can be notified, so this counts as background.
        boolean isInBackground = JDRtcSdk.Sdk().getWindowController() == null || JDRtcSdk.Sdk().getWindowController().isInBackground();
        // Notify through the window controller only when one is set, not waiting, not in
        // background, and either the vendor differs or instanceId is set and is not "im.customer".
        // Otherwise open the call screen and ring.
        if (!waitStatus && !isInBackground && (vendorCall == 0 || (!TextUtils.isEmpty(instanceId) && !"im.customer".equals(instanceId)))) {
            Intent intent = new Intent();
            intent.putExtra("INFO", info);
            intent.putExtra("PIN", invite.getFrom().member_id());
            intent.putExtra("APP_ID", invite.getFrom().member_app());
            intent.putExtra("TYPE", RtcUtils.getCallTypeFromInvite(invite));
            intent.putExtra("CONFERENCE_ID", RtcUtils.safeToString(invite.getConference_id()));
            intent.putExtra("INSTANCE_ID", instanceId);
            if (JDRtcSdk.Sdk().getWindowController() != null) {
                // The intent is stored with the instance's manager before the controller is
                // notified, so the manager holds the same extras that the notification carries.
                JDConferenceManager.getInstance(instanceId).storageIntent(intent);
                JDRtcSdk.Sdk().getWindowController().notify(intent);
            }
        } else {
            // This path fills PIN and APP_ID from info, whereas the notify path takes them from
            // the invite's sender via invite.getFrom().
            startActivity(context, info, RtcUtils.getCallTypeFromInvite(invite), instanceId, needAcceptInviting);
            // From API 19 on, the ringtone plays only while the app's process is in the
            // foreground; on older levels it always plays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (isAppOnForeground(context)) {
                    RingToneUtil.getInstance(context).playRingtone(true);
                }
            } else {
                RingToneUtil.getInstance(context).playRingtone(true);
            }
        }
    }

    /**
     * 判断App是否在前台
     */
    public static boolean isAppOnForeground(Context context) {
        // Any failure counts as foreground (true), so a lookup error does not stop the ringtone in
        // invited().
        try {
            ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = context.getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                    .getRunningAppProcesses();
            // No process list means the app is not in the foreground.
            if (appProcesses == null)
                return false;
            // A process qualifies only if its name equals the package name exactly and its
            // importance is IMPORTANCE_FOREGROUND; visible, service or cached importance gives
            // false.
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with.
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * 检测是否锁屏
     */
    public static boolean isScreenLocked(Context context) {
        // Returns false when the keyguard lookup fails, treating the screen as unlocked.
        try {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            return keyguardManager.inKeyguardRestrictedInputMode();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void meetingConferenceStart(Context context, String instanceId) {
        Intent intent = new Intent(context, MeetingActivity.class);
        // The caller's context need not be an Activity, so the intent asks for a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("INSTANCE_ID", instanceId);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent for the same
        // activity is reused and its extras are replaced by these.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动音视频页面
     */
    public static void startActivity(Context context, UserInfo info, int type, String instanceId, boolean needAcceptInviting) {
        Intent intent = new Intent(context, JDConferenceActivity.class);
        intent.putExtra("PIN", info.getPin());
        intent.putExtra("APP_ID", info.getAppId());
        intent.putExtra("TYPE", type);
        intent.putExtra("INFO", info);
        intent.putExtra("INSTANCE_ID", instanceId);
        intent.putExtra("NEED_ACCEPT_INVITING", needAcceptInviting);
        // startActivity and startWaitActivity target the same activity with request code 0, so
        // they share one PendingIntent whose extras each call overwrites; extras that
        // startWaitActivity leaves out, such as PIN, are dropped.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the conference screen without caller details; only the type, the instance id and the
     * accept flag are passed.
     */
    public static void startWaitActivity(Context context, int type, String instanceId, boolean needAcceptInviting) {
        Intent intent = new Intent(context, JDConferenceActivity.class);
        intent.putExtra("TYPE", type);//语音：0    视频：1
        intent.putExtra("INSTANCE_ID", instanceId);
        intent.putExtra("NEED_ACCEPT_INVITING", needAcceptInviting);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
