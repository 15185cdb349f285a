// Stand-in for Flutter's io.flutter.Log (the Flutter engine is not served): logs through android.util.Log.
package io.flutter;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
