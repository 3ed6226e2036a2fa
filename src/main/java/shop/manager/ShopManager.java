/*
 * At login a background pass reads the stored orders and, for each WeChat one, asks the server for
 * its trade status. A successful reply removes the stored order whatever the state; state 5 also
 * posts message 40090021.
 */
package shop.manager;

import api.net.PaymentApi;

import app.database.FunctionDatabase;
import app.db.tables.OrderTable;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import shop.model.ShopOrder;

/**
 * 未完成订单: at login, asks the server about each WeChat order whose payment result never came
 * back, the same way the WeChat pay result screen does.
 */
public class ShopManager {
    private static final String PAYMENT_WEIXIN = "weixinpay";

    public static void init() {
        // Reading the order table runs on the common thread, not on the caller's.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                OrderTable table = DatabaseManager.getDataTable(FunctionDatabase.class, OrderTable.class);
                for (ShopOrder order : table.getOrders()) {
                    if (PAYMENT_WEIXIN.equals(order.getPaymentType())) {
                        checkOrder(order);
                    }
                }
            }
        });
    }

    private static void checkOrder(final ShopOrder order) {
        // The reply is handled back on the common thread, where the table is opened again.
        PaymentApi.queryTradeStatus(MasterManager.getMasterId(), order.getOrderId(), result -> Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // A failed query keeps the order stored, so the next init asks about it again.
                if (!result.isSuccess()) {
                    return;
                }
                // The payment type is passed as well, the same value the orders were filtered by.
                DatabaseManager.getDataTable(FunctionDatabase.class, OrderTable.class).deleteOrder(order.getOrderId(), PAYMENT_WEIXIN);
                // State 5 is a paid order.
                if (result.getData() != null && result.getData() == 5) {
                    MessageProxy.sendEmptyMessage(40090021);
                }
            }
        }));
    }
}
