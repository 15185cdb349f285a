/*
 * Bridges a Flutter method channel named flutter_living_plugin to an RTC SDK for one-to-one audio
 * and video calls. Dart calls arrive in onMethodCall, which dispatches them to private handlers.
 * Each handler reads its arguments, calls the SDK and replies true or false, and most replies only
 * say whether that SDK call threw. The channel, the context, the connection flags and the session
 * settings all live in the companion object, so every handler and every nested listener share one
 * copy. The expected order is initSdk, then registerLiving, then startLiving and the in-call
 * commands; SDK events flow back through ConnectionListener, RouterListener and RtcInfoListener,
 * which call methods on the same channel.
 */
package com.pellavel.flutter_living_plugin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import com.google.gson.Gson
import com.jd.lib.avsdk.AvsdkApplication
import com.jd.lib.avsdk.ForegroundCallbacks
import com.jd.lib.avsdk.JDConferenceManager
import com.jd.lib.avsdk.JDRtcNotificationManager
import com.jd.lib.avsdk.JDRtcSdk
import com.jd.lib.avsdk.event.JDRtcInfoInterface
import com.jd.lib.avsdk.model.RtcInfo
import com.jd.lib.avsdk.model.UserInfo
import com.jd.lib.avsdk.sdk.ConnectionCallback
import com.jd.lib.avsdk.sdk.IWindowController
import com.jd.lib.avsdk.sdk.ImageLoaderInterface
import com.jd.lib.avsdk.sdk.RtcConstant
import com.jd.lib.avsdk.utils.ToastUtils
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.lang.ref.WeakReference
import java.util.Observable
import java.util.Observer
import org.webrtc.Logging

