/*
 * Lets the user pick a payment method for a CoinInfo and reports the pick back to the starting
 * activity as a result code: 3 for the weixin entry, 1 for alipay and 5 for huawei. launch() puts
 * the CoinInfo into the intent under "coinInfo" and starts this screen for a result. onInitView
 * hides the weixin entry when a server switch is off, or when the app is not installed or reports
 * an API level below a fixed threshold. A touch-down above a fixed-height strip at the bottom of
 * the screen closes it without a result.
 */
package shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torvedor.music.R;
import com.torvedor.music.wxapi.WXApiProvider;

import common.display.ScreenHelper;
import common.ui.BaseActivity;

import shop.model.CoinInfo;

/**支付方式选择界面*/
public class PaymentSelectorUI extends BaseActivity implements View.OnClickListener{

    /**
     * The caller gets the chosen method in its onActivityResult, matched by the requestCode passed
     * here.
     */
    public static void launch(Activity activity, CoinInfo coinInfo, int requestCode){
        Intent intent = new Intent(activity, PaymentSelectorUI.class);
        Bundle extra = new Bundle();
        extra.putSerializable("coinInfo", coinInfo);
        intent.putExtras(extra);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_payment_selector);
    }

    @Override
    protected void onInitView() {
        // Hides the weixin entry when this server switch is off; true is passed as the second
        // argument alongside the switch key.
        if (!ServerConfig.isOpen(ServerConfig.WEIXIN_PAY_OPEN, true)){
            findViewById(R.id.payment_weixin).setVisibility(View.GONE);
        }

        IWXAPI wxapi = WXApiProvider.getPayApi();
        // This check runs whether or not the switch above passed, so either check alone hides the
        // entry; the click listener below is still attached to the hidden view.
        if (!wxapi.isWXAppInstalled() || wxapi.getWXAppSupportAPI() < 0x21020001){
            findViewById(R.id.payment_weixin).setVisibility(View.GONE);
        }

        findViewById(R.id.payment_weixin).setOnClickListener(this);
        findViewById(R.id.payment_alipay).setOnClickListener(this);
        findViewById(R.id.payment_huawei).setOnClickListener(this);
        findViewById(R.id.payment_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.payment_cancel:
                // Finishing without setResult leaves the activity's default RESULT_CANCELED (0),
                // which the caller can tell apart from the codes 1, 3 and 5.
                finish();
                break;
            case R.id.payment_weixin:
                setResult(3);
                this.getCallingActivity();
                finish();
                break;
            case R.id.payment_alipay:
                setResult(1);
                this.getCallingActivity();
                finish();
                break;
            case R.id.payment_huawei:
                setResult(5);
                this.getCallingActivity();
                finish();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN can close the screen; any other action, or a touch inside the strip,
        // falls through to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutside(this, event)){
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isTouchOutside(Activity activity, MotionEvent event){
        // A touch counts as outside when its y lies above a band 139.21dp tall at the bottom of
        // the screen; on a 1920 px screen at density 3 the band is about 418 px, so a y below
        // about 1502 closes the screen.
        return (int) event.getY() < ScreenHelper.getScreenHeight() - ViewHelper.dp2px(activity, 139.21F);
    }
}
