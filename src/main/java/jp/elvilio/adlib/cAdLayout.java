/*
 * Shows one ad in this RelativeLayout by trying configured candidates until one loads. load stores
 * the file and scene names in shared cAdStatic fields; run, called directly or from cAdThread,
 * finds the matching cAdScene and picks a first cAdItem by its Order or Random rule. loadAdItem
 * maps the item's NAME to a cAdInfo and starts the MoPub banner, MoPub native or Draralor path,
 * whose load-failure callbacks call nextAdItemForcibly to load the untried item with the lowest
 * NO_FR. The outcome reaches the cAdListener through callAdItem, and the inner lifecycle handler
 * pauses, resumes and tears down the current ad.
 */
package jp.elvilio.adlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;

import jp.co.draralor.adlib.DraralorAdListener;
import jp.co.draralor.adlib.DraralorAdView;

/**
 * Implements Runnable so cAdThread can call run back, and acts as listener for both the Draralor
 * view and the MoPub banner.
 */
public class cAdLayout extends RelativeLayout implements Runnable, DraralorAdListener, MoPubView.BannerAdListener {

  /**
   * Read by each onActivity forwarding method below; while it is null those methods do nothing.
   */
  public			 	cAdActivityLifecycleHandler	cAdActivityLifecycleHandler;
  private				Context 					CONTEXT;						// Activityのcontext引数

  private				Handler						HANDLER;						// cAdThreadのコールバック用ハンドラ
  private				cAdListener					LISTENER;
  private				cAdScene					SCENE;							// cAdStaticのSCENES内から取得したSTRINGと一致するNAMEを持つcAdSceneオブジェクト
  private 				cAdThread					THREAD;

  private				DraralorAdView				DRARALOR_VIEW;
  private 				MoPubView					moPubView;
  private 				View 						MOPUB_NATIVE_VIEW;
  private 				NativeAd 					MOPUB_NATIVE_AD;

  /**
   * Read only in presentMoPub; while false, MoPub location awareness is disabled before each MoPub
   * request.
   */
  private boolean USE_GEOLOCATION = false; // true->geolocation is available

  public cAdLayout(Context context) {
    super(context);
    init(context);
  }

  public cAdLayout(Context context, AttributeSet atters) {
    super(context, atters);
    init(context);
  }

  public cAdLayout(Context context, AttributeSet atters, int defsyle) {
    super(context, atters, defsyle);
    init(context);
  }

  // Activityのライフサイクル通知をcAdActivityLifecycleHandlerへ転送
  public void onActivityCreated(Activity activity, Bundle bundle) {
    // Copying the field once keeps the null check and the call on the same object even if the
    // field is replaced meanwhile.
    final cAdActivityLifecycleHandler h = cAdActivityLifecycleHandler;
    if (h != null) {
      h.onActivityCreated(activity, bundle);
    }
  }

  public void onActivityStarted(Activity activity) {
    final cAdActivityLifecycleHandler h = cAdActivityLifecycleHandler;
    if (h != null) {
      h.onActivityStarted(activity);
    }
  }

  public void onActivityResumed(Activity activity) {
    final cAdActivityLifecycleHandler h = cAdActivityLifecycleHandler;
    if (h != null) {
      h.onActivityResumed(activity);
    }
  }

  public void onActivityPaused(Activity activity) {
    final cAdActivityLifecycleHandler h = cAdActivityLifecycleHandler;
    if (h != null) {
      h.onActivityPaused(activity);
    }
  }

