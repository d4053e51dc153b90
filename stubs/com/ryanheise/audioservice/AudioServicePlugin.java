// Stand-in for the audio_service plugin: it keeps one engine in FlutterEngineCache under its id.
package com.ryanheise.audioservice;

import android.content.Context;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class AudioServicePlugin {
    public static String getFlutterEngineId() {
        return "audio_service_engine";
    }

    public static synchronized FlutterEngine getFlutterEngine(Context context) {
        FlutterEngine engine = FlutterEngineCache.getInstance().get(getFlutterEngineId());
        if (engine == null) {
            engine = new FlutterEngine(context.getApplicationContext());
            // Unlike audio_service, sets no initial route and runs no Dart; it only flags the
            // executor as running.
            engine.getDartExecutor().executeDartEntrypoint();
            FlutterEngineCache.getInstance().put(getFlutterEngineId(), engine);
        }
        return engine;
    }

    public static synchronized void disposeFlutterEngine() {
        FlutterEngine engine = FlutterEngineCache.getInstance().get(getFlutterEngineId());
        if (engine != null) {
            engine.destroy();
            FlutterEngineCache.getInstance().remove(getFlutterEngineId());
        }
    }
}
