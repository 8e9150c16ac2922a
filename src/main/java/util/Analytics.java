/*
 * Turns a flat list of name, value arguments into a map, writes it to the debug log, and sends it
 * as an AppsFlyer event with App.instance as the context.
 */
package util;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.garrovex.cast.App;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs app events through AppsFlyer. params are name, value pairs.
 */
public final class Analytics {

    public static void logEvent(String name, Object... params) {
        Map<String, Object> values = new HashMap<>();
        // The bound i + 1 < length drops an unpaired trailing name: five params give two pairs.
        // Keys go through String.valueOf, and a repeated key keeps its last value.
        for (int i = 0; i + 1 < params.length; i += 2) {
            values.put(String.valueOf(params[i]), params[i + 1]);
        }
        Log.d("Analytics", name + " " + values);
        AppsFlyerLib.getInstance().logEvent(App.instance, name, values);
    }
}
