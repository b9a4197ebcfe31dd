// Stand-in for the Facebook Audience Network SDK (not served here): a native ad with fixed
// placeholder texts that "loads" at once, no network.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {
    private NativeAdListener listener;
    private boolean loaded;
    private boolean impressionLogged;

    public NativeAd(Context context, String placementId) {
        // No network: the context and placement id are not needed.
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // isAdLoaded is true from this call on, before onAdLoaded runs; the real SDK reports true
        // only once loading has finished.
        loaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdvertiserName() {
        return "Sponsored";
    }

    public String getAdBodyText() {
        return "Advertisement";
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public void registerViewForInteraction(View container, AdIconView icon) {
        registerViewForInteraction(container, icon, Collections.<View>singletonList(container));
    }

    public void registerViewForInteraction(View container, AdIconView icon, List<View> clickables) {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        };
        if (clickables != null) {
            for (View view : clickables) {
                if (view != null) {
                    view.setOnClickListener(onClick);
                }
            }
        }
        if (!impressionLogged) {
            impressionLogged = true;
            if (listener != null) {
                listener.onLoggingImpression(this);
            }
        }
    }
}
