/*
 * Common entry point for payment providers: pay starts buying the given coin item from the given
 * activity.
 */
package shop.payment;

import common.ui.BaseActivity;

import shop.model.CoinInfo;

/**
 * 支付方式
 */
public interface PaymentMethod {

     void pay(BaseActivity activity, CoinInfo coinInfo);

}
