/*
 * Drives the splash screen under Robolectric with its permissions granted up front. One test
 * builds the activity, waits until it has started another one, then checks that the worker booter
 * reports tools mode and that the started activity is the login screen. The other asks the
 * permission helper for the splash's three permissions and, once the main looper has run, counts
 * the grant callbacks, expecting exactly one.
 */
package booter;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import login.LoginUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashUITest {

    @Test
    public void bootsTheWorkerAndOpensLoginWhenNobodyIsLoggedIn() {
        // Granting these before the activity is built lets the splash go on without waiting for a
        // permission answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashUI splash = Robolectric.buildActivity(SplashUI.class).setup().get();
        // Peeking leaves the started intent in the shadow's queue, so the later
        // getNextStartedActivity can still take it.
        Jobs.waitFor("LoginUI", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(WorkerBooter.isToolsMode());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginUI.class.getName(), next.getComponent().getClassName());
    }

    /** The splash asks its permissions together and goes on once, on the one answer for all of them. */
    @Test
    public void theSplashsPermissionsAnswerOnce() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        SplashUI splash = Robolectric.buildActivity(SplashUI.class).setup().get();
        java.util.concurrent.atomic.AtomicInteger answers = new java.util.concurrent.atomic.AtomicInteger();
        // Three permissions go in, yet the assertion below expects one onGranted call, so the
        // helper answers once for the whole request, not once per permission.
        common.permission.PermissionHelper.getInstance().requestEachPermissions(splash, permissions,
                new common.permission.PermissionCallback() {
                    @Override
                    public void onGranted(String permission) {
                        answers.incrementAndGet();
                    }

                    @Override
                    public void onDenied(String permission) {
                    }

                    @Override
                    public void onShowRationale(String permission) {
                    }
                });
        // Runs the main looper's pending tasks so a callback posted there has arrived before the
        // count is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, answers.get());
    }
}
