/*
 * Shows and edits the user's login and notification settings, drawing each flag as a check_on or
 * check_off background. It first loads four stored flags, then asks the server for the current
 * auto-login and notification values and overwrites them. Alarm and auto-login changes go through
 * the server update call and are kept only when it succeeds; PIN and fingerprint changes are
 * stored on the device. The flags form a chain: fingerprint needs PIN and PIN needs auto-login, so
 * clearing one clears those after it in fields, views and preferences. Logout and PIN change hand
 * control to other screens.
 */
package com.obrevik.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.android.R;
import com.obrevik.android.common.ObrevikPreferences;
import com.obrevik.android.common.SLog;
import com.obrevik.android.network.ApiController;
import com.obrevik.android.util.BiometricUtils;
import com.obrevik.android.view.dialog.CommonDialog;
import com.obrevik.android.vo.MenuItemVO;
import com.obrevik.android.vo.request.RequestGetSettingInformationVO;
import com.obrevik.android.vo.request.RequestLogoutVO;
import com.obrevik.android.vo.request.RequestUpdateSettingInformationVO;
import com.obrevik.android.vo.response.ResponseLogoutVO;
import com.obrevik.android.vo.response.ResponseSettingInformationVO;

/**
 * 설정 
 */
public class SettingActivity extends BaseActivity {

	/**
	 * Extra key set to true on the intent returned with RESULT_OK after logout, so the caller can
	 * tell a logout from a plain close.
	 */
	private final String TAG_DO_LOGOUT = "doLogout";
	/**
	 * Request code for the PIN check started in movePinActivityForLogin; onActivityResult matches
	 * on it.
	 */
	private final int PAGE_PIN = 1;
	/**
	 * Mode extra for PinActivity: MODE_LOGIN is sent together with the stored pinCode for the
	 * check, MODE_CHANGE only after that check has passed.
	 */
	private final String TAG_MODE = "mode";
	private final int MODE_LOGIN = 1;
	private final int MODE_CHANGE = 2;
	
	/**
	 * Drawable ids, -1 until init() assigns them, which must happen before setLayout draws any
	 * toggle.
	 */
	private int RES_CHECK_ON = -1;
	private int RES_CHECK_OFF = -1;
	
	private Button mbtBack = null;
	private RelativeLayout mrlMenu = null;
	private RelativeLayout rlNavView = null;
	private View mvAlarmSetting = null;
	private View mvPinSetting = null;
	private View mvAutoLogin = null;
	private View mvFingerprintSetting = null;
	private View mvBioView = null;
	private TextView mtvConnectUrl = null;
	private TextView mtvChangePinCode = null;
	private TextView mtvVersionInfo = null;
	
