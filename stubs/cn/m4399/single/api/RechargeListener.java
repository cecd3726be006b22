/*
 * Stand-in for the payment SDK's recharge callback (the billing service is not rebuilt).
 */
package cn.m4399.single.api;

public interface RechargeListener {

    void onRechargeFinished(boolean success, String msg);

    boolean notifyDeliverGoods(boolean shouldDeliver, RechargeOrder o);
}
