// Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (the jfeinstein10 SlidingMenu
// library), which no package registry serves. Written from this app's callers: a left menu pane
// laid over the activity's content, opened and closed by toggle() or by a swipe from the left edge.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A layout that holds the activity's content and a hidden menu pane. The pane covers the left part
 * of the screen (the screen width minus the behind offset) while the menu is showing; the rest of
 * the content is dimmed, and a tap there closes the menu.
 */
public class SlidingMenu extends RelativeLayout {

    /** The menu opens from the left. */
    public static final int LEFT = 0;
    /** A swipe may open the menu (here: a swipe to the right starting at the left edge). */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** attachToActivity style: the menu slides over the activity's content view. */
    public static final int SLIDING_CONTENT = 1;

    /** Width of the left edge, in dp, from which a swipe opens the menu. */
    private static final int EDGE_DP = 24;

    /** Told each time the menu opens. */
    public interface OnOpenedListener {
        void onOpened();
    }

    private final FrameLayout mMenuPane;
    private final View mShade;
    private final View mShadow;
    private int mBehindOffset;
    private int mTouchMode;
    private boolean mShowing;
    private OnOpenedListener mOpenedListener;
    private float mDownX;
    private float mDownY;
    private boolean mEdgeDown;

    public SlidingMenu(Context context) {
        super(context);
        mShade = new View(context);
        mShade.setBackgroundColor(0xFF000000);
        mShade.setAlpha(0f);
        mShade.setVisibility(GONE);
        mShade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        addView(mShade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mMenuPane = new FrameLayout(context);
        // Touches on the pane must not reach the content below it.
        mMenuPane.setClickable(true);
        mMenuPane.setVisibility(GONE);
        addView(mMenuPane, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mShadow = new View(context);
        mShadow.setVisibility(GONE);
        addView(mShadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
    }

    /** Only LEFT is used: the menu always opens from the left. */
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchMode = touchMode;
    }

    /** Width of the shadow drawn at the right edge of the open menu pane. */
    public void setShadowWidthRes(int resId) {
        mShadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
        mShadow.requestLayout();
    }

    public void setShadowDrawable(int resId) {
        mShadow.setBackgroundDrawable(getResources().getDrawable(resId));
    }

    /** Width of the content left uncovered at the right while the menu is showing. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** How dark (0..1) the uncovered content gets while the menu is showing. */
    public void setFadeDegree(float degree) {
        mShade.setAlpha(degree);
    }

    /**
     * Moves the activity's content view into this layout, under the hidden menu pane, and puts
     * this layout in its place in the window's content frame.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The pane gets the window's background, so the content does not show through it.
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.windowBackground});
        Drawable background = a.getDrawable(0);
        a.recycle();
        mMenuPane.setBackgroundDrawable(background);
    }

    /** Inflates the given layout into the menu pane, replacing what it held. */
    public void setMenu(int layoutRes) {
        mMenuPane.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, mMenuPane, true);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public boolean isMenuShowing() {
        return mShowing;
    }

    /** Opens the menu if it is closed, closes it otherwise. */
    public void toggle() {
        mShowing = !mShowing;
        int visibility = mShowing ? VISIBLE : GONE;
        mShade.setVisibility(visibility);
        mMenuPane.setVisibility(visibility);
        mShadow.setVisibility(visibility);
        if (mShowing && mOpenedListener != null) {
            mOpenedListener.onOpened();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pane spans the width minus the behind offset; the shadow sits right next to it.
        int paneWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
        mMenuPane.getLayoutParams().width = paneWidth;
        ((LayoutParams) mShadow.getLayoutParams()).leftMargin = paneWidth;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return openBySwipe(ev);
    }

    /** Reached when no child takes the touch: follows a swipe that starts at the left edge. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        openBySwipe(ev);
        return !mShowing && mEdgeDown;
    }

    /**
     * With TOUCHMODE_FULLSCREEN, a swipe to the right that starts at the left edge opens the menu.
     * Answers true when this event opened it.
     */
    private boolean openBySwipe(MotionEvent ev) {
        if (mShowing || mTouchMode != TOUCHMODE_FULLSCREEN) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mEdgeDown = mDownX < EDGE_DP * getResources().getDisplayMetrics().density;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = Math.abs(ev.getY() - mDownY);
                if (mEdgeDown && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && dx > dy) {
                    mEdgeDown = false;
                    toggle();
                    return true;
                }
                break;
        }
        return false;
    }
}
