/*
 * Takes YSDK user, crash-report and payment callbacks and passes login results on to the activity.
 * onCreate builds two instances with the same activity, and each constructor call overwrites the
 * static mainActivity. OnLoginNotify closes the waiting dialog, then continues with letUserLogin
 * on flag 0 and logs out on any other flag, with a toast for 3100 and 3101. The other callbacks
 * only log; pay results are handled by the listener given in startPayModule.
 */
package com.tencent.tmgp.my.FishCN;

import android.app.Activity;
import android.util.Log;

import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

public class YSDKCallback implements UserListener, BuglyListener, PayListener {

    public static AdMobUnityActivity mainActivity;

    /**
     * The cast throws ClassCastException unless the activity is an AdMobUnityActivity.
     */
    public YSDKCallback(Activity activity) {
        mainActivity = (AdMobUnityActivity) activity;
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        Log.d(AdMobUnityActivity.TAG, "OnLoginNotify  called");
        Log.d(AdMobUnityActivity.TAG, "ret.flag" + ret.flag);
        Log.d(AdMobUnityActivity.TAG, ret.toString());
        Log.d(AdMobUnityActivity.TAG, "openid = " + ret.open_id);

        // The dialog is closed before the switch, so it goes away on success and on failure alike.
        mainActivity.stopWaiting();

        switch (ret.flag) {
            case 0:
                mainActivity.letUserLogin();
                break;
            case 3100:
                mainActivity.showToastTips("您尚未登录或者之前的登录已过期，请重试");
                mainActivity.letUserLogout();
                break;
            case 3101:
                mainActivity.showToastTips("您的账号没有进行实名认证，请实名认证后重试");
                mainActivity.letUserLogout();
                break;
            default:
                mainActivity.letUserLogout();
                break;
        }
    }

    @Override
    public void OnPayNotify(PayRet payRet) {
        Log.d(AdMobUnityActivity.TAG, "OnPayNotify  called  dummy func!");
    }

    @Override
    public byte[] OnCrashExtDataNotify() {
        Log.d(AdMobUnityActivity.TAG, "OnCrashExtDataNotify  called  dummy func!");
        return null;
    }

    @Override
    public String OnCrashExtMessageNotify() {
        Log.d(AdMobUnityActivity.TAG, "OnCrashExtMessageNotify  called  dummy func!");
        return null;
    }

    @Override
    public void OnRelationNotify(UserRelationRet relationRet) {
        Log.d(AdMobUnityActivity.TAG, "OnRelationNotify  called  dummy func!");
    }

    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) {
        Log.d(AdMobUnityActivity.TAG, "OnWakeupNotify  called  dummy func!");
    }
}
