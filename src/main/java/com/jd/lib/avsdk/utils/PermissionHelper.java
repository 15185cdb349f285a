package com.jd.lib.avsdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unused")
public class PermissionHelper {
    private static final String TAG = "PermissionHelper";

    /**
     * Permission name strings. In this class only REQUEST_INSTALL_PACKAGES, ANSWER_PHONE_CALLS,
     * READ_PHONE_NUMBERS, SYSTEM_ALERT_WINDOW and WRITE_SETTINGS are referenced directly.
     */
    interface Permission {
        String ADD_VOICEMAIL = "com.android.voicemail.permission.ADD_VOICEMAIL";              //Allows an application to add a voicemail message.
        String BODY_SENSORS = "android.permission.BODY_SENSORS";            //Allows an application to access data from sensors that the user uses to measure what is happening inside his/her body, such as heart rate.

        String GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";           //Allows an application to access the list of accounts in the Accounts Service.
        String CALL_PHONE = "android.permission.CALL_PHONE";              //Allows an application to initiate a phone call without going through the Dialer user interface for the user to confirm the call being placed.
        String PROCESS_OUTGOING_CALLS = "android.permission.PROCESS_OUTGOING_CALLS";    //Allows an application to see the number being dialed during an outgoing calls with the option to redirect the call to a different number or abort the call altogether.

        String ANSWER_PHONE_CALLS = "android.permission.ANSWER_PHONE_CALLS";         //Allows the app to answer an incoming phone call.
        String READ_PHONE_NUMBERS = "android.permission.READ_PHONE_NUMBERS";         //Allows read only access to phone state, including the phone number of the device, current cellular network information, the status of any ongoing calls, and a list of any PhoneAccounts registered on the device.
        String USE_SIP = "android.permission.USE_SIP";                       //Allows an application to use SIP service.


        String SYSTEM_ALERT_WINDOW = "android.permission.SYSTEM_ALERT_WINDOW";     //Allows an app to create windows using the type WindowManager.LayoutParams#TYPE_APPLICATION_OVERLAY, shown on top of all other apps.

        String READ_CALENDAR = "android.permission.READ_CALENDAR";      /* Runtime Permission */    //Allows an application to read the user's calendar data.
        String WRITE_CALENDAR = "android.permission.WRITE_CALENDAR";     /* Runtime Permission */    //Allows an application to write the user's calendar data.

        String READ_CALL_LOG = "android.permission.READ_CALL_LOG";       /* Runtime Permission */    //Allows an application to read the user's call log.
        String WRITE_CALL_LOG = "android.permission.WRITE_CALL_LOG";      /* Runtime Permission */    //Allows an application to write (but not read) the user's call log data.

        String CAMERA = "android.permission.CAMERA";                /* Runtime Permission */    //Required to be able to access the camera device.

        String READ_CONTACTS = "android.permission.READ_CONTACTS";       /* Runtime Permission */    //Allows an application to read the user's contacts data.
        String WRITE_CONTACTS = "android.permission.WRITE_CONTACTS";      /* Runtime Permission */    //Allows an application to write the user's contacts data.

        String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";  /* Runtime Permission */    //Allows an app to access precise location.
        String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"; /* Runtime Permission */    //Allows an app to access approximate location.

        String RECORD_AUDIO = "android.permission.RECORD_AUDIO";          /* Runtime Permission */    //Allows an application to record audio.

        String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";      /* Runtime Permission */    //Allows read only access to phone state, including the phone number of the device, current cellular network information, the status of any ongoing calls, and a list of any PhoneAccounts registered on the device.

        String READ_SMS = "android.permission.READ_SMS";              /* Runtime Permission */    //Allows an application to read SMS messages.
        String RECEIVE_WAP_PUSH = "android.permission.RECEIVE_WAP_PUSH";      /* Runtime Permission */    //Allows an application to monitor incoming WAP push messages.
        String RECEIVE_MMS = "android.permission.RECEIVE_MMS";           /* Runtime Permission */    //Allows an application to monitor incoming MMS messages.
        String RECEIVE_SMS = "android.permission.RECEIVE_SMS";           /* Runtime Permission */    //Allows an application to monitor incoming SMS messages.
        String SEND_SMS = "android.permission.SEND_SMS";              /* Runtime Permission */    //Allows an application to send SMS messages.


        String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";   /* Runtime Permission */    //Allows an application to read from external storage.
        String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";  /* Runtime Permission */    //Allows an application to write to external storage.


        String REQUEST_INSTALL_PACKAGES = "android.permission.REQUEST_INSTALL_PACKAGES";
        String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";

    }

