/*
 * Uses a maker-specific intent on Meizu or MIUI devices, but only if some activity can handle it.
 * Otherwise it opens the standard app details settings page for this package.
 */
package com.jd.lib.avsdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the phone maker's permission page for this app, or the system app details page where the
 * maker's page is not there.
 */
public class JumpPermissionManagement {
    private final Activity activity;

    public JumpPermissionManagement(Activity activity) {
        this.activity = activity;
    }

    public static boolean isMeizu() {
        // Compares the manufacturer name, ignoring case.
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMiui() {
        return PermissionHelper.isMIUI();
    }

    public static boolean isXiaomiMax2() {
        // True only on MIUI with an exact model-name match, ignoring case.
        return isMiui() && "MI MAX 2".equalsIgnoreCase(Build.MODEL);
    }

    public void openPermissionPage() {
        String pkg = activity.getPackageName();
        Intent intent = null;
        if (isMeizu()) {
            intent = new Intent("com.meizu.safe.security.SHOW_APPSEC").putExtra("packageName", pkg);
        } else if (isMiui()) {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", pkg);
        }
        // Also covers every other maker, for which intent is still null at this point.
        if (intent == null || intent.resolveActivity(activity.getPackageManager()) == null) {
            // The package uri carries this app's own name, so the settings page opens on this app.
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", pkg, null));
        }
        // Started from the given activity, so no new-task flag is needed.
        activity.startActivity(intent);
    }
}
