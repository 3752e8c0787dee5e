/* Stand-in for Google Mobile Ads (served only with Google Play services): an ad service is not rebuilt. A request
 * "loads" on the next turn of the main loop and reports loaded; an interstitial shows nothing but logs that it was shown;
 * an AdView shows nothing, at a banner's height (50dp). */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int banner = Math.round(50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(banner, heightMeasureSpec));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored here; the real AdView sends it to fetch a banner and can also report
     * failure through onAdFailedToLoad.
     */
    public void loadAd(AdRequest request) {
        StandInRequest.load(new StandInRequest.Loaded() {
            @Override
            public void loaded() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }
}
