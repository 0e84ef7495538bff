/*
 * Startup screen: it marks the app as run, keeps any linkUrl extra, and starts an asynchronous
 * push-token fetch that stores a non-empty token. On the first window focus it measures the
 * screen, stores sizes, bar heights and device identity in preferences, and sets the badge count
 * to zero. It then either shows a dialog whose buttons kill the app when the OS check fails, or
 * moves to LoginActivity passing linkUrl along. networkCheckAppVersion compares server and device
 * versions and opens the download URL or moves to login, offering retry on failure.
 */
package com.obrevik.android.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.obrevik.android.R;
import com.obrevik.android.common.CommonConstant;
import com.obrevik.android.common.ObrevikPreferences;
import com.obrevik.android.network.ApiController;
import com.obrevik.android.util.BadgeCountUtil;
import com.obrevik.android.util.CommonUtil;
import com.obrevik.android.view.dialog.CommonDialog;
import com.obrevik.android.vo.request.RequestCheckAppVersionVO;
import com.obrevik.android.vo.response.ResponseCheckAppVersionVO;

public class SplashActivity extends BaseActivity {
	
	/**
	 * Guards onWindowFocusChanged so the measuring runs once, since focus can be gained several
	 * times.
	 */
	private boolean isGetScreenSize = false;
	/**
	 * Taken from the launch intent and forwarded to LoginActivity.
	 */
	private String linkUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		// 앱 실행 여부 표시
		CommonConstant.bAppRunned = true;
		
		Intent intent = getIntent();
		linkUrl = intent.getStringExtra("linkUrl");

		// get push token
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(@NonNull Task<InstanceIdResult> task) {
						// A failed fetch is only logged; any pushToken stored before is kept.
						if (!task.isSuccessful()) {
							Log.w(TAG, "getInstanceId failed", task.getException());
							return;
						}
						
						String token = task.getResult().getToken();
						// A null or empty token never overwrites the stored one.
						if (token != null && !token.equals("")) {
							ObrevikPreferences.putString(SplashActivity.this, "pushToken", token);
						}
						
						String msg = "token : " + token;
						Log.d(TAG, msg);
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// 기기 정보를 한번만 처리하기 위해 리턴
		if( isGetScreenSize || hasFocus == false )
		{
			return;
		}
		isGetScreenSize = true;
		
		// 기기 정보 저장 - 앱 종료 전까지 사용할 데이터
		CommonUtil commonUtil = new CommonUtil();
		// The platform's config_showNavigationBar flag decides which measuring path is used.
		int resourceId = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
		boolean useSoftNavigation = getResources().getBoolean(resourceId);
		DisplayMetrics dm = new DisplayMetrics();
		
		ObrevikPreferences.putBoolean(mActivity, "useSoftNavigation", useSoftNavigation);
		
		if(useSoftNavigation)
		{	
			// With soft navigation the real metrics cover the full display, so the status and
			// navigation bar heights are stored beside them; a missing dimen id gives 0.
			getWindowManager().getDefaultDisplay().getRealMetrics(dm);
			
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			
			int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			int statusBarHeight = resId>0 ? getResources().getDimensionPixelSize(resId) : 0;
			
			resId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
			int navigationBarHeight = resId>0 ? getResources().getDimensionPixelSize(resId) : 0;
			
			ObrevikPreferences.putInt(mActivity, "width", width);
			ObrevikPreferences.putInt(mActivity, "height", height);
			ObrevikPreferences.putInt(mActivity, "statusBarHeight", statusBarHeight);
			ObrevikPreferences.putInt(mActivity, "navigationBarHeight", navigationBarHeight);
		}
		else
		{
			// Here the status bar height comes from the top of the visible display frame, which
			// needs the window laid out, and that holds once it has focus.
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			int width = dm.widthPixels;
			int height = dm.heightPixels;

			Rect rectangle= new Rect();
			Window window= getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			int statusBarHeight = rectangle.top;
			
			ObrevikPreferences.putInt(mActivity, "width", width);
			ObrevikPreferences.putInt(mActivity, "height", height);
			ObrevikPreferences.putInt(mActivity, "statusBarHeight", statusBarHeight);
		}
		
		ObrevikPreferences.putString(mActivity, "model", commonUtil.getModelName());
		ObrevikPreferences.putString(mActivity, "manufacturer", commonUtil.getBrandName());
		ObrevikPreferences.putString(mActivity, "seiralNumber", commonUtil.getDeviceSerialNumber(mActivity));
		
		BadgeCountUtil badgeCountUtil = new BadgeCountUtil();
		// The app badge is set to 0 at each first focus.
		badgeCountUtil.updateBadgeCount(mActivity, 0);
		
		// When the OS check fails, both dialog buttons call kill(), so login is never reached.
		if( commonUtil.checkOS() == false ) 
		{
			showDialogOneButton(getResources().getString(R.string.please_android_os_minimum),
				new CommonDialog.DialogConfirmListener() {
				
				@Override
				public void onConfirm() {
					kill();
				}
				
				@Override
				public void onCancel() {
					kill();
				}
			});
		}
		else
		{
			moveLoginActivity();
		}
	}
	
	/**
	 * 로그인 화면 이동
	 */
	private void moveLoginActivity()
	{
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("linkUrl", linkUrl);
		startActivity(intent);
		
		// Finishing the splash keeps back navigation from returning to it; the 0,0 transition
		// removes the animation.
		finish();
		
		overridePendingTransition(0, 0);
	}

	/**
	 * App Version Check Api 호출
	 */
	private void networkCheckAppVersion(final String serverUrl)
	{
		RequestCheckAppVersionVO RequestCheckAppVersionVO = new RequestCheckAppVersionVO(mActivity);
		
		mApiController.checkAppVersion(mActivity, serverUrl, RequestCheckAppVersionVO, new ApiController.ApiCheckAppVersionListener() {
			
			@Override
			public void onSuccess(ResponseCheckAppVersionVO responseCheckAppVersionVO) {

				if( responseCheckAppVersionVO == null )
				{
					responseCheckAppVersionVO = new ResponseCheckAppVersionVO();
				}
				
				if( responseCheckAppVersionVO.isSuccessReturn == false )
				{
					// Confirm calls the check again with the same serverUrl; cancel does nothing.
					showRertyDialog(new CommonDialog.DialogConfirmListener() {
						
						@Override
						public void onConfirm() {
							networkCheckAppVersion(serverUrl);
						}
						
						@Override
						public void onCancel() {
							
						}
					});
				}
				
				String strAppVersion = responseCheckAppVersionVO.device_app_version;
				
				// Versions compare part by part as numbers: "1.10" is above "1.9".
				if( new CommonUtil().compareVersion(responseCheckAppVersionVO.server_app_version, strAppVersion) > 0 )
				{
					String update_url = responseCheckAppVersionVO.download_url;
					// Opens download_url with ACTION_VIEW; the splash stays open.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(update_url));
					startActivity(intent);
				}
				else
				{
					moveLoginActivity();
				}
			}
			
			@Override
			public void onFail() {
				showRertyDialog(new CommonDialog.DialogConfirmListener() {
					
					@Override
					public void onConfirm() {
						networkCheckAppVersion(serverUrl);
					}
					
					@Override
					public void onCancel() {
						// Cancelling after a failed call skips the version check and goes to
						// login.
						moveLoginActivity();
					}
				});
			}
		});
	}
}
