/*
 * Robolectric test of the country picker as reached from the register screen. A rules file is
 * written to app storage and loaded, and the register screen's country code is tapped. The picker
 * is then built from the intent that tap started, a row is tapped, and the picker's result is
 * handed back so the register screen shows the picked code. The rules are loaded before either
 * screen is built.
 */
package login;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import com.torvedor.music.R;
import common.config.AppConfig;
import common.config.model.Country;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The country picker, opened from the register screen as a person opens it, hands its code back there. */
@RunWith(RobolectricTestRunner.class)
public class CountryRulesUITest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    /** Taps the register screen's country code and returns the picker it starts. */
    private static CountryRulesUI pickerOf(RegisterUI register) {
        register.findViewById(R.id.tv_countryrules).performClick();
        // Only peeks, leaving the for-result intent queued for handBack to take.
        Intent next = shadowOf(register).peekNextStartedActivityForResult().intent;
        assertEquals(CountryRulesUI.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CountryRulesUI.class, next).setup().get();
    }

    /**
     * Feeds the picker's result code and intent back to the register screen as the answer to the
     * request that pickerOf left queued. It must run after the picker has set its result.
     */
    private static void handBack(RegisterUI register, CountryRulesUI picker) {
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void aTappedCountrysCodeIsShownOnTheRegisterScreen() throws Exception {
        // the country rules file as the server's config download leaves it
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), AppConfig.COUNTRY_RULES_FILE).toPath(),
                ("<countryrules><country name=\"China\" code=\"86\" pinyin=\"zhongguo\" rule=\"^861\\d{10}$\"/>"
                        + "<country name=\"Singapore\" code=\"65\" pinyin=\"xinjiapo\" rule=\"\"/></countryrules>").getBytes());
        AppConfig.loadCountryRules(4242);
        RegisterUI register = Robolectric.buildActivity(RegisterUI.class, new Intent()).setup().get();
        CountryRulesUI picker = pickerOf(register);
        ListView list = picker.findViewById(R.id.list);
        // Row 1 holds the second country in the file, so the picker keeps the file's order here.
        assertEquals("65", ((Country) list.getAdapter().getItem(1)).getCode());
        list.performItemClick(list.getChildAt(1), 1, 1);
        handBack(register, picker);
        // The register screen shows the picked code with a plus sign, so code 65 becomes +65.
        assertEquals("+65", ((TextView) register.findViewById(R.id.tv_countryrules)).getText().toString());
    }
}
