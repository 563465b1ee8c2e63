/*
 * RecyclerView that, when its height is wrap_content, measures against a very large AT_MOST height
 * so it takes the full height of its content.
 */
package com.torvazo.fsexplorer.comps;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class WrapRecyclerView extends RecyclerView {

    public WrapRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {
        int spec = heightSpec;
        // Let the list grow to its full content height when wrapping
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // Shifted right by 2 because MeasureSpec keeps the mode in the top two bits, so the
            // size must fit in 30 bits.
            spec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, spec);
    }
}
