/*
 * Posts and clears the single ongoing call notification. connectedNotice and connectingNotice
 * differ only in the status text; each falls back to a built-in default when the SDK's configured
 * text is empty. Both hand off to createNotification and post the result under one fixed tag and
 * id, so a later call replaces the earlier notification instead of adding another.
 * getNotificationManager caches one NotificationManager in a static field and creates the channel
 * when it fills that cache; cancelNotices clears the cache, so the channel is created again on the
 * next post. Every public method logs and swallows exceptions.
 */
package com.jd.lib.avsdk.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.jd.lib.avsdk.AvsdkApplication;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.avsdk.ui.JDConferenceActivity;
import com.jd.lib.meeting.MeetingActivity;

import java.lang.reflect.Method;
import java.util.Date;

/**
 * NOTIFY
 */
public class NotificationUtils {

    /**
     * Paired with TAG in notify; posting again with the same tag and id replaces the notification
     * already shown.
     */
    private static final int DONGDONG_NOTIFY_ID = 0x10105;

    private static final String TAG = "NotificationUtils";

    /**
     * Filled lazily by getNotificationManager and reset to null by cancelNotices.
     */
    private static NotificationManager mNotificationManager = null;

    /**
     * Default status texts, used when JDRtcSdk's own texts are empty.
     */
    private static final String CONNECTED = "接听中...";
    private static final String CONNECTING = "等待接听...";

    //客户端通知栏 title
    private static final String TITLE = "咚咚";

    //客户端渠道ID
    private static final String CHANNEL_ID = "618";

