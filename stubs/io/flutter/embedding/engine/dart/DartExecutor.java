// Stand-in for Flutter's DartExecutor: no Dart VM; it only tracks whether Dart runs and holds
// the messenger through which channels are reached.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger binaryMessenger = new BinaryMessenger();
    private boolean executingDart;

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }

    public boolean isExecutingDart() {
        return executingDart;
    }

    public void executeDartEntrypoint() {
        executingDart = true;
    }

    public void onDetachedFromJNI() {
        executingDart = false;
    }
}
