/*
 * Single-method callback that passes an untyped result to its caller.
 */
package common.qrcode;

public interface ObjectCallback {
    void call(Object o);
}
