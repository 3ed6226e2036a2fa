/*
 * Feeds the buy screen the results that a payment step returns, with no real payment made. The
 * first test runs the payment activity until it finishes and passes its result code straight to
 * onActivityResult. The second passes fixed request and result codes.
 */
package shop;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.torvedor.music.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What an unpaid Alipay answer and a missing WeChat lead to on the buy screen. */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {

    @Before
    public void bootWorker() {
        Jobs.waitForBoot();
    }

    @Test
    public void alipayAnswersUnpaidAndTheBuyScreenShowsTheFailedOrder() {
        // An order id, a price and an order string are passed, and the activity finishes by itself
        // once the payment answer arrives.
        AlipayUI pay = Robolectric.buildActivity(AlipayUI.class, new Intent()
                .putExtra("extra_order_id", "t1").putExtra("extra_price", 6.0).putExtra("extra_order", "order")).setup().get();
        // Polls until the payment activity finishes, then reads the result code it set.
        Jobs.waitFor("the Alipay answer", pay::isFinishing);
        int status = shadowOf(pay).getResultCode();
        assertEquals(4000, status);
        BuyCoinActUI buy = Robolectric.buildActivity(BuyCoinActUI.class, new Intent()).setup().get();
        // The result code 4000 from the payment activity is passed back under request code 1001,
        // as the buy screen would receive it.
        buy.onActivityResult(1001, status, null);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        TextView message = shown.findViewById(android.R.id.message);
        assertEquals(buy.getString(R.string.coin_alipay_order_failed), String.valueOf(message.getText()));
    }

    @Test
    public void weChatPayPickedWithoutWeChatSaysItIsNotInstalled() {
        BuyCoinActUI buy = Robolectric.buildActivity(BuyCoinActUI.class, new Intent()).setup().get();
        // With these codes and no WeChat installed, the buy screen shows the not-installed toast
        // and starts no activity.
        buy.onActivityResult(127, 3, null);
        assertEquals(buy.getString(R.string.share_toast_not_installed_wechat), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(buy).getNextStartedActivity());
    }
}
