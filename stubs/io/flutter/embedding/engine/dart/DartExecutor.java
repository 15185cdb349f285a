// Stand-in for Flutter's DartExecutor (the Flutter engine is not served). It plays the messenger
// between the Dart side and the native handlers: the host calls call(...) as Dart would, and every
// invokeMethod from native code reaches the listener the host set.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unlike Flutter's DartExecutor, which runs Dart in the engine and passes binary messages, this
 * stub runs no Dart and hands method calls straight to the registered handlers and the listener.
 */
public class DartExecutor implements BinaryMessenger {
    /** The Dart side of the channels. */
    public interface DartListener {
        void onReply(String channel, String method, String kind, Object value);

        void onInvoke(String channel, String method, Object arguments);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private DartListener listener;

    public void setDartListener(DartListener listener) {
        this.listener = listener;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void invokeMethod(String channel, String method, Object arguments) {
        if (listener != null) {
            listener.onInvoke(channel, method, arguments);
        }
    }

    /** Calls method on channel as the Dart side does; the one reply reaches the listener. */
    public void call(final String channel, final String method, final Object arguments) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Reply reply = new Reply(channel, method);
            MethodChannel.MethodCallHandler handler = handlers.get(channel);
            if (handler == null) {
                reply.notImplemented();
                return;
            }
            try {
                handler.onMethodCall(new MethodCall(method, arguments), reply);
            } catch (RuntimeException e) {
                if (!reply.done) {
                    reply.error("error", e.getMessage(), null);
                } else {
                    throw e;
                }
            }
        });
    }

    private final class Reply implements MethodChannel.Result {
        private final String channel;
        private final String method;
        private boolean done;

        Reply(String channel, String method) {
            this.channel = channel;
            this.method = method;
        }

        private void send(String kind, Object value) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new RuntimeException("Methods marked with @UiThread must be executed on the main thread. Current thread: "
                        + Thread.currentThread().getName());
            }
            if (done) {
                throw new IllegalStateException("Reply already submitted");
            }
            StandardMessageCodec.check(value);
            done = true;
            if (listener != null) {
                listener.onReply(channel, method, kind, value);
            }
        }

        @Override
        public void success(Object result) {
            send("success", result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            // Unlike Flutter, whose error replies keep code, message and details apart, this stub
            // drops errorDetails and joins the code and message into one string.
            send("error", errorCode + ": " + errorMessage);
        }

        @Override
        public void notImplemented() {
            send("notImplemented", null);
        }
    }
}
