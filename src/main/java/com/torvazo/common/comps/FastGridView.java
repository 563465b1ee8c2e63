/*
 * A GridView that sets a minimum touch target for its fast-scroll handle by writing a non-public
 * field of the framework's fast scroller through reflection. The target defaults to 20dp converted
 * to pixels. It is written again after every setFastScrollEnabled call and every change to the
 * target size, and any failure of the reflective write is ignored.
 */
package com.torvazo.common.comps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import java.lang.reflect.Field;

import app.files2.AppUtils;
import app.files2.Reflection;

public class FastGridView extends GridView {

    private int minimumTouchTarget;

    public FastGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int dp = 20;
        setMinimumTouchTarget(AppUtils.dpToPx(getResources(), dp));
    }

    private void updateFastScrollTouchTarget() {
        try {
            // Reads the non-public mFastScroll field declared on AbsListView. If it is null,
            // getClass throws, and the catch below turns this into a silent no-op.
            Object fastScroller = Reflection.readField(AbsListView.class, this, "mFastScroll");
            Class<?> superClass = fastScroller.getClass();
            // The field is looked up on the scroller's runtime class, not on a fixed type.
            Field minTouchTarget = Reflection.getField(superClass, "mMinimumTouchTarget");
            minTouchTarget.setInt(fastScroller, minimumTouchTarget);
        }
        catch (Exception e) {
            // Do nothing. We simply won't update the touch target size
        }
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        super.setFastScrollEnabled(enabled);
        // Written after super enables fast scrolling, so the field is set on the scroller the
        // framework currently holds.
        updateFastScrollTouchTarget();
    }

    public void setMinimumTouchTarget(int minimumTouchTarget) {
        this.minimumTouchTarget = minimumTouchTarget;
        updateFastScrollTouchTarget();
    }
}
