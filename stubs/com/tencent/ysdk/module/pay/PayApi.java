// Stand-in for YSDK's pay, Tencent's billing service, not a rebuild: every order answers unpaid
// (cancelled, flag 4001) on the main looper, unless a test's own call to answerNext sets the next answer.
package com.tencent.ysdk.module.pay;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PayApi {

    private static final PayApi instance = new PayApi();

    /** The last order handed to buyGoods, for tests to read. */
    public static PayBuyGoodsPara lastOrder;
    private static PayRet nextAnswer;

    public static PayApi getInstance() {
        return instance;
    }

    /** For tests only: the answer to the next order. */
    public static void answerNext(PayRet ret) {
        nextAnswer = ret;
    }

    public void setLogEnable(boolean enable) {
    }

    public void buyGoods(PayBuyGoodsPara para, final PayListener listener) {
        lastOrder = para;
        PayRet answer = nextAnswer;
        nextAnswer = null;
        if (answer == null) {
            answer = new PayRet();
            answer.ret = 1;
            answer.flag = 4001;
            answer.payState = 1;
        }
        final PayRet ret = answer;
        Log.i("YSDKPay", "buyGoods " + para.prodcutId + " answers " + ret);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }
}
