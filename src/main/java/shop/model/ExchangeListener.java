/*
 * Callback that reports only whether an exchange succeeded.
 */
package shop.model;

/**
 * 兑换结果监听
 */
public interface ExchangeListener {

    void onExchangeResult(boolean success);
}
