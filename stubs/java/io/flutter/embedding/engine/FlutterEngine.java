// Stand-in for Flutter's FlutterEngine.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
    final DartExecutor dartExecutor = new DartExecutor();
    final PlatformViewsController controller;

    /**
     * Flutter's constructor also starts a native engine; this one does not.
     */
    public FlutterEngine(Context context) { controller = new PlatformViewsController(context); }

    public DartExecutor getDartExecutor() { return dartExecutor; }

    public PlatformViewsController getPlatformViewsController() { return controller; }
}
