// Stand-in for the MoPub SDK (com.mopub.nativeads): why a native ad load failed.
package com.mopub.nativeads;

public enum NativeErrorCode {
    CONNECTION_ERROR
}
