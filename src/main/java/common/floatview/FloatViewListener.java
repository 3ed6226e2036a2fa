package common.floatview;

/**
 * What hosts the floating window; the floating-window service is one.
 */
public interface FloatViewListener {
}
