package common.model;

/**
 * The host scope that the hybrid page's script bridge is given: the static methods of this class
 * are what the page may call. The present pages call none.
 */
public final class HybridHostJsScope {

    private HybridHostJsScope() {
    }
}
