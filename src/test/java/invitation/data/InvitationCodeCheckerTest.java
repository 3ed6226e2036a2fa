/*
 * Checks the invitation code checker's format rule and two check outcomes. It uses a listener that
 * records which callback ran and the error number it was given.
 */
package invitation.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InvitationCodeCheckerTest {

    /**
     * Each callback writes its own label, so only the last callback's label is kept. Atomics hold
     * the results so a callback from another thread is seen by the test's wait.
     */
    private static class Recorder implements InvitationCodeChecker.CodeCheckListener {
        final AtomicReference<String> what = new AtomicReference<>();
        final AtomicInteger error = new AtomicInteger();

        public void onEmptyCode() { what.set("empty"); }
        public void onCodeValid() { what.set("valid"); }
        public void onCheckError(int status, int errorNo) { error.set(errorNo); what.set("error"); }
        public void onCheckTimeout() { what.set("timeout"); }
    }

    @Test
    public void codesRunFromYToWWithSixToTenCharacters() {
        // Valid codes start with Y and end with W, in either case, with six to ten characters in
        // all. Six and ten pass, five and eleven fail, a code starting with another letter fails,
        // and null is rejected.
        assertTrue(InvitationCodeChecker.isValidCode("y1234w"));
        assertTrue(InvitationCodeChecker.isValidCode("Y12345678W"));
        assertFalse(InvitationCodeChecker.isValidCode("Y123W"));
        assertFalse(InvitationCodeChecker.isValidCode("Y123456789W"));
        assertFalse(InvitationCodeChecker.isValidCode("A1234W"));
        assertFalse(InvitationCodeChecker.isValidCode(null));
    }

    @Test
    public void anEmptyCodeIsNotSentWhenEmptinessIsChecked() {
        Recorder r = new Recorder();
        // With emptiness checking on, an empty code reports onEmptyCode during the call itself, so
        // the result is asserted without waiting.
        InvitationCodeChecker.checkCodeWithOptions("", r, false, true);
        assertEquals("empty", r.what.get());
    }

    @Test
    public void aCodeTheServerCannotBeAskedAboutFailsWithTheGeneralMessage() {
        Recorder r = new Recorder();
        InvitationCodeChecker.checkCode("Y1234W", r);
        // The check ends asynchronously, so the test waits for any callback. It then expects the
        // error path, with the general message resource passed as the error number.
        Jobs.waitFor("the check to end", () -> r.what.get() != null);
        assertEquals("error", r.what.get());
        assertEquals(R.string.invitation_code_error_b, r.error.get());
    }
}
