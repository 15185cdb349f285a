/*
 * Collects device identifiers in a private constructor and caches them in a lazily created
 * singleton, so every value is fixed after the first getInstance call. The id falls back to a
 * random UUID kept in shared preferences when the Android id is empty. The serial falls back to
 * Build.UNKNOWN when reading it is not permitted. The IPv4 address and MAC come from the first up,
 * non-loopback interface that has an IPv4 address, and both stay "" when there is none.
 */
package com.weltetia.jdma.entrance;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Identifiers of this device, read once.
 */
public class DeviceInfo {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DeviceInfo instance;
    private String deviceId;
    private String deviceCode;
    private String deviceSerial;
    private String macAddress;
    private String ipAddress;

    @SuppressWarnings({"deprecation", "HardwareIds"})
    private DeviceInfo(Context context) {
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            // no Android id: a random id, kept so it stays the same for this install
            SharedPreferences pf = context.getSharedPreferences("save_ma_device", Context.MODE_PRIVATE);
            deviceId = pf.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                pf.edit().putString("device_id", deviceId).apply();
            }
        }
        deviceCode = Build.DEVICE;
        try {
            // Build.getSerial throws SecurityException when the app may not read the serial, which
            // the catch below turns into Build.UNKNOWN.
            deviceSerial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            deviceSerial = Build.UNKNOWN;
        }
        macAddress = "";
        ipAddress = "";
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isLoopback() || !ni.isUp()) {
                    continue;
                }
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    // The isEmpty test keeps the first IPv4 address found, and the MAC is read
                    // from that same interface, so the two always match.
                    if (a instanceof Inet4Address && ipAddress.isEmpty()) {
                        ipAddress = a.getHostAddress();
                        macAddress = toHex(ni.getHardwareAddress());
                    }
                }
            }
        } catch (Exception e) {
            CommonUtil.log("DeviceInfo", "no network interfaces: " + e);
        }
    }

    private static String toHex(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        // A null hardware address gives "". Masking with 0xff makes a byte of -1 print as "ff", so
        // six bytes give a form like "aa:bb:cc:dd:ee:ff".
        for (int i = 0; mac != null && i < mac.length; i++) {
            sb.append(i == 0 ? "" : ":").append(String.format("%02x", mac[i] & 0xff));
        }
        return sb.toString();
    }

    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    // Only the first caller's context is used; contexts passed in later calls are
                    // ignored.
                    instance = new DeviceInfo(context);
                }
            }
        }
        return instance;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }
}
