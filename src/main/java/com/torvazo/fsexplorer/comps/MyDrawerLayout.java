/*
 * Drawer layout that remembers when its start or end drawer is locked open. While locked, it
 * ignores programmatic open and close calls for that drawer and limits touch interception. Both
 * drawers must be registered with setStartView and setEndView before setDrawerLockMode is called,
 * since that method reads both views' layout params. Runtime errors while drawing children are
 * swallowed.
 */
package com.torvazo.fsexplorer.comps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class MyDrawerLayout extends DrawerLayout {

    private View endView;

    private boolean endViewLocked;

    private View startView;

    private boolean startViewLocked;

    public MyDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void openDrawer(View view, boolean peeking) {
        // Skipped while locked, so the locked drawer keeps its current state.
        if ((startViewLocked && view == startView) || (endViewLocked && view == endView)) {
            return;
        }
        super.openDrawer(view, peeking);
    }

    @Override
    public void setDrawerLockMode(int state, int edgeGravity) {
        super.setDrawerLockMode(state, edgeGravity);
        // Only the drawer on the given edge changes; start and end are compared as left and right.
        int layoutDirection = getLayoutDirection();
        int edge = Gravity.getAbsoluteGravity(edgeGravity, layoutDirection);
        int startViewGravity = Gravity.getAbsoluteGravity(((DrawerLayout.LayoutParams) startView.getLayoutParams()).gravity, layoutDirection);
        int endViewGravity = Gravity.getAbsoluteGravity(((DrawerLayout.LayoutParams) endView.getLayoutParams()).gravity, layoutDirection);
        if (edge == startViewGravity) {
            // Value 2 is DrawerLayout.LOCK_MODE_LOCKED_OPEN. Any other mode clears the flag, so
            // unlocking re-enables open and close.
            startViewLocked = state == 2;
        }
        if (edge == endViewGravity) {
            endViewLocked = state == 2;
        }
    }

    @Override
    public void closeDrawer(View view, boolean animate) {
        if ((startViewLocked && view == startView) || (endViewLocked && view == endView)) {
            return;
        }
        super.closeDrawer(view, animate);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With a drawer locked, touches go straight to the content unless the opposite drawer is
        // open, in which case the superclass handles them as usual.
        if ((startViewLocked && isDrawerOpen(endView) == false) || (endViewLocked && isDrawerOpen(startView) == false)) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Ignores runtime errors thrown while drawing a child.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        try {
            return super.drawChild(canvas, child, drawingTime);
        } catch (RuntimeException e) {
        }
        // Reports the child as drawn even after a swallowed exception.
        return true;
    }

    public void setEndView(View endView) {
        this.endView = endView;
    }

    public void setStartView(View startView) {
        this.startView = startView;
    }
}
