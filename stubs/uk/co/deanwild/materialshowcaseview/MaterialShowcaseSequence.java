// Stand-in for uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence (the
// MaterialShowcaseView library), which no package registry serves. Written from this app's callers.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Showcase overlays shown one after another, each after the configured delay and each once the
 * previous one is dismissed. A sequence id shows once: after its last item it is marked fired in
 * SharedPreferences, and start() then does nothing, also after a restart.
 */
public class MaterialShowcaseSequence {

    /** Ids of the sequences now showing in each activity, so one started twice shows once. */
    private static final Map<Activity, Set<String>> sRunning = new WeakHashMap<>();

    /** Whether this sequence id has been shown; setFired() marks it shown at once. */
    public PrefsManager mPrefsManager;

    private final Activity mActivity;
    private final String mId;
    private final Queue<MaterialShowcaseView> mItems = new LinkedList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ShowcaseConfig mConfig = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        mActivity = activity;
        mId = sequenceId;
        mPrefsManager = new PrefsManager(activity, sequenceId);
    }

    public void setConfig(ShowcaseConfig config) {
        mConfig = config;
    }

    /** Adds an item that highlights target, with the content text and the dismiss button's text. */
    public void addSequenceItem(View target, String content, String dismissText) {
        addSequenceItem(new MaterialShowcaseView.Builder(mActivity)
                .setTarget(target)
                .setContentText(content)
                .setDismissText(dismissText)
                .build());
    }

    public void addSequenceItem(MaterialShowcaseView item) {
        mItems.add(item);
    }

    /** Shows the first item, unless this id has fired or is already showing in this activity. */
    public void start() {
        if (mPrefsManager.hasFired()) {
            return;
        }
        Set<String> running = sRunning.get(mActivity);
        if (running == null) {
            running = new HashSet<>();
            sRunning.put(mActivity, running);
        }
        if (!running.add(mId)) {
            return;
        }
        showNext();
    }

    /** Shows the next item after the delay, or, when none is left, marks the sequence fired. */
    private void showNext() {
        final MaterialShowcaseView item = mItems.poll();
        if (item == null) {
            mPrefsManager.setFired();
            sRunning.get(mActivity).remove(mId);
            return;
        }
        item.setDismissListener(new MaterialShowcaseView.DismissListener() {
            @Override
            public void onDismissed(MaterialShowcaseView view) {
                showNext();
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                item.show();
            }
        }, mConfig.getDelay());
    }
}
