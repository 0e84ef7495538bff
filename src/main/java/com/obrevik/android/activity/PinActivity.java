/*
 * Runs a four-digit PIN keypad in three modes chosen by the "mode" extra. In login mode the entry
 * is checked against a PIN passed in the intent and a result is returned. In foreground mode the
 * same check, or a biometric success, simply closes the screen. Any other mode value has a new PIN
 * typed twice and stored in preferences. The twelve buttons call inputPinCode, resetPinCode and
 * removePinCode, which share mIndex and mPasswordArray as the entry cursor and digits, and a
 * mismatch shows a dialog whose confirm and cancel both reset the entry.
 */
package com.obrevik.android.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.an.biometric.BiometricCallback;
import com.an.biometric.BiometricManager;
import com.obrevik.android.R;
import com.obrevik.android.common.ObrevikPreferences;
import com.obrevik.android.view.dialog.CommonDialog;

public class PinActivity extends BaseActivity implements BiometricCallback
{
	// 모드(로그인 / 설정)
	public static final String TAG_MODE = "mode";
	public static final int MODE_LOGIN = 1;
	public static final int MODE_FOREGROUND = 4;
	/**
	 * Extra read at start and handed back unchanged in the login-mode result.
	 */
	private final String TAG_IS_SUCCESS_LOGIN = "isSuccessLogin";
	
	// Const
	private final int POSITION_NONE = -1;
	/**
	 * Button positions 10 and 11 follow the digits 0 to 9 in buttonViewArray.
	 */
	private final int POSITION_CANCEL_BUTTON = 10;
	private final int POSITION_REMOVE_BUTTON = 11;
	private final int PASSWORD_LENGTH = 4;
	
	// Widget
	private Button mbtBack = null;
	private TextView mtvTitle = null;
	private TextView mtvComment = null;
	private TextView[] mtvArray = null;
	private View[] mvArray = null;
	private Button[] mbtArray = null;
	
