/*
 * A horizontal panel that counts as open when scrolled to its left edge and as closed anywhere
 * else. Touches never scroll it; only open, close and openOrClose move it, through fullScroll.
 * onScrollChanged records the direction of each move in mState and reports edge crossings.
 * Reaching 0 calls onOpen on the state listener, and leaving 0 calls onClose on both the state and
 * the finish listener.
 */
package com.obrevik.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ObrevikHorizontalScrollView extends HorizontalScrollView {
	private boolean isOpen = false;
	private int mItemWidth = 0;
	private int intitPosition = 0;
	/**
	 * 0 for no move, -1 when the scroll position grew, and 1 when it shrank.
	 */
	private int mState= 0;

	public interface OnObrevikHorizontalScrollViewStateListener {
		public void onOpen();
		public void onClose();
	}

	private OnObrevikHorizontalScrollViewStateListener mStateListener = null;
	private OnObrevikHorizontalScrollViewStateListener mFinishListener = null;

	// 스크롤이 멈출 때까지 반복해서 확인
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			int x = getScrollX();
			if (intitPosition - x == 0) {
				checkStop(x);
			}
			else {
				intitPosition = getScrollX();
				post(mRunnable);
			}
		}
	};

	public ObrevikHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 터치로는 스크롤되지 않도록 모든 터치 이벤트를 소비한다.
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

		super.onScrollChanged(l, t, oldl, oldt);

		if (l == oldl) {
			mState = 0;
		} else if (l > oldl) {
			mState = -1;
		} else {
			mState = 1;
		}

		// 이벤트
		if (l == 0) {
			// The isOpen check makes each callback fire once per crossing, not on every scroll
			// step at the edge.
			if (!isOpen) {
				if (mStateListener != null)
					mStateListener.onOpen();
			}
			isOpen = true;
		} else {
			if (isOpen) {
				if (mStateListener != null)
					mStateListener.onClose();
				if (mFinishListener != null)
					mFinishListener.onClose();
			}
			isOpen = false;
		}
	}// end onScrollChanged


	public void setOnObrevikHorizontalScrollViewStateListener(OnObrevikHorizontalScrollViewStateListener listener) {
		mStateListener = listener;
	}


	public void setOnObrevikHorizontalScrollViewFinishListener(OnObrevikHorizontalScrollViewStateListener listener) {
		mFinishListener = listener;
	}


	public void setItemWidth(int w) {
		mItemWidth = w;
	}

	/**
	 * When open it scrolls to the right end, which closes it; when closed it scrolls to the left
	 * edge, which opens it.
	 */
	public void openOrClose() {
		if (isOpen)
			fullScroll(HorizontalScrollView.FOCUS_RIGHT);
		else
			fullScroll(HorizontalScrollView.FOCUS_LEFT);
	}

	public void open() {
		fullScroll(HorizontalScrollView.FOCUS_LEFT);
	}

	public void close() {
		fullScroll(HorizontalScrollView.FOCUS_RIGHT);
	}

	/**
	 * The finish listener set here stays for later crossings until it is replaced.
	 */
	public void openOrClose(OnObrevikHorizontalScrollViewStateListener listener) {
		mFinishListener = listener;
		openOrClose();
	}

	private void checkStop(int moveValue) {
		if (mItemWidth == 0) return;
		if (mState == 0) return;

		// With width 200, tenth is 20 and nine is 180; integer division gives width 205 the same
		// values.
		int tenth = mItemWidth / 10;
		int nine	= tenth * 9;

		// When moving left (state 1), a stop past 180 goes back to the right end and any other
		// stop goes to the left edge. When moving right, a stop under 20 goes back to the left
		// edge and any other stop goes to the right end.
		if (mState == 1) {
			// 이동했는데 왼쪽에서 왼쪽으로 이동이면 그전 자리로 되돌린다.
			if (moveValue > nine)
				fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			else
				fullScroll(HorizontalScrollView.FOCUS_LEFT);
		}
		else {
			// 이동했는데 오른쪽에서 오른쪽으로 이동했으면 그전 자리로 되돌린다.
			if (moveValue < tenth)
				fullScroll(HorizontalScrollView.FOCUS_LEFT);
			else
				fullScroll(HorizontalScrollView.FOCUS_RIGHT);
		}
	}

	public boolean isOpen() {
		return isOpen;
	}

}
