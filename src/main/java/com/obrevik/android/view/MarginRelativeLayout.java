/*
 * A RelativeLayout that sends every touch to its listener and consumes it, while it is marked open
 * with setOpenState and has a listener. In that state its children receive no touches; otherwise
 * touches are dispatched normally.
 */
package com.obrevik.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.obrevik.android.listener.OnObrevikTouchListener;

public class MarginRelativeLayout extends RelativeLayout {
	private boolean isOpen = false; 
	private OnObrevikTouchListener mListener = null;
	
	public MarginRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isOpen && mListener != null) {
			mListener.onTouch(ev);
			// Returning true claims the gesture, so later move and up events arrive here too while
			// the layout stays open.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	public void setOpenState(boolean isOpen) {
		this.isOpen = isOpen;
	}
	
	public void setOnObrevikTouchListener(OnObrevikTouchListener listener) {
		mListener = listener;
	}
	
}
