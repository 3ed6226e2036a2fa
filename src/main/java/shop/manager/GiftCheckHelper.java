package shop.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import api.cpp.request.CoinRequest;
import api.net.PaymentApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import com.torvedor.music.R;

import common.cache.VersionManager;

import java.util.ArrayList;
import java.util.List;

import shop.BuyCoinActUI;
import shop.model.CoinInfo;
import shop.model.DataChangedListener;

/**
 * 金币: the coin packages on sale, the bean-to-coin exchange, and the coin check made before
 * anything is bought or sent.
 */
public class GiftCheckHelper {
    private static final List<CoinInfo> coinList = new ArrayList<>();
    private static final List<DataChangedListener> listeners = new ArrayList<>();

    /**
     * Forgets the previous account's packages and listeners.
     */
    public static void init() {
        synchronized (coinList) {
            coinList.clear();
        }
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * Requests the coin packages; the listeners are told when they arrive.
     */
    public static void load() {
        PaymentApi.queryProducts(MasterManager.getMasterId(), VersionManager.getInstalledVersion(), 1, result -> {
            if (!result.isSuccess() || result.getData() == null) {
                return;
            }
            synchronized (coinList) {
                coinList.clear();
                coinList.addAll(result.getData());
            }
            List<DataChangedListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<>(listeners);
            }
            for (DataChangedListener listener : copy) {
                listener.onDataChanged();
            }
        });
    }

    /**
     * The list object stays the same across loads, so an adapter holding it sees new packages.
     */
    public static List<CoinInfo> getCoinList() {
        return coinList;
    }

    public static void addDataChangedListener(DataChangedListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * 金豆兑换金币 (N:exchgCoin); the result comes back as message 40090002.
     */
    public static void exchangeCoin(double bean) {
        CoinRequest.exchangeCoin(MasterManager.getMasterId(), bean);
    }

    /**
     * @return true when the master's coins do not cover the price; a dialog then offers to buy
     * coins, and the caller must not go on
     */
    public static boolean checkGoldInsufficient(final Context context, int price) {
        if (MasterManager.getMaster().getTotalCoinCount() >= price) {
            return false;
        }
        if (context != null) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.chat_room_gold_not_enough)
                    .setPositiveButton(R.string.gift_check_buy_coin, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BuyCoinActUI.start(context);
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, null)
                    .show();
        }
        return true;
    }
}
