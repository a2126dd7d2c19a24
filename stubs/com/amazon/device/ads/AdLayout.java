/* Stand-in for the Amazon Mobile Ads SDK, which no registry serves: it shows no ad. */
package com.amazon.device.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The banner: every load ends in no fill. */
public class AdLayout extends FrameLayout implements Ad {

    private DefaultAdListener listener = new DefaultAdListener();

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        listener.onAdFailedToLoad(this, new AdError(AdError.ErrorCode.NO_FILL));
    }
}