    /**
     * cancelAll removes every notification this app has posted, not only the call notification.
     */
    public static void cancelNotices(Context context) {
        try {
            NotificationManager notificationManager = getNotificationManager(context.getApplicationContext());
            notificationManager.cancelAll();
            mNotificationManager = null;
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void connectedNotice(Context context, UserInfo userInfo, int type, String instanceId, boolean isMeeting) {
        try {
            String text = TextUtils.isEmpty(JDRtcSdk.Sdk().notificationConnected) ? CONNECTED : JDRtcSdk.Sdk().notificationConnected;

            Notification notification = createNotification(context, text, userInfo, type, instanceId, isMeeting);

            if (notification != null) {
                // Posts only when createNotification returned non-null. Null means no icon id was
                // found or building threw.
                getNotificationManager(context).notify(TAG, DONGDONG_NOTIFY_ID, notification);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "error: " + e.toString());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void connectingNotice(Context context, UserInfo userInfo, int type, String instanceId, boolean isMeeting) {
        try {
            String text = TextUtils.isEmpty(JDRtcSdk.Sdk().notificationConnecting) ? CONNECTING : JDRtcSdk.Sdk().notificationConnecting;

            Notification notification = createNotification(context, text, userInfo, type, instanceId, isMeeting);

            if (notification != null) {
                getNotificationManager(context).notify(TAG, DONGDONG_NOTIFY_ID, notification);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "error: " + e.toString());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static Notification createNotification(Context context, String title, UserInfo userInfo, int type, String instanceId, boolean isMeeting) {
        Notification notification = null;
        try {
            long when = System.currentTimeMillis();
            Date date = new Date(when);
            Intent notificationIntent;
            // Icon lookup order, with 0 meaning not found at each step: the SDK-configured id,
            // then the "jd_push_icon" drawable in a fixed package, then a static getPushResourceId
            // method reached by reflection on a class picked by the host package name.
            int drawableId = JDRtcSdk.Sdk().notificationDrawableId;
            if (drawableId == 0) {
                drawableId = context.getApplicationContext().getResources().getIdentifier("jd_push_icon", "drawable", "com.weltetia.app.mall");
            }
            LogUtils.d(TAG, "createNotification: " + drawableId);
            if (drawableId == 0) {
                String packageName = context.getApplicationContext().getPackageName();
                String className = "";
                if (TextUtils.equals(packageName, "com.jd.jmworkstation")) {
                    className = "com.jmcomponent.app.JmApplication";
                } else if (TextUtils.equals(packageName, "com.weltetia.app.mall")) {
                    className = "com.jd.lib.icssdk.MessagerCenterUtils";
                }
                // For an unrecognized host package there is no icon source left, so no
                // notification is built.
                if (TextUtils.isEmpty(className)) {
                    return null;
                }
                LogUtils.d(TAG, "packageName: " + packageName + " className: " + className);
                Method method = AvsdkApplication.getMethod(context.getApplicationContext().getClassLoader(), className, "getPushResourceId");
                // invoke(null) only works for a static method. A non-Integer result leaves
                // drawableId at 0, so the build below is skipped.
                Object resourceId = method.invoke(null);
                if (resourceId instanceof Integer) {
                    drawableId = (int) resourceId;
                }
            }
            LogUtils.d(TAG, "createNotification: " + drawableId);

            if (drawableId != 0) {

                // On O and above, the channel sets the importance (IMPORTANCE_HIGH in
                // getNotificationManager), so PRIORITY_MAX is set only on the older builder path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    notification = new Notification.Builder(context, CHANNEL_ID)
                            .setContentText(title)
                            .setContentTitle(!TextUtils.isEmpty(JDRtcSdk.Sdk().notificationTitle) ? JDRtcSdk.Sdk().notificationTitle : TITLE)
                            .setSmallIcon(drawableId)
                            .setWhen(System.currentTimeMillis())
                            .setOngoing(true)
                            .setAutoCancel(false)
                            .build();

                } else {
                    notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                            .setContentText(title)
                            .setContentTitle(!TextUtils.isEmpty(JDRtcSdk.Sdk().notificationTitle) ? JDRtcSdk.Sdk().notificationTitle : TITLE)
                            .setSmallIcon(drawableId)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setWhen(System.currentTimeMillis())
                            .setOngoing(true)
                            .setChannelId(CHANNEL_ID)
                            .setAutoCancel(false)
                            .build();
                }


                // These flags stop the notification from being swiped away or removed by
                // clear-all, in line with setOngoing(true) above.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                notification.flags |= Notification.FLAG_ONGOING_EVENT;

                // The LED blinks 300 ms on and 2000 ms off in the given colour.
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.ledARGB = 0x99f0ff00;
                notification.ledOnMS = 300;
                notification.ledOffMS = 2000;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;

                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    int ringMode = audioManager.getRingerMode();
                    // The default sound is added only in normal ringer mode; silent and vibrate
                    // stay quiet.
                    if (ringMode != AudioManager.RINGER_MODE_SILENT && ringMode != AudioManager.RINGER_MODE_VIBRATE) {
                        notification.defaults |= Notification.DEFAULT_SOUND;
                    }
                }

                // A meeting tap opens JDConferenceActivity with user and call extras. Any other
                // tap opens MeetingActivity in a new task with only the instance id, so userInfo
                // is read only on the meeting path.
                if (isMeeting) {
                    notificationIntent = new Intent(context, JDConferenceActivity.class);
                    notificationIntent.putExtra("PIN", userInfo.getPin());
                    notificationIntent.putExtra("APP_ID", userInfo.getAppId());
                    notificationIntent.putExtra("TYPE", type);
                    notificationIntent.putExtra("INFO", userInfo);
                    notificationIntent.putExtra("INSTANCE_ID", instanceId);
                } else {
                    notificationIntent = new Intent(context, MeetingActivity.class);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    notificationIntent.putExtra("INSTANCE_ID", instanceId);
                }
                // Math.random() is in [0,1). Times 1000 and truncated, it gives 0..999; plus one
                // gives 1..1000. FLAG_UPDATE_CURRENT replaces the extras when a code repeats.
                int requestCode = (int) (Math.random() * 1000) + 1;
                notification.contentIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return notification;
    }

    /**
     * The channel is created only when the cached manager is null: on the first call, or on the
     * first call after cancelNotices.
     */
    private static NotificationManager getNotificationManager(Context context) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // The channel id must match CHANNEL_ID used by the builders. On Android O and above, a
            // notification posted to a channel that does not exist is not shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This name is the channel label users see in system settings.
                String name = "应用通知";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                mNotificationManager.createNotificationChannel(channel);
            }
        }
        return mNotificationManager;
    }
}
