/*
 * Makes the autocomplete field report a lifted finger over one of its compound drawables to a
 * listener as a LEFT, TOP, RIGHT or BOTTOM tap. onTouchEvent checks only on ACTION_UP and only
 * with a listener set, and drawableAt maps the touch point to a side. A hit is consumed after the
 * field's own gesture is cancelled; every other touch goes to the normal field handling.
 */
package com.garretia.quickshop.customedittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView that reports taps on its compound drawables to a
 * DrawableClickListener.
 */
public class CustomEditText extends AutoCompleteTextView {

    private DrawableClickListener clickListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
            // Only the lift is tested, so a press that starts in the text and ends over a drawable
            // still counts as a tap on that drawable.
            DrawableClickListener.DrawablePosition target = drawableAt(event.getX(), event.getY());
            if (target != null) {
                // Cancel the gesture in the field itself (pressed state, long press), then report
                // the tap and consume it.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                clickListener.onClick(target);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** The side whose drawable lies under (x, y), or null; drawables are left, top, right, bottom. */
    private DrawableClickListener.DrawablePosition drawableAt(float x, float y) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable left = drawables[0], top = drawables[1], right = drawables[2], bottom = drawables[3];
        // Sides are tested in the order right, left, top, bottom, so in a corner the horizontal
        // drawable wins. Example: width 300, right padding 10 and an icon 48 wide give a hit zone
        // from x = 242 to the edge. Zones use the drawable bounds, so a drawable without bounds
        // set has a zero-width zone.
        if (right != null && x >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            return DrawableClickListener.DrawablePosition.RIGHT;
        }
        if (left != null && x <= getPaddingLeft() + left.getBounds().width()) {
            return DrawableClickListener.DrawablePosition.LEFT;
        }
        if (top != null && y <= getPaddingTop() + top.getBounds().height()) {
            return DrawableClickListener.DrawablePosition.TOP;
        }
        if (bottom != null && y >= getHeight() - getPaddingBottom() - bottom.getBounds().height()) {
            return DrawableClickListener.DrawablePosition.BOTTOM;
        }
        return null;
    }
}
