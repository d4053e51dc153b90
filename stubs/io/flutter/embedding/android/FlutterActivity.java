// Stand-in for Flutter's FlutterActivity: a plain Activity that takes its engine from
// provideFlutterEngine and configures it; it shows no Flutter UI.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = provideFlutterEngine(this);
        if (engine != null) configureFlutterEngine(engine);
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {}

    public boolean shouldDestroyEngineWithHost() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (engine != null && shouldDestroyEngineWithHost()) engine.destroy();
    }
}
