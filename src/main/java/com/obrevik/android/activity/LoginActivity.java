/*
 * Runs the login screen: it fills the form from stored preferences and, on creation, may log in
 * automatically by biometric prompt, by PIN screen or by a direct server check, depending on
 * stored flags. A manual login validates the form, then calls networkCheckLogin; when the entered
 * server URL differs from the stored one, networkCheckAppVersion runs first, stores the URL, and
 * either opens a download page or calls networkCheckLogin again. A successful login stores session
 * and user data in preferences and opens PinActivity to create a PIN (when none is stored) or
 * MainActivity. PinActivity's result returns through onActivityResult under request code PAGE_PIN.
 * The visibility of the two check views is the checkbox state that later steps read.
 */
package com.obrevik.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.an.biometric.BiometricCallback;
import com.an.biometric.BiometricManager;
import com.obrevik.android.R;
import com.obrevik.android.common.ObrevikPreferences;
import com.obrevik.android.network.ApiController;
import com.obrevik.android.util.CommonUtil;
import com.obrevik.android.util.TextUtil;
import com.obrevik.android.view.dialog.CommonDialog;
import com.obrevik.android.vo.request.RequestCheckAppVersionVO;
import com.obrevik.android.vo.request.RequestCheckLoginVO;
import com.obrevik.android.vo.response.ResponseCheckAppVersionVO;
import com.obrevik.android.vo.response.ResponseCheckLoginVO;

import java.util.regex.Pattern;

/**
 * 로그인 관련 Activity(로그인/PIN 생성/PIN 설정)
 */
public class LoginActivity extends BaseActivity implements BiometricCallback {
    /**
     * Intent extra keys shared with PinActivity: the mode and success flag are sent, and the
     * success flag and reset flag are read back in onActivityResult.
     */
    private final String TAG_MODE = "mode";
    private final String TAG_IS_SUCCESS_LOGIN = "isSuccessLogin";
    private final String TAG_PLEASE_RESET = "pleaseReset";

    /**
     * Mode values sent to PinActivity under TAG_MODE: 1 asks for PIN entry to log in, 3 asks for
     * PIN creation after a server login.
     */
    private final int MODE_LOGIN = 1;
    private final int MODE_SETTING_AFTER_LOGIN = 3;

    private EditText metConnectUrl = null;
    private EditText metId = null;
    private EditText metPassword = null;
    private View mvHome = null;
    private View mvPeople = null;
    private View mvLock = null;
    private RelativeLayout mrlAutoLogin = null;
    private RelativeLayout mrlUseHttps = null;
    private View mvCheckAutoLogin = null;
    private View mvCheckHttps = null;
    private Button mbtLogin = null;

    /**
     * Request code for every PinActivity launch here; onActivityResult acts only on results
     * carrying this code.
     */
    private final int PAGE_PIN = 1;

    /**
     * Link passed in by the launching intent, read in onCreate before checkAutoLogin so a PIN
     * screen started from there can forward it.
     */
    private String linkUrl = null;

