/*
 * Stand-in for the payment SDK's entry point (the billing service is not rebuilt). It keeps what
 * init is given and answers every recharge as not paid through the kept listener.
 */
package cn.m4399.single.api;

import android.app.Activity;
import android.util.Log;

public class SingleOperateCenter {

    private static final String TAG = "SingleOperateCenter";

    private static Activity activity;
    private static OperateConfig config;
    private static RechargeListener listener;

    public static void init(Activity activity, OperateConfig config, RechargeListener listener) {
        SingleOperateCenter.activity = activity;
        SingleOperateCenter.config = config;
        SingleOperateCenter.listener = listener;
        Log.i(TAG, "init " + config);
    }

    public static void recharge(Activity activity, RechargeOrder order) {
        Log.i(TAG, "recharge " + order);
        if (listener == null) {
            Log.w(TAG, "recharge before init");
            return;
        }
        listener.notifyDeliverGoods(false, order);
        listener.onRechargeFinished(false, "支付服务不可用，订单未支付");
    }

    public static String getVersion() {
        return "stand-in 1.0";
    }

    public static void destroy() {
        activity = null;
        config = null;
        listener = null;
        Log.i(TAG, "destroy");
    }
}
