/*
 * A drag controller for DragSortListView that keeps a dragged item inside its category section.
 * When the float view is created, it records the item's posSortFrom and posSortTo, the list
 * positions of the rows just above and below its section. On each drag move, it clamps the float
 * view between those rows when they are on screen.
 */
package com.garretia.quickshop.other;

import android.graphics.Point;
import android.view.View;

import com.garretia.quickshop.adapter.SecondLVAdapter;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public class SectionController extends DragSortController {

    DragSortListView mDslv;
    SecondLVAdapter mAdapter;
    private int mDivPosTop;
    private int mDivPosBottom;

    public SectionController(DragSortListView dslv, SecondLVAdapter mAdapter) {
        super(dslv);
        mDslv = dslv;
        this.mAdapter = mAdapter;
    }

    @Override
    public View onCreateFloatView(int position) {
        // These are adapter positions; the first section has -1 here, meaning no row above it.
        mDivPosTop = mAdapter.getItem(position).getPosSortFrom();
        mDivPosBottom = mAdapter.getItem(position).getPosSortTo();
    	
        return super.onCreateFloatView(position);
    }

    /**
     * Empty and with no super call, so the inherited handling is skipped.
     */
    @Override
    public void onDestroyFloatView(View floatView) {
    }

    @Override
    public void onDragFloatView(View floatView, Point floatPoint, 
            Point touchPoint) {

        int first = mDslv.getFirstVisiblePosition();
        int lvDivHeight = mDslv.getDividerHeight();

        // getChildAt takes an index among the visible children, so the position is shifted by the
        // first visible one. Off-screen or -1 positions give null and leave that side unclamped.
        View divTop = mDslv.getChildAt(mDivPosTop - first);
        View divBottom = mDslv.getChildAt(mDivPosBottom - first);
        
        if (divTop != null) {
            // don't allow floating View to go above
            // section divider
            final int limit = divTop.getBottom() + lvDivHeight;
            if (floatPoint.y < limit) {
                floatPoint.y = limit;
            }
        }

        if (divBottom != null) {
            // don't allow floating View to go below section divider
            final int limit = divBottom.getTop() - lvDivHeight - floatView.getHeight();
            if (floatPoint.y > limit) {
                floatPoint.y = limit;
            }
        }
    }
}