	/**
	 * In-memory copies of the settings; the click handlers read these rather than preferences, so
	 * every change must update field, view and preference together.
	 */
	private boolean isAlarm = false;
	private boolean isAutoLogin = false;
	private boolean isPin = false;
	private boolean isFingerPrint = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// Order matters: init loads the flags and drawable ids that setLayout needs, setLayout
		// finds the views that setListener attaches to, and the server fetch runs last because its
		// callback redraws those views.
		init();
		setLayout();
		setListener();
		networkGetSettingInformation();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result that carries data is handled; a cancelled PIN screen does
		// nothing here.
		if( resultCode == Activity.RESULT_OK && data != null )
		{
			switch(requestCode)
			{
				case PAGE_PIN:
				{	
					// A missing isSuccess extra counts as a failed check.
					boolean isSuccess = data.getBooleanExtra("isSuccess", false);
					
					if( isSuccess )
					{
						// A passed check of the stored PIN leads straight to the change screen.
						movePinActivityForChange();
					}
					else
					{
						super.onActivityResult(requestCode, resultCode, data);
					}					
				}
				break;
			}
		}
	}
	
	private void init()
	{
		RES_CHECK_ON = R.drawable.check_on;
		RES_CHECK_OFF = R.drawable.check_off;
		
		isAlarm = ObrevikPreferences.getBoolean(mActivity, "isAlarm");
		// The PIN toggle is stored under the key "isEasyLogin".
		isPin = ObrevikPreferences.getBoolean(mActivity, "isEasyLogin");
		isAutoLogin = ObrevikPreferences.getBoolean(mActivity, "isAutoLogin");
		isFingerPrint = ObrevikPreferences.getBoolean(mActivity, "isFingerprintLogin");
	}
	
	private void setLayout()
	{
        rlNavView = findViewById(R.id.rl_nav_view);
		mvBioView = findViewById(R.id.v_bio_view);
		
		// Without biometric hardware the whole bio row is hidden, while the fingerprint flag keeps
		// its stored value.
		if (!BiometricUtils.isHardwareSupported(this)) {
			mvBioView.setVisibility(View.GONE);
		}
		
		// 상단
		mbtBack = (Button)findViewById(R.id.btn_setting_back);
		mrlMenu = (RelativeLayout)findViewById(R.id.rl_setting_menu);
		mrlMenu.setVisibility(View.GONE);
		
		// 설정 항목 (알림, 간편로그인, 자동로그인, 지문)
		mvAlarmSetting = findViewById(R.id.v_setting_alarm);
		mvPinSetting = findViewById(R.id.v_setting_pin);
		mvAutoLogin = findViewById(R.id.v_setting_auto_login);
        mvFingerprintSetting = findViewById(R.id.v_setting_fingerprint);
		
		if( isAlarm )
		{
			mvAlarmSetting.setBackgroundResource(RES_CHECK_ON);
		}
		else
		{
			mvAlarmSetting.setBackgroundResource(RES_CHECK_OFF);
		}
		
		// These checks run in chain order. Example: stored auto-login false, PIN true, fingerprint
		// true; the PIN block draws on, the auto-login block then sets PIN and fingerprint false
		// and stores both, and the fingerprint block draws off.
		if( isPin )
		{
			mvPinSetting.setBackgroundResource(RES_CHECK_ON);
		}
		else
		{
			mvPinSetting.setBackgroundResource(RES_CHECK_OFF);
			
			isFingerPrint = false;
			ObrevikPreferences.putBoolean(mActivity, "isFingerprintLogin", isFingerPrint);
			mvFingerprintSetting.setBackgroundResource(RES_CHECK_OFF);
		}
		
		if( isAutoLogin )
		{
			mvAutoLogin.setBackgroundResource(RES_CHECK_ON);
		}
		else
		{
			mvAutoLogin.setBackgroundResource(RES_CHECK_OFF);
			
			isPin = false;
			ObrevikPreferences.putBoolean(mActivity, "isEasyLogin", isPin);
			mvPinSetting.setBackgroundResource(RES_CHECK_OFF);
			
			isFingerPrint = false;
			ObrevikPreferences.putBoolean(mActivity, "isFingerprintLogin", isFingerPrint);
			mvFingerprintSetting.setBackgroundResource(RES_CHECK_OFF);
		}
		
		if( isFingerPrint )
		{
			mvFingerprintSetting.setBackgroundResource(RES_CHECK_ON);
		}
		else
		{
			mvFingerprintSetting.setBackgroundResource(RES_CHECK_OFF);
		}
		
        // 접속 URL 정보
        mtvConnectUrl = (TextView)findViewById(R.id.tv_setting_connect_url);
        // The stored server URL is shown as stored.
        String strServerUrl = ObrevikPreferences.getString(mActivity, "serverUrl");
        mtvConnectUrl.setText(strServerUrl);
        
        // 간편 비밀번호 정보
        mtvChangePinCode = (TextView)findViewById(R.id.tv_setting_change_pin_code);
        
        // 버전 정보
        mtvVersionInfo = (TextView)findViewById(R.id.tv_setting_version_info);
        
        try
        {
            // Shows this package's versionName; if the lookup fails the text stays as set in the
            // layout.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mtvVersionInfo.setText(packageInfo.versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        
		// 하단 배경색상 변경 대응
		int obrevikVersion = ObrevikPreferences.getInt(this, "obrevikVersion");
		// From obrevikVersion 17 the footer takes the stored footSkinColor. It must be in a form
		// Color.parseColor accepts, such as "#RRGGBB".
		if(obrevikVersion >= 17){
			String footSkinColor = ObrevikPreferences.getString(SettingActivity.this, "footSkinColor");
			rlNavView.setBackgroundColor(Color.parseColor(footSkinColor));
		}
	}
	
	private void setListener()
	{
		// Back closes the screen without setting a result.
		mbtBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mrlMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				moveMenuSettingActivity();
			}
		});
		
		mvAlarmSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the current auto-login value with the alarm flipped; field, view and
				// preference change only in the success callback, so a failed call leaves the
				// toggle as it was.
				networkUpdateSettingInformation(isAutoLogin, !isAlarm);
			}
		});
		
		mvPinSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 자동 로그인 허용이 되지 않은 경우
				if( isAutoLogin == false )
				{
					Toast.makeText(mActivity, getResources().getString(R.string.please_auto_login_after_easy_login), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The PIN setting is kept only on the device, with no server call. Turning it off
				// also turns fingerprint login off, in memory and in storage.
				if( isPin )
				{
					// PIN off also clears fingerprint, keeping the chain intact.
					isPin = false;
					mvPinSetting.setBackgroundResource(RES_CHECK_OFF);

					isFingerPrint = false;
					mvFingerprintSetting.setBackgroundResource(RES_CHECK_OFF);
					ObrevikPreferences.putBoolean(mActivity, "isFingerprintLogin", false);
				}
				else
				{
					isPin = true;
					mvPinSetting.setBackgroundResource(RES_CHECK_ON);
				}
				
				// Stored after either branch; an auto-login refusal returned earlier and stores
				// nothing.
				ObrevikPreferences.putBoolean(mActivity, "isEasyLogin", isPin);
			}
		});
        mvFingerprintSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 자동 로그인 허용이 되지 않은 경우
				if( isAutoLogin == false )
				{
					Toast.makeText(mActivity, getResources().getString(R.string.please_auto_login_after_easy_login), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// 간편로그인 허용이 되지 않은 경우
				if( isPin == false )
				{
					Toast.makeText(mActivity, getResources().getString(R.string.please_simple_login_after_easy_login), Toast.LENGTH_SHORT).show();
					return;
				}
				
				if( isFingerPrint )
				{
					// Turning fingerprint off needs no device check.
					isFingerPrint = false;
					mvFingerprintSetting.setBackgroundResource(RES_CHECK_OFF);
				}
				else
				{
					// Turning it on requires an available fingerprint; otherwise the toast is
					// shown and the early return leaves the flag and storage unchanged.
					boolean isAvailable = BiometricUtils.isFingerprintAvailable(mActivity);
					
					if(isAvailable) {
						isFingerPrint = true;
						mvFingerprintSetting.setBackgroundResource(RES_CHECK_ON);
					} else {
						Toast.makeText(mActivity, getResources().getString(R.string.please_fingerprint_setting), Toast.LENGTH_LONG).show();
						return;
					}
				}
				
				ObrevikPreferences.putBoolean(mActivity, "isFingerprintLogin", isFingerPrint);
			}
		});
		mvAutoLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same as the alarm toggle with auto-login flipped; if the server accepts
				// auto-login off, the success path also clears PIN and fingerprint.
				networkUpdateSettingInformation(!isAutoLogin, isAlarm);
			}
		});
		
		mtvChangePinCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The stored pinCode goes to PinActivity for comparison, and the outcome comes
				// back to onActivityResult under PAGE_PIN.
				String strPinCode = ObrevikPreferences.getString(mActivity, "pinCode");
                movePinActivityForLogin(strPinCode);
			}
		});
	}
	
	public void onClickSettingMenuLogout(View v){
		
		// Logout needs confirmation; cancelling leaves everything as it is.
		showDialogTwoButton(getResources().getString(R.string.really_logout), 
  				new CommonDialog.DialogConfirmListener() {
					
					@Override
					public void onConfirm() {
						doLogout();
					}
					
					@Override
					public void onCancel() {
						// nothing
					}
				});
	}
	
	/**
	 * 로그아웃
	 */
	private void doLogout()
	{
		// 로그아웃 성공 메세지 표시
		showDialogOneButton(getResources().getString(R.string.complete_logout), 
  				new CommonDialog.DialogConfirmListener() {
					
					@Override
					public void onConfirm() {
						// The result dialog is shown before the logout request and the preference
						// reset run; both of its buttons finish the screen with the logout result,
						// and the server reply is only logged, so local logout happens whether or
						// not the request succeeds.
						returnLogoutAfterMainActivity();
					}
					
					@Override
					public void onCancel() {
						returnLogoutAfterMainActivity();
					}
				});
		
		// Api 호출 - 로그 아웃
		networkLogout();

		// 로그인 정보 초기화
		resetPreferences();
	}
	
	/**
	 * 로그아웃 Api 호출
	 */
	private void networkLogout()
	{
		final RequestLogoutVO requestLogoutVO = new RequestLogoutVO(mActivity);
		
		mApiController.logout(mActivity, requestLogoutVO, new ApiController.ApiLogoutListener() {
			
			@Override
			public void onSuccess(ResponseLogoutVO responseLogoutVO) {
				// The outcome is only logged; nothing else depends on it.
				SLog.d(TAG, "logout");
			}
			
			@Override
			public void onFail() {
				SLog.d(TAG, "logout fail");
			}
		});
	}
	
	/**
	 * Logout 완료 후 MainActivity 복귀
	 */
	private void returnLogoutAfterMainActivity()
	{
		// Reuses the intent that started this screen as the result, adding doLogout=true before
		// finishing.
		Intent intent = getIntent();
		intent.putExtra(TAG_DO_LOGOUT, true);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Pin 설정 페이지
	 */
	private void movePinActivityForLogin(String strPinCode)
	{
		Intent intent = new Intent(mActivity, PinActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(TAG_MODE, MODE_LOGIN);
		intent.putExtra("pinCode", strPinCode);
		// Started for a result so the PIN check outcome returns to onActivityResult.
		startActivityForResult(intent, PAGE_PIN);
	}
	
	/**
	 * Pin 설정 페이지
	 */
	private void movePinActivityForChange()
	{
		Intent intent = new Intent(mActivity, PinActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra(TAG_MODE, MODE_CHANGE);
		// Started without a result, so the outcome of the change is not read here.
		startActivity(intent);
	}
	
	/**
	 * 메뉴 설정
	 */
	private void moveMenuSettingActivity()
	{
		Intent intent = new Intent(mActivity, MenuSettingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * 설정 정보 가져오기
	 */
	private void networkGetSettingInformation()
	{
		final RequestGetSettingInformationVO requestGetSettingInformationVO = new RequestGetSettingInformationVO(mActivity);
		
		mApiController.getSettingInformation(mActivity, requestGetSettingInformationVO, new ApiController.ApiSettingListener() {
			
			@Override
			public void onSuccess(ResponseSettingInformationVO responseSettingInformationVO) {
				
				// A null response is replaced by an empty one so the field reads below don't fail.
				if( responseSettingInformationVO == null )
				{
					responseSettingInformationVO = new ResponseSettingInformationVO();
				}
				
				// 자동 로그인 허용 여부
				if( "Y".equals(responseSettingInformationVO.auto_login_YN) )
				{
					isAutoLogin = true;
					mvAutoLogin.setBackgroundResource(RES_CHECK_ON);
				}
				else
				{
					isAutoLogin = false;
					mvAutoLogin.setBackgroundResource(RES_CHECK_OFF);
				}
				ObrevikPreferences.putBoolean(mActivity, "isAutoLogin", isAutoLogin);
				
				// 알림 설정 값 여부
				if( "Y".equals(responseSettingInformationVO.notification_YN) )
				{
					isAlarm = true;
					mvAlarmSetting.setBackgroundResource(RES_CHECK_ON);
				}
				else
				{
					isAlarm = false;
					mvAlarmSetting.setBackgroundResource(RES_CHECK_OFF);
				}
				ObrevikPreferences.putBoolean(mActivity, "isAlarm", isAlarm);
			}
			
			@Override
			public void onFail() {
				// Confirm re-runs the whole fetch; cancel leaves the values loaded from
				// preferences on screen.
				showRertyDialog(new CommonDialog.DialogConfirmListener() {
					
					@Override
					public void onConfirm() {
						networkGetSettingInformation();
					}
					
					@Override
					public void onCancel() {
						// nothing
					}
				});
			}
		});
	}
	
	/**
	 * 설정 정보 업데이트
	 */
	private void networkUpdateSettingInformation(final boolean isAutoLogin, final boolean isAlarm)
	{
		// The parameters shadow the fields of the same names, so inside the callbacks they mean
		// the requested values and SettingActivity.this reaches the fields.
		RequestUpdateSettingInformationVO requestUpdateSettingInformationVO = new RequestUpdateSettingInformationVO(mActivity, isAutoLogin, isAlarm);
		
		mApiController.updateSettingInformation(mActivity, requestUpdateSettingInformationVO, new ApiController.ApiSettingListener() {
			
			@Override
			public void onSuccess(ResponseSettingInformationVO responseSettingInformationVO)
			{
				if( responseSettingInformationVO == null )
				{
					responseSettingInformationVO = new ResponseSettingInformationVO();
				}
				MenuItemVO[] menuItemVOArray = responseSettingInformationVO.notiMenuUseArray;
				
				// When the response carries notiMenuUseArray, its menu ids are stored joined by
				// "/".
				if(menuItemVOArray != null)
				{
					//현재 메뉴 사용 설정 정보를 로컬에 저장한다. "/"로 메뉴ID 구별한다.
					String strVisibleArray = "";
					int nMenuCount = menuItemVOArray.length;
					// Example: ids 3 and 7 build "3/7/", and the trailing slash is trimmed to
					// "3/7". An empty array builds "", which has no trailing slash, so "" is
					// stored.
					for(int i=0; i<nMenuCount; i++)
					{
						strVisibleArray += menuItemVOArray[i].menu_id + "/";
					}
					
					if(strVisibleArray.endsWith("/") == true)
					{
						int nStrLength = strVisibleArray.length();
						strVisibleArray = strVisibleArray.substring(0, nStrLength-1);
					}
					else
					{
						strVisibleArray = "";
					}
					ObrevikPreferences.putString(mActivity, "strBottomMenuVisibleArray", strVisibleArray);
				}
				
				// Fields are committed only here, after the server accepted the change.
				SettingActivity.this.isAutoLogin = isAutoLogin;
				SettingActivity.this.isAlarm = isAlarm;
				
				if( isAutoLogin )
				{
					mvAutoLogin.setBackgroundResource(RES_CHECK_ON);
				}
				else
				{
					mvAutoLogin.setBackgroundResource(RES_CHECK_OFF);
					// Auto-login off on the server clears PIN and fingerprint too, as setLayout
					// does at start.
					isPin = false;
					ObrevikPreferences.putBoolean(mActivity, "isEasyLogin", isPin);
					mvPinSetting.setBackgroundResource(RES_CHECK_OFF);
					
					isFingerPrint = false;
					ObrevikPreferences.putBoolean(mActivity, "isFingerprintLogin", isFingerPrint);
					mvFingerprintSetting.setBackgroundResource(RES_CHECK_OFF);
				}
				ObrevikPreferences.putBoolean(mActivity, "isAutoLogin", isAutoLogin);
				
				if( isAlarm )
				{
					mvAlarmSetting.setBackgroundResource(RES_CHECK_ON);
				}
				else
				{
					mvAlarmSetting.setBackgroundResource(RES_CHECK_OFF);
				}
				ObrevikPreferences.putBoolean(mActivity, "isAlarm", isAlarm);
			}
			
			@Override
			public void onFail() {
				showRertyDialog(new CommonDialog.DialogConfirmListener() {
					
					@Override
					public void onConfirm() {
						// Retry resends the same requested values, captured as final parameters.
						networkUpdateSettingInformation(isAutoLogin, isAlarm);
					}
					
					@Override
					public void onCancel() {
						// nothing
					}
				});
			}
		});
	}
}
