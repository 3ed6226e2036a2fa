/*
 * One callback that reports the outcome of an operation as an integer code.
 */
package ornament.model;

public interface OrnamentCallback {
    void onResult(int code);
}
