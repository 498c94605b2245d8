// Stand-in for YSDK, Tencent's sign-in service, not a rebuild: a login is recorded here
// and its result posted to the user listener on the main looper; the lifecycle calls do nothing.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

public class YSDKApi {

    private static UserListener userListener;
    private static UserLoginRet record; // null while nobody is logged in

    public static void onCreate(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void handleIntent(Intent intent) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
    }

    public static void login(ePlatform platform) {
        final UserLoginRet ret = new UserLoginRet();
        ret.platform = platform.val();
        // Every login succeeds at once with a fresh random guest open_id, and ret and flag stay 0
        // whatever the platform, while the real YSDK gets these values from its sign-in service.
        ret.open_id = "guest_" + UUID.randomUUID().toString().replace("-", "");
        record = ret;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.OnLoginNotify(ret);
                }
            }
        });
    }

    public static void logout() {
        record = null;
    }

    public static void getLoginRecord(UserLoginRet ret) {
        UserLoginRet from = record;
        if (from == null) {
            from = new UserLoginRet();
            from.ret = 1;
            from.flag = 3100;
            from.platform = ePlatform.None.val();
        }
        ret.ret = from.ret;
        ret.flag = from.flag;
        ret.platform = from.platform;
        ret.open_id = from.open_id;
    }
}
