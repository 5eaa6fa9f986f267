// Stand-in for Flutter's BasicMessageChannel: send hands the message as is to the messenger.
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {
    final BinaryMessenger messenger;
    final String name;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * Sent unencoded, whereas Flutter's encodes the message with the codec.
     */
    public void send(T message) { messenger.send(name, message); }
}
