/*
 * Callback that hands over the coin package the user picked.
 */
package shop.model;

/**
 * 充值套餐选择监听
 */
public interface CoinSelectListener {

    void onCoinSelected(CoinInfo coinInfo);
}
