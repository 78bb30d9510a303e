/*
 * Keeps a static queue of preloaded Facebook native ads that other code takes from through getAd.
 * onCreate schedules three loads and starts a repeating CHECK_CACHE message on mHandler. Each
 * successful load appends a timestamped CachedAd, and each failure schedules one new load 30
 * seconds later. check drops expired entries, tops the queue up when fewer than two remain, and
 * then schedules itself again.
 */
package com.dalrozo.what.va;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dalrozo.what.util.AppHelper;
import com.dalrozo.what.util.ConfigUpdater;
import com.dual.wapp.plus.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class AdService extends Service implements AdListener {

    /**
     * Static, so the queue is shared with getAd callers outside the service instance; ads are
     * appended in load order, so index 0 is always the oldest.
     */
    private static List<CachedAd> mAds = new ArrayList<>();

    private static int waitTime;
    /**
     * 25 minutes in milliseconds; getAd and check both treat an entry older than this as expired.
     */
    static int cacheTime = 1000 * 60 * 25;
    private String facebookAdId;
    public static boolean isFirst=true;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        waitTime = ConfigUpdater.getTotalTime(this);
        facebookAdId = getString(R.string.facebook_ad_id);
        // With 3, the loads are posted at 0, 15 and 30 seconds.
        newAdAndLoad(3);
        mHandler.sendEmptyMessageDelayed(CHECK_CACHE,1000*60);
    }

    public void newAdAndLoad(int size){
        for(int i=0;i<size;i++){
            // Load i is delayed by 15000*i ms, so even the first one runs on a later handler turn,
            // not inside this call.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    NativeAd ad = new NativeAd(AdService.this, facebookAdId);
                    ad.setAdListener(AdService.this);
                    if(AppHelper.isWifiConnected(AdService.this)){
                        ad.loadAd();
                    }else{
                        // Off Wi-Fi, the load asks for all media to be cached.
                        ad.loadAd(NativeAd.MediaCacheFlag.ALL);
                    }
                }
            },15000*i);
        }
    }

    public static class CachedAd {
        public boolean used = false;
        public long timestamp;
        public Ad ad;
    }

    final int CHECK_CACHE =1;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK_CACHE: {
                    check();
                }
                break;

            }
        }
    };

    // Takes the oldest cached ad, discarding any that have expired.
    public static CachedAd getAd() {
        CachedAd ca = null;
        while (true) {
            try {
                if(!mAds.isEmpty()){
                    Log.d("sunshine","getAd: size="+mAds.size());
                    ca = mAds.get(0);
                    mAds.remove(0);
                    // The expired entry has already been removed, so continuing moves on to the
                    // next oldest.
                    if (System.currentTimeMillis() - ca.timestamp > cacheTime) {
                        continue;
                    }
                    return ca;
                }else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On an exception, the last entry taken is returned, or null if none was taken.
                return ca;
            }
        }
    }

    private void check() {
        if (!mAds.isEmpty()) {
            // Walking backwards keeps the indexes that are still to be visited valid after a
            // removal.
            for (int i = mAds.size() - 1; i >= 0; i--) {
                if (System.currentTimeMillis() - mAds.get(i).timestamp > cacheTime) {
                    mAds.remove(i);
                }
            }
        }
        int size = mAds.size();
        Log.e("sunshine","check: adsize="+size);
        if (size < 2) {
            newAdAndLoad(1);
            Log.e("sunshine","getNext ");
        }
        // An empty queue is rechecked after 10 seconds, otherwise after a minute; for example,
        // size 1 starts one load and rechecks in 60 seconds.
        mHandler.sendEmptyMessageDelayed(CHECK_CACHE, size==0?10000:1000*60);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // This clears pending loads, checks and retries.
        mHandler.removeCallbacksAndMessages(null);
    }

    private boolean destroyed;

    @Override
    public void onError(Ad ad, final AdError adError) {
        // A load still in flight when the service stops does not start the retries again.
        if (destroyed) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                newAdAndLoad(1);
                Log.e("sunshine","onError: "+adError.getErrorCode()+",mess="+adError.getErrorMessage());
            }
        },1000*30);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.e("sunshine","onAdLoaded: ");
        CachedAd ca = new CachedAd();
        // Expiry is measured from when the load finished, not from when it was requested.
        ca.timestamp = System.currentTimeMillis();
        ca.ad = ad;
        mAds.add(ca);
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

}
