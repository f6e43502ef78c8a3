// Stand-in for uk.co.deanwild.materialshowcaseview.MaterialShowcaseView (the MaterialShowcaseView
// library), which no package registry serves. Written from this app's callers.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A full-screen overlay laid over the activity's window: it dims everything except the target's
 * bounds and shows a content text with a dismiss button. It takes every touch while it shows.
 */
public class MaterialShowcaseView extends FrameLayout {

    private static final int MASK_COLOR = 0xCC000000;

    /** Told when the overlay has been dismissed. */
    interface DismissListener {
        void onDismissed(MaterialShowcaseView view);
    }

    private final Activity mActivity;
    private final LinearLayout mTextBox;
    private final TextView mContentView;
    private final Button mDismissButton;
    private final Paint mMaskPaint = new Paint();
    private final Path mMaskPath = new Path();
    private View mTarget;
    private boolean mRectangle;
    private boolean mFullWidth;
    private DismissListener mDismissListener;

    MaterialShowcaseView(Activity activity) {
        super(activity);
        mActivity = activity;
        setClickable(true);
        mMaskPaint.setColor(MASK_COLOR);
        // The target's shape, added to the full-screen rectangle, becomes a hole in the mask.
        mMaskPath.setFillType(Path.FillType.EVEN_ODD);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        mTextBox = new LinearLayout(activity);
        mTextBox.setOrientation(LinearLayout.VERTICAL);
        mTextBox.setPadding(padding, padding, padding, padding);
        mContentView = new TextView(activity);
        mContentView.setTextColor(0xFFFFFFFF);
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTextBox.addView(mContentView);
        mDismissButton = new Button(activity);
        mDismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTextBox.addView(mDismissButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(mTextBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    void setDismissListener(DismissListener listener) {
        mDismissListener = listener;
    }

    /** Lays the overlay over the activity's decor view, with the text in the half the target is not in. */
    void show() {
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        boolean targetOnTop = mTarget == null
                || targetBounds(decor).centerY() < decor.getHeight() / 2;
        ((LayoutParams) mTextBox.getLayoutParams()).gravity =
                targetOnTop ? Gravity.BOTTOM : Gravity.TOP;
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Takes the overlay off the screen and tells the listener. */
    void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (mDismissListener != null) {
            mDismissListener.onDismissed(this);
        }
    }

    /** The target's bounds in the coordinates of the given view. */
    private Rect targetBounds(View relativeTo) {
        int[] target = new int[2];
        int[] origin = new int[2];
        mTarget.getLocationInWindow(target);
        relativeTo.getLocationInWindow(origin);
        int left = target[0] - origin[0];
        int top = target[1] - origin[1];
        return new Rect(left, top, left + mTarget.getWidth(), top + mTarget.getHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        mMaskPath.reset();
        mMaskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (mTarget != null) {
            Rect bounds = targetBounds(this);
            if (mRectangle) {
                if (mFullWidth) {
                    bounds.left = 0;
                    bounds.right = getWidth();
                }
                mMaskPath.addRect(bounds.left, bounds.top, bounds.right, bounds.bottom,
                        Path.Direction.CW);
            } else {
                float radius = (float) Math.hypot(bounds.width(), bounds.height()) / 2;
                mMaskPath.addCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius,
                        Path.Direction.CW);
            }
        }
        canvas.drawPath(mMaskPath, mMaskPaint);
        super.dispatchDraw(canvas);
    }

    /** Builds one showcase overlay for an activity. */
    public static class Builder {

        private final MaterialShowcaseView mView;

        public Builder(Activity activity) {
            mView = new MaterialShowcaseView(activity);
        }

        /** The view left undimmed. */
        public Builder setTarget(View target) {
            mView.mTarget = target;
            return this;
        }

        /** Text of the button that dismisses the overlay. */
        public Builder setDismissText(CharSequence text) {
            mView.mDismissButton.setText(text);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mView.mContentView.setText(text);
            return this;
        }

        /**
         * Highlights the target with a rectangle instead of a circle; with fullWidth the rectangle
         * spans the whole width at the target's height.
         */
        public Builder withRectangleShape(boolean fullWidth) {
            mView.mRectangle = true;
            mView.mFullWidth = fullWidth;
            return this;
        }

        public MaterialShowcaseView build() {
            return mView;
        }
    }
}
