// Stand-in for Flutter's BinaryMessenger: messages and handlers as plain objects.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /**
     * Flutter's sends encoded ByteBuffers instead.
     */
    void send(String channel, Object message);
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}
