// Stand-in for YSDK's (Tencent billing) pay listener.
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
