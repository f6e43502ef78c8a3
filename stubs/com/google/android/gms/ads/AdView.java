// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK), which no package
// registry serves. Plain: a grey banner with the word "Ad"; it makes no network call.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** A placeholder banner: a full-width grey bar, 50dp high, that reads "Ad" once an ad is loaded. */
public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFFBDBDBD);
        setTextColor(0xFF212121);
        setGravity(Gravity.CENTER);
        setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics()));
    }

    /** "Loads" at once: the placeholder text shows. */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }

    /** Nothing runs in the background, so there is nothing to pause. */
    public void pause() {
    }

    /** Nothing runs in the background, so there is nothing to resume. */
    public void resume() {
    }

    /** Takes the whole width it is offered, like a banner. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
