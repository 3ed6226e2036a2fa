package common.qrcode;

/**
 * Single-method callback whose argument type is left to each caller.
 */
public interface Callback2 {
    void call(Object o);
}
