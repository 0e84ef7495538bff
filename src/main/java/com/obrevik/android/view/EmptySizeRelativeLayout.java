/*
 * Reports height changes of a RelativeLayout to one listener: a shrink passes the new height, and
 * a growth passes nothing. Changes from or to zero height are skipped, so the first layout pass
 * and a collapse to zero fire no callback.
 */
package com.obrevik.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class EmptySizeRelativeLayout extends RelativeLayout {
    private OnEmptySizeChangeListener mListener = null;

    public interface OnEmptySizeChangeListener {
        public void onSizeIncrease();
        public void onSizeDecrease(int screenHeight);
    }

    public EmptySizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0 || h == 0) return;
        if (mListener != null) {
            // Only heights are compared, so a width-only change fires nothing.
            if (oldh > h) {
                mListener.onSizeDecrease(h);
            } else if (oldh < h) {
                mListener.onSizeIncrease();
            }
        }
    }

    public void setOnEmptySizeChangeListener(OnEmptySizeChangeListener listener) {
        mListener = listener;
    }
}
