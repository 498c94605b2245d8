/*
 * Launches AdMobUnityActivity under Robolectric against the stubbed ad, sign-in and billing
 * libraries, and checks what reaches Unity, the window manager, toasts and started activities. The
 * stubs post every answer to the main looper, so each test calls idle() after a call before
 * asserting on its effects. Unity messages are read back from the log, where the UnityPlayer stub
 * writes them under the tag Unity. Each test starts from a fresh launch whose guest login and
 * first interstitial load have already been answered.
 */
package com.tencent.tmgp.my.FishCN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayApi;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdMobUnityActivityTest {

	/**
	 * Unity gets this message each time an interstitial finishes loading; the launch already
	 * produces one, so every expected message list starts with it.
	 */
	private static final String LOADED = "AdBanner.NotifyQQInterstitialLoaded(Test)";

	private AdMobUnityActivity launched;
	private AdMobUnityActivity activity;

	@Before
	public void launch() {
		launched = Robolectric.buildActivity(AdMobUnityActivity.class).create().start().resume().get();
		idle();
		// Taken after idle so the launch callbacks have run; the first test checks that it is the
		// launched activity.
		activity = AdMobUnityActivity.instance();
	}

	@Test
	public void launchLogsTheGuestInAndAttachesTheBannerOverlay() {
		assertSame(launched, activity);
		assertEquals(ePlatform.Guest, activity.getPlatform());
		assertTrue(overlay() != null);
		assertEquals(List.of(LOADED), unityMessages());
	}

	@Test
	public void loginNotifyKeepsFlagZeroAndLogsOutOnAnyOtherFlag() {
		YSDKCallback callback = new YSDKCallback(activity);
		callback.OnLoginNotify(loginRet(0));
		assertEquals(ePlatform.Guest, activity.getPlatform());
		// Each row pairs a failing flag with the toast it should show; -1 is expected to show
		// none, so after the reset its latest toast text stays null.
		Object[][] failures = {{3100, "您尚未登录或者之前的登录已过期，请重试"}, {3101, "您的账号没有进行实名认证，请实名认证后重试"}, {-1, null}};
		for (Object[] failure : failures) {
			// Logs the guest back in before each row, so every row starts from Guest and the None
			// check proves that the failure logged out.
			YSDKApi.login(ePlatform.Guest);
			idle();
			ShadowToast.reset();
			callback.OnLoginNotify(loginRet((Integer) failure[0]));
			assertEquals(failure[1], ShadowToast.getTextOfLatestToast());
			assertEquals(ePlatform.None, activity.getPlatform());
		}
	}

	@Test
	public void purchaseAsGuestOrdersTheSignedItemAndUnityGetsTheUnpaidAnswer() {
		// The billing stub has no queued answer here, so it answers this order unpaid with flag
		// 4001.
		activity.PurchaseItem(activity, "LPack", "限时礼包", "超值礼包", "6", "1");
		idle();
		PayBuyGoodsPara order = PayApi.lastOrder;
		// sig: the SHA-1 of "1", "LPack*6*1", "YOUR_MIDAS_APP_KEY", "cf123456" and "限时礼包*超值礼包", sorted and joined
		assertTrue(Arrays.asList(order.prodcutId.split("&")).containsAll(List.of("payitem=LPack*6*1",
				"goodsmeta=限时礼包*超值礼包", "appmode=1", "app_metadata=cf123456",
				"sig=747c5b58f9f08263d428d37515d831e5c296e5b1")));
		// The order carries an item icon as encoded image bytes; LPack is expected to get the
		// 64-pixel icon, while Coin60 below gets the 48-pixel one.
		assertEquals(64, iconWidth(order));
		assertEquals(List.of(LOADED, "GameEngine.PurchaseCorns(FAIL)"), unityMessages());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("用户取消支付："));
	}

	@Test
	public void purchasePaysAfterTheLoginThatItWaitsFor() {
		PayRet paid = new PayRet();
		paid.realSaveNum = 1;
		// Queues a paid answer; realSaveNum 1 and item LPack reach Unity as 1_LPack.
		PayApi.answerNext(paid);
		activity.PurchaseItem(activity, "LPack", "限时礼包", "超值礼包", "6", "1");
		idle();
		assertEquals("GameEngine.PurchaseCorns(1_LPack)", unityMessages().get(1));

		PayRet expired = new PayRet();
		expired.ret = 1;
		// ret 1 with flag 3100 is expected to toast an expired-login message and log the player
		// out to None.
		expired.flag = 3100;
		PayApi.answerNext(expired);
		activity.PurchaseItem(activity, "LPack", "限时礼包", "超值礼包", "6", "1");
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登陆态过期"));
		assertEquals(ePlatform.None, activity.getPlatform());

		// Cleared so the null check below shows that no order went out while the login was still
		// pending.
		PayApi.lastOrder = null;
		activity.PurchaseItem(activity, "Coin60", "金币", "六十金币", "1", "1");
		// Logged out, the purchase is expected to show a waiting dialog and hold the order until
		// idle runs the stub's posted login answer, which closes the dialog and sends the order.
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		assertNull(PayApi.lastOrder);
		idle();
		assertFalse(waiting.isShowing());
		assertEquals(48, iconWidth(PayApi.lastOrder));
		assertTrue(PayApi.lastOrder.prodcutId.contains("payitem=Coin60*1*1"));
	}

	@Test
	public void bannerLoadsOnceIntoTheOverlayAndHideTakesTheOverlayOutUntilShownAgain() {
		LinearLayout overlay = overlay();
		activity.ShowQQBanner();
		idle();
		activity.ShowQQBanner();
		idle();
		assertEquals(1, overlay.getChildCount());
		assertTrue(overlay.getChildAt(0) instanceof BannerView);
		// The activity logs ONBannerReceive once, so the second show did not load another banner.
		assertEquals(1, ShadowLog.getLogsForTag(AdMobUnityActivity.TAG).stream().filter(l -> l.msg.equals("ONBannerReceive")).count());
		activity.hideQQBanner();
		idle();
		// Hiding takes the overlay out of the window manager; the second hide must then do no
		// harm.
		assertNull(overlay());
		activity.hideQQBanner();
		idle();
		activity.ShowQQBanner();
		idle();
		// Showing again is expected to re-add the same overlay, still holding its banner.
		assertSame(overlay, overlay());
		assertTrue(overlay.getChildAt(0) instanceof BannerView);
	}

	@Test
	public void interstitialShowsTheLoadedAdAndLoadsTheNextWhenClosed() {
		activity.showQQInterstitial();
		idle();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		// Set before the dismiss, so the load that closing the popup starts answers no ad and
		// Unity hears NotifyQQInterstitialFailed.
		InterstitialAD.nextNoAD = new AdError(5004, "no ad");
		popup.dismiss();
		idle();
		activity.showQQInterstitial(); // none loaded: loads instead
		idle();
		// No new popup: the old dialog is still the latest, and the fresh load adds the second
		// loaded message.
		assertSame(popup, ShadowDialog.getLatestDialog());
		assertEquals(List.of(LOADED, "AdBanner.NotifyQQInterstitialFailed(Test)", LOADED), unityMessages());
	}

	@Test
	public void rateOpensTheStoreOrToastsWithoutIt() {
		ShadowApplication app = shadowOf(activity.getApplication());
		activity.UserRate(activity);
		Intent intent = app.getNextStartedActivity();
		assertEquals(new ComponentName("com.tencent.android.qqdownloader", "com.tencent.pangu.link.SplashActivity"), intent.getComponent());
		assertEquals("market://details?id=com.tencent.tmgp.my.FishCN", intent.getDataString());
		// From here starting an activity that nothing resolves fails, and the activity is expected
		// to answer with a no-store toast instead.
		app.checkActivities(true);
		activity.UserRate(activity);
		assertNull(app.getNextStartedActivity());
		assertEquals("没有检测到应用宝商店", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tipsShowTheMessageAsAToast() {
		activity.showTipsInUiThread("你好", Toast.LENGTH_SHORT);
		idle();
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
	}

	private static void idle() {
		// Runs everything posted to the main looper, including callbacks that those posted
		// callbacks post in turn.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static UserLoginRet loginRet(int flag) {
		UserLoginRet ret = new UserLoginRet();
		ret.flag = flag;
		return ret;
	}

	private static int iconWidth(PayBuyGoodsPara order) {
		// The width of the decoded bitmap tells which icon was attached to the order.
		return BitmapFactory.decodeByteArray(order.resData, 0, order.resData.length).getWidth();
	}

	private static List<String> unityMessages() {
		return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	// the banner overlay, while it is in the window manager
	private LinearLayout overlay() {
		// Looks through the views added through the activity's window manager and takes the first
		// LinearLayout as the banner overlay.
		ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
		for (View view : windowManager.getViews()) {
			if (view instanceof LinearLayout) {
				return (LinearLayout) view;
			}
		}
		return null;
	}
}
