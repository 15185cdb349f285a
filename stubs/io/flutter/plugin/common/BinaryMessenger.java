// Stand-in for Flutter's BinaryMessenger (the Flutter engine is not served). It carries method calls
// between the Dart side (the host, see DartExecutor) and the native handlers.
package io.flutter.plugin.common;

/**
 * Flutter's version moves encoded bytes, not decoded method calls.
 */
public interface BinaryMessenger {
    /** Sets (or with null clears) the native handler for calls that the Dart side makes on a channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Carries a call from native code to the Dart side. */
    void invokeMethod(String channel, String method, Object arguments);
}
