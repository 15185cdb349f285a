/*
 * Answers the "call_phone" method channel: "getPlatformVersion" returns the Android release
 * string, and "callPhone" places a call to the "phone" argument through an ACTION_CALL intent.
 * registerWith wraps the registrar in the handler, and its activity is used for every permission
 * check, toast and intent, so an activity must be attached when calls arrive. A call is placed
 * only when CALL_PHONE is already granted. Otherwise the user is sent to settings or asked for the
 * permission, and the caller gets null instead of true.
 */
package callphone;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class CallPhonePlugin implements MethodChannel.MethodCallHandler {

  private final PluginRegistry.Registrar registrar;

  private CallPhonePlugin(PluginRegistry.Registrar registrar) {
    this.registrar = registrar;
  }

  /**
   * Replies exactly once on each path: null when the permission was missing and true once the call
   * intent has been started.
   */
  private void makeCall(MethodCall methodCall, MethodChannel.Result result) {
    int permission = ContextCompat.checkSelfPermission(registrar.activity(), Manifest.permission.CALL_PHONE);
    boolean hasPermission;
    if (permission == PackageManager.PERMISSION_GRANTED) {
      hasPermission = true;
    } else {//申请权限
      hasPermission = false;
    }

    if (!hasPermission) {
      // shouldShowRequestPermissionRationale is true after an earlier denial, so this branch opens
      // the app's details page in system settings instead of prompting again.
      boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(registrar.activity(), Manifest.permission.CALL_PHONE);
      if (shouldShowRationale) {
        Toast.makeText(registrar.activity(), "请授权！", Toast.LENGTH_LONG).show();
        // 跳转到系统设置权限页面
        Intent localIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.fromParts("package", registrar.activity().getPackageName(), null));
        registrar.activity().startActivity(localIntent);
        result.success(null);
      } else {
        // This class has no permission-result callback, and the null reply has already gone out,
        // so the caller must invoke callPhone again after granting.
        ActivityCompat.requestPermissions(registrar.activity(), new String[]{Manifest.permission.CALL_PHONE}, 100);
        result.success(null);
      }
    } else {
      // The number is appended to "tel:" as given, without escaping.
      String phone = methodCall.<String>argument("phone");
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_CALL);
      intent.setData(Uri.parse("tel:" + phone));
      registrar.activity().startActivity(intent);
      result.success(true);
    }
  }


  /**
   * Plugin registration.
   */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "call_phone");
    channel.setMethodCallHandler(new CallPhonePlugin(registrar));
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else if (call.method.equals("callPhone")) {
      makeCall(call, result);
    } else {
      result.notImplemented();
    }
  }
}
