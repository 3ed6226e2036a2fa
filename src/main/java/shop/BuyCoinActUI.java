/*
 * Wallet screen that shows coin, bean and cash balances with expiry and wealth-level tips, sells
 * coin packages, and runs the cash exchange and withdrawal dialogs. Balances come from
 * MasterManager.getMaster() and are redrawn when registered messages reach handleMessage. Choosing
 * a package calls onCoinSelected, which either pays with Alipay at once or opens
 * PaymentSelectorUI. The chosen package and method are kept in fields so onActivityResult can
 * continue the payment. Cash requests go out through CoinRequest.exchangeCash, and handleMessage
 * closes the waiting dialog when their results arrive.
 */
package shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import api.cpp.request.CoinRequest;
import common.config.model.ConfigRow;
import common.config.WealthLevelTable;
import common.ServerEnvironment;
import common.cache.UserCardLoader;
import common.cache.UserHonorCache;
import common.cache.VersionManager;
import common.settings.UserSettings;
import common.stat.StatManager;
import common.ui.BaseActivity;
import common.ui.BrowserUI;
import common.ui.HeaderMode;

import shop.adapter.CoinPurchaseAdapter;
import shop.manager.CoinConverter;
import shop.manager.GiftCheckHelper;
import shop.model.CoinInfo;
import shop.model.CoinSelectListener;
import shop.model.DataChangedListener;
import shop.payment.AlipayPayment;
import shop.payment.PaymentFactory;
import shop.payment.PaymentMethod;

public class BuyCoinActUI extends BaseActivity implements View.OnClickListener, CoinSelectListener {
    /**
     * Message ids registered in onInitView; handleMessage reacts to four of them.
     */
    private int[] messageIds = {
            40090018,
            40090021,
            40090003,
            40090026,
            40090027
    };

    private ListView listView;
    private CoinPurchaseAdapter adapter;

    /**
     * Package chosen in onCoinSelected, reused when PaymentSelectorUI returns with the method
     * choice.
     */
    private CoinInfo coinInfo;

    /**
     * Last payment method started; onActivityResult casts it to AlipayPayment for request code
     * 1001.
     */
    private PaymentMethod paymentMethod;

