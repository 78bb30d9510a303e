// Stand-in for the MoPub SDK (com.mopub.nativeads): the native ad loader's listener.
package com.mopub.nativeads;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
