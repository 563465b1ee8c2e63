/*
 * Grid that, under a wrap_content height, measures with a huge AT_MOST bound so it grows to fit
 * all its rows instead of scrolling; shifting by 2 keeps the size clear of MeasureSpec's two mode
 * bits.
 */
package com.torvazo.common.comps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class WrapGridView extends GridView {
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) : heightMeasureSpec);
    }

    public WrapGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
