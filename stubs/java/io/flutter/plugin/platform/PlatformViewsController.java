// Stand-in for Flutter's PlatformViewsController: also the registry; createView plays Dart.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformViewsController implements PlatformViewRegistry {
    final Context context;
    final Map<String, PlatformViewFactory> factories = new ConcurrentHashMap<>();

    public PlatformViewsController(Context context) { this.context = context; }

    public PlatformViewRegistry getRegistry() { return this; }

    public boolean registerViewFactory(String viewType, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewType, factory) == null;
    }

    /**
     * Flutter builds views on requests from Dart; this createView builds one directly.
     */
    public PlatformView createView(String viewType, int id, Object args) {
        PlatformViewFactory f = factories.get(viewType);
        if (f == null) throw new IllegalArgumentException(viewType);
        return f.create(context, id, args);
    }
}