    private TextView remainderCoinText;
    private TextView expireTipText;
    private TextView nextLevelTipText;
    private TextView reminderPointText;
    private TextView cashText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BuyCoinActUI.class));
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40090003:
                refreshWalletTips();
                refreshCash();
                break;
            case 40090021:
                showToast(R.string.payment_success);
                // After a successful payment the first-buy setting is set to 0.
                UserSettings.setHasFirstBuy(0);
                break;
            case 40090026:
                refreshCash();
                dismissWaitingDialog();
                break;
            case 40090027:
                // arg1 0 means the exchange succeeded, and any other value shows the failure
                // toast. Both branches close the waiting dialog opened when the request was sent.
                if (msg.arg1 == 0){
                    showToast(R.string.shop_exchange_coin_success);
                } else {
                    showToast("兑换失败");
                }
                dismissWaitingDialog();
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_buy_coin_act);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleText().setText(R.string.buy_coin_title);
        getHeader().getRightText().setText(R.string.buy_coin_detail);
        getHeader().getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletTradeRecordActUI.start(BuyCoinActUI.this);
            }
        });

        remainderCoinText = (TextView) findViewById(R.id.remainder_coin_num);
        reminderPointText = (TextView) findViewById(R.id.reminder_point);
        expireTipText = (TextView) findViewById(R.id.ui_my_wallet_expire_tip);
        nextLevelTipText = (TextView) $(R.id.ui_my_wallet_next_level_tip);
        cashText = (TextView) findViewById(R.id.tv_cash);

        listView = (ListView) findViewById(R.id.coin_list_view);
        // The adapter takes its packages from GiftCheckHelper and reports a choice to
        // onCoinSelected through setListener below. The ListView itself is disabled.
        adapter = new CoinPurchaseAdapter(this, GiftCheckHelper.getCoinList());
        listView.setAdapter(adapter);
        listView.setEnabled(false);

        findViewById(R.id.layout_coin_exchange).setOnClickListener(this);

        View v = findViewById(R.id.layout_cash_back);
        // The cash row is hidden when cash is 0, but its click listener is still set, and onClick
        // checks for zero again.
        if (MasterManager.getMaster().getCash() == 0){
            v.setVisibility(View.GONE);
        }
        v.setOnClickListener(this);
        findViewById(R.id.gift_packs).setOnClickListener(this);

        adapter.setListener(this);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitData() {
        // Local balances are drawn before the network check, so they appear offline. The data
        // listener is added only when the network is available.
        refreshWalletTips();
        AppLogger.d("acme_wallet", "initData()...");
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        GiftCheckHelper.addDataChangedListener(new DataChangedListener() {
            @Override
            public void onDataChanged() {
                // notifyDataSetChanged must run on the UI thread, whatever thread calls
                // onDataChanged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.d("acme_wallet", "initData()...run()");
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void refreshWalletTips() {
        if (MasterManager.getMaster().getExpireCoinCoinCount() > 0) {
            String coin = CoinConverter.formatNumber(String.valueOf(MasterManager.getMaster().getExpireCoinCoinCount()));
            SpannableStringBuilder contentText = new SpannableStringBuilder(String.format(getString(R.string.coin_expire_tip), coin));
            // The red span runs from offset 12 to coin.length() + 13, covering coin.length() + 1
            // characters. For a 5-character coin string it colors offsets 12 through 17.
            contentText.setSpan(new ForegroundColorSpan(0xFFF23A4B), 12, coin.length() + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            expireTipText.setVisibility(View.VISIBLE);
            expireTipText.setText(contentText);
        } else {
            expireTipText.setVisibility(View.GONE);
        }
        refreshCoinCounts();
        UserHonor honor = UserHonorCache.getHonor(MasterManager.getMasterId());
        long wealth = honor.getWealth();
        WealthLevelTable wealthLevelTable = ConfigTableManager.getConfigTable(WealthLevelTable.class);
        // A null next row hides the level tip.
        ConfigRow nextRow = wealthLevelTable.getNextLevel(honor.getWealth());
        if (nextRow != null) {
            // The tip shows the wealth still needed: with 3200 now and 5000 for the next level, it
            // shows 1800.
            long tip = nextRow.getWealth() - wealth;
            String title = nextRow.getTitle();
            nextLevelTipText.setText(getString(R.string.coin_next_level_tips, String.valueOf(tip), title));
            nextLevelTipText.setVisibility(View.VISIBLE);
        } else {
            nextLevelTipText.setVisibility(View.GONE);
        }
    }
    /**
     * Redraws only the cash line; refreshCoinCounts writes the same text along with the coin and
     * bean counts.
     */
    private void refreshCash() {
        String cash = CoinConverter.formatNumber(String.valueOf(MasterManager.getMaster().getCash()));
        cashText.setText("现金" + cash);
    }
    private void refreshCoinCounts() {
        String totalCoin = CoinConverter.formatNumber(String.valueOf(MasterManager.getMaster().getTotalCoinCount()));
        String pointTip = CoinConverter.formatNumber(String.valueOf(MasterManager.getMaster().getGoldBeanCount()));
        String cash = CoinConverter.formatNumber(String.valueOf(MasterManager.getMaster().getCash()));
        String content = getString(R.string.shop_gold_beans_meui) + pointTip;
        remainderCoinText.setText(totalCoin);
        reminderPointText.setText(content);
        cashText.setText("现金"+cash);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_coin_exchange:
                // Opens the point store page under the web app base URL, passing the installed
                // version and the current user id.
                BrowserUI.start(BuyCoinActUI.this, ServerEnvironment.getWebappUrl() + "/client/point-store/", false, true, VersionManager.getInstalledVersion(), MasterManager.getMasterId(), false);
                break;
            case R.id.layout_cash_back:
                final int cash = MasterManager.getMaster().getCash();
                // A cash value of 0 stops here with a toast, so the honor request below runs only
                // for a non-zero balance.
                if (cash == 0) {
                   showToast("没有现金可以兑换");
                } else {
                    showWaitingDialog(R.string.loading);
                    // Fresh honor data supplies the online minutes. The waiting dialog closes on
                    // both the callback and the timeout, and a non-zero rescode shows nothing
                    // further.
                    UserHonorCache.requestHonor(MasterManager.getMasterId(), new Callback<UserHonor>() {
                        @Override
                        public void onCallback(int userId, int rescode, UserHonor data) {
                            dismissWaitingDialog();
                            if (rescode == 0) {
                                int minutes = data.getOnlineMinutes();
                                // Withdrawal needs 30 online minutes; with 12 minutes online, the
                                // toast says 18 minutes remain.
                                if (minutes < 30){
                                    showToast( (30-minutes) + "分钟后可提现");
                                }else {
                                    // The bottom sheet offers exchange to coins or withdrawal, and
                                    // each choice dismisses it before opening its own dialog.
                                    final BottomSheetDialog dialog = new BottomSheetDialog(BuyCoinActUI.this);
                                    dialog.setContentView(R.layout.dialog_cash_back);
                                    View tvExchangeCoin = dialog.findViewById(R.id.tv_exchange_coin);
                                    View tvCashBack = dialog.findViewById(R.id.tv_cash_back);
                                    dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.dismiss());

                                    // 兑换为金币
                                    tvExchangeCoin.setOnClickListener(v -> {
                                        dialog.dismiss();
                                        // The confirmation quotes cash*20 coins, so 5 cash becomes
                                        // 100 coins. On OK, exchangeCash is sent with mode 0 and
                                        // an empty account.
                                        new AlertDialogEx.Builder(BuyCoinActUI.this)
                                                .setMessage(String.format("确定把%d元现金兑换%d金币吗？",cash, cash*20))
                                                .setPositiveButton(R.string.common_ok, (di, which) -> {
                                                    CoinRequest.exchangeCash(0,"");
                                                    di.dismiss();
                                                    showWaitingDialog(R.string.loading);
                                                })
                                                .setNegativeButton(R.string.common_cancel, (di,which) -> {
                                                    di.dismiss();
                                                })
                                                .create().show();

                                    });

                                    // 现金提现
                                    tvCashBack.setOnClickListener(v -> {
                                        dialog.dismiss();
                                        LayoutInflater inflater = LayoutInflater.from(BuyCoinActUI.this);
                                        // Withdrawal first collects an account in a separate
                                        // dialog with its own OK and Cancel buttons.
                                        View alipayView = inflater.inflate(R.layout.dialog_cash_back_alipay, null, false);
                                        final AlertDialog alipayDialog = new AlertDialog.Builder(BuyCoinActUI.this, R.style.DimDialogStyle).setView(alipayView).show();
                                        final View ok = alipayView.findViewById(R.id.btn_ok);
                                        final EditText editText = (EditText) alipayView.findViewById(R.id.et_pay_id);
                                        editText.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                // OK is enabled only while the account field is
                                                // non-empty.
                                                ok.setEnabled(s.length() > 0);
                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {

                                            }
                                        });
                                        ok.setOnClickListener(view -> {
                                            String account = editText.getText().toString();
                                            new AlertDialogEx.Builder(BuyCoinActUI.this)
                                                    .setMessage("确定您的支付宝账号为"+ account +"吗？")
                                                    .setPositiveButton(R.string.common_ok, (di, which) -> {
                                                        // Mode 1 with the entered account sends the
                                                        // withdrawal. The account dialog closes, and the
                                                        // waiting dialog stays up until handleMessage
                                                        // dismisses it.
                                                        CoinRequest.exchangeCash(1,account);
                                                        alipayDialog.dismiss();
                                                        showWaitingDialog(R.string.loading);
                                                    })
                                                    .setNegativeButton(R.string.common_cancel, (di,which) -> {
                                                        di.dismiss();
                                                    })
                                                    .create().show();
                                        });
                                        View cancel = alipayView.findViewById(R.id.btn_cancel);
                                        cancel.setOnClickListener(view -> alipayDialog.dismiss());
                                    });
                                    dialog.show();
                                }
                            }
                        }

                        @Override
                        public void onTimeout(int code) {
                            dismissWaitingDialog();
                        }
                    }, true, true);
                }

                break;
            case R.id.gift_packs:
                // With an empty configured URL, a toast is shown instead of opening the page.
                String url = ServerConfig.getString(ServerConfig.GIFT_PACKS_URL, "");
                if (!TextUtils.isEmpty(url)) {
                    BrowserUI.start(activity(), url, false, true, VersionManager.getInstalledVersion(), MasterManager.getMasterId(), UserCardLoader.getCardUrl(MasterManager.getMasterId()));
                } else {
                    showToast(R.string.common_waiting_for_try);
                }
                break;
        }
    }

    @Override
    public void onCoinSelected(CoinInfo coinInfo) {
        // Without network, nothing is stored or started.
        if (showNetworkUnavailableIfNeed()) {
            return;
        }

        this.coinInfo = coinInfo;
        // With both WEIXIN_PAY_OPEN and PAYECO_OPEN off, Alipay is the only method and starts
        // directly. Otherwise PaymentSelectorUI returns the choice under request code 127.
        if (!ServerConfig.isOpen(ServerConfig.WEIXIN_PAY_OPEN, false) && !ServerConfig.isOpen(ServerConfig.PAYECO_OPEN, false)) {
            paymentMethod = PaymentFactory.getAlipayPayment();
            paymentMethod.pay(this, coinInfo);
        } else {
            PaymentSelectorUI.launch(this, coinInfo, 127);
        }
    }

    private BaseActivity activity() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.d("BuyCoinActUI onActivityResult" + (" requestCode=" + requestCode) + (",resultCode=" + resultCode));
        if (data != null) {
            AppLogger.d("data.str =" + data.toString());
        }
        // Request code 1001 is treated as an Alipay result, so paymentMethod must hold an
        // AlipayPayment at that point.
        if (requestCode == 1001) {
            ((AlipayPayment) paymentMethod).handleAlipayResult(this, resultCode);
        } else if (requestCode == 127) {
            // The selector's result code picks the method: 1 starts Alipay and 3 starts the Weixin
            // payment, both with the stored coinInfo. Any other code starts nothing.
            if (resultCode == 1) {
                paymentMethod = PaymentFactory.getAlipayPayment();
                paymentMethod.pay(this, coinInfo);
            } else if (resultCode == 3) {
                paymentMethod = PaymentFactory.getWeixinPayment();
                paymentMethod.pay(activity(), coinInfo);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // StatManager.onResume here and StatManager.onPause below bracket the time the activity is
        // in the foreground.
        super.onResume();
        StatManager.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatManager.onPause(this);
    }
}
