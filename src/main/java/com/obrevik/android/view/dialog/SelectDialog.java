/*
 * Shows a non-cancelable dialog that lists string items as tappable rows. Tapping a row toggles
 * its flag in a shared checked array, and that flag drives the row's checkbox drawable and text
 * color. The constructors inflate the layout, then setLayout binds the views, setListener wires
 * the close and choice buttons, and setData builds one row per item with divider lines between
 * rows. An optional "all" row, enabled by addAll, shows whether every row is checked and can check
 * or clear them together. Pressing choice hands the checked array to the listener and dismisses,
 * or shows a one-button message if nothing is checked.
 */
package com.obrevik.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevik.android.R;
import com.obrevik.android.util.DisplayUtils;

/**항목을 다중 선택하기 위한 다이얼로그
 * @see CommonDialog
 */
public class SelectDialog extends Dialog {
	/**
	 * Used for inflation and resources, and cast to Activity when the empty-selection message is
	 * shown.
	 */
	private Context mContext = null;
	private SelectDialogListener mListener = null;

	private TextView mtvTitle = null;
	private Button mbtnClose = null;
	
	private RelativeLayout mrlAll = null;
	private View mvAllCheck = null;
	private TextView mtvAll = null;

	private LinearLayout mll = null;
	private Button mbtnChoice = null;

	/**
	 * Parallel arrays indexed by item position: checkbox views, row labels and checked flags all
	 * share the length of mItems.
	 */
	private View[] mvs = null;
	private TextView[] mtvs = null;
	private String[] mItems = null;
	private boolean[] mCheckedArray;
	private int mImageCheckBoxNormal = -1;
	private int mImageCheckBoxChecked = -1;
	private int mColorRed = -65536;
	private int mColorBlack = -16777216;
	/**
	 * Message for the one-button dialog shown when choice is pressed with nothing checked; the
	 * three-argument constructor leaves it empty.
	 */
	private String eString = "";

	public SelectDialog(Context context, String[] items, SelectDialogListener listener) {
		super(context);
		mContext = context;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_dialog);
		
		mItems = items;
		mListener = listener;
		mImageCheckBoxNormal = R.drawable.btn_check_no;
		mImageCheckBoxChecked = R.drawable.btn_check;
		
