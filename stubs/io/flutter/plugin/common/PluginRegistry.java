// Stand-in for Flutter's PluginRegistry (the Flutter engine is not served): the old registrar that
// the host hands to registerWith.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

public interface PluginRegistry {
    /**
     * Flutter's Registrar has many more methods.
     */
    interface Registrar {
        Activity activity();

        Context context();

        BinaryMessenger messenger();
    }
}
