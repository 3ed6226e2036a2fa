/*
 * Exercises the shop screens under Robolectric with the app booted and no real payment available.
 * Tests seed the state the screens read, such as the coin list and the server config. They open
 * activities through open, click controls, and then wait for a dialog, a message code or the next
 * started activity. Message recording is set up before a screen opens, so a message it sends while
 * loading is caught.
 */
package shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.torvedor.music.R;
import com.torvedor.music.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.velmeria.common.torvedor.config.configfield.ConfigFieldManager;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import shop.manager.GiftCheckHelper;
import shop.model.CoinInfo;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shop and payments: buying coins (Alipay and WeChat pay answer unpaid), wallet records, bean exchange. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    @Before
    public void bootWorker() {
        Jobs.waitForBoot();
    }

    /**
     * Builds the activity through setup (create, start, resume) with the given intent and returns
     * it.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void buyingACoinPackageWithoutAnOrderShowsTheFailure() {
        CoinInfo coins = new CoinInfo();
        coins.setTitle("60 coins");
        coins.setPrice(6);
        coins.setProductId("p6");
        // Row 0 below is this package only if the shared coin list was empty before the add.
        GiftCheckHelper.getCoinList().add(coins);
        BuyCoinActUI ui = open(BuyCoinActUI.class, new Intent());
        ListView list = ui.findViewById(R.id.coin_list_view);
        // Asks the adapter for row 0 directly, so the check does not depend on the list having
        // been laid out.
        TextView buy = list.getAdapter().getView(0, null, list).findViewById(R.id.buy_coin_btn);
        // A price of 6 is shown as ￥6.00, with two decimals.
        assertEquals("￥6.00", buy.getText().toString());
        buy.performClick();
        // The pay key comes back from the chat server; the order itself can't be made, so nothing is paid.
        Jobs.waitFor("the failure dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ui.getString(R.string.coin_buy_failed).equals(messageOf(ShadowDialog.getLatestDialog())));
        // No activity was started, so no payment screen was opened.
        assertNull(shadowOf(ui).getNextStartedActivity());
    }

    /**
     * Reads the dialog's standard message view, or returns null when there is none, so the polling
     * condition does not throw on other dialogs.
     */
    private static String messageOf(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : String.valueOf(message.getText());
    }

    @Test
    public void walletRecordsOpenFromBuyCoinsAndReportAFailedLoad() {
        List<Message> got = Jobs.record(40100002);
        BuyCoinActUI ui = open(BuyCoinActUI.class, new Intent());
        // The header's right text is the entry to the wallet records.
        ui.getHeader().getRightText().performClick();
        Intent next = shadowOf(ui).getNextStartedActivity();
        assertEquals(WalletTradeRecordActUI.class.getName(), next.getComponent().getClassName());
        // The records screen is built from the exact intent the buy screen started.
        open(WalletTradeRecordActUI.class, next);
        // Waits for the message with this code, which the test name ties to the failed load.
        Jobs.waitForMessage(got, 40100002);
    }

    @Test
    public void walletRecordsOpenWhenTheServersNonExpiringListHasSpaces() {
        // commit writes synchronously, so the value is stored before the config is reloaded.
        RuntimeEnvironment.getApplication().getSharedPreferences("server_config", 0).edit()
                .putString(ServerConfig.BUY_COINS_LIST, "1, 2, 3").commit();
        // Reloads all server config from storage, and the wait below confirms the value was picked
        // up before the screen opens.
        ConfigFieldManager.loadAllServerConfig(true, null);
        // The case under test is the list value with spaces after the commas: the records screen
        // must still open and load.
        Jobs.waitFor("config", () -> "1, 2, 3".equals(ServerConfig.getString(ServerConfig.BUY_COINS_LIST, "")));
        List<Message> got = Jobs.record(40100002);
        open(WalletTradeRecordActUI.class, new Intent());
        Jobs.waitForMessage(got, 40100002);
    }

    @Test
    public void paymentSelectorHidesWeChatWithoutTheAppAndAnswersAlipay() {
        PaymentSelectorUI ui = open(PaymentSelectorUI.class, new Intent());
        // WeChat is not installed here, so its payment option is not shown.
        assertFalse(ui.findViewById(R.id.payment_weixin).isShown());
        ui.findViewById(R.id.payment_alipay).performClick();
        // Choosing Alipay finishes the selector with result code 1.
        assertEquals(1, shadowOf(ui).getResultCode());
        assertTrue(ui.isFinishing());
    }

    @Test
    public void weChatPayCancelShowsCancelAndCloses() {
        WXPayEntryActivity ui = open(WXPayEntryActivity.class, new Intent());
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A new PayResp reports the WeChat pay command type, the type the entry activity receives
        // from a real payment.
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, resp.getType());
        ui.onResp(resp);
        assertEquals(ui.getString(R.string.payment_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(ui.isFinishing());
    }

    @Test
    public void beanExchangeStaysOffWithoutAProductAndOpensTheIncomeRecord() {
        ShopExchangeCoinUI ui = open(ShopExchangeCoinUI.class, new Intent());
        // With no product chosen, the exchange button starts disabled.
        assertFalse(ui.findViewById(R.id.shop_coin_exchange_button).isEnabled());
        ui.findViewById(R.id.layout_check_point_detail).performClick();
        Intent next = shadowOf(ui).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BeanIncomeRecordUI.class.getName(), next.getComponent().getClassName());
        // Building the income record from the started intent checks that the screen opens without
        // error.
        open(BeanIncomeRecordUI.class, next);
    }
}
