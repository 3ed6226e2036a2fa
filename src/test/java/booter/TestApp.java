package booter;

/**
 * The app as Robolectric runs it in tests (Robolectric picks Test + the application's name):
 * booter.App as it is, but an exception left on a background thread is printed by the host's own
 * handler instead of ending the test JVM through the crash reporter's.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(host);
    }
}
