// Stand-in for uk.co.deanwild.materialshowcaseview.ShowcaseConfig (the MaterialShowcaseView
// library), which no package registry serves. Written from this app's callers.
package uk.co.deanwild.materialshowcaseview;

/** Settings shared by the items of a showcase sequence. */
public class ShowcaseConfig {

    private long mDelay;

    public ShowcaseConfig() {
    }

    /** Wait, in milliseconds, before each item of the sequence shows. */
    public void setDelay(long delayMillis) {
        mDelay = delayMillis;
    }

    long getDelay() {
        return mDelay;
    }
}
