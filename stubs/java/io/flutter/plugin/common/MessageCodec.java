// Stand-in for Flutter's MessageCodec: type marker only, nothing is encoded.
package io.flutter.plugin.common;

/**
 * Flutter's declares encode and decode methods.
 */
public interface MessageCodec<T> {
}
