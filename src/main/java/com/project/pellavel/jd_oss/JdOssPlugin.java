/*
 * Connects the Flutter method channel "jd_oss" to a single Uploader. onMethodCall wraps each reply
 * in MethodResultWrapper and sends it to an action method. Most actions forward a transfer id and
 * reply true at once. An upload call instead leaves its reply in uploadResult. The uploader's
 * callback moves that reply into uploadResults under the reported transfer id, and answers it when
 * that transfer reaches FAILED or COMPLETED. The fields shared by the call handlers and the
 * callback are uploadResult and uploadResults. dispose clears them, and it also disposes the
 * uploader.
 */
package com.project.pellavel.jd_oss;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;

/**
 * Flutter plugin on channel "jd_oss" that forwards calls to one Uploader. Each "upload" call is
 * answered by the terminal state of its own transfer.
 */
public class JdOssPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Kept so onDetachedFromEngine can remove this plugin as the channel's handler.
     */
    private MethodChannel channel;
    private Uploader uploader;
    /**
     * Holds the Result of the latest upload call until the uploader's next report claims it under
     * that report's id.
     */
    private MethodChannel.Result uploadResult;
    /**
     * Maps a transfer id to its waiting Result; removing the entry when the transfer ends means
     * each upload call is answered once.
     */
    private final HashMap<Object, MethodChannel.Result> uploadResults = new HashMap<>();
    /**
     * Stores the context from the first makeUploader call and passes it to Uploader.init.
     */
    private Context ctx;
    /**
     * Posts every reply to the main looper, so success, error and notImplemented reach Flutter on
     * the main thread whatever thread calls them.
     */
    private static class MethodResultWrapper implements MethodChannel.Result {
        private MethodChannel.Result methodResult;
        private Handler handler;

        MethodResultWrapper(MethodChannel.Result result) {
            methodResult = result;
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void success(final Object result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    methodResult.success(result);
                }
            });
        }

        @Override
        public void error(final String errorCode, final String errorMessage, final Object errorDetails) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    methodResult.error(errorCode, errorMessage, errorDetails);
                }
            });
        }

        @Override
        public void notImplemented() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    methodResult.notImplemented();
                }
            });
        }
    }


    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getFlutterEngine().getDartExecutor(), "jd_oss");
        channel.setMethodCallHandler(this);
        // The application context goes to the uploader. Because makeUploader keeps the first
        // uploader, attaching again reuses it.
        makeUploader(binding.getApplicationContext());
    }

    /**
     * Registrar-based registration: builds its own plugin instance and channel and gives the
     * uploader the registrar's context.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "jd_oss");
        JdOssPlugin instance = new JdOssPlugin();
        instance.makeUploader(registrar.context());
        channel.setMethodCallHandler(instance);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Only the handler is removed; the uploader and any pending results stay until a dispose
        // call clears them.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each call gets its own wrapper, so a reply held back for an upload stays tied to that
        // call.
        MethodChannel.Result resultWrapper = new MethodResultWrapper(result);
        if (call.method.equals("getPlatformVersion")) {
            resultWrapper.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("init")) {
            init(call, resultWrapper);
        } else if (call.method.equals("upload")) {
            upload(call, resultWrapper);
        } else if (call.method.equals("pause")) {
            pause(call, resultWrapper);
        } else if (call.method.equals("resume")) {
            resume(call, resultWrapper);
        } else if (call.method.equals("delete")) {
            delete(call, resultWrapper);
        } else if (call.method.equals("cancel")) {
            cancel(call, resultWrapper);
        } else if (call.method.equals("dispose")) {
            dispose(call, resultWrapper);
        } else {
            resultWrapper.notImplemented();
        }
    }

    private void makeUploader(Context context) {
        // Later calls find an uploader and change neither it nor ctx.
        if (uploader == null) {
            this.ctx = context;
            uploader = new Uploader();
            uploader.setCallBack(new Uploader.UploadCallback() {
                @Override
                public void uploadFile(HashMap<String, Object> map) {
                    // beginUpload reports a new transfer at once, so the first report after an
                    // upload call names the transfer that answers it.
                    if (uploadResult != null) {
                        uploadResults.put(map.get("id"), uploadResult);
                        uploadResult = null;
                    }
                    // Reports for ids with no waiting Result are ignored. For example, id 3
                    // reporting IN_PROGRESS keeps its entry. A later COMPLETED removes the entry
                    // and answers with the whole map.
                    if (uploadResults.containsKey(map.get("id"))) {
                        // The state becomes a string, so the equals checks against "FAILED" and
                        // "COMPLETED" compare strings, and Flutter receives a string.
                        map.put("state", map.get("state").toString());
                        Log.d("AA", map.toString());
                        if (map.get("state").equals("FAILED") || map.get("state").equals("COMPLETED")) {
                            uploadResults.remove(map.get("id")).success(map);
                        }
                    }
                }
            });
        }
    }

    private void init(MethodCall call, MethodChannel.Result result) {
        // A missing required argument throws NullPointerException at toString; serverUrl and
        // sessionToken may be absent and are passed as null.
        String bucketName = call.argument("bucketName").toString();
        String accessKey = call.argument("accessKey").toString();
        String secretKey = call.argument("secretKey").toString();
        String key = call.argument("key").toString();
        String serverUrl = call.argument("serverUrl") != null ? call.argument("serverUrl").toString() : null;
        // uid must parse as an int.
        Integer uid = Integer.parseInt(call.argument("uid").toString());
        String token = call.argument("sessionToken") != null ? call.argument("sessionToken").toString() : null;
        uploader.init(ctx, accessKey, secretKey, bucketName, serverUrl, uid, token, key);
        result.success(true);
    }

    private void beginUpload(String path) {
        uploader.beginUpload(path);
    }

    private void pause(MethodCall call, MethodChannel.Result result) {
        // The id must parse as an int. The reply is true as soon as the uploader call returns,
        // whatever becomes of the transfer.
        uploader.pause(Integer.parseInt(call.argument("id").toString()));
        result.success(true);
    }

    private void resume(MethodCall call, MethodChannel.Result result) {
        uploader.resume(Integer.parseInt(call.argument("id").toString()));
        result.success(true);
    }

    private void delete(MethodCall call, MethodChannel.Result result) {
        uploader.delete(Integer.parseInt(call.argument("id").toString()));
        result.success(true);
    }

    private void cancel(MethodCall call, MethodChannel.Result result) {
        uploader.cancel(Integer.parseInt(call.argument("id").toString()));
        result.success(true);
    }

    private void upload(MethodCall call, MethodChannel.Result result) {
        // No reply is sent here; the uploader's callback answers this call later, when the
        // transfer ends.
        uploadResult = result;
        beginUpload(call.argument("path").toString());
    }

    private void dispose(MethodCall call, MethodChannel.Result result) {
        // Clearing the pending results stops later callbacks from replying to those calls.
        uploader.dispose();
        uploadResult = null;
        uploadResults.clear();
        result.success(true);
    }

    private void resumeAll() {
        uploader.resumeAll();
    }

    private void pauseAll() {
        uploader.pauseAll();
    }

    private void cancelAll() {
        uploader.cancelAll();
    }
}
