/*
 * Lets the player screen switch user dragging of a bottom sheet on and off through
 * setAllowDragging, which forwards to the Material setDraggable. Both constructors pass straight
 * to the parent; the two-argument one serves layouts inflated from XML.
 */
package com.behavior.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** BottomSheetBehavior whose dragging the player screen switches on and off. */
public class YPYBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public YPYBottomSheetBehavior() {
        super();
    }

    public YPYBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowDragging(boolean allow) {
        setDraggable(allow);
    }
}
