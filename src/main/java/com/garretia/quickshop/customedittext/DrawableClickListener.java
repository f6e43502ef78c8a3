/*
 * Callback contract reporting which side's drawable of a view was tapped.
 */
package com.garretia.quickshop.customedittext;

public interface DrawableClickListener {
    public static enum DrawablePosition {TOP, BOTTOM, LEFT, RIGHT};
    public void onClick(DrawablePosition target);
}
