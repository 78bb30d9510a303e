// Stand-in for the MoPub SDK (com.mopub.nativeads): a loaded native ad, a plain text ad with no
// images, put in the renderer's layout with the asked-for texts.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NativeAd {
    private final MoPubStaticNativeAdRenderer renderer;
    private final RequestParameters parameters;

    NativeAd(MoPubStaticNativeAdRenderer renderer, RequestParameters parameters) {
        this.renderer = renderer;
        this.parameters = parameters;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(renderer.viewBinder.layoutId, parent, false);
    }

    /**
     * Only makes the view clickable, while MoPub's prepare also sets up impression and click
     * tracking for the ad.
     */
    public void prepare(View view) {
        view.setClickable(true);
    }

    public void renderAdView(View view) {
        ViewBinder binder = renderer.viewBinder;
        // Fixed sample texts fill the views, where MoPub uses the loaded ad's own content, and no
        // image view is ever set.
        setText(view, binder.titleId, RequestParameters.NativeAdAsset.TITLE, "Sample ad");
        setText(view, binder.textId, RequestParameters.NativeAdAsset.TEXT, "A plain ad from the stand-in network.");
        setText(view, binder.callToActionId, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT, "Open");
    }

    private void setText(View view, int id, RequestParameters.NativeAdAsset asset, String text) {
        View target = view.findViewById(id);
        if (target instanceof TextView && (parameters == null || parameters.desiredAssets.contains(asset))) {
            ((TextView) target).setText(text);
        }
    }
}
