// Stand-in for Flutter's DartExecutor: the messenger; also plays Dart (invokeMethod, messages).
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DartExecutor implements BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    final Map<String, List<Object>> sent = new ConcurrentHashMap<>();

    public BinaryMessenger getBinaryMessenger() { return this; }

    /**
     * Messages are only recorded per channel here, whereas Flutter's send takes an encoded
     * ByteBuffer and delivers it to Dart.
     */
    public void send(String channel, Object message) { messages(channel).add(message); }

    // A null handler unregisters the channel.
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler h) {
        if (h == null) handlers.remove(channel); else handlers.put(channel, h);
    }

    // Live list of what Java sent on the channel, in order.
    public List<Object> messages(String channel) {
        return sent.computeIfAbsent(channel, k -> new CopyOnWriteArrayList<>());
    }

    /**
     * Flutter's DartExecutor has no such method: this calls the Java handler as Dart would, and
     * answers notImplemented when no handler is registered.
     */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        Reply r = new Reply();
        MethodChannel.MethodCallHandler h = handlers.get(channel);
        if (h == null) {
            r.notImplemented();
        } else {
            h.onMethodCall(new MethodCall(method, arguments), r);
        }
        return r;
    }

    // kind: success, error, notImplemented or none (not answered yet).
    public static class Reply implements MethodChannel.Result {
        public volatile String kind = "none";
        public Object value, details;
        public String code, message;

        public void success(Object v) {
            value = v;
            kind = "success";
        }

        public void error(String c, String m, Object d) {
            code = c;
            message = m;
            details = d;
            kind = "error";
        }

        public void notImplemented() { kind = "notImplemented"; }

        public String toString() {
            return kind + (kind.equals("success") ? " " + value : kind.equals("error") ? " " + code + " " + message : "");
        }
    }
}