    //지문인식 관련 함수
    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
    }

    @Override
    public void onAuthenticationSuccessful() {
        // The biometric prompt passed, so the stored id and password are sent with auto login on;
        // the stored server URL is passed as the connect URL, so networkCheckLogin skips the
        // version check whenever a URL is stored.
        String convertId = ObrevikPreferences.getString(mActivity, "userId");
        String convertPassword = ObrevikPreferences.getString(mActivity, "userPassword");

        networkCheckLogin(ObrevikPreferences.getString(mActivity, "serverUrl"), convertId, convertPassword, true);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
    }

    @Override
    public void onAuthenticationFailed() {
    }

    @Override
    public void onAuthenticationCancelled() {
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

    @Override
    public void onSdkVersionNotSupported() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // setLayout must run before checkAutoLogin, because a successful login reads the
        // auto-login check view that setLayout shows or hides from preferences.
        init();
        setLayout();
        setListener();

        linkUrl = getIntent().getStringExtra("linkUrl");
        //자동로그인 관련 로직 체크
        checkAutoLogin();
    }


    /**
     * Chooses the automatic login path. Nothing happens when no user id is stored, when auto login
     * is off, or when the last session ended by logout. Otherwise the biometric flag is checked
     * first, then the PIN flag, and only when both are off is the stored password sent directly.
     */
    private void checkAutoLogin() {
        String id = ObrevikPreferences.getString(mActivity, "userId");

        if (TextUtils.isEmpty(id)) {
            return;
        }

        boolean isAutoLogin = ObrevikPreferences.getBoolean(mActivity, "isAutoLogin");
        if (isAutoLogin) {
            //로그인 했던 시착이 로그아웃 시작이면 자동 로그인 하지 않음
            if (ObrevikPreferences.getBoolean(mActivity, "isLogoutState")) {
                return;
            }

            // Authentication results come back through the BiometricCallback methods of this
            // class; only a success continues the login.
            if (ObrevikPreferences.getBoolean(mActivity, "isFingerprintLogin")) {
                //Fingerprint authentication is allowed through mobile devices

                new BiometricManager.BiometricBuilder(LoginActivity.this)
                        .setTitle(getString(R.string.biometric_title))
                        .setSubtitle(getString(R.string.biometric_subtitle))
                        .setDescription(getString(R.string.biometric_description))
                        .setNegativeButtonText(getString(R.string.biometric_negative_button_text))
                        .build()
                        .authenticate(this);

            } else if (ObrevikPreferences.getBoolean(mActivity, "isEasyLogin")) {
                //PIN 간편 로그인
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The PIN is read when the delayed task runs, one second later; with no
                        // stored PIN the screen stays on the form.
                        String strPinCode = ObrevikPreferences.getString(mActivity, "pinCode");
                        if (!TextUtils.isEmpty(strPinCode)) {
                            movePinActivityForLogin(strPinCode, false);
                        }
                    }
                }, 1000L);

            } else {
                String password = ObrevikPreferences.getString(mActivity, "userPassword");
                networkCheckLogin(ObrevikPreferences.getString(mActivity, "serverUrl"), id, password, isAutoLogin);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Four outcomes: PIN passed and login already done goes to main; PIN passed without login
        // runs the server login with stored credentials; PIN failed with a reset request clears
        // stored data and the form; any other result for PAGE_PIN, such as a cancel or missing
        // data, empties the password field.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == PAGE_PIN) {
                boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                if (isSuccess) {

                    boolean isSuccessLogin = data.getBooleanExtra(TAG_IS_SUCCESS_LOGIN, false);
                    if (isSuccessLogin) {
                        moveMainActivity();

                    } else {
                        // All four values come from preferences, not from the form, so edits in
                        // the fields are ignored on this path.
                        networkCheckLogin(ObrevikPreferences.getString(mActivity, "serverUrl"),
                                ObrevikPreferences.getString(mActivity, "userId"),
                                ObrevikPreferences.getString(mActivity, "userPassword"),
                                ObrevikPreferences.getBoolean(mActivity, "isAutoLogin"));

                    }

                } else {
                    boolean isPleaseReset = data.getBooleanExtra(TAG_PLEASE_RESET, false);
                    if (isPleaseReset) {
                        //저장된 로그인 정보 초기화
                        resetPreferences();

                        // Resets the form to match the cleared preferences: both checkboxes
                        // unchecked, id and password empty, and the id field highlighted with its
                        // cursor placed.
                        mvCheckAutoLogin.setVisibility(View.INVISIBLE);
                        mvCheckHttps.setVisibility(View.INVISIBLE);
                        metId.setText("");
                        metPassword.setText("");
                        TextUtil.selectionLast(metId);
                        mvPeople.setBackgroundResource(R.drawable.ico_login_people_pressed);
                    }
                }
            }

        } else {
            if (requestCode == PAGE_PIN) {
                metPassword.setText("");
            }
        }
    }

    /**
     * Binds the views and fills them from preferences. The password is filled only when auto login
     * is on. Focus goes to the first empty field in order URL, id, password; for example, a stored
     * URL with no stored id highlights the people icon and places the cursor in the id field.
     */
    private void setLayout() {
        metConnectUrl = (EditText) findViewById(R.id.et_login_connect_url);
        metId = (EditText) findViewById(R.id.et_login_id);
        metPassword = (EditText) findViewById(R.id.et_login_pw);

        String strServerUrl = ObrevikPreferences.getString(mActivity, "serverUrl");
        String strId = ObrevikPreferences.getString(mActivity, "userId");

        metConnectUrl.setText(strServerUrl);
        metId.setText(strId);

        mvHome = findViewById(R.id.v_login_home);
        mvPeople = findViewById(R.id.v_login_people);
        mvLock = findViewById(R.id.v_login_lock);

        mrlAutoLogin = (RelativeLayout) findViewById(R.id.rl_login_auto);
        mrlUseHttps = (RelativeLayout) findViewById(R.id.rl_use_https);
        mvCheckAutoLogin = findViewById(R.id.v_login_auto);
        mvCheckHttps = findViewById(R.id.v_use_https);

        mbtLogin = (Button) findViewById(R.id.btn_login);

        //자동로그인 체크 및 패스워드 셋팅
        if (ObrevikPreferences.getBoolean(mActivity, "isAutoLogin")) {
            mvCheckAutoLogin.setVisibility(View.VISIBLE);
            String strPw = ObrevikPreferences.getString(mActivity, "userPassword");
            metPassword.setText(strPw);
        }
        if (ObrevikPreferences.getBoolean(mActivity, "isHttps")) {
            mvCheckHttps.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(strServerUrl)) {
            mvHome.setBackgroundResource(R.drawable.ico_login_home_pressed);
            TextUtil.selectionLast(metConnectUrl);

        } else if (TextUtils.isEmpty(strId)) {
            mvPeople.setBackgroundResource(R.drawable.ico_login_people_pressed);
            TextUtil.selectionLast(metId);

        } else {
            mvLock.setBackgroundResource(R.drawable.ico_login_lock_pressed);
            TextUtil.selectionLast(metPassword);
        }

    }

    private void setListener() {
        // Each tap flips the check view between VISIBLE and INVISIBLE; doLogin and
        // networkCheckLogin read that visibility as the auto-login choice.
        mrlAutoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mvCheckAutoLogin.getVisibility() != View.VISIBLE) {
                    mvCheckAutoLogin.setVisibility(View.VISIBLE);
                } else {
                    mvCheckAutoLogin.setVisibility(View.INVISIBLE);
                }
            }
        });

        mrlUseHttps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mvCheckHttps.getVisibility() != View.VISIBLE) {
                    mvCheckHttps.setVisibility(View.VISIBLE);
                } else {
                    mvCheckHttps.setVisibility(View.INVISIBLE);
                }
            }
        });

        mbtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        // The three focus listeners swap each field's icon between pressed and normal, keeping the
        // icon in step with the focused field.
        metConnectUrl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mvHome.setBackgroundResource(R.drawable.ico_login_home_pressed);

                } else {
                    mvHome.setBackgroundResource(R.drawable.ico_login_home_normal);
                }
            }
        });

        metId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mvPeople.setBackgroundResource(R.drawable.ico_login_people_pressed);

                } else {
                    mvPeople.setBackgroundResource(R.drawable.ico_login_people_normal);
                }
            }
        });

        metPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mvLock.setBackgroundResource(R.drawable.ico_login_lock_pressed);

                } else {
                    mvLock.setBackgroundResource(R.drawable.ico_login_lock_normal);
                }
            }
        });

        metPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The Done key on the keyboard runs the same login as the button; returning false
                // leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doLogin();
                }

                return false;
            }
        });

    }

    /**
     * Validates in fixed order and stops at the first failure: URL not empty, URL contains a dot,
     * id not empty, id pattern, password not empty. Each failure dialog's confirm moves the cursor
     * to that field, highlights its icon and opens the keyboard.
     */
    private void doLogin() {
        CommonDialog.DialogConfirmListener listener = new CommonDialog.DialogConfirmListener() {
            @Override
            public void onConfirm() {
                TextUtil.selectionLast(metConnectUrl);

                mvHome.setBackgroundResource(R.drawable.ico_login_home_pressed);

                TextUtil.showKeyPad(mActivity, metConnectUrl);
            }

            @Override
            public void onCancel() {
            }
        };

        String connectUrl = metConnectUrl.getText().toString();
        if (connectUrl.length() == 0) {
            showDialogOneButton(getResources().getString(R.string.please_connect_url), listener);
            return;
        }

        if (!connectUrl.contains(".")) {
            showDialogOneButton(getResources().getString(R.string.please_valid_connect_url), listener);
            return;
        }

        CommonDialog.DialogConfirmListener listener2 = new CommonDialog.DialogConfirmListener() {
            @Override
            public void onConfirm() {
                TextUtil.selectionLast(metId);

                mvPeople.setBackgroundResource(R.drawable.ico_login_people_pressed);

                TextUtil.showKeyPad(mActivity, metId);
            }

            @Override
            public void onCancel() {
            }
        };

        String id = metId.getText().toString();

        if (id.length() == 0) {
            showDialogOneButton(getResources().getString(R.string.please_login_id), listener2);
            return;
        }

        // Only letters, digits, underscore, dot and hyphen are accepted, with at least one
        // character: "kim.lee-2" passes, while "kim lee" fails on the space.
        if (!Pattern.matches("^[a-zA-Z0-9_\\.\\-]+$", id)) {
            showDialogOneButton(getResources().getString(R.string.please_login_id_normal), listener2);
            return;
        }

        CommonDialog.DialogConfirmListener listener3 = new CommonDialog.DialogConfirmListener() {
            @Override
            public void onConfirm() {
                TextUtil.selectionLast(metPassword);

                mvLock.setBackgroundResource(R.drawable.ico_login_lock_pressed);

                TextUtil.showKeyPad(mActivity, metPassword);
            }

            @Override
            public void onCancel() {
            }
        };

        String password = metPassword.getText().toString();

        if (password.length() == 0) {
            showDialogOneButton(getResources().getString(R.string.please_login_password), listener3);
            return;
        }

        boolean isAutoLogin = false;
        if (mvCheckAutoLogin.getVisibility() == View.VISIBLE) {
            isAutoLogin = true;
        }
        boolean isHttps = false;
        if (mvCheckHttps.getVisibility() == View.VISIBLE) {
            isHttps = true;
        }
        // The HTTPS choice is saved before any network call, so it stays saved even if the login
        // then fails.
        ObrevikPreferences.putBoolean(mActivity, "isHttps", isHttps);

        //로그아웃 상태이지만 자동로그인이 켜져있고 간편 로그인을 사용할 경우
        if (ObrevikPreferences.getBoolean(mActivity, "isLogoutState") && isAutoLogin) {
            if (ObrevikPreferences.getBoolean(mActivity, "isEasyLogin")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String strPinCode = ObrevikPreferences.getString(mActivity, "pinCode");
                        if (!TextUtils.isEmpty(strPinCode)) {
                            movePinActivityForLogin(strPinCode, false);
                        }
                    }
                }, 1000L);

                return;
            }
        }

        networkCheckLogin(connectUrl, id, password, isAutoLogin);
    }

    /**
     * Sends the login request only when the stored server URL equals connectUrl; otherwise it
     * defers to networkCheckAppVersion, which stores the URL and calls back here, so the second
     * pass reaches the request.
     */
    private void networkCheckLogin(final String connectUrl, final String id, final String password, final boolean isAutoLogin) {
        String strUrl = ObrevikPreferences.getString(mActivity, "serverUrl");
        if (TextUtils.isEmpty(strUrl) || !strUrl.equals(connectUrl)) {
            //접속 URL로 처음 접속일 경우 Server APP 버전과 같은지 비교
            networkCheckAppVersion(connectUrl, id, password, isAutoLogin);
            return;
        }

        RequestCheckLoginVO requestCheckLoginVO = new RequestCheckLoginVO(mActivity, id, password, isAutoLogin);

        mApiController.checkLogin(mActivity, requestCheckLoginVO, new ApiController.ApiCheckLoginListener() {
            @Override
            public void onSuccess(ResponseCheckLoginVO responseCheckLoginVO) {
                // A null response is replaced by a new object so the field reads below need no
                // null checks.
                if (responseCheckLoginVO == null) {
                    responseCheckLoginVO = new ResponseCheckLoginVO();
                }

                // The bottom menu setting is saved before the success check, so it is kept even
                // when the id or password is rejected.
                String strBottomMenuArray = responseCheckLoginVO.getStrVisibleBottomMenuArray(LoginActivity.this);
                if (!TextUtils.isEmpty(strBottomMenuArray)) {
                    ObrevikPreferences.putString(mActivity, "strBottomMenuVisibleArray", strBottomMenuArray);
                }

                if (!responseCheckLoginVO.isSuccessReturn) {
                    showDialogOneButton(getResources().getString(R.string.please_dont_confirm_id_or_password));
                    return;
                }

                // The auto-login flag stored here is taken again from the check view, not from the
                // parameter, which only goes into the request.
                boolean isAutoLogin = false;
                if (mvCheckAutoLogin.getVisibility() == View.VISIBLE) {
                    isAutoLogin = true;
                }

                // Clearing the logout state lets checkAutoLogin log in automatically on the next
                // launch.
                ObrevikPreferences.putBoolean(mActivity, "isLogoutState", false);
                ObrevikPreferences.putString(mActivity, "serverUrl", connectUrl);
                ObrevikPreferences.putString(mActivity, "sessionId", responseCheckLoginVO.session_id);
                ObrevikPreferences.putBoolean(mActivity, "isAutoLogin", isAutoLogin);
                ObrevikPreferences.putString(mActivity, "userId", id);
                ObrevikPreferences.putString(mActivity, "userPassword", password);
                ObrevikPreferences.putString(mActivity, "userName", responseCheckLoginVO.user_name);
                ObrevikPreferences.putString(mActivity, "userPart", responseCheckLoginVO.user_part);
                ObrevikPreferences.putString(mActivity, "userPosition", responseCheckLoginVO.user_position);

                int obrevik_version = 0;
                // A null or non-numeric version makes parseInt throw, and 1 is stored instead; "2"
                // stores 2.
                try {
                    obrevik_version = Integer.parseInt(responseCheckLoginVO.obrevik_version);
                } catch (Exception e) {
                    obrevik_version = 1;    //파라미터 에러 발생시 기본 obrevik_version은 1로 저장
                }
                ObrevikPreferences.putInt(mActivity, "obrevikVersion", obrevik_version);

                String footer_skin_color = responseCheckLoginVO.foot_skin_color;
                ObrevikPreferences.putString(mActivity, "footSkinColor", footer_skin_color);

                String refresh_period = responseCheckLoginVO.refresh_period;
                // The period is stored only when it is a non-empty string of digits: "30" stores
                // 30, while "30s" or "-5" keep the earlier stored value.
                if (!TextUtils.isEmpty(refresh_period) && TextUtils.isDigitsOnly(refresh_period)) {
                    int period = Integer.parseInt(refresh_period);
                    ObrevikPreferences.putInt(mActivity, "refresh_period", period);
                }

                ObrevikPreferences.putString(mActivity, "strMenuArray", responseCheckLoginVO.menuObject.toString());

                //첫 사용자일 경우 간편 로그인 용 PIN 수정 화면으로 넘어간다
                String pinCode = ObrevikPreferences.getString(mActivity, "pinCode");
                if (TextUtils.isEmpty(pinCode)) {
                    movePinActivityForSettingAfterLogin(true);

                } else {
                    moveMainActivity();
                }
            }

            @Override
            public void onFail() {
                // Confirming the retry dialog repeats the same request with the same arguments;
                // cancelling leaves the user on the form.
                showRertyDialog(new CommonDialog.DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        networkCheckLogin(connectUrl, id, password, isAutoLogin);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }

    /**
     * Asks the server at connectUrl for its app version before the first login to that URL. An
     * unsuccessful reply or a network failure offers a retry of this same check.
     */
    private void networkCheckAppVersion(final String connectUrl, final String id, final String password, final boolean isAutoLogin) {
        RequestCheckAppVersionVO requestCheckAppVersionVO = new RequestCheckAppVersionVO(mActivity);

        mApiController.checkAppVersion(mActivity, connectUrl, requestCheckAppVersionVO, new ApiController.ApiCheckAppVersionListener() {
            @Override
            public void onSuccess(ResponseCheckAppVersionVO responseCheckAppVersionVO) {
                if (responseCheckAppVersionVO == null) {
                    responseCheckAppVersionVO = new ResponseCheckAppVersionVO();
                }

                if (!responseCheckAppVersionVO.isSuccessReturn) {
                    showRertyDialog(new CommonDialog.DialogConfirmListener() {
                        @Override
                        public void onConfirm() {
                            networkCheckAppVersion(connectUrl, id, password, isAutoLogin);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

                    return;
                }

                // Storing the URL here is what makes the follow-up networkCheckLogin pass its URL
                // comparison and send the login request.
                ObrevikPreferences.putString(mActivity, "serverUrl", connectUrl);

                String deviceAppVersion = responseCheckAppVersionVO.device_app_version;
                String serverAppVersion = responseCheckAppVersionVO.server_app_version;

                // A positive compareVersion result for server against device opens the download
                // URL in a browser, and the login does not continue.
                if (new CommonUtil().compareVersion(serverAppVersion, deviceAppVersion) > 0) {
                    String downloadUrl = responseCheckAppVersionVO.download_url;

                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                    startActivity(launchBrowser);

                } else {
                    networkCheckLogin(connectUrl, id, password, isAutoLogin);
                }
            }

            @Override
            public void onFail() {
                showRertyDialog(new CommonDialog.DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        networkCheckAppVersion(connectUrl, id, password, isAutoLogin);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }

    private void moveMainActivity() {    //로그인 후 Main 화면으로 이동
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // finish() removes the login screen so back does not return to it; the transition override
        // after it sets the slide animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // The link is read again from the launching intent and passed on to MainActivity.
        intent.putExtra("linkUrl", getIntent().getStringExtra("linkUrl"));

        startActivity(intent);
        finish();

        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Starts PIN entry in login mode with the stored PIN and the link; the result comes back to
     * onActivityResult under PAGE_PIN.
     */
    private void movePinActivityForLogin(String pin, boolean isSuccessLogin) {    //PIN 입력 화면으로 이동
        Intent intent = new Intent(getApplicationContext(), PinActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra(TAG_MODE, MODE_LOGIN);
        intent.putExtra(TAG_IS_SUCCESS_LOGIN, isSuccessLogin);
        intent.putExtra("pinCode", pin);
        intent.putExtra("linkUrl", linkUrl);

        startActivityForResult(intent, PAGE_PIN);

        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Starts PIN creation; only the mode extra is sent, and the result returns under PAGE_PIN.
     */
    private void movePinActivityForSettingAfterLogin(boolean isSuccessLogin) {    //PIN 생성 화면으로 이동
        Intent intent = new Intent(getApplicationContext(), PinActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra(TAG_MODE, MODE_SETTING_AFTER_LOGIN);

        startActivityForResult(intent, PAGE_PIN);

        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void init(){

    }
}