  public void onActivityStopped(Activity activity) {
    final cAdActivityLifecycleHandler h = cAdActivityLifecycleHandler;
    if (h != null) {
      h.onActivityStopped(activity);
    }
  }

  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    final cAdActivityLifecycleHandler h = cAdActivityLifecycleHandler;
    if (h != null) {
      h.onActivitySaveInstanceState(activity, bundle);
    }
  }

  public void onActivityDestroyed(Activity activity) {
    final cAdActivityLifecycleHandler h = cAdActivityLifecycleHandler;
    if (h != null) {
      h.onActivityDestroyed(activity);
    }
  }

  /**
   * Called by every constructor; it clears all ad, scene and thread references so a new layout
   * starts with no view and no chosen item.
   */
  public void init(Context context) {
    // Static setup shared by all layouts, called again for each layout constructed.
    cAdStatic.init(context);

    CONTEXT = context;
    // The no-argument Handler constructor binds it to the Looper of the thread that builds this
    // view.
    HANDLER = new Handler();
    LISTENER = null;
    SCENE = null;
    THREAD = null;

    DRARALOR_VIEW = null;
    moPubView = null;

    MOPUB_NATIVE_VIEW = null;
    MOPUB_NATIVE_AD	= null;

    cAdActivityLifecycleHandler = new cAdActivityLifecycleHandler();
  }

  /**
   * Each helper detaches and releases its own ad and clears its field first; removeAllViews then
   * drops any child still attached.
   */
  public void removeViews() {
    removeDraralorBanner();
    removeMoPubBanner();
    removeMoPubNative();
    removeAllViews();
  }

  public void setAdListener(cAdListener listener) {
    LISTENER = listener;
  }

  /**
   * Writes a static flag, so it applies to every layout; presentDraralorAd reads it when it
   * creates a Draralor view.
   */
  public void setAdTestMode(boolean isTestMode) {
    cAdStatic.TEST = isTestMode;
  }

  public void setUseGeoLocation(boolean isUseGeoLocation) {
    USE_GEOLOCATION = isUseGeoLocation;
  }

  /**
   * Entry point for one scene. Filename and scene go into static fields shared by all layouts, so
   * callAdItem reports whichever scene was loaded last.
   */
  public void load(String filename, String scene, boolean reload) {

    cAdStatic.FNAME = filename; 	// 取得済みのJsonファイル名を退避
    cAdStatic.STRING = scene; 		// Sceneの指定(NAMEのいずれかを指定)

    // A fresh cAdThread is made on every call, and run reads its COMPLETE and PROCESS flags.
    THREAD = new cAdThread(HANDLER, this, 0);

    // Runs at once, without starting the thread, when config is already held and no reload is
    // asked, or when the new thread already reports COMPLETE; both flags are forced true so run
    // treats the data as fetched.
    if ((reload == false && cAdStatic.INFOS != null) || THREAD.COMPLETE == true) {
      THREAD.COMPLETE = true;
      THREAD.FINISHED = true;
      this.run();

    } else {
      // Otherwise the thread's start is called and load returns; choosing an item is left to run.
      THREAD.start();
    }
  }

  // cAdThreadからの呼び出し
  @Override
  public void run() {

    // Only PROCESS 0 is handled; any other value makes run do nothing.
    if (THREAD.PROCESS == 0) {		// Jsonファイルの取得処理

      // COMPLETE false means the config fetch did not succeed, so the listener gets onAdFailure
      // without any item being tried.
      if (THREAD.COMPLETE == false) {
        callAdItem(false);
        return;
      } // Jsonファイルの取得に失敗

      // currentTimeMillis is not negative, so value lies in 0..99 and is the draw compared with
      // the Random ranges below.
      int value = (int) (System.currentTimeMillis() % 100);

      // SCENE is only replaced when both STRING and SCENES exist; otherwise it keeps any scene
      // from an earlier run and the check below decides.
      if (cAdStatic.STRING != null && cAdStatic.SCENES != null) {
        final int MAX = cAdStatic.SCENES.size();
        SCENE = null;
        for (int i = 0; i < MAX; i++) {
          if (cAdStatic.SCENES.get(i) != null &&
              cAdStatic.STRING.equals(cAdStatic.SCENES.get(i).NAME)) {
            SCENE = cAdStatic.SCENES.get(i);
            break;			// 同一Sceneが複数存在する場合は先頭が優先される、重複のないように制御で注意すること。
          }
        }
      }

      // Proceeds only for a found scene with at least one item and a RULE of exactly "Order" or
      // "Random", compared case-sensitively.
      if (!(SCENE != null && SCENE.ITEM != null &&
          SCENE.ITEM.size() > 0 && SCENE.RULE != null &&
          (SCENE.RULE.equals("Order") || SCENE.RULE.equals("Random")))) {
        callAdItem(false);
        return;
      } // Scene、Item、RuleのいずれかがNULLだとリストの取得に失敗

      int min = -1;
      cAdItem pitem = null;
      final int IMAX = SCENE.ITEM.size();
      for (int i = 0; i < IMAX; i++) {

        cAdItem item = SCENE.ITEM.get(i);
        // Each item visited is reset to untried, so a new load starts the fallback chain over.
        item.STATUS = 0;

        // Order picks the smallest non-negative NO_FR, the first such item on ties; for NO_FR
        // values 2, -1, 0 the third item wins and the -1 item is never picked.
        if (SCENE.RULE.equals("Order")) {
          if (item.NO_FR < 0) {
            continue;
          }
          if (min < 0 || item.NO_FR < min) {
            pitem = item;
            min = item.NO_FR;
          }

        } else { // RULEが、RANDOM

          // Random takes the first item whose inclusive NO_FR..NO_TO range holds value; with
          // ranges 0..49 and 50..99 a value of 42 picks the first, and a value outside every range
          // leaves no item.
          if (value < item.NO_FR || item.NO_TO < value) {
            continue;
          }

          pitem = item;
          break; // NO_FR～NO_TOが、相互に重複しないように設定されている場合
        }
      }

      // No Order item has a NO_FR of 0 or more, or no Random range covers value.
      if (pitem == null) {
        callAdItem(false);
        return;
      } // 該当するItemが存在しない

      loadAdItem(pitem);
    }
  }

  // 広告取得完了通知
  public void callAdItem(boolean result) {
    final String s = cAdStatic.STRING;
    final cAdListener l = LISTENER;
    if (l != null) {
      if (result) {
        l.onAdSuccess(this, 0, s);
      } else {
        l.onAdFailure(this, 0, s);
      }
    }
  }

  // 「SCENE.ITEM」を再ロード
  public void nextAdItem(String name, boolean isRandom) {

    // An Order scene always continues; a Random scene continues only when isRandom is true, as
    // nextAdItemForcibly passes. Either way the next item is chosen by lowest NO_FR, not by a new
    // random draw.
    if (SCENE == null || SCENE.ITEM == null ||
        SCENE.RULE == null || (!SCENE.RULE.equals("Order") && isRandom == false)) {
      callAdItem(false);
      return;
    } // Scene、Item、RuleがNULLだと、次の広告が取得不可

    int min = -1;
    cAdItem pitem = null;
    final int MAX = SCENE.ITEM.size();
    for (int i = 0; i < MAX; i++) {

      cAdItem item = SCENE.ITEM.get(i);

      // With a name, a call naming an item that is not the running one is ignored, and nothing is
      // loaded or reported.
      if (name != null && name.equals(item.NAME) && item.STATUS != 1) {
        return; // nameと一致するITEMが実行中でない場合はreturn
      }

      // STATUS 1 (running) and 2 (done) both become 2, so every item tried drops out and the
      // untried item with the smallest non-negative NO_FR is picked. Example: A(STATUS 1, NO_FR
      // 0), B(0, 1), C(0, 3) picks B; the next failure marks B done and picks C, and after that no
      // item is left.
      if (item.STATUS != 0) {
        item.STATUS = 2; // 実行中・取得済みのITEMは取得済みにする

      } else {
        if (item.NO_FR < 0) {
          continue;
        }
        if (min < 0 || item.NO_FR < min) {
          pitem = item;
          min = item.NO_FR;
        }
      }
    }

    // Every item was tried or has a negative NO_FR, so the chain ends with onAdFailure.
    if (pitem == null) {
      callAdItem(false);
      return;
    } // 次に読み込むItemが存在しない

    loadAdItem(pitem);
  }

  // 「SCENE.ITEM」を再ロード
  public void nextAdItem() {
    // Ends with onAdFailure for a Random scene; it is called when a consent dialog fails to load.
    nextAdItem(null, false);
  }

  public void nextAdItemForcibly() {
    // Advances under either rule; the load and ad-callback failure paths call it.
    nextAdItem(null, true);
  }

  public void loadAdItem(cAdItem item) {
    if (item == null || item.NAME == null) {
      nextAdItemForcibly();
      return;
    } // ItemまたはItemのNAMEがNULLの場合はスキップ

    cAdStatic.dLog("cAdLayout.loadAdItem", "item.NAME=" + item.NAME);
    // Marked running before any lookup, so a skip through nextAdItemForcibly counts this item as
    // tried and the chain moves past it.
    item.STATUS = 1;
    // Old ads are torn down before the new one is looked up, so a skipped item also leaves the
    // layout empty.
    removeViews();

    if (cAdStatic.INFOS == null) {
      nextAdItemForcibly();
      return;
    } // Infoの取得に失敗

    cAdInfo info = null;
    // The first cAdInfo whose NAME equals the item's NAME is used.
    for (cAdInfo i : cAdStatic.INFOS) {
      if (item.NAME.equals(i.NAME)) {
        info = i;
        break;
      }
    }

    // An info whose MIN_OS is above cAdStatic.OSNO is skipped like a failed load.
    if (info == null || cAdStatic.OSNO < info.MIN_OS) {
      nextAdItemForcibly();
      return;
    } // InfoがNULLの場合、OS版が規定に満たない場合はスキップ

    // indexOf == 0 is a prefix test on NAME. The native prefix is tested before the banner prefix;
    // if the banner prefix begins the native one, the reverse order would send native entries down
    // the banner path.
    if (info.NAME.indexOf(cAdStatic.AdInfo_MoPubNative) == 0) {
      initMoPubSDK(info, false);
    } else if (info.NAME.indexOf(cAdStatic.AdInfo_MoPub) == 0) {
      initMoPubSDK(info, true);
    } else if (info.NAME.indexOf(cAdStatic.AdInfo_Draralor) == 0) {
      presentDraralorAd(info);
    } else {
      //広告の引き出しに失敗
      nextAdItemForcibly();
    }
  }

  /* MoPub native Ad */

  public static int convertDpToPixel(Context context, int dp) {
    // density is pixels per dp; adding 0.5 before the cast rounds positive values to nearest, so
    // 50 dp at density 1.5 gives 75.5 and then 75 pixels.
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dp * scale + 0.5f);
  }

  /**
   * Clearing both fields afterwards makes the lifecycle handler's native calls do nothing until
   * another native ad loads.
   */
  private void removeMoPubNative() {
    if (MOPUB_NATIVE_VIEW != null) {
      removeView(MOPUB_NATIVE_VIEW);
    }
    if (MOPUB_NATIVE_AD != null) {
      MOPUB_NATIVE_AD.destroy();
    }
    MOPUB_NATIVE_AD = null;
    MOPUB_NATIVE_VIEW = null;
  }

  /**
   * Requests a native ad for unit KEY_A; the listener reports the outcome and attaches the
   * rendered view to parent, or moves on to the next item on failure.
   */
  void presentMoPubNative(final Context context, final ViewGroup parent, final cAdInfo info) {
    MoPubNative.MoPubNativeNetworkListener moPubNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
      @Override
      public void onNativeLoad(final NativeAd nativeAd) {
        callAdItem(true);
        if (context != null && parent != null && nativeAd != null) {
          // The ad and its view are kept in fields so the lifecycle handler and removeMoPubNative
          // can reach them later.
          MOPUB_NATIVE_AD = nativeAd;
          MOPUB_NATIVE_VIEW = MOPUB_NATIVE_AD.createAdView(context, parent);
          startMoPubNativeAd(MOPUB_NATIVE_AD, MOPUB_NATIVE_VIEW);
          parent.addView(MOPUB_NATIVE_VIEW);
        } else {
          nextAdItemForcibly();
        }
      }

      @Override
      public void onNativeFail(NativeErrorCode errorCode) {
        nextAdItemForcibly();
      }
    };

    MoPubNative moPubNative = new MoPubNative(context, info.KEY_A, moPubNativeNetworkListener);

    // Maps the layout's view ids to the ad's title, text, main image, call-to-action and privacy
    // icon.
    final MoPubStaticNativeAdRenderer staticNativeAdRenderer = new MoPubStaticNativeAdRenderer(
        new ViewBinder.Builder(R.layout.native_ad_layout)
            .titleId(R.id.native_ad_title)
            .textId(R.id.native_ad_text)
            .mainImageId(R.id.native_ad_main_image)
            .callToActionId(R.id.native_ad_cta)
            .privacyInformationIconImageId(R.id.native_ad_information_icon_image)
            .build()
    );
    moPubNative.registerAdRenderer(staticNativeAdRenderer);

    // The assets asked of the ad network in this request.
    EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
        RequestParameters.NativeAdAsset.TITLE,
        RequestParameters.NativeAdAsset.TEXT,
        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
        RequestParameters.NativeAdAsset.MAIN_IMAGE,
        RequestParameters.NativeAdAsset.ICON_IMAGE,
        RequestParameters.NativeAdAsset.STAR_RATING
    );
    RequestParameters requestParameters = new RequestParameters.Builder().desiredAssets(desiredAssets).build();

    moPubNative.makeRequest(requestParameters);
  }

  void prepareMoPubNativeAd(NativeAd nativeAd, View nativeView) {
    if (nativeAd != null && nativeView != null) {
      nativeAd.prepare(nativeView);
    }
  }

  void renderMoPubNativeAd(NativeAd nativeAd, View nativeView) {
    if (nativeAd != null && nativeView != null) {
      nativeAd.renderAdView(nativeView);
    }
  }

  /**
   * Calls prepare and then renderAdView on the same view; it runs after load and again on each
   * resume, and does nothing if either argument is null.
   */
  void startMoPubNativeAd(NativeAd nativeAd, View nativeView) {
    if (nativeAd != null && nativeView != null) {
      prepareMoPubNativeAd(nativeAd, nativeView);
      renderMoPubNativeAd(nativeAd, nativeView);
    }
  }

  /**
   * Counterpart of startMoPubNativeAd, called from the lifecycle handler on pause.
   */
  void clearMoPubNativeAd(NativeAd nativeAd, View nativeView) {
    if (nativeAd != null && nativeView != null) {
      nativeAd.clear(nativeView);
    }
  }

  /**
   * Initialization is skipped once the SDK is up, so only the first MoPub item loaded supplies the
   * KEY_A used to configure it.
   */
  private void initMoPubSDK(cAdInfo info, boolean isBanner) {

    if (MoPub.isSdkInitialized()) {
      presentMoPub(info, isBanner);
      return;
    }

    final SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(info.KEY_A).build();
    MoPub.initializeSdk(CONTEXT, sdkConfiguration, initSdkListener(this, info, isBanner));
  }

  /**
   * When initialization finishes, the ad is shown directly unless a consent dialog is due; then
   * the dialog is loaded and shown, and a failed dialog load moves to the next item only under
   * Order.
   */
  private SdkInitializationListener initSdkListener(final ViewGroup group, final cAdInfo info, final boolean isBanner) {
    return new SdkInitializationListener() {

      @Override
      public void onInitializationFinished() {
        final PersonalInfoManager mPersonalInfoManager = MoPub.getPersonalInformationManager();

        if (mPersonalInfoManager.shouldShowConsentDialog()) {
          mPersonalInfoManager.loadConsentDialog(new ConsentDialogListener() {
            @Override
            public void onConsentDialogLoaded() {
              mPersonalInfoManager.showConsentDialog();
            }

            @Override
            public void onConsentDialogLoadFailed(MoPubErrorCode moPubErrorCode) {
              nextAdItem();
            }
          });

        } else {
          presentMoPub(info, isBanner);
        }
      }
    };
  }

  // MoPub SDK Banner Ad
  private void removeMoPubBanner() {
    // Detaches and destroys the banner, then clears the field so the lifecycle handler's
    // autorefresh toggles do nothing.
    if (moPubView != null) {
      removeView(moPubView);
      moPubView.destroy();
    }
    moPubView = null;
  }

  /**
   * Sizes the banner from WIDTH and HEIGHT in dp, defaulting to 320 by 50, loads it and replaces
   * any other child with it; the result arrives through onBannerLoaded or onBannerFailed.
   */
  private void presentMoPub(final cAdInfo info) {
    moPubView = new MoPubView(CONTEXT);
    moPubView.setLayoutParams(new LinearLayout.LayoutParams(
        convertDpToPixel(CONTEXT, getRequestWidth(info.WIDTH)),
        convertDpToPixel(CONTEXT, getRequestHeight(info.HEIGHT)))
    );

    moPubView.setAdUnitId(info.KEY_A); // Enter your Ad Unit ID from www.mopub.com
    moPubView.setBannerAdListener(this);

    moPubView.loadAd();
    removeAllViews();
    addView(moPubView);
  }

  private void presentMoPub(cAdInfo info, boolean isBanner) {

    // Location awareness is switched off on every MoPub request unless setUseGeoLocation(true) was
    // called.
    if (USE_GEOLOCATION == false) {
      MoPub.setLocationAwareness(MoPub.LocationAwareness.DISABLED);
    }

    if (isBanner) {
      presentMoPub(info);
    } else {
      presentMoPubNative(CONTEXT, this, info);
    }
  }

  private void setMoPubBannerAutorefreshEnabled(Boolean aBoolean) {
    if (moPubView != null) {
      moPubView.setAutorefreshEnabled(aBoolean);
    }
  }

  // if the banner is loaded successfully, the sdk calls this method.
  @Override
  public void onBannerLoaded(MoPubView bannerView) {
    // A loaded banner ends the chain with onAdSuccess.
    callAdItem(true);
  }

  // if the banner encounters an error or some problem, the sdk calls this method.
  @Override
  public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
    // A failed banner hands control to the next untried item.
    nextAdItemForcibly();
  }

  // if the user clicks the banner, the sdk calls this method.
  @Override
  public void onBannerClicked(MoPubView bannerView) {
  }

  @Override
  public void onBannerCollapsed(MoPubView bannerView) {
  }

  @Override
  public void onBannerExpanded(MoPubView bannerView) {
  }

  /* DRARALOR */

  private void removeDraralorBanner() {
    if (DRARALOR_VIEW != null) {
      removeView(DRARALOR_VIEW);
    }
    DRARALOR_VIEW = null;
  }

  /**
   * Uses KEY_A as the site code and the shared TEST flag, adds the view before loading it, and
   * receives the outcome in resultDraralorAd.
   */
  void presentDraralorAd(cAdInfo info) {
    //Create DraralorAdView and add create view;
    DRARALOR_VIEW = new DraralorAdView(CONTEXT);
    DRARALOR_VIEW.setSiteCode(info.KEY_A);

    DRARALOR_VIEW.setTestMode(cAdStatic.TEST);

    DRARALOR_VIEW.setListener(this);
    this.addView(DRARALOR_VIEW);
    //Execute loadDraralorAd;
    DRARALOR_VIEW.loadDraralorAd();
  }

  @Override
  public void resultDraralorAd(DraralorAdView v, int result) {
    // JAD_OK is success; any other result tries the next item.
    if (result == DraralorAdView.JAD_OK) {
      callAdItem(true);
    } else {
      nextAdItemForcibly();
    }
  }

  @Override
  public boolean onClickDraralorAd(DraralorAdView v, String url) {
    cAdStatic.dLog("onClickDraralorAd", "cAdLayout onClickDraralorAd() url = " + url);
    // The listener's return value is passed back as the click result.
    return LISTENER.onClickDraralorAd(v, url);
  }

  /* for adapting to Mopub */
  private int getRequestHeight(int Height) {
    // Zero or negative falls back to 50 dp: HEIGHT 0 gives 50, HEIGHT 90 stays 90.
    if (Height <= 0) {
      return 50;
    } else {
      return Height;
    }
  }

  private int getRequestWidth(int Width) {
    // Same rule for width, with 320 dp as the fallback.
    if (Width <= 0) {
      return 320;
    } else {
      return Width;
    }
  }

  // Callback, Handler //

  // Important Activity lifecycle Handler
  public class cAdActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
      // Banner autorefresh is on while the activity is started and off once it stops.
      setMoPubBannerAutorefreshEnabled(true);
    }

    @Override
    public void onActivityResumed(Activity activity) {
      // The native view is prepared and rendered on resume and cleared on pause; nothing happens
      // while no native ad is held.
      startMoPubNativeAd(MOPUB_NATIVE_AD, MOPUB_NATIVE_VIEW);
    }

    @Override
    public void onActivityPaused(Activity activity) {
      clearMoPubNativeAd(MOPUB_NATIVE_AD, MOPUB_NATIVE_VIEW);
    }

    @Override
    public void onActivityStopped(Activity activity) {
      setMoPubBannerAutorefreshEnabled(false);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
      // Destroying the activity tears down every ad view and SDK object this layout holds.
      removeViews();
    }
  }
}
