// Stand-in for Flutter's PlatformViewFactory.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

public abstract class PlatformViewFactory {
    final MessageCodec<Object> codec;

    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) { codec = createArgsCodec; }

    public abstract PlatformView create(Context context, int viewId, Object args);

    public final MessageCodec<Object> getCreateArgsCodec() { return codec; }
}
