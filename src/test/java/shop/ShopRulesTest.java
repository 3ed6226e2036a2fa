package shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.torvedor.music.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import shop.manager.GiftCheckHelper;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coin check made before buying or sending, and what an unpaid Alipay answer leads to. */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {

    @Before
    public void bootWorker() {
        Jobs.waitForBoot();
    }

    @Test
    public void coinCheckPassesCoveredPricesAndOffersCoinsOtherwise() {
        BuyCoinActUI host = Robolectric.buildActivity(BuyCoinActUI.class, new Intent()).setup().get();
        int coins = (int) MasterManager.getMaster().getTotalCoinCount();
        assertFalse(GiftCheckHelper.checkGoldInsufficient(host, coins));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(GiftCheckHelper.checkGoldInsufficient(host, coins + 1));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BuyCoinActUI.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alipayAnswersUnpaidAndTheBuyScreenShowsTheFailedOrder() {
        AlipayUI pay = Robolectric.buildActivity(AlipayUI.class, new Intent()
                .putExtra("extra_order_id", "t1").putExtra("extra_price", 6.0).putExtra("extra_order", "order")).setup().get();
        Jobs.waitFor("the Alipay answer", pay::isFinishing);
        int status = shadowOf(pay).getResultCode();
        assertEquals(4000, status);
        BuyCoinActUI buy = Robolectric.buildActivity(BuyCoinActUI.class, new Intent()).setup().get();
        buy.onActivityResult(1001, status, null);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        TextView message = shown.findViewById(android.R.id.message);
        assertEquals(buy.getString(R.string.coin_alipay_order_failed), String.valueOf(message.getText()));
    }

    @Test
    public void weChatPayPickedWithoutWeChatSaysItIsNotInstalled() {
        BuyCoinActUI buy = Robolectric.buildActivity(BuyCoinActUI.class, new Intent()).setup().get();
        buy.onActivityResult(127, 3, null);
        assertEquals(buy.getString(R.string.share_toast_not_installed_wechat), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(buy).getNextStartedActivity());
    }
}