	// Variable
	private int mMode = MODE_LOGIN;
	/**
	 * Slot the next digit goes into. It stays at 3 after the fourth digit, where inputPinCode
	 * checks whether slot 3 is filled.
	 */
	private int mIndex = 0;
	/**
	 * Digits entered so far, with POSITION_NONE marking an empty slot.
	 */
	private int[] mPasswordArray = null;
	/**
	 * True after the first entry in setting mode, while the confirmation entry is awaited.
	 */
	private boolean isRetryMode = false;
	private String mPrevPinCode = "";
	private String mSavedPinCode = "";
	private boolean isSuccessLogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin);
		
		init();
		setLayout();
		setListener();
	}
	
	private void init()
	{
		Intent intent = getIntent();
		isSuccessLogin = intent.getBooleanExtra(TAG_IS_SUCCESS_LOGIN, false);		// 로그인 성공 여부
		mMode = intent.getIntExtra(TAG_MODE, MODE_LOGIN);
		
		// In login mode a missing PIN extra becomes an empty string, which no four-digit entry can
		// equal.
		if(mMode == MODE_LOGIN)
		{
			// 저장 비밀번호 가져오기
			mSavedPinCode = intent.getStringExtra("pinCode");
			if(mSavedPinCode == null)
			{
				mSavedPinCode = "";
			}
		}
		
		if(mMode == MODE_FOREGROUND)
		{
			mSavedPinCode = intent.getStringExtra("pinCode");
			
			if(mSavedPinCode == null)
			{
				// In foreground mode a missing PIN opens the login screen with CLEAR_TOP. init
				// still returns normally and the PIN screen is built.
				goLoginActivity();
			}
		}
		else
		{
			// PIN 코드 설정하라고 메세지 보내기
			String pinCode = ObrevikPreferences.getString(mActivity, "pinCode");
			// Login and setting modes both reach this branch, so the hint shows in either of them
			// whenever no PIN is stored in preferences.
			if(TextUtils.isEmpty(pinCode))
			{
				Toast.makeText(mActivity, getResources().getString(R.string.please_pin_code_setting), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void goLoginActivity()
	{
		final Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	private void setLayout()
	{
		// ActionBar Color
		if(ObrevikPreferences.getInt(this, "obrevikVersion") >= 17)
		{
			String strColor = ObrevikPreferences.getString(this, "footSkinColor");
			findViewById(R.id.rl_nav_view).setBackgroundColor(Color.parseColor(strColor));
		}
		
		mbtBack = (Button)findViewById(R.id.btn_pin_setting_back);
		mtvTitle = (TextView)findViewById(R.id.tv_pin_setting_title);
		mtvComment = (TextView)findViewById(R.id.tv_pin_setting_comment);
		Resources res = getResources();
		if(mMode == MODE_LOGIN)
		{
			mtvTitle.setText(res.getString(R.string.pin_code_login));
			mtvComment.setText(res.getString(R.string.please_input_pin_code));
		}
		else if(mMode == MODE_FOREGROUND)
		{
			// Foreground mode hides the back button and starts the biometric prompt at once if it
			// is enabled.
			mbtBack.setVisibility(View.INVISIBLE);
			
			mtvTitle.setText(res.getString(R.string.setting_easy_login));
			mtvComment.setText(res.getString(R.string.please_input_pin_code));

			procBioAuth();
		}
		else
		{
			mtvTitle.setText(res.getString(R.string.pin_code_setting));
			mtvComment.setText(res.getString(R.string.please_input_new_pin_code));
		}
		
		// 비밀번호 셋팅 레이아웃 생성
		final int[] passwordTextViewArray = { R.id.tv_pin_setting_password_1, R.id.tv_pin_setting_password_2,
												R.id.tv_pin_setting_password_3, R.id.tv_pin_setting_password_4 };
		final int[] passwordViewArray = { R.id.v_pin_setting_password_1, R.id.v_pin_setting_password_2,
												R.id.v_pin_setting_password_3, R.id.v_pin_setting_password_4 };
		mPasswordArray = new int[PASSWORD_LENGTH];
		mtvArray = new TextView[PASSWORD_LENGTH];
		mvArray = new View[PASSWORD_LENGTH];
		for(int i=0; i<PASSWORD_LENGTH; i++)
		{
			mPasswordArray[i] = POSITION_NONE;
			mtvArray[i] = (TextView)findViewById(passwordTextViewArray[i]);
			mvArray[i] = findViewById(passwordViewArray[i]);
		}
		
		// 버튼 생성
		final int[] buttonViewArray = { R.id.btn_pin_setting_0, R.id.btn_pin_setting_1, R.id.btn_pin_setting_2,
				R.id.btn_pin_setting_3, R.id.btn_pin_setting_4, R.id.btn_pin_setting_5, R.id.btn_pin_setting_6,
				R.id.btn_pin_setting_7, R.id.btn_pin_setting_8, R.id.btn_pin_setting_9, R.id.btn_pin_setting_cancel,
				R.id.btn_pin_setting_remove };
		// Index i in buttonViewArray is the position passed to the listener, so each digit button
		// passes its own digit value.
		mbtArray = new Button[12];
		for(int i=0; i<12; i++)
		{
			Button bt = (Button)findViewById(buttonViewArray[i]);
			
			final int position = i;
			bt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(position == POSITION_CANCEL_BUTTON)
					{
						resetPinCode();
					}
					else if(position == POSITION_REMOVE_BUTTON)
					{
						removePinCode();
					}
					else
					{
						inputPinCode(position);
					}
				}
			});
			mbtArray[i] = bt;
		}
	}

	private void procBioAuth() {
		// The prompt is shown only when the fingerprint-login preference is true; otherwise only
		// the keypad is offered.
		boolean isFingerPrintLogin = ObrevikPreferences.getBoolean(mActivity, "isFingerprintLogin");
		
		if(isFingerPrintLogin) {
			new BiometricManager.BiometricBuilder(this)
				.setTitle(getString(R.string.setting_easy_login))
				.setDescription(getString(R.string.biometric_description))
				.setNegativeButtonText(getString(R.string.biometric_negative_button_text))
				.build()
				.authenticate(this);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
		// In foreground mode, back also ends the whole process with status 1 instead of returning
		// to the screen underneath.
		if(mMode == MODE_FOREGROUND)
		{
			// 시스템 종료
			System.exit(1);
		}
	}
	
	private void setListener()
	{
		mbtBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PinActivity.this.finish();
			}
		});
	}
	
	private void inputPinCode(final int position)
	{
		// Once all four slots are filled, further digits are ignored until a reset.
		if(mIndex == 3 && mPasswordArray[mIndex] != POSITION_NONE)
		{
			return;
		}
		
		if(mIndex < PASSWORD_LENGTH)
		{
			mPasswordArray[mIndex] = position;
			mtvArray[mIndex].setText("*");
			
			// Below slot 3 the cursor advances. On slot 3 it stays put and the entry is complete.
			if(mIndex < 3)
			{
				mIndex += 1;
			}
			else if(mIndex == 3)
			{
				// 비밀번호 설정
				String pinCode = String.valueOf(mPasswordArray[0]) + String.valueOf(mPasswordArray[1])
									+ String.valueOf(mPasswordArray[2]) + String.valueOf(mPasswordArray[3]);
				
				// The four digits are joined in order before this check, so 1, 0, 2, 9 gives
				// "1029", and each mode then handles that string.
				if(mMode == MODE_LOGIN)
				{
					// 비밀번호 체크
					if(mSavedPinCode.equals(pinCode) == false)
					{
						showDialogOneButton(getResources().getString(R.string.pin_code_not_equal), new CommonDialog.DialogConfirmListener()
						{
							@Override
							public void onConfirm()
							{
								resetPinCode();
							}
							
							@Override
							public void onCancel() 
							{
								resetPinCode();
							}
						});
						return;
					}
					
					// The launching intent is reused as the result, with isSuccess and the
					// passed-in login flag added.
					Intent intent = getIntent();
					intent.putExtra("isSuccess", true);
					intent.putExtra(TAG_IS_SUCCESS_LOGIN, isSuccessLogin);
					setResult(RESULT_OK, intent);
					PinActivity.this.finish();
					return;
				}
				
				if(mMode == MODE_FOREGROUND)
				{
					// 비밀번호 체크
					if(mSavedPinCode.equals(pinCode) == false)
					{
						showDialogOneButton(getResources().getString(R.string.pin_code_not_equal), new CommonDialog.DialogConfirmListener()
						{
							@Override
							public void onConfirm()
							{
								resetPinCode();
							}
							
							@Override
							public void onCancel() 
							{
								resetPinCode();
							}
						});
						return;
					}
					
					// A correct PIN in foreground mode just closes the screen, with no result set.
					PinActivity.this.finish();
					return;
				}
				
				// 환경설정 에서 들어옴
				if(isRetryMode == false)
				{
					// The first entry in setting mode is kept in mPrevPinCode and the slots are
					// cleared for the confirmation entry.
					isRetryMode = true;
					mPrevPinCode = pinCode;
					
					// 초기화
					for(int i=0; i<PASSWORD_LENGTH; i++)
					{
						mPasswordArray[i] = POSITION_NONE;
						mtvArray[i].setText(" ");
					}
					mIndex = 0;
					mtvComment.setText(getResources().getString(R.string.please_retry_input_pin_code));
					return;
				}
				
				// 비밀번호 체크
				if(pinCode.equals(mPrevPinCode) == false)
				{
					// A confirmation that differs leads to a full reset, including leaving retry
					// mode, so the user starts again from the first entry.
					showDialogOneButton(getResources().getString(R.string.pin_code_not_equal), new CommonDialog.DialogConfirmListener()
					{
						@Override
						public void onConfirm()
						{
							resetPinCode();
						}
						
						@Override
						public void onCancel()
						{
							resetPinCode();
						}
					});
					return;
				}

				// PIN 코드 저장
				ObrevikPreferences.putString(mActivity, "pinCode", pinCode);
				// PIN 코드 성공 메세지
				Toast.makeText(mActivity, getResources().getString(R.string.complete_save_pin_code), Toast.LENGTH_SHORT).show();
				
				// Only a matching second entry gets here. The PIN has already been stored, and the
				// intent is returned with isSuccess.
				Intent intent = getIntent();
				intent.putExtra("isSuccess", true);
				setResult(RESULT_OK, intent);
				PinActivity.this.finish();
			}
		}
	}
	
	/**
	 * Clears all slots, goes back to the first-entry state of setting mode, and sets the plain
	 * input prompt whatever the mode.
	 */
	private void resetPinCode()
	{
		for(int i=0; i<PASSWORD_LENGTH; i++)
		{
			mPasswordArray[i] = POSITION_NONE;
			mtvArray[i].setText(" ");
		}
		mIndex = 0;
		isRetryMode = false;
		mPrevPinCode = "";
		mtvComment.setText(getResources().getString(R.string.please_input_pin_code));
	}
	
	private void removePinCode()
	{
		// While fewer than four digits are in, mIndex points at the next empty slot, so clearing
		// it and then the previous slot removes the last digit. After 5 and 7, for example, mIndex
		// goes from 2 to 1 and slot 1 is emptied.
		mPasswordArray[mIndex] = POSITION_NONE;
		mtvArray[mIndex].setText(" ");
		
		mIndex -= 1;
		// If the cursor was already at 0 it drops to -1 and is put back at 0, so remove on an
		// empty entry changes nothing.
		if(mIndex > -1)
		{
			mPasswordArray[mIndex] = POSITION_NONE;
			mtvArray[mIndex].setText(" ");
		}
		else if(mIndex < 0)
		{
			// Index Reset
			mIndex = 0;
		}
	}

	/**
	 * A successful biometric check closes the screen, just as a correct PIN does in foreground
	 * mode.
	 */
	@Override
	public void onAuthenticationSuccessful() {
		finish();
	}

	/**
	 * This and the remaining callbacks do nothing, so after any biometric cancel, failure or
	 * unsupported case the keypad stays usable.
	 */
	@Override
	public void onAuthenticationCancelled() {

	}

	@Override
	public void onAuthenticationError(int errorCode, CharSequence reason) {

	}

	@Override
	public void onAuthenticationFailed() {

	}

	@Override
	public void onAuthenticationHelp(int helpCode, CharSequence helpString) {

	}

	@Override
	public void onSdkVersionNotSupported() {

	}

	@Override
	public void onBiometricAuthenticationNotSupported() {

	}

	@Override
	public void onBiometricAuthenticationNotAvailable() {

	}

	@Override
	public void onBiometricAuthenticationPermissionNotGranted() {

	}

	@Override
	public void onBiometricAuthenticationInternalError(String error) {

	}
}
