/*
 * Installs a package into the VirtualCore space if needed, shows one ad from several ad networks
 * while it waits, and then launches that package. onCreate reads the config, the install state and
 * the paid state, then either shows the install tip or starts the virtual install. Each onResume
 * requests ads from every enabled network. The first callback to load sets isShow and claims the
 * screen, and later callbacks drop their ads. canEnter combines the load-error flags, click state,
 * billing state and the timers resumeTime, adShowTime, show_time and totalTime. dealEnter polls
 * canEnter every 500 ms and godual launches the package, while the enter button forces the launch
 * and myfinish cancels pending handler work before finishing.
 */
package com.dalrozo.what;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrozo.what.util.AppHelper;
import com.dalrozo.what.util.ConfigUpdater;
import com.dalrozo.what.util.ThreadUtils;
import com.dalrozo.what.va.AdService;
import com.dual.wapp.plus.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.sdk.FBSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.os.VUserManager;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MyNativeAdSource;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, AdListener, InMobiNative.NativeAdListener {
    /**
     * Modes for switchMode: ad_mode shows the ad containers and the call-to-action and hides the
     * wait tip, and load_mode does the opposite.
     */
    private static final int ad_mode = 1;
    private static final int load_mode = 0;
    /**
     * Static, so once a launched app reports opening it stays true for later instances in the same
     * process; the delayed check in onPause then finishes the screen.
     */
    private static boolean hasSuccess;
    /**
     * Read from resources by the first instance in the process and reused after that as the MoPub
     * native ad unit.
     */
    private static String MY_AD_UNIT_ID;
    public static final String TAG = "sunshine";
    public static final boolean DEBUG = false;
    public static final boolean CAN_LOG = false;
    public static final boolean isCacheAd=false;
    /**
     * VirtualCore calls this when the launched package opens; myfinish then also cancels any
     * relaunch retry still pending from godual.
     */
    private final VirtualCore.UiCallback mUiCallback = new VirtualCore.UiCallback() {
        @Override
        public void onAppOpened(String packageName, int userId) {
            isAppOpen = true;
            hasSuccess=true;
            myfinish();
        }
    };
    AdService.CachedAd myAd;
    /**
     * Carries the 500 ms entry polls, the godual relaunch retries, the onPause check and the
     * delayed finish; myfinish clears all of them at once.
     */
    private Handler mHandler = new Handler();
    private NativeAd nativeAd;
    private ImageView nativeAdIcon;
    private TextView nativeAdTitle;
    private TextView nativeAdBody;
    private ImageView nativeAdMedia;
    private TextView nativeAdSocialContext;
    private Button nativeAdCallToAction;
    private Button nativeAdCancel;
    private AdChoicesView adChoicesView;
    private LinearLayout adll;
    /**
     * Views that setAdView registers with the Facebook ad as clickable, together with ad_unit.
     */
    private ArrayList<View> nativeClickViews = new ArrayList<>();
    private TextView removead;
    private Billing mIPay;
    private AlertDialog alertDialog;
    /**
     * resumeTime and adShowTime are the timer bases for canEnter; onResume resets both, and
     * adShowTime is set again when an ad claims the screen.
     */
    private long resumeTime;
    private long adShowTime;
    /**
     * Set by whichever ad callback shows first; the other callbacks check it and back off, so only
     * one ad claims the screen per resume. onResume clears it.
     */
    private volatile boolean isShow;
    private TextView enterTv;
    private LinearLayout wait_tip;
    private boolean isAppInstall;
    /**
     * Relaunch attempt counter for godual; nothing resets it, so the limit covers the whole
     * activity instance.
     */
    private int launchCount;
    /**
     * Set when a Facebook, InMobi native or AdMob banner load fails; canEnter may then allow entry
     * before the timers run out.
     */
    private boolean isLoadError;
    /**
     * Mirrors AppHelper.isPrivacyAccepted, which this class uses as the paid state; when true, ads
     * are ignored and entry waits only 200 ms.
     */
    private boolean isPayed;
    private int countInstall;
    private boolean isFirst;
    AdView mAdView;
    private NativeExpressAdView mNativeExpressAdView;
    private LinearLayout.LayoutParams mChoiceLL;
    private LinearLayout ad_unit;
    /**
     * Set when any ad is clicked or touched; canEnter then refuses automatic entry, and the
     * delayed check in onPause finishes the screen.
     */
    private boolean isClick;
    private int onResumeCount;
    /**
     * Set when the MoPub native or InMobi banner load fails; in some network setups canEnter needs
     * it together with isLoadError.
     */
    private boolean isInternalLoadErrorOrAmobbanner;

    /**
     * Order matters: initPayView calls setRemoveAdStatus, which needs isPayed (already read in
     * onCreate), and onResume later uses the views found by initFbAdView and initEnterAndWaitView.
     */
    private void initView() {
        ImageView icon = findViewById(R.id.icon);
        try {
            // Shows the application's own icon; if that resource can't be loaded, the bundled
            // launcher icon is used instead.
            icon.setImageDrawable(getResources().getDrawable(getApplicationInfo().icon));
        } catch (Exception e) {
            e.printStackTrace();
            icon.setImageResource(R.mipmap.ic_launcher);
        }

        initPayView();
        initFbAdView();
        initInMView();
        initAdmobView();
        initEnterAndWaitView();
    }

    private void initInMView() {

    }

    private void initEnterAndWaitView() {
        enterTv = findViewById(R.id.enter);
        wait_tip = findViewById(R.id.wait_tip);
        enterTv.setOnClickListener(this);
    }

    private void initFbAdView() {
        // Wrap-content layout params for the AdChoicesView that setAdView adds to ad_unit.
        mChoiceLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adll = findViewById(R.id.ad);
        ad_unit = findViewById(R.id.ad_unit);
        nativeAdIcon = findViewById(R.id.native_ad_icon);
        nativeAdTitle = findViewById(R.id.native_ad_title);
        nativeAdBody = findViewById(R.id.native_ad_body);
        nativeAdMedia = findViewById(R.id.native_ad_media);
        nativeAdSocialContext = findViewById(R.id.native_ad_social_context);
        nativeAdCallToAction = findViewById(R.id.native_ad_call_to_action);

        nativeClickViews.add(nativeAdIcon);
        nativeClickViews.add(nativeAdTitle);
        nativeClickViews.add(nativeAdBody);
        nativeClickViews.add(nativeAdMedia);
        nativeClickViews.add(nativeAdSocialContext);
        nativeClickViews.add(nativeAdCallToAction);

    }

    /**
     * Static renderer shared by every instance. It maps MoPub ad fields onto the same view ids as
     * the Facebook layout, and the ad text goes into the social context view.
     */
    private static MoPubStaticNativeAdRenderer mMoPubStaticNativeAdRenderer =
            new MoPubStaticNativeAdRenderer(new ViewBinder.Builder(R.layout.native_ad)
                    .mainImageId(R.id.native_ad_media)
                    .iconImageId(R.id.native_ad_icon)
                    .titleId(R.id.native_ad_title)
                    .textId(R.id.native_ad_social_context)
                    .callToActionId(R.id.native_ad_call_to_action)
                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                    .build());


    /**
     * The five assets asked of MoPub; the shared RequestParameters below is built from this set.
     */
    private static final EnumSet desiredAssets =
            EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);

    private static final RequestParameters request = new RequestParameters.Builder()
            .desiredAssets(desiredAssets)
            .build();

    /**
     * Requests one MoPub native ad while canShowTwitter is on; the result is shown only if no
     * other network has claimed the screen yet.
     */
    private void loadMoPubView() {
        if (PlusApp.canShowTwitter) {
            FBSdk.onEnvent(this, "loadad");
            MyNativeAdSource adSource = new MyNativeAdSource();
            adSource.registerAdRenderer(mMoPubStaticNativeAdRenderer);
            adSource.loadAds(this, MY_AD_UNIT_ID, request, new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeLoad(com.mopub.nativeads.NativeAd ad) {
                    // Another network's ad already shows, so this one is dropped.
                    if (isShow) {
                        return;
                    }
                    FBSdk.onEnvent(MainActivity.this, "twitterloadad");
                    isShow = true;
                    View adView = ad.createAdView(MainActivity.this, null);
                    ad.prepare(adView);
                    ad.renderAdView(adView);
                    // The rendered MoPub view replaces whatever children adll held.
                    adll.removeAllViews();
                    adll.addView(adView);
                    // A click on the container counts as an ad click, which stops automatic entry
                    // in canEnter.
                    adll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isClick = true;
                        }
                    });
                    adll.setVisibility(View.VISIBLE);
                    wait_tip.setVisibility(View.INVISIBLE);

                    enterTv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enterTv.setVisibility(View.VISIBLE);
                        }
                    }, ConfigUpdater.getEnterDelay(MainActivity.this));
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    FBSdk.onEnvent(MainActivity.this, "twitterloadaderror" + errorCode.ordinal());
                    // Only this flag is set, not isLoadError, so when InMobi is on canEnter still
                    // needs a failure from another network before it lets this one through.
                    isInternalLoadErrorOrAmobbanner = true;
                    Log.d(TAG, "onNativeFail: errorcode=" + errorCode.ordinal() + ",name=" + errorCode.name());
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the first instance in the process reads the resource.
        if (MY_AD_UNIT_ID == null) {
            MY_AD_UNIT_ID = getString(R.string.twitter_ad_id);
        }
        InMobiSdk.init(this, getString(R.string.im_app_native_id));
        InMobiSdk.init(this, getString(R.string.im_app_inter_id));
        isFirst = AppHelper.isFirstLaunch(this);

        // If the package is already in the virtual space, the launch intent is built now and the
        // open callback is registered, so that onAppOpened can finish this screen.
        isAppInstall = VirtualManager.getInstance().isAppInstalled(PlusApp.LOAD_PKG);
        if (isAppInstall) {
            launchIntent = VirtualManager.getInstance().getLaunchIntent(PlusApp.LOAD_PKG, 0);
            VirtualCore.get().setUiCallback(launchIntent, mUiCallback);
        }
        // show_time and totalTime are read once here and used by canEnter for the rest of this
        // instance.
        ConfigUpdater.checkRemoteConfig(this);
        show_time = ConfigUpdater.getShowTime(this);
        totalTime = ConfigUpdater.getTotalTime(this);

        // The no-title feature has to be requested before setContentView; requesting it after
        // content is added throws.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        startService(new Intent(this, AdService.class));
        mIPay = Billing.getInstance();
        // Billing is connected only when the user has not paid; onDestroy disconnects it in either
        // case.
        isPayed = AppHelper.isPrivacyAccepted(this);
        if (!isPayed) {
            mIPay.connect(this);
        }
        initAdmob();
        setContentView(R.layout.activity_main);
        initView();

        // When the package is not installed on the device, only the install tip is shown and
        // onResume skips all ad and entry logic; otherwise install starts the virtual install if
        // it isn't done yet.
        noInstall = !VirtualManager.getInstance().isOutsideInstalled(PlusApp.LOAD_PKG);
        if (noInstall) {
            AppHelper.showInstallTip(this);

        } else {
            install();
        }
    }

    long show_time;
    long totalTime;

    private AdChoicesView child;

    /**
     * Scales an ad image to the screen width minus 20 px, keeping its aspect ratio, and caps the
     * height at the screen height divided by 3.45. Example: on a 1080×1920 screen, a 1200×628
     * image gives 1060 wide and 1060*628/1200 = 554 high, under the cap of 556.5. A square image
     * gives 1060 wide and is capped to 556 high.
     */
    private LinearLayout.LayoutParams getParams(int width, int height) {

        float w = width * 1f;
        float h = height * 1f;

        float ratio = w / h;


        int screenWidth = getResources().getDisplayMetrics().widthPixels - 20;

        // Without a width the height is left at 0, so the image keeps its own proportions.
        int screenHeight = width > 0 ? screenWidth * height / width : 0;

        double maxheight = getResources().getDisplayMetrics().heightPixels / 3.45;
        if (screenHeight > maxheight) {
            screenHeight = (int) maxheight;
        }


        Log.d(TAG, "getParams: myAd w=" + width + ",h=" + height + ",ratio=" + ratio + ",height=" + getResources().getDisplayMetrics().heightPixels);
        Log.d(TAG, "getParams: screen w=" + screenWidth + ",h=" + screenHeight);

        return new LinearLayout.LayoutParams(screenWidth, screenHeight);
    }


    private boolean noInstall;

    @Override
    protected void onResume() {
        super.onResume();

        if (isFirst) {
            View view = findViewById(R.id.tip3);
            if (view != null) {
                TextView tipView = (TextView) view;
                tipView.setText(R.string.load_tip4);
            }
        }

        // Each resume starts a fresh round: no ad has claimed the screen, no load error is
        // recorded, and both timers start at now.
        isShow = false;
        isLoadError = false;
        resumeTime = System.currentTimeMillis();
        adShowTime = System.currentTimeMillis();
        // The preference listener is active only between onResume and onPause.
        AppHelper.registerPrefListener(this, this);
        FBSdk.onResume(this);

        // The paid state is read again so that a purchase made elsewhere takes effect;
        // setRemoveAdStatus also turns the ad flags off once paid.
        isPayed = AppHelper.isPrivacyAccepted(this);
        setRemoveAdStatus();


        // Starts in the waiting state; the ad callbacks later reveal the ad and the enter button.
        enterTv.setVisibility(View.INVISIBLE);
        adll.setVisibility(View.INVISIBLE);
        wait_tip.setVisibility(View.VISIBLE);
        if (!noInstall) {
            currentMode = load_mode;
            switchMode(currentMode);


            // returnedUnopened means this screen is shown again after a pause without the launched
            // app having opened. adsAllowed is true only when this is not the first launch and
            // nothing has been paid.
            final boolean returnedUnopened = hasPause && !isAppOpen;
            final boolean adsAllowed = !(isFirst || isPayed);

            // On this path no ads are requested and no entry poll starts; only the visibility of
            // the ad, enter button and wait tip is restored.
            if (returnedUnopened && !mIPay.isBusy()) {
                enterTv.setVisibility(adsAllowed ? View.VISIBLE : View.INVISIBLE);
                adll.setVisibility(adsAllowed ? View.VISIBLE : View.INVISIBLE);
                wait_tip.setVisibility(adsAllowed ? View.INVISIBLE : View.VISIBLE);
            } else {


                // Every enabled network is requested at once; the first to load sets isShow and
                // the rest discard their results.
                if (adsAllowed && PlusApp.canShowFbAd) {
                    showNativeAd();
                } else {
                    adll.setVisibility(View.INVISIBLE);
                }

                if (adsAllowed && PlusApp.canShowAdmob) {
                    loadAdAndShowAdmobBanner();
                }


                if (adsAllowed && PlusApp.canShowTwitter) {
                    loadMoPubView();
                }


                // This also hides the Facebook ad area when InMobi is off. showCachedAd makes it
                // visible again when the Facebook ad loads.
                if (PlusApp.canShowIM && adsAllowed) {
                    showImNativeAd();
                } else {
                    adll.setVisibility(View.INVISIBLE);
                }

                // Starts the 500 ms poll that launches the package once canEnter allows it.
                dealEnter(false);
            }

        }

    }

    /**
     * Loads the AdMob banner in adbannerView. A load that wins claims the screen, hides the native
     * ad area, and shows the enter button after the delay.
     */
    private void loadAdAndShowAdmobBanner() {
        mAdView = findViewById(R.id.adbannerView);

        AdRequest adRequest = new AdRequest.Builder()
                .b("352AFF8AAFFED454783348E1FFF339EA").a();
        mAdView.a(adRequest);
        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                isClick = true;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // The banner arrived after another network's ad, so it is hidden.
                if (isShow) {
                    mAdView.setVisibility(View.GONE);
                    return;
                }
                if (isPayed) {
                    return;
                }
                isShow = true;
                adShowTime = System.currentTimeMillis();

                // currentMode becomes ad_mode without a call to switchMode, so the native
                // containers stay hidden and only the banner shows.
                currentMode = ad_mode;
                nativeAdCallToAction.setVisibility(View.INVISIBLE);
                adll.setVisibility(View.INVISIBLE);
                wait_tip.setVisibility(View.INVISIBLE);
                ad_unit.setVisibility(View.INVISIBLE);
                wait_tip.setVisibility(View.INVISIBLE);

                // The enter button appears only after getEnterDelay milliseconds.
                // Every network uses the same delay.
                enterTv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enterTv.setVisibility(View.VISIBLE);
                    }
                }, ConfigUpdater.getEnterDelay(MainActivity.this));
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.d(TAG, "onAdFailedToLoad: code=" + i);
                // Sets only isLoadError; canEnter decides which combinations of failures allow
                // entry.
                isLoadError = true;
            }
        });
    }

    private void initAdmobView() {

    }

    private void loadAndshowAdmobAd() {


        boolean loading = mNativeExpressAdView.a();
        mNativeExpressAdView.setVisibility(View.INVISIBLE);
        enterTv.setVisibility(View.INVISIBLE);
        wait_tip.setVisibility(View.VISIBLE);

        if (!loading) {
            AdRequest adRequest = new AdRequest.Builder().b("352AFF8AAFFED454783348E1FFF339EA")
                    .a();
            mNativeExpressAdView.a(adRequest);


            mNativeExpressAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdLoaded() {
                    adShowTime = System.currentTimeMillis();
                    isShow = true;
                    if (isPayed) {
                        return;
                    }
                    wait_tip.setVisibility(View.INVISIBLE);
                    mNativeExpressAdView.setVisibility(View.VISIBLE);

                    enterTv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enterTv.setVisibility(View.VISIBLE);
                        }
                    }, ConfigUpdater.getEnterDelay(MainActivity.this));
                    super.onAdLoaded();

                    FBSdk.onEnvent(MainActivity.this, "admobload");
                }

                @Override
                public void onAdOpened() {

                    super.onAdOpened();
                }

                @Override
                public void onAdClicked() {
                    isClick = true;
                    super.onAdClicked();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    isLoadError = true;
                    currentMode = load_mode;
                    switchMode(currentMode);

                    FBSdk.onEnvent(MainActivity.this, "admobloaderror" + errorCode);
                }


                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            });
        }

    }

    @Override
    public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative) {

        // Shown through setImView only if no other ad holds the screen and the user hasn't paid.
        if (isShow) {
            return;
        }
        if (isPayed) {
            return;
        }
        setImView(inMobiNative);
    }

    @Override
    public void onAdLoadFailed(@NonNull InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
        isLoadError = true;
        // A failure returns to the wait tip only while no ad is on screen.
        if (!isShow) {
            currentMode = load_mode;
            switchMode(currentMode);
        }
    }

    @Override
    public void onAdFullScreenDismissed(InMobiNative inMobiNative) {

    }

    @Override
    public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {

    }

    @Override
    public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {

    }

    @Override
    public void onUserWillLeaveApplication(InMobiNative inMobiNative) {

    }

    @Override
    public void onAdImpressed(@NonNull InMobiNative inMobiNative) {

    }

    @Override
    public void onAdClicked(@NonNull InMobiNative inMobiNative) {
        isClick = true;
    }

    @Override
    public void onMediaPlaybackComplete(@NonNull InMobiNative inMobiNative) {

    }

    @Override
    public void onAdStatusChanged(@NonNull InMobiNative inMobiNative) {

    }

    private InMobiNative inMobiNative;

    /**
     * Requests both an InMobi native ad and the InMobi banner in the layout; either may claim the
     * screen first.
     */
    private void showImNativeAd() {
        // The native placement id is parsed from a string resource, so a value that isn't numeric
        // throws NumberFormatException here.
        inMobiNative = new InMobiNative(this, Long.parseLong(getString(R.string.im_ad_native_id)), this);
        inMobiNative.load();


        InMobiBanner inMobiBanner = findViewById(R.id.banner);
        inMobiBanner.load();
        setImbannerListener(inMobiBanner);
        // Any touch on the banner counts as a click; returning false still lets the banner handle
        // the touch itself.
        inMobiBanner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isClick = true;
                return false;
            }
        });


    }

    private void setImbannerListener(InMobiBanner inMobiBanner) {
        inMobiBanner.setListener(new InMobiBanner.BannerAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                if (isShow) {
                    return;
                }
                // The banner becomes visible before the paid check; for a paid user it only skips
                // claiming the screen.
                inMobiBanner.setVisibility(View.VISIBLE);
                if (isPayed) {
                    return;
                }
                isShow = true;
                adShowTime = System.currentTimeMillis();

                currentMode = ad_mode;
                nativeAdCallToAction.setVisibility(View.INVISIBLE);
                adll.setVisibility(View.INVISIBLE);
                wait_tip.setVisibility(View.INVISIBLE);
                ad_unit.setVisibility(View.INVISIBLE);
                wait_tip.setVisibility(View.INVISIBLE);

                enterTv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enterTv.setVisibility(View.VISIBLE);
                    }
                }, ConfigUpdater.getEnterDelay(MainActivity.this));

            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                // With InMobi enabled, canEnter needs this flag and isLoadError both set before a
                // failure allows entry.
                isInternalLoadErrorOrAmobbanner = true;
                if (!isShow) {
                    currentMode = load_mode;
                    switchMode(currentMode);
                }
            }

            @Override
            public void onAdDisplayed(InMobiBanner inMobiBanner) {

            }

            @Override
            public void onAdDismissed(InMobiBanner inMobiBanner) {

            }

            @Override
            public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {

            }

            @Override
            public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                isClick = true;
                Log.d(TAG, "onUserLeftApplication: ");
            }

            @Override
            public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                Log.d(TAG, "onAdRewardActionCompleted: ");
            }
        });
    }

    // Decides whether the ad screen may be left and the app entered.
    private boolean canEnter() {
        long time;
        // Never leaves while a billing flow is in progress.
        if (mIPay.isBusy()) {
            return false;
        }


        // Paid users wait only 200 ms after resume; with every ad network off, the wait is 500 ms.
        if (isPayed) {
            time = System.currentTimeMillis() - resumeTime;
            return time > 200;
        } else if (!PlusApp.canShowFbAd && !PlusApp.canShowAdmob && !PlusApp.canShowTwitter && !PlusApp.canShowIM) {
            time = System.currentTimeMillis() - resumeTime;
            return time > 500;
        }

        // An open purchase dialog from goToPay holds the screen.
        if (alertDialog != null && alertDialog.isShowing()) {
            return false;
        }

        // After a click, automatic entry stops; the enter button still launches through
        // dealEnter(true), which skips this check.
        if (isClick || (myAd != null && myAd.used)) {
            return false;
        }
        // A failed ad load lets the user enter at once.
        if (PlusApp.canShowIM) {
            // Both flags are needed: a Facebook failure (isLoadError) plus an InMobi banner
            // failure (isInternalLoadErrorOrAmobbanner) returns true, while a Facebook failure
            // alone does not.
            if (isLoadError && isInternalLoadErrorOrAmobbanner) {
                return true;
            }
        } else if (PlusApp.canShowTwitter && PlusApp.canShowAdmob) {
            Log.d(TAG, "canEnter: loaderror isLoadError=" + isLoadError + ",loaderror isInternalLoadErrorOrAmobbanner=" + isInternalLoadErrorOrAmobbanner);
            // Without InMobi but with MoPub and AdMob both on, the same pair is needed, for
            // example the AdMob banner and the MoPub ad both failing.
            if (isLoadError && isInternalLoadErrorOrAmobbanner) {
                return true;
            }
        } else {
            // In any other setup, isLoadError alone lets the user in.
            if (isLoadError) {
                return true;
            }
        }

        // Example: with show_time 5000, an ad shown at time t allows entry after t+5000 ms; with
        // no ad shown, entry waits totalTime from resume.
        if (isShow) {
            time = System.currentTimeMillis() - adShowTime;
            return time > show_time;

        } else {
            time = System.currentTimeMillis() - resumeTime;
            return time > totalTime;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // hasPause lets onResume tell a return to this screen apart from a first start.
        hasPause = true;
        AppHelper.unregisterPrefListener(this, this);

        // Leaving before entry was allowed is treated like a click, so the delayed check below
        // finishes the screen.
        isClick = !canEnter();

        FBSdk.onPause(this);

        // After 500 ms the screen closes if the launched app opened, on first launch, or after a
        // click or an early exit; otherwise it stays for the next resume.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (isAppOpen || hasSuccess || isFirst || isClick) {
                    myfinish();
                }

            }
        }, 500);
    }

    /**
     * Fills the Facebook native layout. Text fields that come back empty keep the layout's text,
     * and a missing social context or icon hides that view.
     */
    private void setAdView(Ad ad) {
        nativeAd = (NativeAd) ad;
        adll.setVisibility(View.VISIBLE);
        ad_unit.setVisibility(View.VISIBLE);
        String socialContext = nativeAd.getAdSocialContext();
        String adCallToAction = nativeAd.getAdCallToAction();
        String adTitle = nativeAd.getAdTitle();
        String adBody = nativeAd.getAdBody();

        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();


        if (adCoverImage != null) {
            // The cover view is sized with getParams before the image downloads into it.
            nativeAdMedia.setLayoutParams(getParams(adCoverImage.getWidth(), adCoverImage.getHeight()));
            NativeAd.downloadAndDisplayImage(adCoverImage, nativeAdMedia);
        }

        if (!TextUtils.isEmpty(socialContext)) {
            nativeAdSocialContext.setText(socialContext);
        } else {
            nativeAdSocialContext.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(adCallToAction)) {
            nativeAdCallToAction.setText(adCallToAction);
        }

        if (!TextUtils.isEmpty(adTitle)) {
            nativeAdTitle.setText(adTitle);
        }
        if (!TextUtils.isEmpty(adBody)) {
            nativeAdBody.setText(adBody);
        }
        if (adIcon != null) {

            NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
        } else {
            nativeAdIcon.setVisibility(View.INVISIBLE);
        }


        // The previous AdChoicesView is removed, so only one remains after repeated loads within
        // this instance.
        if (child != null) {
            ad_unit.removeView(child);
        }


        child = new AdChoicesView(MainActivity.this, nativeAd, true);

        ad_unit.addView(child, mChoiceLL);


        // Clicks on ad_unit and on the views in nativeClickViews are handled by the Facebook ad.
        nativeAd.registerViewForInteraction(ad_unit, nativeClickViews);

    }

    /**
     * Fills the same layout from an InMobi native ad; socialContext stays null here, so the social
     * context view is always hidden.
     */
    private void setImAdView(InMobiNative nativeAd) {
        adll.setVisibility(View.VISIBLE);
        ad_unit.setVisibility(View.VISIBLE);
        String socialContext = null;
        String adCallToAction = nativeAd.getAdCtaText();
        String adTitle = nativeAd.getAdTitle();
        String adBody = nativeAd.getAdDescription();

        if (nativeAd.getAdIconUrl() != null) {
            Picasso.with(this)
                    .load(nativeAd.getAdIconUrl())
                    .into(nativeAdIcon);
        }


        String image = null;
        int width = 0;
        int height = 0;
        try {
            // The main image comes from the "screenshots" object in the custom JSON; if that key
            // is missing, the JSONException is caught and no main image is set.
            JSONObject jsonObject = nativeAd.getCustomAdContent().getJSONObject("screenshots");
            image = jsonObject.optString("url", null);
            width = jsonObject.optInt("width");
            height = jsonObject.optInt("height");

            if (image != null) {
                LinearLayout.LayoutParams layoutParams = getParams(width, height);
                // Picasso resizes the download to the size from getParams, so it matches the view.
                Picasso.with(this)
                        .load(image)
                        .resize(layoutParams.width, layoutParams.height)
                        .into(nativeAdMedia);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (!TextUtils.isEmpty(socialContext)) {
            nativeAdSocialContext.setText(socialContext);
        } else {
            nativeAdSocialContext.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(adCallToAction)) {
            nativeAdCallToAction.setText(adCallToAction);
        }

        if (!TextUtils.isEmpty(adTitle)) {
            nativeAdTitle.setText(adTitle);
        }
        if (!TextUtils.isEmpty(adBody)) {
            nativeAdBody.setText(adBody);
        }

        // The click is reported through the inMobiNative field, the same object that
        // showImNativeAd loaded and setImView received.
        nativeAdCallToAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClick = true;

                inMobiNative.reportAdClickAndOpenLandingPage();

                Log.e(TAG, "onClick: ");
            }
        });


    }


    /**
     * The result arrives in this activity's onAdLoaded or onError, since newAdAndLoad sets this
     * activity as the listener.
     */
    private void showNativeAd() {
        newAdAndLoad();
        FBSdk.onEnvent(this, "loadad");
    }

    private void newAdAndLoad() {
        nativeAd = new NativeAd(this, getString(R.string.facebook_ad_id));
        nativeAd.setAdListener(this);
        if (AppHelper.isWifiConnected(this)) {
            nativeAd.loadAd();
        } else {
            // Without Wi-Fi the ad is still requested, and the SDK is asked to cache all
            // media.
            nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        }
    }

    private Intent launchIntent;
    private boolean isGoDualing;

    /**
     * Does nothing until the package is in the virtual space; onInstallDone calls it with force
     * after a successful install. force launches at once; otherwise canEnter is checked again
     * every 500 ms until it passes.
     */
    private void dealEnter(final boolean force) {
        if (isAppInstall) {
            // The intent is missing when the install finished after onCreate, so it is built here
            // and the open callback is registered with it.
            if (launchIntent == null) {
                launchIntent = VirtualManager.getInstance().getLaunchIntent(PlusApp.LOAD_PKG, 0);
                VirtualCore.get().setUiCallback(launchIntent, mUiCallback);
            }

            if (force) {
                godual();

            } else if (!canEnter()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dealEnter(force);
                    }
                }, 500);
            } else {
                godual();
            }
        }
    }

    private void godual() {
        // isGoDualing blocks repeated launches; only the retry runnable below clears it.
        if (!isGoDualing) {
            isGoDualing = true;
            VirtualManager.getInstance().launchActivity(launchIntent, 0);
            // For this one package the screen finishes right after the launch, with no retry.
            if (PlusApp.LOAD_PKG.equals("com.whatsapp")) {
                myfinish();
            } else {

                // Launch again up to twice while the app has not reported being opened.
                if (launchCount++ < 2 && !isAppOpen) {
                    // Example: launchCount values 0 and 1 pass, so there are at most three
                    // launches, 1000 ms apart, each only while onAppOpened has not fired.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAppOpen) {
                                isGoDualing = false;
                                godual();
                            }

                        }
                    }, 1000);
                } else {
                    myfinish();
                }
            }
        }
    }

    /**
     * Context.getColor(int) needs API 23. The enter button restyles itself and forces the launch,
     * skipping canEnter.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter:
                enterTv.setTextColor(getColor(R.color.colorPrimaryDarkSkipclick));
                enterTv.getPaint().setFakeBoldText(true);
                dealEnter(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        isLoadError = true;
        // A failed Facebook load marks the load as failed for canEnter, and returns to the wait
        // tip unless another network's ad is shown.
        if (!isShow) {
            currentMode = load_mode;
            switchMode(currentMode);
        }
        FBSdk.onEnvent(this, "adloaderror" + adError.getErrorCode());
        nativeAd = null;
    }

    private int currentMode;

    @Override
    public void onAdLoaded(Ad ad) {
        // Paid users ignore a Facebook ad that arrives late, and so does a screen that another
        // network's ad has already claimed.
        if (isShow || isPayed) {
            return;
        }
        // The ad is wrapped in a CachedAd because showCachedAd takes that type.
        AdService.CachedAd cachedAd = new AdService.CachedAd();
        cachedAd.ad = ad;
        showCachedAd(cachedAd);
        FBSdk.onEnvent(this, "adload");
    }

    /**
     * Runs only while the Facebook flag is on: it claims the screen, switches to ad_mode, fills
     * the views and shows the enter button after the delay.
     */
    private void showCachedAd(AdService.CachedAd cachedAd) {
        if (PlusApp.canShowFbAd && cachedAd != null) {


            isShow = true;
            adShowTime = System.currentTimeMillis();
            currentMode = ad_mode;
            switchMode(currentMode);
            wait_tip.setVisibility(View.INVISIBLE);
            setAdView(cachedAd.ad);
            enterTv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enterTv.setVisibility(View.VISIBLE);
                }
            }, ConfigUpdater.getEnterDelay(this));
        }
    }

    /**
     * Same claim-and-show path as showCachedAd, for the InMobi native ad and gated by canShowIM.
     */
    private void setImView(InMobiNative nativeAd) {
        if (PlusApp.canShowIM) {


            isShow = true;
            adShowTime = System.currentTimeMillis();
            currentMode = ad_mode;
            switchMode(currentMode);
            wait_tip.setVisibility(View.INVISIBLE);
            setImAdView(nativeAd);
            enterTv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enterTv.setVisibility(View.VISIBLE);
                }
            }, ConfigUpdater.getEnterDelay(this));
        }
    }


    private void switchMode(int mode) {
        // Any mode other than the two constants leaves visibility unchanged.
        if (mode == ad_mode) {
            nativeAdCallToAction.setVisibility(View.VISIBLE);
            adll.setVisibility(View.VISIBLE);
            wait_tip.setVisibility(View.INVISIBLE);
            ad_unit.setVisibility(View.VISIBLE);
        } else if (mode == load_mode) {

            adll.setVisibility(View.INVISIBLE);
            wait_tip.setVisibility(View.VISIBLE);
            ad_unit.setVisibility(View.INVISIBLE);
            nativeAdCallToAction.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        isClick = true;
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    private void initAdmob() {
        MobileAds.a(this, getString(R.string.admob_app_id));
    }


    /**
     * Underlines the remove-ads link, wires it to the purchase dialog, and sets its visibility
     * from the paid state.
     */
    private void initPayView() {
        removead = findViewById(R.id.removead);
        removead.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        removead.getPaint().setAntiAlias(true);

        removead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPay();
            }
        });
        setRemoveAdStatus();
    }

    private void setRemoveAdStatus() {
        // The ad flags are turned off first, then the link is hidden when the user has paid.
        setCanShowStatus();
        removead.setVisibility(isPayed ? View.INVISIBLE : View.VISIBLE);
    }

    private void goToPay() {

        // alertDialog is kept in a field because canEnter blocks entry while it shows; a purchase
        // starts only on yes and while billing is idle.
        alertDialog = AppHelper.showConfirmDialog(this, getString(R.string.tip), getString(R.string.pay_tip), new AppHelper.ConfirmCallback() {
            @Override
            public void onResult(boolean yes) {
                alertDialog.dismiss();
                if (yes && !mIPay.isBusy()) {
                    mIPay.purchase();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Billing results go to mIPay; the callback reads the paid state again whatever success
        // says, and turns ads off if the user has now paid.
        mIPay.onActivityResult(requestCode, resultCode, data, new GooglePlayBilling.PurchaseCallback() {
            @Override
            public void onResult(boolean success) {
                isPayed = AppHelper.isPrivacyAccepted(MainActivity.this);


                setCanShowStatus();
                setRemoveAdStatus();


            }
        });

    }

    private boolean hasPause;

    /**
     * Skipped when the package is already installed; installTask does the work through the
     * deferred manager and onInstallDone receives its result.
     */
    private void install() {
        if (!isAppInstall) {
            ThreadUtils.getDeferredManager().when(InstallCallable.create(this)).done(InstallDoneCallback.create(this));
        }

    }

    /**
     * Tries three installs in order: copy from the device install, install for user 0 (creating
     * that user if missing), then install from the source path. preOptimize runs whatever the
     * outcome.
     */
    final Boolean installTask() {
        isAppInstall = VirtualManager.getInstance().installFromInstalled(PlusApp.LOAD_PKG, true);
        if (!isAppInstall) {

            if (VUserManager.get().getUserInfo(0) == null) {

                VUserManager.get().createUser("test", 2);
            }
            isAppInstall = VirtualCore.get().installPackageAsUser(0, PlusApp.LOAD_PKG);
            if (!isAppInstall) {
                String path = VirtualManager.getInstance().getSourcePath(PlusApp.LOAD_PKG);
                isAppInstall = VirtualCore.get().installPackage(path, 4).isSuccess;
            }
        }
        VirtualManager.getInstance().preOptimize(PlusApp.LOAD_PKG, false);
        return isAppInstall;
    }

    final void onInstallDone(Boolean success) {
        // Success forces the launch without waiting for ads. On failure a toast shows and install
        // runs again while countInstall++ < 4: four retries, five attempts in all, then it stops
        // with no message.
        if (success) {
            dealEnter(true);
        } else {
            if (countInstall++ < 4) {
                Toast.makeText(this, "Sorry load fail,try again", Toast.LENGTH_SHORT).show();
                install();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIPay.disconnect();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Key "isp" holds the paid flag. Once the user has paid, the ad and enter button are
        // hidden and the wait tip shows, and the running dealEnter poll then passes canEnter's 200
        // ms paid rule.
        if (TextUtils.equals(key, "isp")) {
            isPayed = AppHelper.isPrivacyAccepted(this);
            setCanShowStatus();
            if (isPayed) {
                setRemoveAdStatus();
                enterTv.setVisibility(View.INVISIBLE);
                adll.setVisibility(View.INVISIBLE);
                wait_tip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When paid, all four static PlusApp flags become false; when unpaid they keep their values,
     * so this never turns a flag back on, and being static they stay off for the whole process.
     */
    private void setCanShowStatus() {

        PlusApp.canShowFbAd = isPayed == true ? false : PlusApp.canShowFbAd;
        PlusApp.canShowAdmob = isPayed == true ? false : PlusApp.canShowAdmob;
        PlusApp.canShowIM = isPayed == true ? false : PlusApp.canShowIM;
        PlusApp.canShowTwitter = isPayed == true ? false : PlusApp.canShowTwitter;
    }

    /**
     * Does nothing while billing is busy. Otherwise it releases the InMobi native ad, cancels
     * every pending runnable on both handlers (entry polls and relaunch retries), and finishes
     * after 1000 ms.
     */
    private void myfinish() {
        if (mIPay != null && mIPay.isBusy()) {
            return;
        }

        if (inMobiNative != null) {
            inMobiNative.destroy();
        }
        mHandler.removeCallbacksAndMessages(null);
        ThreadUtils.getMainHandler().removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    /**
     * Set by onAppOpened; it stops relaunch retries and lets the check in onPause finish the
     * screen.
     */
    private boolean isAppOpen;
}
