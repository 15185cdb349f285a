/*
 * Supplies app, device, user, channel and version identity values on request.
 */
package com.weltetia.jdma.minterface;

public interface AppInfoProvider {
    String getAppId();

    String getDeviceId();

    String getUserId();

    String getChannel();

    int getVersionCode();

    String getAppVersion();
}