		// Order matters: setListener and setData use the views that setLayout finds.
		setLayout();
		setListener();
		setData();
	}


	// extraMessage: 선택된 항목 없이 선택 버튼을 누르면 표시할 메시지
	public SelectDialog(Context context, String[] items, SelectDialogListener listener, String extraMessage) {
		super(context);
		mContext = context;
		eString = extraMessage;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_dialog);

		mItems = items;
		mListener = listener;
		mImageCheckBoxNormal = R.drawable.btn_check_no;
		mImageCheckBoxChecked = R.drawable.btn_check;

		setLayout();
		setListener();
		setData();
	}

	private void setLayout() {
		mtvTitle = (TextView) findViewById(R.id.tv_select_dialog);
		mbtnClose = (Button) findViewById(R.id.btn_select_dialog_close);

		mrlAll = (RelativeLayout) findViewById(R.id.rl_select_dialog_all);
		mvAllCheck = findViewById(R.id.v_select_dialog_all_check);
		mtvAll = (TextView) findViewById(R.id.tv_select_dialog_all);

		mll = (LinearLayout) findViewById(R.id.ll_select_dialog);
		mbtnChoice = (Button) findViewById(R.id.btn_select_dialog_choice);
	}
	
	private void setListener() {
		mbtnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Uses cancel rather than dismiss, so the selection listener is not called.
				cancel();
			}
		});
		mbtnChoice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Any set flag is enough to proceed, e.g. [false, true, false] passes.
				if(!existCheckedItem(mCheckedArray)){
					// Requires the dialog's context to be an Activity, otherwise this cast throws.
					Activity act = (Activity)mContext;
					new CommonDialog(act, null).showDialogOneButton(eString);
				} else{
					// The listener receives the dialog's own array, not a copy.
					mListener.onCheckedPositions(mCheckedArray);
					dismiss();
				}
			}
		});
	}

	private void setData() {
		// With null items no rows are built and the arrays stay null, so the methods that read
		// mCheckedArray would throw.
		if(mItems == null) return;
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		int length = mItems.length;
		mCheckedArray = new boolean[length];
		mvs = new View[length];
		mtvs = new TextView[length];
		
		int lineColor = Color.parseColor("#dddddd");
		// Divider height comes from DisplayUtils.getPX with 1; one params object is shared by
		// every divider.
		LayoutParams lineLp = new LayoutParams(LayoutParams.MATCH_PARENT, (int)DisplayUtils.getPX(mContext, 1));
		View lineView;
		for(int i=0; i<length; i++) {
			// Passing mll with attachToRoot false applies the parent's layout params without
			// adding the row; the row is added after its click listener is set.
			RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.row_select_dialog, mll, false);
			View v = rl.findViewById(R.id.v_row_select_dialog);
			TextView tv = (TextView) rl.findViewById(R.id.tv_row_select_dialog);

			v.setBackgroundResource(mImageCheckBoxNormal);
			tv.setText(mItems[i]);

			mvs[i] = v;
			mtvs[i] = tv;

			final int position = i;
			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 행 선택 상태를 토글하고 전체 선택 표시를 갱신
					if(mCheckedArray[position]){
						mvs[position].setBackgroundResource(mImageCheckBoxNormal);
						tv.setTextColor(mColorBlack);

						mCheckedArray[position] = false;
						// Unchecking any row clears the "all" mark, but only while the all row is
						// shown.
						if(mrlAll.getVisibility()==View.VISIBLE) {
							mvAllCheck.setBackgroundResource(mImageCheckBoxNormal);
							mtvAll.setTextColor(mColorBlack);
						}
					}
					else{
						mvs[position].setBackgroundResource(mImageCheckBoxChecked);
						tv.setTextColor(mColorRed);

						mCheckedArray[position] = true;
						// Checking a row marks "all" only when every row is now checked, e.g. the
						// last unchecked row of three.
						if(mrlAll.getVisibility()==View.VISIBLE && isAllCheck()) {
							mvAllCheck.setBackgroundResource(mImageCheckBoxChecked);
							mtvAll.setTextColor(mColorRed);
						}
					}
				}
			});

			mll.addView(rl);

			// Dividers go only between rows, so n items give n-1 lines.
			if(i < length-1) {
				lineView = new View(mContext);
				lineView.setLayoutParams(lineLp);
				lineView.setBackgroundColor(lineColor);
				mll.addView(lineView);
			}
		}
	}

	public void addAll(String all) {
		// Null or empty text falls back to the R.string.all resource.
		if(TextUtils.isEmpty(all)) {
			all = mContext.getResources().getString(R.string.all);
		}
		mtvAll.setText(all);

		// The initial mark reflects the current flags, so calling this after setBaseCheckedArray
		// shows the right state.
		if(isAllCheck()) {
			mvAllCheck.setBackgroundResource(mImageCheckBoxChecked);
			mtvAll.setTextColor(mColorRed);
		}
		else{
			mvAllCheck.setBackgroundResource(mImageCheckBoxNormal);
			mtvAll.setTextColor(mColorBlack);
		}
		mrlAll.setVisibility(View.VISIBLE);

		mrlAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggle: if every row is checked, clear all of them; otherwise check only the
				// rows still unchecked.
				if(isAllCheck()) {
					int length = mCheckedArray.length;
					for(int i=0; i<length; i++) {
						mCheckedArray[i] = false;
						mvs[i].setBackgroundResource(mImageCheckBoxNormal);
						mtvs[i].setTextColor(mColorBlack);
					}
					mvAllCheck.setBackgroundResource(mImageCheckBoxNormal);
					mtvAll.setTextColor(mColorBlack);
				}
				else {
					int length = mCheckedArray.length;
					for(int i=0; i<length; i++) {
						if(!mCheckedArray[i]) {
							mCheckedArray[i] = true;
							mvs[i].setBackgroundResource(mImageCheckBoxChecked);
							mtvs[i].setTextColor(mColorRed);
						}
					}
					mvAllCheck.setBackgroundResource(mImageCheckBoxChecked);
					mtvAll.setTextColor(mColorRed);
				}
			}
		});
	}

	/**
	 * Returns false at the first unchecked flag; an empty array gives true.
	 */
	public boolean isAllCheck(){
		int length = mCheckedArray.length;
		boolean allCheck = false;
		for(int i=0; i<length; i++) {
			if (!mCheckedArray[i]) return allCheck;
		}
		return allCheck = true;
	}

	public void setTitle(String title) {

		if(mtvTitle != null) {
			mtvTitle.setText(title);
		}
		// Highlights the first row whose label equals the title; only the row's look changes, and
		// mCheckedArray keeps its value.
		for (int i = 0; i < mtvs.length; i++) {
			if (title.equals(mtvs[i].getText().toString())) {
				mtvs[i].setTextColor(Color.RED);
				mvs[i].setBackgroundResource(mImageCheckBoxChecked);
				break;
			}
		}

	}

	/**
	 * Copies flags by position; baseCheckedArray needs at least as many entries as there are
	 * items, and any extra entries are ignored. The "all" mark is recomputed only while that row
	 * is visible.
	 */
	public void setBaseCheckedArray(boolean[] baseCheckedArray){
		int length = mCheckedArray.length;
		boolean allCheck = true;
		for(int i=0; i<length; i++) {
			if(baseCheckedArray[i]){
				mCheckedArray[i] = true;
				mvs[i].setBackgroundResource(mImageCheckBoxChecked);
				mtvs[i].setTextColor(mColorRed);
			}
			else {
				mCheckedArray[i] = false;
				mvs[i].setBackgroundResource(mImageCheckBoxNormal);
				mtvs[i].setTextColor(mColorBlack);
				allCheck = false;
			}
		}

		if(mrlAll.getVisibility() == View.VISIBLE) {
			if (allCheck) {
				mvAllCheck.setBackgroundResource(mImageCheckBoxChecked);
				mtvAll.setTextColor(mColorRed);
			} else {
				mvAllCheck.setBackgroundResource(mImageCheckBoxNormal);
				mtvAll.setTextColor(mColorBlack);
			}
		}
	}

	private boolean existCheckedItem(boolean[] checkedPositions){

		boolean existCheckedItem = false;

		// Once set, the result stays true through the rest of the loop.
		for (int i = 0 ; i < checkedPositions.length; i++){
			if(checkedPositions[i] || existCheckedItem)
				existCheckedItem = true;
		}

		return existCheckedItem;
	}

	/**
	 * Callback for the choice button, given one flag per item in item order.
	 */
	public interface SelectDialogListener {
		public void onCheckedPositions(boolean[] checkedPositions);
	}
}
