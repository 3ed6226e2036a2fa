/*
 * Takes a QQ number for one QB product and submits the exchange. launch() passes the GoodsInfo
 * under "ShopQbExchangeUI.product_info", and onPreInitView reads it back. A text watcher enables
 * the button only for 5 to 15 characters not starting with "0" when the balance covers the price.
 * A click checks the trimmed length and the network again, shows a 60-second waiting dialog and
 * calls CoinConverter.exchangeQb with a new ExchangeCallback. The result can come from that
 * callback, from message 40090002 or from the timeout; the callback and the timeout share one
 * AtomicBoolean, so only the first of those two acts.
 */
package shop;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.ClearableEditText;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.concurrent.atomic.AtomicBoolean;

import shop.manager.CoinConverter;
import shop.model.ExchangeListener;
import shop.model.GoodsInfo;

/**
 * 功能描述：QB兑换输入QQ界面
 */
public class ShopQbExchangeUI extends BaseActivity implements View.OnClickListener {

    private ClearableEditText qqInput;
    private Button exchangeButton;
    /**
     * Null when the intent lacks the extra; the watcher then returns early and the button stays
     * disabled.
     */
    private GoodsInfo product;
    /**
     * A new instance is made on each click, and onExchangeTimeout reads the one from the latest
     * click.
     */
    private ExchangeCallback exchangeCallback;
    /**
     * Registered in onInitView and unregistered on a 40090002 reply or on timeout; the callback
     * path leaves them registered.
     */
    private int[] messageIds = {
            40100001,
            40090002,
    };

    @Override
    protected boolean handleMessage(Message message) {
        if (message.what == 40090002) {
            unregisterMessages(messageIds);
            dismissWaitingDialog();
            // arg1 0 means success; the success dialog closes this activity when OK is pressed.
            if (message.arg1 == 0) {
                showSuccessDialog(R.string.common_prompt, R.string.shop_exchange_qb_success);
            } else {
                showErrorDialog(R.string.common_prompt, R.string.shop_exchange_failed);
            }
        }
        return false;
    }

    public static void launch(Context context, GoodsInfo productInfo){
        Intent intent = new Intent(context, ShopQbExchangeUI.class);
        Bundle extra = new Bundle();
        extra.putSerializable("ShopQbExchangeUI.product_info", productInfo);
        intent.putExtras(extra);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_shop_qb_exchange);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        product = (GoodsInfo) getIntent().getSerializableExtra("ShopQbExchangeUI.product_info");
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.shop_exchange_input_qq_title);
        qqInput = (ClearableEditText) findViewById(R.id.shop_qb_exchange_et);
        exchangeButton = (Button) findViewById(R.id.shop_qb_exchange_button);
        qqInput.addTextChangedListener(new QqInputWatcher());

        exchangeButton.setOnClickListener(this);
        // Disabled until the watcher accepts the input and the balance check passes.
        exchangeButton.setEnabled(false);

        registerMessages(messageIds);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shop_qb_exchange_button){
            // The trimmed length is checked here, while the watcher counts untrimmed text: " 1234
            // " has 6 characters and enables the button, but trims to 4, so the click fails and
            // clears the field.
            if(qqInput.getText().toString().trim().length() > 15
                    || qqInput.getText().toString().trim().length() < 5){
                showToast("长度不符，请重新输入");
                // Clearing the text fires the watcher, which disables the button because the
                // length is now 0.
                qqInput.setText("");
                qqInput.setFocusable(true);
                return;
            }
            // When offline this returns before a callback is created, so exchangeCallback keeps
            // its earlier value.
            if (showNetworkUnavailableIfNeed()){
                return;
            }

            exchangeCallback = new ExchangeCallback();
            // The timeout handler may not run on the UI thread, so onWaitTimeout posts
            // onExchangeTimeout there.
            showWaitingDialog(R.string.shop_exchangine, 60 * 1000, this::onWaitTimeout);

            // The trimmed number is sent, which is the same text the length check above accepted.
            CoinConverter.exchangeQb(product, qqInput.getText().toString().trim(), exchangeCallback);
        }
    }

    private void onWaitTimeout(){
        runOnUiThread(this::onExchangeTimeout);
    }

    private void onExchangeTimeout(){
        // exchangeCallback is set before the waiting dialog starts, so it is non-null here; if the
        // callback already claimed the flag, the timeout does nothing.
        if (!exchangeCallback.finished.compareAndSet(false, true)) {
            return;
        }
        unregisterMessages(messageIds);
        dismissWaitingDialog();
        showErrorDialog(R.string.common_prompt, R.string.shop_exchange_failed);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch-down that reaches the activity while a focused view has a window hides the
        // keyboard; the event then goes on to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            ActivityHelper.hideSoftInput(this);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Pressing OK finishes the activity, so a success ends the input flow.
     */
    public void showSuccessDialog(int titleId, int content) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    public void showErrorDialog(int titleId, int content) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.common_ok, null);
        builder.create().show();
    }

    private class ExchangeCallback implements ExchangeListener {

        /**
         * Claimed once, by whichever of onExchangeResult or onExchangeTimeout runs first; the
         * other then returns at once.
         */
        private final AtomicBoolean finished = new AtomicBoolean(false);

        @Override
        public void onExchangeResult(boolean success) {
            if (!finished.compareAndSet(false, true)) {
                return;
            }
            dismissWaitingDialog();
            if (success) {
                // Sends 40100001 through MessageProxy before showing success; this screen also
                // registers that id.
                MessageProxy.sendEmptyMessage(40100001);
                showSuccessDialog(R.string.common_prompt, R.string.shop_exchange_qb_success);
            } else {
                showErrorDialog(R.string.common_prompt, R.string.shop_exchange_failed);
            }
        }
    }

    private class QqInputWatcher extends SimpleTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            if(product == null){
                return;
            }
            // Counts untrimmed characters: "12345" passes on to the balance check, "01234" is
            // rejected for the leading zero, and any 16-character input is too long.
            if (qqInput.getText().length() > 4  && !qqInput.getText().toString().startsWith("0") && qqInput.getText().length() <= 15) {
                // Valid input still leaves the button disabled when the int-cast price exceeds the
                // int-cast balance.
                if ((int) product.getGoodsPrice() > (int) MasterManager.getMaster().getGoldBeanCount()){
                    exchangeButton.setEnabled(false);
                }else{
                    exchangeButton.setEnabled(true);
                }
            } else {
                exchangeButton.setEnabled(false);
            }
        }
    }
}
