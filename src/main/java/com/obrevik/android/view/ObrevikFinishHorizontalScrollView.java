/*
 * A HorizontalScrollView that waits for scrolling to settle after the finger lifts within the
 * first item width, then snaps to the nearest multiple of that width. setItemWidth must be given a
 * nonzero width, or no snapping happens.
 */
package com.obrevik.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ObrevikFinishHorizontalScrollView extends HorizontalScrollView {
	private int mItemWidth = 0;
	private int intitPosition = 0;

	public interface OnObrevikHorizontalScrollViewStateListener {
		public void onOpen();
		public void onClose();
	}

	public ObrevikFinishHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				int x = getScrollX();

				// Only a release strictly between 0 and mItemWidth starts the wait; a release at 0
				// or beyond the first width posts nothing.
				if (x > 0 && x < mItemWidth ) {
					intitPosition = x;
					// The runnable runs after super has handled this up event, so any fling that
					// super starts is seen as movement.
					post(mRunnable);
				}
				break;
			default :
				break;
		}// end switch

		return super.onTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}


	public void setItemWidth(int w) {
		mItemWidth = w;
	}


	// 가장 가까운 아이템 경계로 부드럽게 스크롤
	private void checkStop(int moveValue) {
		if (mItemWidth == 0) return;
		
		int half = mItemWidth / 2;
		int left = moveValue % mItemWidth;
		int page = moveValue / mItemWidth;
		
		// With width 200 the half is 100. A stop at 130 snaps to 200, while a stop at 90 or at
		// exactly 100 snaps to 0.
		if (left > half) 
			moveValue = (page + 1) *  mItemWidth;
		else
			moveValue = page *  mItemWidth;
	
		smoothScrollTo(moveValue, 0);
	}

	// 스크롤이 멈출 때까지 반복해서 확인
	private Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			int x = getScrollX();
			// Two equal reads one queue pass apart mean the scroll has stopped. Otherwise the new
			// position is stored and the check is posted again.
			if (intitPosition - x == 0) {	
				checkStop(x);
			}
			else {
				intitPosition = getScrollX();
				post(mRunnable);
			}
		}
	};


	public void checkStop() {
		int x = getScrollX();
		checkStop(x);
	}
}
