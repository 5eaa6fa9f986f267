/*
 * Builds a BannerPlatformView for each Flutter view id, passing the activity and messenger
 * supplied at construction rather than the context that Flutter hands to create.
 */
package app.splash;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class BannerViewFactory extends PlatformViewFactory {

    private Activity activity;
    private BinaryMessenger messenger;

    public BannerViewFactory(BinaryMessenger messenger, Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        this.activity = activity;
    }

    @Override
    @NonNull
    public PlatformView create(@NonNull Context context, int viewId, @Nullable Object args) {
        // The creation arguments arrive through StandardMessageCodec and are cast unchecked to a
        // map; null arguments give a null map, which the view constructor accepts.
        final Map<String,Object> params = (Map<String,Object>) args;
        return new BannerPlatformView(activity,messenger,viewId,params);
    }
}
