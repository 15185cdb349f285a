/*
 * Host hooks: show an invite from an intent, check a vendor chat, report whether the app is in the
 * background, and dismiss.
 */
package com.jd.lib.avsdk.sdk;

import android.content.Intent;

/**
 * Implemented by the host app: shows an invite while the app is in the background and closes it
 * when the call ends.
 */
public interface IWindowController {
    void notify(Intent intent);

    boolean isChattingVendor(String vendorId);

    boolean isInBackground();

    void dismiss();
}
