package booter.core;

/**
 * Whether the app's init steps (AppSessionCallbacks.onInit) have all run.
 */
public class AppInitState {
    private static volatile boolean sFinished = false;

    public static void setFinished(boolean finished) {
        sFinished = finished;
    }
}