    /**
     * onGrantAll runs when no listed permission is denied, and onPendingGrant receives a non-empty
     * list of the denied ones. Neither runs when checkPermissions returns early.
     */
    public interface Callback {
        void onGrantAll();

        void onPendingGrant(Activity activity, List<String> permissions);
    }

    /**
     * Only compares Build.MANUFACTURER, ignoring case. The ROM itself is not inspected.
     */
    public static boolean isMIUI() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);//小米
    }

    /**
     * Reports true whenever the reflective call fails for any reason, so only an explicit
     * non-allowed mode yields false.
     */
    public static boolean canBackgroundStart(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
        try {
            // hidden app-op 10021, queried through reflection
            Method method = appOpsManager.getClass().getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int result = (Integer) method.invoke(appOpsManager, 10021, Process.myUid(), context.getPackageName());
            // Any mode other than MODE_ALLOWED, including MODE_DEFAULT, counts as not allowed.
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Varargs form. The array is wrapped by Arrays.asList, which gives a fixed-size list.
     */
    public static void checkPermissions(Activity activity, Callback callback, String... permissions) {
        checkPermissions(activity, callback, Arrays.asList(permissions));
    }

    /**
     * Returns without invoking the callback when the activity is null, the list is null or empty,
     * or the API level is below Marshmallow.
     */
    public static void checkPermissions(Activity activity, Callback callback, List<String> permissions) {
        if (activity == null || permissions == null || permissions.size() == 0) {
            LogUtils.w(TAG, "Illegal param , Activity or Permissions is NULL");
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LogUtils.w(TAG, "The SDK API < Marshmallow");
            return;
        }
        // Only logs. The check continues unchanged for apps targeting below O.
        if ((permissions.contains(Permission.REQUEST_INSTALL_PACKAGES)
                || permissions.contains(Permission.ANSWER_PHONE_CALLS)
                || permissions.contains(Permission.READ_PHONE_NUMBERS)) && activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O) {
            LogUtils.d(TAG, "Contain Permission over API 26");
        }

        // Null means nothing is denied, and a non-null result is never empty.
        List<String> pendingPermissions = checkPermissionState(activity, permissions);

        if (pendingPermissions == null) {
            if (callback != null) {
                callback.onGrantAll();
            }
        } else {
            if (callback != null) {
                callback.onPendingGrant(activity, pendingPermissions);
            }
        }
    }

    /**
     * Does nothing for a null or empty list, or when any pending permission is not declared in the
     * manifest. Removes SYSTEM_ALERT_WINDOW and WRITE_SETTINGS from the caller's list, so the list
     * must be modifiable when it holds either. A list from checkPermissions qualifies, since
     * checkPermissionState builds an ArrayList.
     */
    public static void requestPermissions(Activity activity, List<String> pendingPermissions, int requestCode) {
        if (pendingPermissions == null || pendingPermissions.size() == 0) {
            return;
        }
        List<String> manifestPermissions = getManifestPermissions(activity);
        if (manifestPermissions == null) {
            LogUtils.w(TAG, "No permissions declared");
            return;
        }
        if (!manifestPermissions.containsAll(pendingPermissions)) {
            LogUtils.w(TAG, "The manifestPermissions didn't include all of pendingPermissions");
            return;
        }
        // These are special permissions granted from system settings screens rather than the
        // runtime dialog, so they are left out of the request.
        if (pendingPermissions.contains(Permission.SYSTEM_ALERT_WINDOW)) {
            pendingPermissions.remove(Permission.SYSTEM_ALERT_WINDOW);
            LogUtils.w(TAG, "Call checkAndRequestAlertWindowPermission to request SYSTEM_ALERT_WINDOW permission");
        }
        if (pendingPermissions.contains(Permission.WRITE_SETTINGS)) {
            pendingPermissions.remove(Permission.WRITE_SETTINGS);
            LogUtils.w(TAG, "Call checkAndRequestWriteSettingPermission to request WRITE_SETTINGS permission");
        }
        // If only the two special permissions were pending, an empty array is passed on.
        String[] permissionList = pendingPermissions.toArray(new String[pendingPermissions.size()]);
        ActivityCompat.requestPermissions(activity, permissionList, requestCode);
    }

    /**
     * Collects permissions whose check equals PERMISSION_DENIED, keeping input order and
     * duplicates. Returns null, never an empty list, when none are denied, and always returns null
     * below Marshmallow.
     */
    private static List<String> checkPermissionState(Activity activity, List<String> permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        List<String> pendingPermissions = null;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                if (pendingPermissions == null) {
                    pendingPermissions = new ArrayList<>();
                }
                pendingPermissions.add(permission);
            }
        }
        return pendingPermissions;
    }

    /**
     * Returns null when the package declares no permissions or the lookup throws. The list is a
     * fixed-size view of the requested permissions array.
     */
    private static List<String> getManifestPermissions(Activity activity) {
        List<String> permissionList = null;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null)
                permissionList = Arrays.asList(packageInfo.requestedPermissions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return permissionList;
    }

    /**
     * Settings.canDrawOverlays exists from API 23, so callers must be on Marshmallow or later.
     * Both it and the overlay app-op must report allowed. Otherwise the prompt is shown and false
     * is returned at once, before the user answers.
     */
    public static boolean checkAlertWindowPermission(Activity activity) {
        if (Settings.canDrawOverlays(activity)) {
            if (checkOp(activity, AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), activity.getPackageName())) {
                return true;
            }
        }
        showOverlayAlert(activity);
        return false;
    }

    /**
     * Builds and shows a dialog, so it needs the UI thread and a live activity. Confirm opens the
     * manufacturer-specific page when the manufacturer matches the one isVivo checks, and
     * otherwise the system overlay settings for this package. Any launch failure ends in a toast.
     */
    public static void showOverlayAlert(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("该功能需要您授予悬浮窗权限");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    if ("vivo".equalsIgnoreCase(Build.MANUFACTURER.toLowerCase())) {
                        Intent intent = getVivoIntent(activity);
                        if (intent != null) {
                            activity.startActivity(intent);
                        } else {
                            ToastUtils.showToast("请前往设置页面打开应用悬浮窗权限");
                        }
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    //其它情况
                    ToastUtils.showToast("请前往设置页面打开应用悬浮窗权限");
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns false when AppOpsManager is unavailable, and for every mode other than MODE_ALLOWED.
     */
    public static boolean checkOp(Context context, String op, int uid, String packageName) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int result = AppOpsManager.MODE_IGNORED;
        if (appOpsManager != null) {
            result = appOpsManager.checkOp(op, uid, packageName);
        }
        return result == AppOpsManager.MODE_ALLOWED ? true : false;
    }

    /**
     * 获取VIVO默认的Intent
     */
    private static Intent getVivoIntent(Context context) {
        // Tries two permission-detail activities in turn, then falls back to the app's system
        // details page, so this never returns null.
        Intent intent = new Intent();
        intent.putExtra("packagename", context.getPackageName());
        intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
        if (!hasActivity(context, intent)) {
            intent.setClassName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity");
            if (!hasActivity(context, intent)) {
                //打开应用设置界面
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", context.getPackageName(), null));
            }
        }
        return intent;
    }

    /**
     * True when at least one activity resolves with MATCH_DEFAULT_ONLY.
     */
    private static boolean hasActivity(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    //VIVO
    public static boolean vivoCheckOverlay(Context context) {
        // True when isVivo holds and the stored status is non-zero, and also when any step throws.
        // False on other manufacturers.
        try {
            if (isVivo() && getFloatPermissionStatus(context) != 0) {
                return true;
            }
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }
    }

    public static boolean isVivo() {//vivo
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Throws IllegalArgumentException on a null context. Reads this package's row from the first
     * provider. A null cursor, no row or a failed read falls through to getFloatPermissionStatus2.
     */
    public static int getFloatPermissionStatus(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        String packageName = context.getPackageName();
        Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp");

        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{packageName};

        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            String[] strings = cursor.getColumnNames();
            if (cursor.moveToFirst()) {
                try {
                    // The cursor is closed in finally even when returning. An exception here is
                    // swallowed, and the second provider is tried.
                    return cursor.getInt(cursor.getColumnIndex("currentlmode"));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            } else {
                cursor.close();
            }
        }
        return getFloatPermissionStatus2(context);
    }

    /**
     * Returns the stored mode when a row exists, or 0 if reading it fails. Returns 1 when the
     * provider gives no cursor or no row.
     */
    private static int getFloatPermissionStatus2(Context context) {
        final String AUTHORITY = "com.vivo.permissionmanager.provider.permission";
        final Uri FLOAT_WINDOW_URI = Uri.parse("content://" + AUTHORITY + "/float_window_apps");
        final String PKGNAME = "pkgname";
        final String CURRENTMODE = "currentmode";

        String pkgName = context.getPackageName();

        String selection = PKGNAME + " = ?";
        String[] mSelectionArgs = new String[1];
        mSelectionArgs[0] = pkgName;

        int currentMode = 0;
        Cursor cursor = context.getContentResolver().query(FLOAT_WINDOW_URI, null, selection, mSelectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    int index = cursor.getColumnIndex(CURRENTMODE);
                    currentMode = cursor.getInt(index);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
                return currentMode;
            }
            cursor.close();
        }
        return 1;
    }
}
