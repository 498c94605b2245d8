/*
 * Hosts the Unity player and connects it to the YSDK login and payment SDK and to banner and
 * interstitial ads. Unity calls public methods such as PurchaseItem, ShowQQBanner and
 * showQQInterstitial, and results go back through UnityPlayer.UnitySendMessage to the "GameEngine"
 * and "AdBanner" objects. A purchase needs a guest login first: PurchaseItem stores the item
 * fields, and if there is no valid login record it sets purchaseLoginFlag and starts a login, so
 * the login callback (letUserLogin) can resume with startPayModule. Ad and toast work is posted to
 * a main-looper Handler, and the banner lives in a LinearLayout added straight to the
 * WindowManager at the bottom of the screen.
 */
package com.tencent.tmgp.my.FishCN;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayApi;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AdMobUnityActivity extends UnityPlayerActivity {

	public static final String MIDAS_APPKEY = "YOUR_MIDAS_APP_KEY";

	/**
	 * Set in onCreate and null before it; the ad and banner code passes it as the Context.
	 */
	private static AdMobUnityActivity _instance;

	public static AdMobUnityActivity instance() {
		return _instance;
	}

	private static Context mContext;

	static String TAG = "QQPay";
	private static final String Andorid = null;

	protected static int platform = ePlatform.None.val();

	private static final String QQ_ADS_APP_ID = "YOUR_QQ_ADS_APP_ID"; // App Id
	private static final String QQ_ADS_SPLASH_ID = "YOUR_QQ_ADS_SPLASH_ID";
	private static final String QQ_ADS_BANNER_ID = "YOUR_QQ_ADS_BANNER_ID"; // Banner  ad unit Id
	private static final String QQ_ADS_INTERSTITIAL_ID = "YOUR_QQ_ADS_INTERSTITIAL_ID"; // Interstitial  ad unit Id

	/**
	 * Set true by ADInterstitialListener.onADReceive and cleared when the ad is shown; while true,
	 * loadQQInterstitial creates nothing and showQQInterstitial shows the stored ad.
	 */
	boolean qqInterstitialLoaded = false;
	private InterstitialAD qqInterstitialAd;
	private BannerView qqBannerView = null;

	/**
	 * Marks that a login was started by a purchase, so letUserLogin moves on to payment once the
	 * guest login succeeds; it is cleared after that.
	 */
	private boolean purchaseLoginFlag = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * These fields carry the pending purchase from PurchaseItem to startPayModule and its pay
	 * callback, and each PurchaseItem call overwrites them.
	 */
	private String purchaseId;
	private String purchaseName;
	private String purchaseDesc;
	private int purchasePrice;
	private int purchaseNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "AdMobUnityActivity  onCreate enter");
		super.onCreate(savedInstanceState);
		_instance = this;
		mContext = this;

		// YSDK gets onCreate before its listeners are set; the guest login result then arrives in
		// YSDKCallback.OnLoginNotify.
		YSDKApi.onCreate(this);

		YSDKApi.setUserListener(new YSDKCallback(this));
		YSDKApi.setBuglyListener(new YSDKCallback(this));

		YSDKApi.handleIntent(getIntent());
		YSDKApi.login(ePlatform.Guest); // 游客登陆

		// QQ banner ads
		mWindowManager = (WindowManager) _instance.getSystemService(Context.WINDOW_SERVICE);
		mWmParams = new WindowManager.LayoutParams();
		// With these flags the banner window never takes key focus, and touches outside it reach
		// the game window underneath.
		mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mWmParams.alpha = 1f;
		mWmParams.format = PixelFormat.RGBA_8888;
		mWmParams.gravity = Gravity.BOTTOM;
		miBannerlayout = new LinearLayout(_instance);
		// The window is attached at once but stays empty until ShowQQBanner adds a BannerView to
		// it.
		mWindowManager.addView(miBannerlayout, mWmParams);

		// Preloads an interstitial so a later showQQInterstitial can show it at once.
		loadQQInterstitial();
		Log.d(TAG, "AdMobUnityActivity  onCreate leave");
	}

	@Override
	public void onPause() {
		super.onPause();
		YSDKApi.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		YSDKApi.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		YSDKApi.onDestroy(this);
		if (mAutoLoginWaitingDlg != null)
			mAutoLoginWaitingDlg.cancel();
		// Removal only when attached, because hideQQBanner may already have detached the layout
		// and WindowManager rejects removing a view it does not hold.
		if (miBannerlayout.getParent() != null)
			mWindowManager.removeView(miBannerlayout);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		YSDKApi.onRestart(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		YSDKApi.handleIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		YSDKApi.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		super.onStop();
		YSDKApi.onStop(this);
	}

	public static ProgressDialog mAutoLoginWaitingDlg = null;
	public void startWaiting() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "startWaiting");
				// Already on the UI thread here, so stopWaiting's runnable runs at once and
				// dismisses any earlier dialog before its reference is replaced.
				AdMobUnityActivity.this.stopWaiting();
				mAutoLoginWaitingDlg = new ProgressDialog(mContext);
				mAutoLoginWaitingDlg.setTitle("游客模式登录中...");
				mAutoLoginWaitingDlg.show();
			}
		});
	}
	public void stopWaiting() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "stopWaiting");
				if (mAutoLoginWaitingDlg != null && mAutoLoginWaitingDlg.isShowing()) {
					mAutoLoginWaitingDlg.dismiss();
				}
			}
		});
	}

	public void letUserLogout() {
		YSDKApi.logout();
	}

	/**
	 * Posting to the main-looper handler lets this be called from any thread.
	 */
	public void showTipsInUiThread(final String message, final int duration) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, message, duration).show();
			}
		});
	}

	/**
	 * id, name and desc are stored before the number parsing, so a non-numeric price or num throws
	 * NumberFormatException after those fields have changed. A Guest login pays at once, None
	 * starts a guest login and defers payment, and any other platform only logs.
	 */
	public void PurchaseItem(Context _context, String id, String name, String desc, String price, String num) {
		Log.d(TAG, "PurchaseItem called id="+id);
		purchaseId = id;
		purchaseName = name;
		purchaseDesc = desc;
		purchasePrice = Integer.parseInt(price);
		purchaseNumber = Integer.parseInt(num);

		ePlatform platform = AdMobUnityActivity.this.getPlatform();
		if (ePlatform.Guest == platform) {
			startPayModule();
		} else if (ePlatform.None == platform) {
			purchaseLoginFlag = true;
			YSDKApi.login(ePlatform.Guest);
			startWaiting();
		} else {
			Log.d(TAG, "游客登录中~~~");
		}
	}

	/**
	 * Runs after a login callback with flag 0; a nonzero ret logs the user out, and payment
	 * resumes only for a Guest login that a purchase started.
	 */
	public void letUserLogin() {
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);
		Log.d(TAG, "flag: " + ret.flag);
		Log.d(TAG, "platform: " + ret.platform);
		if (ret.ret != 0) {
			showToastTips("用户登陆失败!");
			Log.d(TAG, "UserLogin error!!!");
			letUserLogout();
		} else {
			if (ret.platform == ePlatform.Guest.val() && purchaseLoginFlag) {
				startPayModule();
				purchaseLoginFlag = false;
			}
		}
	}


	/**
	 * Joins entries as key=value separated by "&" in HashMap iteration order, so {a=1, b=2} may
	 * give "a=1&b=2" or "b=2&a=1"; a null or empty map gives "".
	 */
	public static String getUrlParamsByMap(Map<String, String> map) {
		if (map == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			sb.append(entry.getKey() + "=" + entry.getValue());
			sb.append("&");
		}
		String s = sb.toString();
		if (s.endsWith("&")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	public void startPayModule()
	{
		Log.e(TAG, "startPayModule  enter");
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);

		// Without a valid login record there is no payment; a toast is shown and the method
		// returns.
		if (ret.flag != 0) {
			Log.e(TAG, "please login first："+ret.toString());
			showToastTips("请登录后重试~");
			return;
		}

		String appKey = MIDAS_APPKEY;

		String zoneId = "1";//区服id
		String appTransferData = "cf123456";
		String appMode = "1"; //支付类型
		String ysdkExt = "charmfish";
		byte[] appResData = null;
		try {
			String iconFileName;
			// The "LPack" item uses limit.png and every other item cash.png; if reading or
			// decoding fails, appResData stays null and payment goes on without an image.
			if (purchaseId.equals("LPack"))
				iconFileName = "limit.png";
			else
				iconFileName = "cash.png";
			InputStream is = getBaseContext().getAssets().open(iconFileName);
			Bitmap  bitmap  =  BitmapFactory.decodeStream(is);
			Log.e(TAG, "startPayModule  bitmap width:" + bitmap.getWidth());
			Log.e(TAG, "startPayModule  bitmap height:" + bitmap.getHeight());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			appResData = baos.toByteArray();
		}catch (Exception e){
			Log.e(TAG, "startPayModule  cash.png decode exception:"+e.toString());
		}

		Map<String,String> map = new HashMap<>();

		String itemid = purchaseId;
		int itemPrice = purchasePrice;
		String saveNum = "1";//物品数量
		//物品信息，格式为 itemid*单价*数量
		String payItem = itemid+"*"+ itemPrice +"*"+saveNum;
		String goodsName = purchaseName;
		String goodsDesc = purchaseDesc;
		//goodsMeta 格式为 名称*描述
		String goodsMeta = goodsName+"*"+goodsDesc;

		String[] sArray = new String[]{payItem,appMode,goodsMeta,appTransferData, appKey};

		// The five values are sorted as strings and joined without separators, so the signature
		// input depends on their text order, not on the map keys; appKey goes into the signature
		// but not into the map.
		Arrays.sort(sArray);
		String str = sArray[0]+sArray[1]+sArray[2]+sArray[3]+sArray[4];

		map.put("payitem", payItem);

		map.put("appmode", appMode);
		map.put("goodsmeta", goodsMeta);

		map.put("app_metadata", appTransferData);

		//对排序后拼接的参数计算 SHA1 签名
		SHA1  sha1 = new SHA1();
		String sig = sha1.getDigestOfString(str.getBytes());
		Log.e(TAG, "startPayModule  sig="+sig);
		map.put("sig", sig);
		Log.e(TAG, "startPayModule  hashMap="+ map.toString());
		// productId carries payitem, appmode, goodsmeta, app_metadata and sig as one "&"-joined
		// string.
		String productId = getUrlParamsByMap(map); //将上述参数转化为url字符串
		Log.e(TAG, "startPayModule  productId="+productId);

		PayBuyGoodsPara payBuyGoodsPara = new PayBuyGoodsPara();
		payBuyGoodsPara.zoneId        = zoneId;//区服id
		payBuyGoodsPara.resData       = appResData;//应用自定义的图片数据
		payBuyGoodsPara.ysdkExt       = ysdkExt;
		payBuyGoodsPara.tokenType     = 3;
		payBuyGoodsPara.prodcutId     = productId;
		payBuyGoodsPara.isCanChange   = false;
		payBuyGoodsPara.unit          = "个";
		PayApi.getInstance().setLogEnable(true);
		PayApi.getInstance().buyGoods(payBuyGoodsPara, new PayListener(){
			@Override
			public void OnPayNotify(PayRet ret) {
				// ret == 0 means the pay flow ran to its end, and payState then says how; only
				// state 0 reports success, as "<realSaveNum>_<purchaseId>", for example "1_LPack",
				// and purchaseId is read when the callback runs.
				if (ret.ret == 0) { //支付流程走完
					Log.e(TAG, "OnPayNotify  RET_SUCC  ");
					switch (ret.payState) {
						case 0://支付成功
							UnityPlayer.UnitySendMessage("GameEngine", "PurchaseCorns", ret.realSaveNum + "_"+ purchaseId);
							break;
						case 1://支付取消
							UnityPlayer.UnitySendMessage("GameEngine", "PurchaseCorns", "FAIL");
							break;
						case 2://支付失败
							UnityPlayer.UnitySendMessage("GameEngine", "PurchaseCorns", "FAIL");
							break;
						case -1: //支付异常
							UnityPlayer.UnitySendMessage("GameEngine", "PurchaseCorns", "FAIL");
							break;
					}
				}else {
					// Unity gets "FAIL" before the toast; flag 3100 also logs the user out.
					Log.e(TAG, "OnPayNotify  RET_SUCC  else");
					UnityPlayer.UnitySendMessage("GameEngine", "PurchaseCorns", "FAIL");
					switch(ret.flag) {
						case 3100:
							showToastTips("登陆态过期，请重新登陆："+ret.toString());
							AdMobUnityActivity.this.letUserLogout();
							break;
						case 4001://取消支付
							showToastTips("用户取消支付："+ret.toString());
							break;
						case 4002:
							showToastTips("支付失败，参数错误"+ret.toString());
							break;
						default:
							showToastTips("支付异常" + ret.toString());
							break;
					}
				}
			}
		});
	}

	/**
	 * Unlike showTipsInUiThread, this shows the toast on the calling thread with no post.
	 */
	public void showToastTips(String tips) {
		Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns None whenever the login record's flag is nonzero, otherwise the platform stored in
	 * the record.
	 */
	public ePlatform getPlatform() {
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);
		if (ret.flag == 0) {
			return ePlatform.getEnum(ret.platform);
		} else {
			return ePlatform.None;
		}
	}

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWmParams;
	private LinearLayout miBannerlayout;
	private View miBannerView;

	/**
	 * The layout is re-attached if hideQQBanner removed it, and the BannerView is created, loaded
	 * and added only on the first call; later calls reuse it. Exceptions are caught and logged.
	 */
	public void ShowQQBanner() {
		Log.d(TAG, "ShowQQBanner  enter");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (miBannerlayout.getParent() == null) {
						mWindowManager.addView(miBannerlayout, mWmParams);
					}
					if (qqBannerView == null) {
						Log.d(TAG, "ShowQQBanner  request  banner ads");
						qqBannerView = new BannerView(_instance, ADSize.BANNER, QQ_ADS_APP_ID, QQ_ADS_BANNER_ID);
						ADListenerBanner listener = new ADListenerBanner();
						qqBannerView.setRefresh(30);
						qqBannerView.setADListener(listener);
						qqBannerView.loadAD();
						miBannerlayout.addView(qqBannerView);
						Log.d(TAG, "ShowQQBanner  request  banner ads leave");
					}
				} catch (Exception e) {
					Log.d(TAG, "ShowQQBanner  exception");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The window is detached but the BannerView stays inside the layout, so the next ShowQQBanner
	 * only re-attaches it.
	 */
	public void hideQQBanner() {
		Log.d(TAG, "hideQQBanner  enter");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (miBannerlayout != null && miBannerlayout.getParent() != null) {
					mWindowManager.removeView(miBannerlayout);
				}
			}
		});
	}

	/**
	 * Without a loaded ad this starts a load instead of showing, so Unity must call again after
	 * NotifyQQInterstitialLoaded; a shown ad clears the flag, and onADClosed loads the next one.
	 */
	public void showQQInterstitial() {
		Log.d("MiSDK", "showQQInterstitial  enter  ==");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (qqInterstitialLoaded) {
						qqInterstitialAd.showAsPopupWindow();
						qqInterstitialLoaded = false;
					} else {
						loadQQInterstitial();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * A new InterstitialAD replaces the field on every call while no ad is loaded, including calls
	 * made while an earlier load is still pending.
	 */
	public void loadQQInterstitial() {
		Log.d("MiSDK", "loadQQInterstitial  enter  ==");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (!qqInterstitialLoaded) {
						qqInterstitialAd = new InterstitialAD(_instance, QQ_ADS_APP_ID , QQ_ADS_INTERSTITIAL_ID);
						ADInterstitialListener qqInterstitialListener = new ADInterstitialListener();
						qqInterstitialAd.setADListener(qqInterstitialListener);
						qqInterstitialAd.loadAD();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private final String STORE_PACKAGE_ID = "com.tencent.android.qqdownloader";
	private final String START_ACTIVITY = "com.tencent.pangu.link.SplashActivity";

	/**
	 * Opens the market details URI in that store's named activity; if the store is missing,
	 * startActivity throws and the catch shows a short toast.
	 */
	public void UserRate(Context _context) {
		Log.d(TAG, "UserRate  enter");
		try {   
			Log.d(TAG, "UserRate  send intent");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			ComponentName cn = new ComponentName(STORE_PACKAGE_ID,START_ACTIVITY);
			intent.setComponent(cn);

			intent.setData(Uri.parse("market://details?id=com.tencent.tmgp.my.FishCN"));
			
			mContext.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(mContext, "没有检测到应用宝商店", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Logs the banner result only; the BannerView keeps its own refresh cycle.
	 */
	class ADListenerBanner extends AbstractBannerADListener {
		@Override
		public void onNoAD(AdError error) {
			Log.d(TAG, String.format("Banner onNoAD，eCode = %d, eMsg = %s",
					error.getErrorCode(), error.getErrorMsg()));
		}

		@Override
		public void onADReceiv() {
			Log.d(TAG, "ONBannerReceive");
		}
	}

	private class ADInterstitialListener extends AbstractInterstitialADListener {
		@Override
		public void onNoAD(AdError error) {
			Log.i(TAG, String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
					error.getErrorCode(), error.getErrorMsg()));
			// The flag stays false, so the next showQQInterstitial starts a new load.
			UnityPlayer.UnitySendMessage("AdBanner", "NotifyQQInterstitialFailed", "Test");
		}

		@Override
		public void onADReceive() {
			Log.i(TAG, "onADReceive");
			// notify Unity that an interstitial is ready
			UnityPlayer.UnitySendMessage("AdBanner", "NotifyQQInterstitialLoaded", "Test");
			qqInterstitialLoaded = true;
		}

		@Override
		public void onADClosed() {
			Log.i(TAG, "onADClosed  call load AD");
			// Reloads after each close so the next show has an ad ready.
			loadQQInterstitial();
		}
	}

}
