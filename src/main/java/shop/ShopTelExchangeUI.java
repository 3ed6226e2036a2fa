/*
 * Lets the user enter a mobile number and exchange a shop item for phone credit. The number field
 * is reformatted on every edit as a dashed 3-4-4 layout by PhoneTextWatcher, which uses
 * checkFormat and findDashIndex. The same watcher enables the exchange button only when the item
 * is affordable and 11 digits are present. A click sends the dash-free digits to
 * CoinConverter.exchangeTel under a 60-second waiting dialog. The timeout and
 * OnExchangeResultListener share one AtomicBoolean, so only whichever finishes first dismisses the
 * dialog and shows a result.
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
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.ClearableEditText;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.WaitingDialog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shop.manager.CoinConverter;
import shop.model.ExchangeListener;
import shop.model.GoodsInfo;

public class ShopTelExchangeUI extends BaseActivity implements View.OnClickListener {

    private Button exchangeButton;
    private ClearableEditText phoneEdit;
    private GoodsInfo productInfo;
    /**
     * Passed to unregisterMessages when the exchange times out.
     */
    private int[] messageIds = {40100001, 40090002};

    /**
     * The item travels as a Serializable extra, and onPreInitView reads it back under the same
     * key, so the two key strings must stay identical.
     */
    public static void start(Context context, GoodsInfo productInfo) {
        Intent intent = new Intent(context, ShopTelExchangeUI.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ShopTelExchangeUI.product_info", productInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_shop_tel_exchange);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        // Runs before onInitView, so productInfo is already set when the watcher first checks the
        // price; it stays null if the extra is missing.
        productInfo = (GoodsInfo) getIntent().getSerializableExtra("ShopTelExchangeUI.product_info");
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.shop_exchange_input_phone_num_1);
        phoneEdit = (ClearableEditText) findViewById(R.id.shop_tel_exchange_et);
        exchangeButton = (Button) findViewById(R.id.shop_tel_exchange_button);
        phoneEdit.addTextChangedListener(new PhoneTextWatcher());
        exchangeButton.setOnClickListener(this);
        // Starts disabled; only PhoneTextWatcher.afterTextChanged turns it on.
        exchangeButton.setEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) { //点击空白隐藏输入法
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    // Activity.onTouchEvent only sees touches that no view consumed, so this fires
                    // for taps outside the input widgets.
                    ActivityHelper.hideSoftInput(this);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shop_tel_exchange_button) {
            // The check runs on digits only, with the dashes already stripped by getPhoneNum.
            if (!TextHelper.isMobileNum(getPhoneNum())) {
                showToast(R.string.shop_phone_num_error);
                // Clearing the text also re-runs the watcher, which disables the button again.
                phoneEdit.setText("");
                phoneEdit.setFocusable(true);
            } else if (showNetworkUnavailableIfNeed()) {
                return;
            } else {
                // One listener per click; its finished flag is the single point that decides
                // between timeout and server result.
                final OnExchangeResultListener resultListener = new OnExchangeResultListener();
                showWaitingDialog(R.string.shop_exchangine, 60 * 1000, new WaitingDialog.OnTimeoutListener() {
                    @Override
                    public void onTimeout() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the result already arrived, the flag is set and the timeout
                                // does nothing, so no second dialog appears.
                                if (!resultListener.finished.compareAndSet(false, true)) {
                                    return;
                                }
                                unregisterMessages(messageIds);
                                dismissWaitingDialog();
                                showDialog(R.string.common_prompt, R.string.shop_exchange_failed);
                            }
                        });
                    }
                });
                // Sends the digits without separators, e.g. "138-0013-8000" goes out as
                // "13800138000".
                CoinConverter.exchangeTel(productInfo, getPhoneNum().trim(), resultListener);
            }
        }
    }

    @Override
    protected boolean handleMessage(Message message) {
        return false;
    }

    private String getPhoneNum() {
        String inputPhoneNum;
        // Removes every non-digit, so the dashes the watcher inserted never reach validation or
        // the request.
        inputPhoneNum = phoneEdit.getText().toString().trim();
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(inputPhoneNum);
        inputPhoneNum = m.replaceAll("").trim();
        return inputPhoneNum;
    }

    /**
     * Picks the watcher's action: 1 deletes a dash at a wrong position, 2 inserts a dash at index
     * 3, 3 inserts one at index 8, 4 deletes the last character, 0 leaves the text alone. The
     * checks run in that order, so a wrong dash is fixed before missing ones are added.
     */
    private int checkFormat(String phoneNum) {
        if (phoneNum == null) {
            return -1;
        }
        if (findDashIndex(phoneNum) != -1) {
            return 1;
        }

        if (phoneNum.length() > 3 && phoneNum.charAt(3) != '-') {
            return 2;
        }

        if (phoneNum.length() > 8 && phoneNum.charAt(8) != '-') {
            return 3;
        }

        // A length of 4 or 9 here means the text ends in a correctly placed dash with nothing
        // after it, as in "123-" after the user deletes the following digit, so that trailing dash
        // is removed.
        if (phoneNum.length() == 4 || phoneNum.length() == 9) {
            return 4;
        }

        // "123-4567-8901" is 13 characters, so a 14th character is cut off.
        if (phoneNum.length() > 13) {
            return 4;
        }
        return 0;
    }

    /**
     * Returns the first dash at any index other than 3 or 8, or -1 if there is none.
     */
    private int findDashIndex(String phoneNum) {
        if (phoneNum == null) {
            return -1;
        }
        for (int i = 0; i < phoneNum.length(); i++) {

            /* 第3或第8位的“-”不删除 */
            if (i == 3 || i == 8) {
                continue;
            }

            if (phoneNum.charAt(i) == '-') {
                return i;
            }
        }
        return -1;
    }

    private class PhoneTextWatcher extends SimpleTextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable editable = phoneEdit.getEditableText();
            // Deleting the separator itself is left as is for this change, so a user backspacing
            // over a dash is not blocked by an immediate reinsert. It also stops the watcher's own
            // case-4 delete, which removes index 3 or 8, from triggering another edit.
            if (before == 1 && (start == 3 || start == 8)) { //删除第3或第8位的“-”
                return;
            }
            int currentIndex;
            switch (checkFormat(editable.toString())) {
                case 1:
                    currentIndex = findDashIndex(editable.toString());
                    // Each edit to the Editable fires this watcher again, so one change can
                    // cascade. For example, typing "4" after "123" gives "1234", case 2 makes
                    // "123-4", and the re-entered call then finds format 0 and stops.
                    editable.delete(currentIndex, currentIndex + 1);
                    break;
                case 2:
                    editable.insert(3, String.valueOf('-'));
                    break;
                case 3:
                    editable.insert(8, String.valueOf('-'));
                    break;
                case 4:
                    editable.delete(editable.length() - 1, editable.length());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (productInfo != null) {
                // Both values are cut to int before comparing, so fractional parts are ignored; an
                // unaffordable item keeps the button off whatever the number.
                if ((int) productInfo.getGoodsPrice() > (int) MasterManager.getMaster().getGoldBeanCount()) {
                    exchangeButton.setEnabled(false);
                } else {
                    // Eleven digits is the only accepted length, matching the full "xxx-xxxx-xxxx"
                    // layout.
                    if (getPhoneNum().length() == 11) {
                        exchangeButton.setEnabled(true);
                    } else {
                        exchangeButton.setEnabled(false);
                    }
                }
            }
        }
    }

    private class OnExchangeResultListener implements ExchangeListener {

        private final AtomicBoolean finished = new AtomicBoolean(false);

        @Override
        public void onExchangeResult(boolean isSuccess) {
            // Ignores a result that arrives after the timeout has already claimed the flag.
            if (!finished.compareAndSet(false, true)) {
                return;
            }
            dismissWaitingDialog();
            AppLogger.d("ShopExchangeTelUI", "OnExchangeListenerImpl isSuccess=" + isSuccess);
            if (isSuccess) {
                MessageProxy.sendEmptyMessage(40100001);
                // Success closes the screen once the user confirms, while failure keeps it open
                // for another try.
                showExitDialog(R.string.common_prompt, R.string.shop_exchange_tel_success);
            } else {
                showDialog(R.string.common_prompt, R.string.shop_exchange_failed);
            }
        }
    }

    public void showExitDialog(int title, int msg) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }

        });
        builder.create().show();
    }

    public void showDialog(int title, int msg) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.common_ok, null);
        builder.create().show();
    }
}
