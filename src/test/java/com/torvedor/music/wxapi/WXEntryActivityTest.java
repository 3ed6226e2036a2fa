/*
 * Feeds WeChat SDK response objects straight to WXEntryActivity.onResp and checks the results. A
 * share answer with a numeric transaction is passed on as message 40040005. Every answer closes
 * the activity. The helper resp builds a share response from a transaction string and an error
 * code.
 */
package com.torvedor.music.wxapi;

import android.os.Message;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** WeChat's answers as its SDK hands them to the entry screen (no WeChat app is installed here). */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Sets only the transaction and the error code, the two fields these tests vary.
     */
    private static SendMessageToWX.Resp resp(String transaction, int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = transaction;
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void aShareAnswerIsPassedOnByTransactionAndCloses() {
        Jobs.waitForBoot();
        List<Message> got = Jobs.record(40040005);
        WXEntryActivity ui = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // A user cancel on transaction "7" arrives as arg1 -1 and arg2 7, so the transaction
        // string is parsed into arg2.
        ui.onResp(resp("7", BaseResp.ErrCode.ERR_USER_CANCEL));
        Message msg = Jobs.waitForMessage(got, 40040005);
        assertEquals(-1, msg.arg1);
        assertEquals(7, msg.arg2);
        assertTrue(ui.isFinishing());
    }

    @Test
    public void aLoginAnswerWithAnErrorCloses() {
        Jobs.waitForBoot();
        WXEntryActivity ui = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // A login answer carrying a send failure is checked only for closing; no message is
        // recorded for it.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.transaction = "10";
        resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        ui.onResp(resp);
        assertTrue(ui.isFinishing());
    }

    @Test
    public void anAnswerWithoutANumericTransactionOnlyCloses() {
        Jobs.waitForBoot();
        List<Message> got = Jobs.record(40040005);
        WXEntryActivity ui = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // Transaction "share" does not parse as a number, so no 40040005 message is sent.
        ui.onResp(resp("share", BaseResp.ErrCode.ERR_OK));
        assertTrue(ui.isFinishing());
        // Runs anything posted to the main looper, so a message sent late would have reached the
        // recorder before the empty-list check.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(got.isEmpty());
    }
}
