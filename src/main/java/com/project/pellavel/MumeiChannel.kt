/*
 * Answers two Flutter calls on one channel: the device ANDROID_ID and a fixed string. The instance
 * can be set up two ways: the constructor (used by registerWith) binds a channel to the given
 * messenger, and onAttachedToEngine binds a fresh one to the engine's executor. Detaching clears
 * the handler on the last channel created.
 */
package com.project.pellavel

import android.content.Context
import android.provider.Settings
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * Handles calls on the "pellavel_plugin/mumei" channel. Building an instance already sets it as the
 * handler on the given messenger, so registerWith needs no reference to it.
 */
class MumeiChannel(private val context: Context,messenger: BinaryMessenger):FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Holds whichever channel was created last, by init or by onAttachedToEngine.
     */
    private var flutterChannel : MethodChannel? = null

    init {
        flutterChannel = MethodChannel(messenger, CHANNEL)
        flutterChannel?.setMethodCallHandler(this)
    }
    companion object {
        const val CHANNEL = "pellavel_plugin/mumei"
        fun registerWith(registrar: PluginRegistry.Registrar){
            // The new instance stays reachable only as the channel's handler.
            MumeiChannel(registrar.context(),registrar.messenger())
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Log.e("MumeiChannel","onAttachedToEngine")
        // Replaces the reference set in init; both channels use the same name.
        flutterChannel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, CHANNEL)
        flutterChannel?.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.e("MumeiChannel","onDetachedFromEngine")
        // Only the handler is removed; the channel reference is kept.
        flutterChannel?.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method=="getUuid"){
            var androidId = Settings.System.getString(context.contentResolver,Settings.System.ANDROID_ID)
            Log.d("ANDROID_ID", androidId.toString())
            result.success(androidId)
        }else if(call.method=="getVersionTime"){
            // A constant reply, not derived from the build or the clock.
            result.success("2307252251")
        }else result.notImplemented()


    }
}
