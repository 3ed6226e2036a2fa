package shop.manager;

import api.cpp.request.CoinRequest;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.model.Callback;

import shop.model.PayKeyInfo;

/**
 * 支付密钥: asks the server for the payment channel keys (N:getPayKey) and hands the reply to every
 * caller waiting for it.
 */
public class PayKeyManager {
    private static final String TRANSACTION_KEY = "getPayKey";

    /**
     * The callback gets errCode 0 with the keys, -1 when the server refused, or onTimeout after
     * 15 seconds without a reply.
     */
    public static void requestPayKey(final Callback callback) {
        ClientTransaction transaction = TransactionManager.newTransaction(TRANSACTION_KEY, null, 15000L, new ClientTransaction.SimpleTransactionListener() {
            @Override
            public void onTransactionCompleted(Object transactionKey, Object response) {
                Object[] reply = (Object[]) response;
                int result = (Integer) reply[0];
                callback.onCallback(0, result == 0 ? 0 : -1, reply[1]);
            }

            @Override
            public void onTransactionTimeout(Object transactionKey) {
                callback.onTimeout(0);
            }
        });
        if (!transaction.isRepeated()) {
            CoinRequest.getPayKey(0);
        }
    }

    /**
     * Called with the getPayKey reply.
     */
    public static void onPayKeyInfo(int result, PayKeyInfo info) {
        TransactionManager.endTransaction(TRANSACTION_KEY, new Object[]{result, info});
    }
}
