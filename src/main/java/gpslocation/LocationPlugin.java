/*
 * Serves a one-shot device location over the "location" method channel, registered through the
 * FlutterPlugin embedding. A "location" call stores its result as pendingResult and fetches the
 * LocationManager on first use, opening location settings if GPS is off. It then registers the
 * network and GPS listeners where those providers are enabled. It replies at once with the best of
 * the last known GPS, network, passive and previously received fixes, or 0.0/0.0 if there are
 * none. A later live fix updates lastLocation, removes both listeners and tries to reply too, but
 * sendLocation's posted runnable clears pendingResult, so only the first reply to reach it answers
 * and later ones are just logged.
 */
package gpslocation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class LocationPlugin implements FlutterPlugin,  MethodChannel.MethodCallHandler {

  private Context context;
  private MethodChannel channel;

  private LocationManager locationManager;
  /**
   * Most recent fix delivered by either listener; it is kept across calls so a later request can
   * weigh it against the last-known locations.
   */
  private Location lastLocation;

  /**
   * Result of the request in progress. It is set by startLocation and cleared inside
   * sendLocation's posted runnable, so a request is answered at most once, and a call arriving
   * before then overwrites it.
   */
  private MethodChannel.Result pendingResult;
  /**
   * Bound to the looper of the thread that constructs the plugin; sendLocation runs every
   * check-and-clear of pendingResult on it.
   */
  private Handler handler = new Handler(Looper.myLooper());

  /**
   * The GPS and network listeners have identical bodies so each provider can be registered on its
   * own; the first fix from either ends the session for both.
   */
  private final LocationListener gpsListener =  new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      Log.i("GPS-Info","IN ON LOCATION CHANGE, lat=" + location.getLatitude()+", lon="+location.getLongitude());
      lastLocation = location;
      Map<String, Object> locationMap = new HashMap<>(2);
      locationMap.put("latitude", location.getLatitude());
      locationMap.put("longitude", location.getLongitude());

      // Removing both listeners before replying makes this a single-shot update, even though only
      // one of them fired.
      stopLocation();
      sendLocation(locationMap);

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
      Log.i("GPS-Info", "onStatusChanged: "+s+", "+i);
    }

    @Override
    public void onProviderEnabled(String s) {
      Log.i("GPS-Info", "onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String s) {
      Log.i("GPS-Info", "onProviderDisabled");
    }
  };

  private final LocationListener networkListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      Log.i("GPS-Info","IN ON LOCATION CHANGE, lat=" + location.getLatitude()+", lon="+location.getLongitude());
      lastLocation = location;
      Map<String, Object> locationMap = new HashMap<>(2);
      locationMap.put("latitude", location.getLatitude());
      locationMap.put("longitude", location.getLongitude());

      stopLocation();
      sendLocation(locationMap);

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
      Log.i("GPS-Info", "onStatusChanged: "+s+", "+i);
    }

    @Override
    public void onProviderEnabled(String s) {
      Log.i("GPS-Info", "onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String s) {
      Log.i("GPS-Info", "onProviderDisabled");
    }
  };


  /**
   * Posts instead of replying directly so the read-then-clear of pendingResult runs on the
   * handler's looper. A RuntimeException from the result is logged, and pendingResult is cleared
   * even then, so a second post for the same request only logs.
   */
  private void sendLocation(final Map<String, Object> locationMap) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (pendingResult != null){
          Log.i("GPS-Info", "success: locationMap = "+locationMap);
          try {
            pendingResult.success(locationMap);
          }catch (RuntimeException e){
            Log.e("GPS-Info", "IllegalStateException: ", e);
          }
        }else {
          Log.i("GPS-Info", "error: ");
        }

        pendingResult = null;
      }
    });
  }

  /**
   * The body runs only while locationManager is null, so the settings screen opens at most once
   * per plugin, and a GPS disabled later is not reported. FLAG_ACTIVITY_NEW_TASK is needed because
   * context is the application context, not an activity.
   */
  private void ensureGpsEnabled() {
    if (locationManager == null){
      locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
    }

  }

  /**
   * Null-tolerant comparison for provider names: two nulls count as equal, and one null counts as
   * different.
   */
  private boolean safeEquals(String a, String b) {
    if (a == b) return true;
    if (a == null || b == null) return false;
    return a.equals(b);
  }

  /**
   * The methodCall argument is not read; the request takes no parameters.
   */
  private void startLocation(MethodCall methodCall, MethodChannel.Result result) {
    pendingResult = result;
    if (locationManager == null){
      ensureGpsEnabled();
    }

    requestLocation();
  }

  private void requestLocation() {
    // Without either permission, no listener is registered and the reply is 0.0, 0.0, as with no
    // fix at all.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
      Map<String, Object> locationMap = new HashMap<>(2);
      locationMap.put("latitude", 0.0);
      locationMap.put("longitude", 0.0);
      sendLocation(locationMap);
    }else {
      // Updates arrive every 1000 ms with a 0 m minimum distance, so the first fix a provider
      // produces is delivered; each listener is added only if its provider is on.
      if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000,0, networkListener);
      }
      if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000,0, gpsListener);
      }
      // Any of these may be null. isBetterLocation treats a null candidate as worse and a null
      // incumbent as beaten, so the chain below ends null only when all four sources are null.
      Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      Location netLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      Location passiveLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);


      if (gpsLocation != null){
        Log.i("GPS-Info","gpsLocation: "+gpsLocation.toString());
      }
      if (netLocation != null){
        Log.i("GPS-Info","netLocation: "+netLocation.toString());
      }
      if (passiveLocation != null){
        Log.i("GPS-Info","proLocation: "+passiveLocation.toString());
      }

      // For example, a network fix 3 minutes newer than the GPS fix wins on age alone (180000 >
      // 120000 ms). One that is 1 minute newer but 15 m less accurate loses, because the providers
      // differ.
      Location location = isBetterLocation(netLocation, gpsLocation) ? netLocation : gpsLocation;
      location = isBetterLocation(passiveLocation, location) ? passiveLocation : location;
      location = lastLocation != null && isBetterLocation(lastLocation, location) ? lastLocation : location; // 对比上次定位数据

      Map<String, Object> locationMap = new HashMap<>(2);
      if (location != null){

        locationMap.put("latitude", location.getLatitude());
        locationMap.put("longitude", location.getLongitude());
        sendLocation(locationMap);

      }else {
        // With no fix from any source, the reply is 0.0, 0.0, the same values sent when permission
        // is missing.
        Log.i("GPS-Info","无上次定位数据: =========aabb");
        locationMap.put("latitude", 0.0);
        locationMap.put("longitude", 0.0);
        sendLocation(locationMap);
      }
    }
  }

  /**
   * Does nothing before the first request, because locationManager is set only there.
   */
  private void stopLocation() {
    Log.e("GPS-Info", "stopLocation: ");
    if (locationManager != null) {
      locationManager.removeUpdates(gpsListener);
      locationManager.removeUpdates(networkListener);
    }
  }

  /**
   * Ranks by age first: a fix more than two minutes newer wins, and one more than two minutes
   * older loses. Inside that window, better accuracy wins first. Next, being newer without being
   * less accurate wins. Last, being newer and at most 200 m less accurate wins only when both
   * fixes come from the same provider.
   */
  protected boolean isBetterLocation(Location location, Location currentBestLocation) {

    if (currentBestLocation == null)
      return true;
    if (location == null)
      return false;
    long timeDelta = location.getTime() - currentBestLocation.getTime();
    boolean isSignificantlyNewer = timeDelta > 120000L;
    boolean isSignificantlyOlder = timeDelta < -120000L;
    boolean isNewer = timeDelta > 0;

    if (isSignificantlyNewer) {
      return true;
    } else if (isSignificantlyOlder) {
      return false;
    }

    // The float difference is truncated toward zero, so a gap under 1 m (for example 4.8 - 4.1 =
    // 0.7, giving 0) counts as equal accuracy.
    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
        .getAccuracy());
    boolean isLessAccurate = accuracyDelta > 0;
    boolean isMoreAccurate = accuracyDelta < 0;
    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

    boolean isFromSameProvider = safeEquals(location.getProvider(), currentBestLocation.getProvider());

    if (isMoreAccurate) {
      return true;
    } else if (isNewer && !isLessAccurate) {
      return true;
    } else return isNewer && !isSignificantlyLessAccurate
        && isFromSameProvider;
  }


  /**
   * Binds the channel to the engine's Dart executor and keeps the application context that
   * requestLocation and ensureGpsEnabled depend on.
   */
  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "location");
    context = flutterPluginBinding.getApplicationContext();
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    // Clearing the handler stops new calls, and stopLocation removes any listeners still waiting
    // for a fix.
    channel.setMethodCallHandler(null);
    stopLocation();
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Every reply for this call passes through MainThreadResult, so it reaches Flutter on the main
    // looper whichever thread produced it.
    MethodChannel.Result wrappedResult = new MainThreadResult(result);

    if (call.method.equals("getPlatformVersion")) {
      wrappedResult.success("Android " + android.os.Build.VERSION.RELEASE);
    } else if (call.method.equals("location")) {
      startLocation(call, wrappedResult);
    } else {
      wrappedResult.notImplemented();
    }

  }

  /**
   * Wraps a result so success, error and notImplemented are each posted to the main looper. Any
   * RuntimeException thrown by the wrapped result is logged there instead of propagating.
   */
  private static class MainThreadResult implements  MethodChannel.Result{
    private final MethodChannel.Result delegate;
    private final Handler mainHandler;

    MainThreadResult(MethodChannel.Result result ){
      this.delegate =result;
      this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void success(final Object result) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          try {
            delegate.success(result);
          }catch (RuntimeException e){
            Log.e("GPS-Info", "IllegalStateException: ", e);
          }
        }
      });
    }

    @Override
    public void error(final String errorCode, final String errorMessage,final Object errorDetails) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          try {
            delegate.error(errorCode, errorMessage, errorDetails);
          }catch (RuntimeException e){
            Log.e("GPS-Info", "IllegalStateException: ", e);
          }

        }
      });
    }

    @Override
    public void notImplemented() {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          try {
            delegate.notImplemented();
          }catch (RuntimeException e){
            Log.e("GPS-Info", "IllegalStateException: ", e);
          }
        }
      });
    }
  }
}
