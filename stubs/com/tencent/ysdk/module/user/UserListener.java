// Stand-in for YSDK's (Tencent sign-in) user listener.
package com.tencent.ysdk.module.user;

public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);

    void OnRelationNotify(UserRelationRet relationRet);

    void OnWakeupNotify(WakeupRet wakeupRet);
}