/** LivingFlutterPlugin */
class LivingFlutterPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  /**
   * Shared by every plugin instance and by the nested listener classes, which hold no reference to
   * the plugin, so attaching another engine replaces channel and context for all of them.
   */
  companion object {
    /**
     * Assigned in onAttachedToEngine; reading it before then throws
     * UninitializedPropertyAccessException, so listener callbacks depend on the engine having
     * attached first.
     */
    lateinit var channel : MethodChannel

    /**
     * The application context from the engine binding; initSdk casts it to Application, and
     * showInteractionDialog starts activities from it.
     */
    private lateinit var context :Context
    private lateinit var activity: Activity

    /**
     * Becomes true only after the last SDK setup step in initSdk has returned; if any step throws,
     * it stays false and the next initSdk call runs the whole setup again.
     */
    private var sdkInited = false
    /**
     * Written by ConnectionListener's signal callbacks and read by startLiving, which reconnects
     * and delays the call while it is true.
     */
    private var disconnected = false

    /**
     * Defaults used until Dart arguments replace them: initSdk sets instanceId, server, port,
     * client fields and appId, registerLiving sets localPin and token, startLiving sets remotePin,
     * and unRegisterByInstance may also replace instanceId.
     */
    private var instanceId = "im.cct"
    private var remotePin = "yyypin"
    private var localPin = "yypin"
    private var appId = "YOUR_APP_ID"
    private var serverAddress = "media-server.example"
    private var serverPort = "2000"
    private var password = "YOUR_PASSWORD"
    private var clientVersion = "001"
    private var userTag = "tester"
    private var clientType = "android"
    private var token = "webtoken"

    /**
     * Flutter requires method channel calls on the platform thread; the listeners post through
     * this main-looper handler so they reach Dart from there, whatever thread the SDK calls them
     * on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

  }

  /**
   * dialogType selects one of three record dialogs: 0, or a missing argument, gives the first, 1
   * the second and 2 the third. Any other value shows nothing and still replies true, and an
   * exception replies false.
   */
  private fun changeLivingToRecord(call: MethodCall, result: Result?) {
    val dialogType = call.argument<Int>("dialogType")?:0
    try {
      Log.e("LivingFlutterPlugin", "sdk调用 changeLiving2Record")
      when(dialogType){
        0-> {
          JDRtcSdk.showToRecordDialog(instanceId)
        }
        1-> {
          JDRtcSdk.showToRecordDialog2(instanceId)
        }
        2-> {
          JDRtcSdk.showToRecordDialog3(instanceId)
        }
      }
    }catch (e:Exception){
      result?.success(false)
      return
    }
    result?.success(true)
  }
  /** 接着等待 */
  private fun continueWait(call: MethodCall, result: Result?) {
    // Acts on the instanceId last set by initSdk or unRegisterByInstance, and replies false only
    // when the SDK call throws.
    try {
      Log.e("LivingFlutterPlugin", "sdk调用 continueWait")
      val livingId = call.argument<String>("livingId")
      val callType = call.argument<Int>("callType")
      // callType defaults to a video call when absent.
      JDRtcSdk.waiteByInstance(callType?:RtcConstant.VIDEO_TYPE, instanceId);
    }catch (e:Exception){
      result?.success(false)
      return
    }
    result?.success(true)
  }
  /**
  1. 初始化sdk
   */
  private fun initSdk(call: MethodCall, result: Result?) {
    Log.e("LivingFlutterPlugin", "initSdk")
    // Initialisation happens only once. After that, initSdk replies true at once and ignores the
    // arguments of later calls, including a different instanceId or server.
    if (sdkInited) {
      Log.e("LivingFlutterPlugin", "initSdk inited $sdkInited")
      result?.success(true)
      return
    }
    // Each argument is optional, and a missing one keeps the current value, so initSdk with no
    // arguments configures the SDK with the companion defaults.
    instanceId = call.argument<String>("instanceId") ?: instanceId
    serverAddress = call.argument<String>("server") ?: serverAddress
    serverPort = call.argument<String>("port") ?: serverPort
    clientVersion = call.argument<String>("clientVersion") ?: clientVersion
    clientType = call.argument<String>("clientType") ?: clientType
    appId = call.argument<String>("appId") ?: appId

    // Foreground tracking is installed on the Application before the SDK starts;
    // ForegroundListener then passes each return to the foreground on to the SDK for the current
    // instanceId.
    ForegroundCallbacks.init(context as Application)
    ForegroundCallbacks.get().setListener(ForegroundListener())
    Log.e("LivingFlutterPlugin", "sdk调用 JDRtcSdk init  server $serverAddress port $serverPort")
    // One builder sets the server address and port, the notification texts and icon, the window
    // controller for invite notifications and ConnectionListener as the connection callback.
    JDRtcSdk.init(JDRtcSdk.Builder(context)
            .setImageLoaderInterface(object : ImageLoaderInterface {
              override fun loadImage(imageView: ImageView, path: String?) {
              }
            })
            .setServerAddress(serverAddress)
            .setServerPort(serverPort)
            .notificationTitle("星河视讯")
            .notificationConnecting("等待接听...")
            .notificationConnected("接听中...")
            .notificationDrawableId(PluginResourceIds.notificationDrawable)
            .setiWindowController(object : IWindowController {
              // Looks up a static getTopActivity method by reflection and shows the invite only
              // when it returns a WeakReference to a live Activity; a missing method, any other
              // result or an exception drops the notification, and the exception's stack trace is
              // printed.
              override fun notify(intent: Intent?) {
                //显示邀请通知
                try {
                  val context = LivingFlutterPlugin.context
                  val getTopActivityMethod = AvsdkApplication.getMethod(context.classLoader, "com.jd.lib.icssdk.MessagerCenterUtils", "getTopActivity")
                  if (getTopActivityMethod != null) {
                    val topActivity = getTopActivityMethod.invoke(null)
                    if (topActivity is WeakReference<*>) {
                      val activity = topActivity.get()
                      if (activity != null && activity is Activity) {
                        JDRtcNotificationManager.getInstance().showInviteNotification(activity, intent)
                      }
                    }
                  }
                } catch (e: Exception) {
                  e.printStackTrace()
                }
              }

              override fun isChattingVendor(vendorId: String?): Boolean {
                return true
              }

              override fun isInBackground(): Boolean {
                return true
              }

              //关闭新消息通知
              override fun dismiss() {
                //去除通知
                JDRtcNotificationManager.getInstance().dismissPopWindow()
              }
            })
            .setCallback(ConnectionListener())
            .setClientCall(false).setDebug(false))
    Log.e("LivingFlutterPlugin", "sdk调用 initInstance clientVersion $clientVersion clientType $clientType  " + " instanceId $instanceId appId $appId\"")
    // Creates the SDK instance that every later handler addresses by instanceId, and sets its
    // record timeout to 180, which startLiving can replace with its timeOut argument.
    JDRtcSdk.initInstance(instanceId, clientType, clientVersion)
    JDRtcSdk.setToRecordTimeOut(instanceId,180)
    sdkInited = true
    result?.success(true)
  }

  /**
  注册
   */
  private fun registerLiving(call: MethodCall, result: Result?) {
    // Missing display fields fall back to fixed default values, so registration always sends a
    // name, subName and avatar.
    val name = call.argument<String>("name")?: "我"
    val subName = call.argument<String>("subName")?:"业务员"
    val avatar = call.argument<String>("avatar")?:"https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fimg.wxcha.com%2Ffile%2F201809%2F01%2F1e8714de1b.jpg%3Fdown&refer=http%3A%2F%2Fimg.wxcha.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1630216563&t=c58a2abaee318faa4921fa3431c600df"
    // A missing token falls back to the literal default rather than to the previous token, while a
    // missing localPin keeps the previous pin.
    token = call.argument<String>("token")?: "webtoken" //使用默认token
    localPin = call.argument<String>("localPin")?:localPin
    val me = UserInfo()
    me.setPin(localPin)
    me.setAppId(appId)
    me.setSubName(subName)
    me.setAvatar(avatar)
    me.setName(name)
    me.setVendorId("5599")
    try {
      // Both SDK callbacks are attached before registering; a failure to attach either one is only
      // logged, and registration still goes ahead.
      JDRtcSdk.setIRouterCallBack(RouterListener(), instanceId)
    } catch (e: Exception) {
      Logging.d("LivingFlutterPlugin", "setIRouterCallBack  : $e")
    }
    try {
      JDRtcSdk.setRtcInfoCallBack(RtcInfoListener(), instanceId)
    } catch (e: Exception) {
      Logging.d("LivingFlutterPlugin", "setRtcInfoCallBack  : $e")
    }
    try {
      Log.e("LivingFlutterPlugin", "sdk调用 registerByInstance me.pin ${me.getPin()} instanceId $instanceId  appId $appId\"")
      // A reply of true here means only that registerByInstance did not throw.
      JDRtcSdk.registerByInstance(me,token, instanceId)
    }catch (e:Exception){
      result?.success(false)
      return
    }
    result?.success(true)
  }

  private fun showInteractionDialog(call: MethodCall, result: Result?) {
    val interactionMsg = call.argument<String>("interactionMsg")
    try {
      Log.e("LivingFlutterPlugin", "sdk调用 showInteractionDialog  $interactionMsg")
      // The context is the application context, not an Activity, and Android requires
      // FLAG_ACTIVITY_NEW_TASK when an activity is started from such a context.
      val intent =  Intent(context, DialogActivity::class.java)
      intent.putExtra("interactionMsg", interactionMsg)
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      context.startActivity(intent)
      result?.success(true)
    }catch (e:java.lang.Exception){
      Log.e("LivingFlutterPlugin", "sdk调用 showInteractionDialog e = $e")
      result?.success(false)
    }
  }

  /**
  发起直播
   */
  private fun startLiving(call: MethodCall, result: Result?) {
    // After a signal drop, a reconnect is requested first, and the call itself is sent 500 ms
    // later further down.
    if (disconnected){
      JDRtcSdk.reconnectSignalByInstance(instanceId)
    }
    val merchantId = call.argument<String>("merchantId")
    val taskTypeId = call.argument<String>("taskTypeId")
    val taskId = call.argument<String>("taskId")
    val userId = call.argument<String>("userId")
    val gpsDesc = call.argument<String>("gpsDesc")
    // Only the integer 1 enables recording: 1 gives true, while 0, 2 or a missing value give
    // false. A non-integer argument makes argument<Int> throw, and the catch turns that into
    // false.
    val supportRecord:Boolean =try {
      if (call.argument<Int>("supportRecord") != null) {
        call.argument<Int>("supportRecord") == 1
      } else {
        false
      }
    }catch (e:Exception){
      Log.e("LivingFlutterPlugin", "sdk调用 supportRecord " +e)
      false
    }
    val timeOut = call.argument<Int>("timeOut")
    val callType = call.argument<Int>("callType")?: RtcConstant.VIDEO_TYPE
    val subName = call.argument<String>("subName") ?:"质检"
    val name = call.argument<String>("name") ?:"审核员"
    val avatar = call.argument<String>("avatar") ?:"http://qqpublic.qpic.cn/qq_public/0/0-3063234613-0CC5A98C5B751A0EF3C9459287011F78/0?fmt=jpg&size=59&h=900&w=900&ppv=1/0"
    // The new remotePin is kept in the companion, so a later startLiving without this argument
    // calls the same peer.
    remotePin = call.argument<String>("remotePin") ?: remotePin
    var pinAppId = appId
    var pin = remotePin
    // remotePin 可带 "@appId" 后缀
    val split = remotePin.split("@")
    if (split.size >= 2){
      pinAppId = split[1]
      pin = split[0]
    }
    var that = UserInfo()
    that.setPin(pin)
    that.setAppId(pinAppId)
    that.setAvatar(avatar)
    that.setName(name)
    that.setSubName(subName)
    // timeOut replaces the record timeout set in initSdk for this instance; if setting it throws,
    // the error is only logged and the call proceeds.
    if (timeOut != null){
      try {
        JDRtcSdk.setToRecordTimeOut(instanceId,timeOut)
      }catch (e:java.lang.Exception){
        Log.e("LivingFlutterPlugin", "sdk调用 setToRecordTimeOut " +e)
      }
    }
    // Dart names are mapped to SDK keys: merchantId to consignorId, taskTypeId to productId,
    // taskId to orderId and gpsDesc to waterMark. Null arguments are left out, while supportRecord
    // and timeOutSwitch are always present and always equal.
    val callInfoMap = HashMap<String, String>()
    if (merchantId != null)callInfoMap["consignorId"] = merchantId
    if (taskTypeId != null)callInfoMap["productId"] = taskTypeId
    if (taskId != null)callInfoMap["orderId"] = taskId
    if (userId != null)callInfoMap["userId"] = userId
    if (timeOut != null)callInfoMap["timeOut"] = timeOut.toString()
    if (gpsDesc != null)callInfoMap["waterMark"] = gpsDesc
    callInfoMap["supportRecord"] = supportRecord.toString()
    if (supportRecord)callInfoMap["timeOutSwitch"] =true.toString()
    else callInfoMap["timeOutSwitch"] =false.toString()
    try {
      Log.e("LivingFlutterPlugin", "sdk调用 startLiving merchantId $merchantId  taskTypeId $taskTypeId taskId $taskId userId $userId  gpsDesc $gpsDesc supportRecord $supportRecord  timeOut $timeOut  that ${that.getPin()}  callType $callType   instanceId $instanceId  appId $appId" + "callInfoMap $callInfoMap ")
      // When disconnected, the call runs 500 ms later on the main thread. The method has already
      // replied true by then, and an exception from that delayed call is not caught by this try.
      if (disconnected){
        mainHandler.postDelayed({
          JDRtcSdk.callByInstance(that, callType, instanceId, callInfoMap)
        }, 500)
      }else{
        JDRtcSdk.callByInstance(that, callType, instanceId, callInfoMap)
      }
    }catch (e:Exception){
      Log.e("LivingFlutterPlugin", "sdk调用 startLiving Exception = $e")
      result?.success(false)
      return
    }

    result?.success(true)
  }

  private fun stopLiving(call: MethodCall, result: Result?) {
    val userId = call.argument<String>("userId")
    try {
      Log.e("LivingFlutterPlugin", "sdk调用 stopLiving")
      // Hangs up through the conference manager of the current instanceId; replies false only if
      // this throws.
      JDConferenceManager.getInstance(instanceId).hangupSafe(null, 0, -1)
    }catch (e:Exception){
      result?.success(false)
      return
    }
    result?.success(true)
  }

  private fun unRegisterByInstance(call: MethodCall, result: Result?) {
    // Unlike initSdk, this replaces the shared instanceId whenever the argument is given, so every
    // later handler uses the new instance.
    instanceId = call.argument<String>("instanceId") ?: instanceId
    try {
     Log.e("LivingFlutterPlugin", "sdk调用 unRegisterByInstance instanceId $instanceId")
      JDRtcSdk.unRegisterByInstance(instanceId)
    }catch (e:Exception){
      Log.e("LivingFlutterPlugin", "sdk调用 unRegisterByInstance $e")
      result?.success(false)
      return
    }
    result?.success(true)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onDetachedFromActivityForConfigChanges() {
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The channel name must match the name used on the Dart side; listener callbacks also send
    // their events back on this channel.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_living_plugin")
    channel.setMethodCallHandler(this)
    context = flutterPluginBinding.applicationContext
    Log.e("LivingFlutterPlugin", "onAttachedToEngine")
  }

  override fun onDetachedFromActivity() {
  }
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the handler is cleared; the companion keeps the channel, so SDK callbacks still invoke
    // methods on it after detach.
    channel.setMethodCallHandler(null)
  }

  /**
   * Dart method names map to the handlers, with changeLiving2Record going to changeLivingToRecord;
   * any other name gets notImplemented.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "startLiving" -> {
        startLiving(call,result)
      }
      "showInteractionDialog" -> {
        showInteractionDialog(call,result)
      }
      "stopLiving" -> {
        stopLiving(call,result)
      }
      "unRegisterByInstance" -> {
        unRegisterByInstance(call,result)
      }
      "continueWait" -> {
        continueWait(call,result)
      }
      "registerLiving" -> {
        registerLiving(call,result)
      }
      "changeLiving2Record" -> {
        changeLivingToRecord(call,result)
      }
      "initSdk" -> {
        initSdk(call,result)
      }
      else -> {
        result.notImplemented()
      }
    }
  }

  //连接
  class ConnectionListener : ConnectionCallback() {

    //注册成功
    override fun onRegisterSuccess() {
      Log.d("LivingFlutterPlugin", "onRegisterSuccess >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>.")
      // Each callback in this class posts to the main thread and invokes a Dart method of the same
      // name, with an empty map for events that carry no data.
      mainHandler.post(Runnable {
        val map = HashMap<String, Any>()
        channel.invokeMethod("onRegisterSuccess", map)
      })
    }

    //注册失败
    override fun onRegisterFailureWithInfo(errorCode: Int, errorDesc: String?) {
      Log.d("LivingFlutterPlugin", "onRegisterFailureWithInfo >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>. $errorCode  $errorDesc")
      mainHandler.post(Runnable {
        val map = HashMap<String, Any?>()
        map.put("errorCode",errorCode)
        map.put("errorDesc", errorDesc)
        channel.invokeMethod("onRegisterFailureWithInfo", map)
      })
    }

    //信号连接成功
    override fun onSignalConnected() {
      // The flag changes at once, not inside the posted runnable, so startLiving sees the new
      // connection state even before Dart is told.
      disconnected = false
      Log.d("LivingFlutterPlugin", "onSignalConnected")
      mainHandler.post(Runnable {
        val map = HashMap<String, Any>()
        channel.invokeMethod("onSignalConnected", map)
      })
    }

    override fun onSignalDisconnected() {
      disconnected = true
      Log.d("LivingFlutterPlugin", "onSignalDisconnected")
      mainHandler.post(Runnable {
        val map = HashMap<String, Any>()
        channel.invokeMethod("onSignalDisconnected", map)
      })
    }

    //异常
    override fun onError(errorCode: Int, errorDesc: String?) {
      Log.d("LivingFlutterPlugin", "onError >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>. $errorCode  $errorDesc")
      mainHandler.post(Runnable {
        val map = HashMap<String, Any?>()
        map.put("errorCode",errorCode)
        map.put("errorDesc", errorDesc)
        channel.invokeMethod("onError", map)
      })
    }

    //接收到消息
    override fun onHandle(code: Int, rtcInfo: RtcInfo?) {
      Log.d("LivingFlutterPlugin", "onHandle >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>.$code  rtcInfo $rtcInfo")
      mainHandler.post(Runnable {
        val map = HashMap<String, Any>()
        map.put("code",code)
        // rtcInfo is sent as a Gson JSON string, and a null rtcInfo becomes the string "null".
        map.put("rtcInfo", Gson().toJson(rtcInfo))
        channel.invokeMethod("onHandle", map)
      })
    }

    //接收到消息
    override fun OnMsgFromPeer_Message(memberApp: String?, memberId: String?, bodyJsonStr: String?) {
      // The base class handles the message first, and then it is forwarded to Dart with snake_case
      // keys.
      super.OnMsgFromPeer_Message(memberApp, memberId, bodyJsonStr)
      mainHandler.post(Runnable {
        val map = HashMap<String, Any?>()
        map.put("member_app",memberApp)
        map.put("member_id", memberId)
        map.put("body_json_str", bodyJsonStr)
        channel.invokeMethod("OnMsgFromPeer_Message", map)
      })
    }

  }

  class RouterListener : Observer {
    override fun update(o: Observable?, arg: Any?) {
      Log.d("LivingFlutterPlugin", "update o = $o   arg $arg")
      // The argument is sent as text in jsonStr, and a null argument becomes the string "null"
      // through Kotlin's nullable toString.
      mainHandler.post(Runnable {
        val map = HashMap<String, Any?>()
        map.put("observable",o)
        map.put("jsonStr", arg.toString())
        channel.invokeMethod("update", map)
      })
    }

  }

  class RtcInfoListener : JDRtcInfoInterface() {
    //网络问题
    override fun onApplyConferenceError() {
      Logging.d("LivingFlutterPlugin", "onApplyConferenceError----------------")
      mainHandler.post(Runnable {
        // Shows a toast on the main thread only; nothing is sent to Dart for this event.
        ToastUtils.showToast("与服务器断开,正在重试,请稍后")
      })
    }

    override fun onCallUnRegister() {
      Logging.d("LivingFlutterPlugin", "onCallUnRegister----------------")
      // Tells Dart registerFail with an empty map.
      channel.invokeMethod("registerFail", HashMap<String, Any>())
    }

    /**
    网络发生问题
     */
    override fun onNetWorkError(type: Int) {
      Logging.d("setRtcInfoCallBack", "onNetWorkError type = $type")
      val map = HashMap<String, String>()
      map["type"] = type.toString()
      try {
        // The type arrives in Dart as a string; a failing invokeMethod is logged instead of being
        // thrown back into the SDK.
        channel.invokeMethod("netWorkError", map)
      }catch (e:Exception){
        Logging.d("LivingFlutterPlugin", "netWorkError  invokeMethod: netWorkError e $e")
      }
    }

    /**
    网络恢复
     */
    override fun onNetWorkRecover() {
      Logging.d("setRtcInfoCallBack", "onNetWorkRecover")
      channel.invokeMethod("onNetWorkRecover", HashMap<String, Any>())
    }

    /**
    转录播
     */
    override fun onTransRecord(activity: Activity, conferenceId: String) {
      Logging.d("LivingFlutterPlugin", "onTransRecord  转录播: $conferenceId")
      val map = HashMap<String, String>()
      map.put("livingId",conferenceId)
      try {
        // The conference id is sent under the key livingId, which is also the key continueWait
        // reads.
        channel.invokeMethod("living2Record", map)
      }catch (e:Exception){
        Logging.d("LivingFlutterPlugin", "onTransRecord  invokeMethod: living2Record e $e")
      }
    }

    override fun onApplyConferenceSuccess(conferenceId: String?) {
    }
  }

  class ForegroundListener: ForegroundCallbacks.Listener{
    override fun onBecameForeground() {
      // Uses the shared instanceId current at the moment the app returns to the foreground; moving
      // to the background does nothing.
      JDRtcSdk.handleForeground(instanceId)
    }

    override fun onBecameBackground() {
    }
  }
}
