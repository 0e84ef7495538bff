/*
 * Runs the app's main screen: a WebView that loads pages from the configured server, framed by
 * top, left and bottom menus that are built at runtime from stored menu data, plus a slide-out
 * side panel and a calendar sync dialog. onCreate calls init (preferences, sorted menu arrays,
 * pixel sizes), then setLayout (views, menus, dialog controls), then setListener (touch, keyboard,
 * download and scroll-snap handlers), then configures the WebView and loads the login URL. Page
 * loads through the WebViewClient drive the loading overlay, the failure view, current-page
 * tracking, pending push links and a badge-count poll that reschedules itself while the activity
 * is active. File uploads, settings and logout come back through onActivityResult and
 * onRequestPermissionsResult, which complete the pending WebView callbacks or repeat the confirm
 * action.
 */
package com.obrevik.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obrevik.android.R;
import com.obrevik.android.common.ObrevikPreferences;
import com.obrevik.android.common.SLog;
import com.obrevik.android.common.ServerConstant;
import com.obrevik.android.common.SoftHandler;
import com.obrevik.android.common.SoftListener;
import com.obrevik.android.listener.OnObrevikTouchListener;
import com.obrevik.android.network.ApiController;
import com.obrevik.android.util.BadgeCountUtil;
import com.obrevik.android.util.CommonUtil;
import com.obrevik.android.util.ComparatorMenuSort;
import com.obrevik.android.util.DisplayUtils;
import com.obrevik.android.util.EventsUtil;
import com.obrevik.android.view.EmptySizeRelativeLayout;
import com.obrevik.android.view.ObrevikHorizontalScrollView;
import com.obrevik.android.view.MarginRelativeLayout;
import com.obrevik.android.view.dialog.CommonDialog;
import com.obrevik.android.vo.MenuCountVO;
import com.obrevik.android.vo.MenuItemVO;
import com.obrevik.android.vo.request.RequestGetUpdateCountVO;
import com.obrevik.android.vo.request.RequestLogoutVO;
import com.obrevik.android.vo.request.RequestSchSyncFromVO;
import com.obrevik.android.vo.response.ResponseCheckLoginVO;
import com.obrevik.android.vo.response.ResponseGetUpdateCountVO;
import com.obrevik.android.vo.response.ResponseLogoutVO;
import com.obrevik.android.vo.response.ResponseSchSyncFromVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * @desc : 메인화면
 */
public class MainActivity extends BaseActivity
{
    /**
     * Built on the main thread as part of the activity, so it posts to the UI looper.
     * AndroidBridge uses it because JavaScript interface methods are called on a WebView
     * background thread, and the WebView itself may only be touched on the UI thread.
     */
    final Handler handler = new Handler();
    /**
     * Assigned only in gpsCheck, each time the page asks for a location check.
     */
    private LocationManager locationManager;

    /**
     * Raw pixel distance, not dp, that a drag over mrlMargin must pass before it counts as a
     * swipe. For example, a press at x=500 that moves to x=380 has covered 120 px and counts as a
     * left swipe.
     */
    private static final int SLIDE_RANGE = 100;

    /**
     * Swipe kinds stored in mActionType. DEFAULT is 0, the value an int field starts with, so no
     * swipe is recorded until a move passes SLIDE_RANGE. On ACTION_UP only LEFT triggers an
     * action.
     */
    private static final int ACTION_TYPE_DEFAULT = 0;
    private static final int ACTION_TYPE_UP = 1;
    private static final int ACTION_TYPE_RIGHT = 2;
    private static final int ACTION_TYPE_DOWN = 3;
    private static final int ACTION_TYPE_LEFT = 4;

    /**
     * Boolean extra in SettingActivity's result. When it is true, onActivityResult logs out and
     * skips the rest of the handling.
     */
    private final String TAG_DO_LOGOUT = "doLogout";

    /**
     * Id to identity WRITE_EXTERNAL_STORAGE permission request.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 110;
    /**
     * Request codes 110–113 tell the permission prompts apart in onRequestPermissionsResult. Only
     * the read-storage and calendar codes are handled there, so this activity takes no follow-up
     * action when the write-storage or location prompts are answered.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 111;

    private final int MY_PERMISSIONS_REQUEST_READ_CALENDAR = 112;

    private final int MY_PERMISSION_REQUEST_LOCATION = 113;

    /**
     * Intent extra keys shared with ExplorerActivity. TAG_MODE goes out with the request. TAG_PATH
     * and TAG_EXTENSION come back as parallel string arrays, where entry i of each describes the
     * same file.
     */
    private final String TAG_PATH = "path";
    private final String TAG_EXTENSION = "extension";
    private final String TAG_MODE = "mode";
    /**
     * Picks which pending callback gets the chosen files: mode 1 feeds the single-Uri
     * mFileUploadMessage, and mode 2 feeds the Uri[] mFileUploadMessageLollipop.
     */
    private final int MODE_NORMAL_FILE_UPLOAD = 1;
    private final int MODE_LOLLIPOP_FILE_UPLOAD = 2;

    /**
     * View id scheme: menu item i gets base+i for its container, and the offsets below are added
     * for its parts. For example, bottom item 3 gets container 90003, icon 95003, label 90503 and
     * badge 90053. Ids stay distinct only while a menu has fewer than 50 items, because base+50 is
     * also the badge offset. getNowPage also stores base+i in mNowPage.
     */
    private final int TOP_MENU_INDEX = 70000;
    private final int LEFT_MENU_INDEX = 80000;
    private final int BOTTOM_MENU_INDEX = 90000;
    private final int MENU_IMAGE_INDEX = 5000;
    private final int MENU_TEXT_INDEX = 500;
    private final int MENU_BADGE_INDEX = 50;
    private final int MENU_BUTTON_INDEX = 50000;

    /**
     * Defaults to 120000 ms. init replaces it with the stored refresh_period in seconds times 1000
     * when that value is positive, so a stored 30 gives 30000 ms between count polls.
     */
    private int REFRESH_PERIOD_BOTTOM_MENU_COUNT = 2 * 60 * 1000;

    /**
     * Page markers kept in mNowPage next to the menu-based values from getNowPage. PAGE_SETTING
     * (101) and PAGE_EXPLORER (999) also serve as the startActivityForResult request codes checked
     * in onActivityResult.
     */
    private final int PAGE_HOME = 99;
    /**
     * 설정화면
     */
    private final int PAGE_SETTING = 101;
    /**
     * 탐색기(파일 업로드)
     */
    private final int PAGE_EXPLORER = 999;

    /**
     * Period choice for calendar sync, set by the three period radio listeners and read by the
     * confirm listener.
     */
    private static final int SCH_MODE_PERIOD_THIS_MONTH = 1;
    private static final int SCH_MODE_PERIOD_THIS_YEAR = 2;
    private static final int SCH_MODE_PERIOD_CUSTOM = 4;

    /**
     * Nothing before onCreate's check changes this field, so every onCreate, including one
     * triggered by recreate(), loads the login URL.
     */
    private int mNowPage = PAGE_HOME;
    /**
     * Two separate client pairs: one for mwv and one shared by whatever popup WebView
     * onCreateWindow creates. Each ObrevikWebViewClient keeps its own nowTime and isFail, so
     * timeouts and failure flags of the popup and the main page stay apart.
     */
    private ObrevikWebViewClient mWebViewClient = null;
    private ObrevikWebChromeClient mWebChromeClient = null;
    private ObrevikWebViewClient mNewWebViewClient = null;
    private ObrevikWebChromeClient mNewWebChromeClient = null;
    /**
     * RGB_565 uses 2 bytes per pixel and has no alpha channel. It is used for every menu icon that
     * ImageLoader decodes.
     */
    private DisplayImageOptions mImageLoaderOptions = null;
    /**
     * Scroll snapping for the bottom menu: a touch-up sends message 0 with a one-second delay, and
     * mBottomListener then aligns the scroll offset to an item edge.
     */
    private SoftHandler mBottomHandler = null;
    private SoftListener mBottomListener = null;
    /**
     * mlpBig is the full web area size, applied again when the keyboard closes. mlpSmall is
     * created once, on the first keyboard opening, from that moment's height.
     */
    private FrameLayout.LayoutParams mlpBig = null;
    private FrameLayout.LayoutParams mlpSmall = null;
    private EmptySizeRelativeLayout mrl = null;
    private ObrevikHorizontalScrollView mhsv = null;
    private MarginRelativeLayout mrlMargin = null;
    private RelativeLayout mrlMainContainer = null;
    private RelativeLayout mrlSub = null;
    private TextView mtvUserName = null;
    private TextView mtvTeamName = null;
    private HorizontalScrollView mhsvBottomMenu = null;
    private LinearLayout mllBottomMenu = null;
    private RelativeLayout rlMainTopView = null;
    private LinearLayout mllTopMenu = null;
    private LinearLayout mllLeftMenu = null;
    private FrameLayout mfl = null;
    private WebView mwv = null;
    private WebView mNewWebView = null;
    private RelativeLayout mrlFail = null;
    /**
     * True during the 2-second window after a back press on a root page. A second press inside
     * that window calls kill().
     */
    private boolean isDoubleBack = false;
    private MenuItemVO[] mTopMenuArray = null;
    private MenuItemVO[] mLeftMenuArray = null;
    private MenuItemVO[] mBottomMenuArray = null;
    private int mTopMenuSize = 0;
    private int mLeftMenuSize = 0;
    private int mBottomMenuSize = 0;
    private int mObrevikVersion = 0;
    private String mHomeUrl = "";
    /**
     * Screen height minus the 60 dp bottom bar. For example, a height of 1920 with mDp1 = 3 gives
     * 1740. If it or mWidth is 0, the keyboard size callbacks do nothing.
     */
    private int mHorizontalScrollDivideSector = 0;
    private int mStatusBarHeight = 0;
    private int mBottomItemWidth = 0;
    /**
     * True from onResume to onPause. The count poll only reschedules itself, and only refreshes
     * badges, while this is set.
     */
    private boolean isActive = true;
    /**
     * Set while a page is loading. networkCheckUpdateCountContinue does not schedule the next poll
     * while it is true.
     */
    private boolean isWebLoading = false;
    /**
     * Pending file-chooser callbacks. WebView expects each one to receive exactly one
     * onReceiveValue, either the chosen Uris or null, before its file input works again.
     * onShowFileChooser, resetFileUpload and onActivityResult take care of that.
     */
    private ValueCallback<Uri> mFileUploadMessage = null;
    private ValueCallback<Uri[]> mFileUploadMessageLollipop = null;
    /**
     * Prefix that moveUrl puts before relative paths. It is also the test for internal links,
     * through startsWith in openScheme and onKeyDown and through contains in
     * shouldOverrideUrlLoading and onCreateWindow.
     */
    private String mServerUrl = "";

    /**
     * Pixel sizes read from preferences. mDp1 is the int-truncated pixel count of one dp, so if
     * getPX returned 2.75 it would be 2, and every mDp1*N size would shrink by the same ratio.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private int mNavigationBarHeight = 0;
    /**
     * Keyboard height, measured once as mHeight minus the first reduced height and reused by later
     * keyboard openings.
     */
    private int mKeyPadHeight = 0;
    private int mDp1 = 0;

    private View mvLoading = null;
    private AnimationDrawable mAnimationDrawable = null;
    private ImageView miv = null;

    private int mActionType;
    private float mTouchStartPointX;
    private float mTouchStartPointY;

    /**
     * Starts at this month, which matches the button that is checked when the dialog first opens.
     */
    private int schSyncMode = SCH_MODE_PERIOD_THIS_MONTH;

    /**
     * Link from a notification intent. openScheme consumes it after a page finishes loading and
     * then clears it. It stays set if the network check fails, so the next onPageFinished tries
     * again.
     */
    private String pushLink;

    private boolean useSoftNavigation = false;

    private ImageView mbtnPreference = null;

    /**
     * The call order matters: init fills the sizes and menu arrays that setLayout reads, and
     * setLayout creates mwv, which setListener and setWebView then attach to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        init();
        setLayout();
        setListener();

        mWebViewClient = new ObrevikWebViewClient();
        mWebChromeClient = new ObrevikWebChromeClient();
        mNewWebViewClient = new ObrevikWebViewClient();
        mNewWebChromeClient = new ObrevikWebChromeClient();

        // Remote WebView debugging is enabled here only when the application is built debuggable
        // and the API level is 19 or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        setWebView(mwv, mWebViewClient, mWebChromeClient);

        if (mNowPage == PAGE_HOME)
        {
            // Builds the login path: the stored id, a literal marker, and the value getSHA256
            // returns for the stored password, plus the dType flag. moveUrl then puts mServerUrl
            // in front.
            String id = ObrevikPreferences.getString(mActivity, "userId");
            String password = ObrevikPreferences.getString(mActivity, "userPassword");
            String url = "index_m.aspx" + "?txtUserid=" + id + "&txtPassword=!SHA!";
            url += new CommonUtil().getSHA256(password);
            url += "&dType=android_app";
            moveUrl(url);
        }

        // Read after loadUrl has already been called. That still works because openScheme only
        // runs from onPageFinished, which arrives later on the UI thread.
        pushLink = getIntent().getStringExtra("linkUrl");
    }

    /**
     * Opens a pending push link once. Links under mServerUrl load in mwv, and anything else goes
     * to an external app through ACTION_VIEW. With no link pending it returns at once, which is
     * the usual case on every page finish.
     */
    void openScheme()
    {
        if(pushLink != null){
            if (mApiController == null) mApiController = new ApiController();
            if (! mApiController.checkNetwork(mActivity))
            {
                showDialogOneButton(getResources().getString(R.string.check_network));
                return;
            }

            // The emptiness check matters because every string starts with "". Without it, an
            // unset server URL would load every link inside the app.
            if (!TextUtils.isEmpty(mServerUrl) && pushLink.startsWith(mServerUrl))
            {
                mwv.loadUrl(pushLink);
            }
            else
            {
                openBaseWebBrowser(pushLink);
            }
            // Cleared after opening, so the next onPageFinished does not open the same link again.
            pushLink = null;
        }
    }

    /**
     * When an intent reaches the running instance, the link opens right away through openScheme
     * instead of waiting for the next page load.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        pushLink = intent.getStringExtra("linkUrl");

        openScheme();
    }

    /**
     * Reapplies bottom menu visibility from preferences, which may have changed while another
     * screen was open, and starts a badge-count poll chain.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        isActive = true;
        checkVisibleMenu();
        networkGetUpdateCount();
    }

    /**
     * Clearing isActive stops the poll callbacks from refreshing badges or scheduling the next
     * round.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        isActive = false;
    }

    // Touch Event 설정
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        mhsv.requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Reads everything the screen needs from preferences before any view is built: sizes, server
     * URL, refresh period and the menu arrays.
     */
    private void init()
    {
        // The navigation bar height is read only when soft navigation is in use. Otherwise it
        // stays 0 and drops out of every height sum.
        useSoftNavigation = ObrevikPreferences.getBoolean(mActivity, "useSoftNavigation");

        mWidth = ObrevikPreferences.getInt(mActivity, "width");
        mHeight = ObrevikPreferences.getInt(mActivity, "height");

        if (useSoftNavigation)
        {
            mNavigationBarHeight = ObrevikPreferences.getInt(mActivity, "navigationBarHeight");
        }

        // Clears the flag and asks for ADJUST_RESIZE, so the window resizes rather than pans when
        // the soft keyboard opens.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // A relative path. getNowPage matches it with contains, and moveUrl and the failure-back
        // button load it.
        mHomeUrl = "main/main.aspx";
        // 서버 URL 설정
        String serverUrlPref = ObrevikPreferences.getString(mActivity, "serverUrl");
        // The stored preference goes through ServerConstant to get the absolute prefix used by
        // every relative load.
        mServerUrl = ServerConstant.getServerUrl(mActivity, serverUrlPref);

        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        int refreshPeriod = ObrevikPreferences.getInt(mActivity, "refresh_period");
        if (refreshPeriod > 0)
        {
            REFRESH_PERIOD_BOTTOM_MENU_COUNT = refreshPeriod * 1000;
        }

        // 자동로그인 완료 메세지
        if (ObrevikPreferences.getBoolean(mActivity, "isAutoLogin"))
        {
            // Shown on every creation while auto-login is on, including recreations after a
            // language change.
            Toast.makeText(mActivity, getResources().getString(R.string.complete_auto_login), Toast.LENGTH_SHORT).show();
        }

        // Menu JSON saved at login is parsed here into the three arrays.
        String json = ObrevikPreferences.getString(mActivity, "strMenuArray");
        ResponseCheckLoginVO item = new ResponseCheckLoginVO(json);

        mTopMenuArray = item.topMenuArray;
        mLeftMenuArray = item.leftMenuArray;
        mBottomMenuArray = item.footMenuArray;

        // Menu 설정이 없을 수 있음
        if (mTopMenuArray == null) mTopMenuArray = new MenuItemVO[0];
        // Each missing array becomes an empty array, so the later length reads and loops need no
        // null checks.
        if (mLeftMenuArray == null) mLeftMenuArray = new MenuItemVO[0];
        if (mBottomMenuArray == null) mBottomMenuArray = new MenuItemVO[0];

        // 메뉴 순서대로 보여주기
        Arrays.sort(mTopMenuArray, new ComparatorMenuSort());
        Arrays.sort(mLeftMenuArray, new ComparatorMenuSort());
        Arrays.sort(mBottomMenuArray, new ComparatorMenuSort());

        // The arrays were sorted with ComparatorMenuSort just above. All later indices, including
        // view ids and click handler indices, refer to this sorted order.
        mTopMenuSize = mTopMenuArray.length;
        mLeftMenuSize = mLeftMenuArray.length;
        mBottomMenuSize = mBottomMenuArray.length;

        // Example: height 1920, mDp1 3 and status bar 72 give 1740 − 72 = 1668 px of web height.
        // With a 144 px navigation bar the result is 1524.
        mDp1 = (int) DisplayUtils.getPX(mActivity, 1);
        mStatusBarHeight = ObrevikPreferences.getInt(mActivity, "statusBarHeight");
        mHorizontalScrollDivideSector = mHeight - mDp1 * 60;

        if (useSoftNavigation)
        {
            mlpBig = new FrameLayout.LayoutParams(mWidth, mHorizontalScrollDivideSector - mStatusBarHeight - mNavigationBarHeight);
        }
        else
        {
            mlpBig = new FrameLayout.LayoutParams(mWidth, mHorizontalScrollDivideSector - mStatusBarHeight);
        }

        // 로딩바
        miv = (ImageView) findViewById(R.id.iv_progress_main);
        // The progress drawable is set as the background here. showLoading later reads it back
        // lazily as an AnimationDrawable.
        miv.setBackgroundResource(R.drawable.progress_dialog);
        mvLoading = findViewById(R.id.mv_loading);
    }

    private void setLayout()
    {
        mrl = (EmptySizeRelativeLayout) findViewById(R.id.rl_main);
        mrl.requestTransparentRegion(mrl);

        mrlMargin = (MarginRelativeLayout) findViewById(R.id.rl_main_margin);
        mrlMainContainer = (RelativeLayout) findViewById(R.id.rl_main_container);

        // The container takes the screen height minus the status bar, and minus the navigation bar
        // when soft navigation is used.
        if (useSoftNavigation)
        {
            mrlMainContainer.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mHeight - mStatusBarHeight - mNavigationBarHeight));
        }
        else
        {
            mrlMainContainer.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mHeight - mStatusBarHeight));
        }

        mhsvBottomMenu = (HorizontalScrollView) findViewById(R.id.hsv_main_bottom_menu);

        // 첫번째 아이템 가운데에 오도록 화면을 이동...
        mhsv = (ObrevikHorizontalScrollView) findViewById(R.id.hsv_main);
        mrlSub = (RelativeLayout) findViewById(R.id.rl_main_sub);

        // The side panel width is 283 dp, rounded up to whole pixels. The scroll is posted because
        // before the first layout pass the scroll view's content has no width, so scrollTo would
        // be clamped to 0.
        final int margin = (int) Math.ceil(DisplayUtils.getPX(mActivity, 283));
        mhsv.setItemWidth(margin);
        mhsv.post(new Runnable()
        {
            @Override
            public void run()
            {
                mhsv.scrollTo(margin, 0);
            }
        });

        mllBottomMenu = (LinearLayout) findViewById(R.id.ll_main_bottom_menu);

        rlMainTopView = (RelativeLayout) findViewById(R.id.rl_main_top_view);
        mllTopMenu = (LinearLayout) findViewById(R.id.ll_main_top_menu);

        mllLeftMenu = (LinearLayout) findViewById(R.id.ll_main_left_menu);

        // checkVisibleMenu looks up views by the ids drawBottomMenu assigns, so it must run after
        // the menus are drawn.
        drawBottomMenu();
        drawTopMenu();
        drawLeftMenu();
        checkVisibleMenu();

        mtvUserName = (TextView) findViewById(R.id.tv_sub_menu_user_name);
        mtvTeamName = (TextView) findViewById(R.id.tv_sub_menu_team_name);
        // Fills the side panel header from login data. The team line is the part and position
        // joined by a single space.
        String userName = ObrevikPreferences.getString(mActivity, "userName");
        String userPart = ObrevikPreferences.getString(mActivity, "userPart");
        String userPosition = ObrevikPreferences.getString(mActivity, "userPosition");
        mtvUserName.setText(userName);
        mtvTeamName.setText(userPart + " " + userPosition);

        mfl = (FrameLayout) findViewById(R.id.fl_main_web_container);

        // mwv is created in code and added before mrlFail, so the failure view, as the later
        // FrameLayout child, draws on top of the page.
        mwv = new WebView(mActivity);

        mwv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mwv.setVerticalScrollBarEnabled(false);
        mwv.setHorizontalScrollBarEnabled(false);

        WebView.setWebContentsDebuggingEnabled(true);

        mfl.addView(mwv);
        mrlFail = (RelativeLayout) getLayoutInflater().inflate(R.layout.inc_fail, mfl, false);
        mrlFail.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mfl.addView(mrlFail);

        // The failure view's starting visibility follows the network state at creation. Page
        // callbacks change it afterwards.
        if (mApiController.checkNetwork(mActivity))
        {
            mrlFail.setVisibility(View.GONE);
        }
        else
        {
            mrlFail.setVisibility(View.VISIBLE);
        }


        // 일정관리 및 일정 연동
        mflSchMenuBg = (FrameLayout) findViewById(R.id.fl_sch_menu_bg);
        mbtnSchSyncFrom = (RadioButton) findViewById(R.id.sch_btn_sync_from);
        mbtnSchSyncTo = (RadioButton) findViewById(R.id.sch_btn_sync_to);

        mbtnSchSyncFrom.callOnClick();

        mbtnSchPeriodMonth = (RadioButton) findViewById(R.id.sch_btn_period_month);
        // The three period listeners manually keep exactly one of them checked. runOnUiThread runs
        // the block immediately here because clicks already arrive on the UI thread. The mode
        // field is then set for the confirm listener.
        mbtnSchPeriodMonth.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                System.out.println("mbtnSchPeriodMonth setOnClickListener : " + mbtnSchPeriodMonth.isChecked());
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        RadioGroup rg = (RadioGroup) findViewById(R.id.sch_btn_period_group);
                        rg.clearCheck();
                        mbtnSchPeriodMonth.setChecked(true);
                        mbtnSchPeriodYear.setChecked(false);
                        mbtnSchPeriodCustom.setChecked(false);
                    }
                });

                schSyncMode = SCH_MODE_PERIOD_THIS_MONTH;
            }
        });
        mbtnSchPeriodYear = (RadioButton) findViewById(R.id.sch_btn_period_year);
        mbtnSchPeriodYear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                System.out.println("mbtnSchPeriodYear setOnClickListener : " + mbtnSchPeriodYear.isChecked());
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        RadioGroup rg = (RadioGroup) findViewById(R.id.sch_btn_period_group);
                        rg.clearCheck();
                        mbtnSchPeriodYear.setChecked(true);
                        mbtnSchPeriodMonth.setChecked(false);
                        mbtnSchPeriodCustom.setChecked(false);
                    }
                });

                schSyncMode = SCH_MODE_PERIOD_THIS_YEAR;
            }
        });
        mbtnSchPeriodCustom = (RadioButton) findViewById(R.id.sch_btn_period_custom);
        mbtnSchPeriodCustom.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                System.out.println("mbtnSchPeriodCustom setOnClickListener : " + mbtnSchPeriodCustom.isChecked());
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        RadioGroup rg = (RadioGroup) findViewById(R.id.sch_btn_period_group);
                        rg.clearCheck();
                        mbtnSchPeriodMonth.setChecked(false);
                        mbtnSchPeriodYear.setChecked(false);
                        mbtnSchPeriodCustom.setChecked(true);
                    }
                });

                schSyncMode = SCH_MODE_PERIOD_CUSTOM;
            }
        });
        mtvSchPeriodCustomFrom = (TextView) findViewById(R.id.sch_tv_period_custom_from);
        mtvSchPeriodCustomFrom.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens on today. DatePicker months are 0-based, so month + 1 is written, and
                // month index 2 becomes "03" in the yyyy-MM-dd text.
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
                    {
                        String dateStr = String.format("%d-%02d-%02d", year, month + 1, dayOfMonth);
                        mtvSchPeriodCustomFrom.setText(dateStr);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        mtvSchPeriodCustomTo = (TextView) findViewById(R.id.sch_tv_period_custom_to);
        mtvSchPeriodCustomTo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
                    {
                        String dateStr = String.format("%d-%02d-%02d", year, month + 1, dayOfMonth);
                        mtvSchPeriodCustomTo.setText(dateStr);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Toggles the side panel, as the fixed bottom menu button and left swipes do.
        mbtnMenuClose = (ImageView) findViewById(R.id.btn_menu_close);
        mbtnMenuClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mhsv.openOrClose();
            }
        });
        mbtnPreference = (ImageView) findViewById(R.id.btn_preference);
        mbtnPreference.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                moveSettingActivity();
            }
        });
        // From server version 17 on, the settings button is shown and the bottom bar takes
        // footSkinColor. Color.parseColor throws IllegalArgumentException for a value it cannot
        // parse, including an empty one.
        if (ObrevikPreferences.getInt(this, "obrevikVersion") >= 17)
        {
            mbtnPreference.setVisibility(View.VISIBLE);
            String sValue = ObrevikPreferences.getString(this, "footSkinColor");
            mhsvBottomMenu.setBackgroundColor(Color.parseColor(sValue));
        }
        else
        {
            mbtnPreference.setVisibility(View.GONE);
        }

        // 이달 1일로 자동 세팅
        Calendar c = Calendar.getInstance(); // 현재날짜
        // Pre-fills the custom range with the first and last day of the current month.
        // getActualMaximum gives 28 to 31 depending on the month. The time fields are set, but
        // only the date is printed.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        mtvSchPeriodCustomFrom.setText(String.format(Locale.getDefault(), "%d-%02d-%02d", c.get(Calendar.YEAR), (c.get(Calendar.MONTH) + 1), c.get(Calendar.DAY_OF_MONTH)));

        // 이번달 마지막날로 자동 세팅
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        mtvSchPeriodCustomTo.setText(String.format(Locale.getDefault(), "%d-%02d-%02d", c.get(Calendar.YEAR), (c.get(Calendar.MONTH) + 1), c.get(Calendar.DAY_OF_MONTH)));

        // Cancel only hides the overlay. The chosen period and dates stay as they were for the
        // next opening.
        mbtnSchCancel = (Button) findViewById(R.id.sch_btn_cancel);
        mbtnSchCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mflSchMenuBg.setVisibility(View.GONE);
            }
        });

        mbtnSchConfirm = (Button) findViewById(R.id.sch_btn_confirm);
        // Turns the selected mode into a start/end date pair and starts the sync only when both
        // calendar permissions are held.
        mbtnSchConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Calendar c;
                String startDateStr = "";
                String endDateStr = "";
                if (schSyncMode == SCH_MODE_PERIOD_THIS_MONTH)
                {
                    // 이달 1일로 자동 세팅
                    c = Calendar.getInstance(); // 현재날짜
                    // Month range: day 1, then getActualMaximum of the same month. Both are
                    // printed as yyyy-MM-dd.
                    c.set(Calendar.DAY_OF_MONTH, 1);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    startDateStr = String.format(Locale.getDefault(), "%d-%02d-%02d", c.get(Calendar.YEAR), (c.get(Calendar.MONTH) + 1), c.get(Calendar.DAY_OF_MONTH));

                    // 이번달 마지막날로 자동 세팅
                    c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                    c.set(Calendar.HOUR_OF_DAY, 23);
                    c.set(Calendar.MINUTE, 59);
                    c.set(Calendar.SECOND, 59);
                    c.set(Calendar.MILLISECOND, 999);
                    endDateStr = String.format(Locale.getDefault(), "%d-%02d-%02d", c.get(Calendar.YEAR), (c.get(Calendar.MONTH) + 1), c.get(Calendar.DAY_OF_MONTH));
                }
                else if (schSyncMode == SCH_MODE_PERIOD_THIS_YEAR)
                {
                    // 이번년 1일로 자동 세팅
                    c = Calendar.getInstance(); // 현재날짜
                    // Year range: DAY_OF_YEAR 1, then getActualMaximum(DAY_OF_YEAR), which is 365
                    // or 366, giving the first and last days of the current year.
                    c.set(Calendar.DAY_OF_YEAR, 1);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    startDateStr = String.format(Locale.getDefault(), "%d-%02d-%02d", c.get(Calendar.YEAR), (c.get(Calendar.MONTH) + 1), c.get(Calendar.DAY_OF_MONTH));

                    // 이번년 마지막날로 자동 세팅
                    c.set(Calendar.DAY_OF_YEAR, c.getActualMaximum(Calendar.DAY_OF_YEAR));
                    c.set(Calendar.HOUR_OF_DAY, 23);
                    c.set(Calendar.MINUTE, 59);
                    c.set(Calendar.SECOND, 59);
                    c.set(Calendar.MILLISECOND, 999);
                    endDateStr = String.format(Locale.getDefault(), "%d-%02d-%02d", c.get(Calendar.YEAR), (c.get(Calendar.MONTH) + 1), c.get(Calendar.DAY_OF_MONTH));
                }
                else if (schSyncMode == SCH_MODE_PERIOD_CUSTOM)
                {
                    // The custom range is taken as displayed text, either from the defaults or
                    // from the date pickers.
                    startDateStr = mtvSchPeriodCustomFrom.getText().toString();
                    endDateStr = mtvSchPeriodCustomTo.getText().toString();
                }

                // If either permission is missing, both are requested under code 112.
                // onRequestPermissionsResult clicks this button again when the first result,
                // READ_CALENDAR, is granted, and then both checks here run again.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                        ||
                        ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
                {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.please_calendar_read_permission), Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, MY_PERMISSIONS_REQUEST_READ_CALENDAR);
                }
                else
                {
                    getSchSyncFrom(startDateStr, endDateStr);
                }
            }
        });
    }

    /**
     * 하단 메뉴 화면 그림
     * setLayout()에서 호출됨
     */
    private void drawBottomMenu()
    {
        // Fixed sizes in pixels derived from mDp1: a 60 dp icon box, an 18 dp badge inset 12 dp
        // from the right and 6 dp from the top.
        final int btnBackgroundSize = mDp1 * 60;
        final int btnBackgroundBorder = mDp1;
        final int btnBadgeSize = mDp1 * 18;
        final int btnBadgeRightMargin = mDp1 * 12;
        final int btnBadgeTopMargin = mDp1 * 6;

        // 아이템의 가로길이
        mBottomItemWidth = mWidth / 7;

        // Each item is one seventh of the screen width, for example 1080 / 7 = 154 px, and
        // mBottomListener snaps to multiples of this value. One LayoutParams object is shared by
        // every item, so changing it later changes them all.
        LinearLayout.LayoutParams llpItem = new LinearLayout.LayoutParams(mBottomItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        llpItem.weight = 1;

        // 아이콘 배경사각의 길이
        RelativeLayout.LayoutParams rlpImg =
                new RelativeLayout.LayoutParams(btnBackgroundSize, btnBackgroundSize); // 가로, 세로
        // The image params are also shared by all bottom icons.
        rlpImg.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams rlpText =
                new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rlpText.topMargin = mDp1 * 30;

        // 메뉴버튼
        RelativeLayout rlAll = new RelativeLayout(mActivity);
        // A fixed first item that toggles the side panel. It has no id and is not part of
        // mBottomMenuArray, so index i of the array matches child i+1 of mllBottomMenu.
        rlAll.setClickable(true);
        rlAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mhsv.openOrClose();
            }
        });
        rlAll.setLayoutParams(llpItem);

        ImageView iv = new ImageView(mActivity);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(btnBackgroundSize, btnBackgroundSize);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv.setLayoutParams(p);
        iv.setDuplicateParentStateEnabled(true);
        iv.setImageResource(R.drawable.bottom_aos_meun);
        rlAll.addView(iv);

        // From version 17 on, the fixed button takes footSkinColor. The first, transparent colour
        // is overwritten immediately by the parsed one. Older versions use a fixed purple.
        if (ObrevikPreferences.getInt(this, "obrevikVersion") >= 17)
        {
            rlAll.setBackgroundColor(Color.argb(0, 255, 255, 255));
            String sValue = ObrevikPreferences.getString(this, "footSkinColor");
            rlAll.setBackgroundColor(Color.parseColor(sValue));
        }
        else
        {
            rlAll.setBackgroundColor(Color.rgb(94, 90, 179));
        }

        TextView tv = new TextView(mActivity);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(10);
        tv.setLayoutParams(rlpText);
        tv.setDuplicateParentStateEnabled(true);
        tv.setText(getResources().getString(R.string.menu));
        // The label is created but hidden, so the item shows only its icon.
        tv.setVisibility(View.GONE);

        rlAll.addView(tv);

        mllBottomMenu.addView(rlAll);

        // The same prefix as mServerUrl, recomputed. Every icon path in the menu data is appended
        // to it.
        String serverUrlPref = ObrevikPreferences.getString(mActivity, "serverUrl");
        String serverUrl = ServerConstant.getServerUrl(mActivity, serverUrlPref);
        for (int i = 0; i < mBottomMenuSize; i++)
        {
            MenuItemVO item = mBottomMenuArray[i];

            RelativeLayout rl = new RelativeLayout(mActivity);
            // The container id is BOTTOM_MENU_INDEX + i. checkVisibleMenu uses it for visibility
            // and adds MENU_BADGE_INDEX to it to reach the badge.
            rl.setId(BOTTOM_MENU_INDEX + i);
            rl.setClickable(true);
            // A final copy of the loop index is captured, so each listener loads its own item's
            // link.
            final int index = i;
            rl.setOnClickListener
                    (
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    onClickBottomMenu(index);
                                }
                            }
                    );

            rl.setLayoutParams(llpItem);

            ImageView iv1 = new ImageView(mActivity);
            iv1.setId(BOTTOM_MENU_INDEX + i + MENU_IMAGE_INDEX);
            iv1.setLayoutParams(rlpImg);
            iv1.setDuplicateParentStateEnabled(true);
            rl.addView(iv1);

            // Icons load asynchronously into the new ImageView with the RGB_565 options.
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.cancelDisplayTask(iv1);
            imageLoader.displayImage(serverUrl + item.icon, iv1, mImageLoaderOptions);

            TextView tv1 = new TextView(mActivity);
            tv1.setId(BOTTOM_MENU_INDEX + i + MENU_TEXT_INDEX);
            tv1.setTextColor(Color.WHITE);
            tv1.setGravity(Gravity.CENTER);
            tv1.setTextSize(9);
            tv1.setLayoutParams(rlpText);
            tv1.setText(item.title);
            tv1.setDuplicateParentStateEnabled(true);
            tv1.setVisibility(View.GONE);
            rl.addView(tv1);

            TextView tvBadge = new TextView(mActivity);
            tvBadge.setId(BOTTOM_MENU_INDEX + i + MENU_BADGE_INDEX);
            tvBadge.setTextColor(Color.WHITE);
            tvBadge.setGravity(Gravity.CENTER);

            // The badge aligns with the icon's top and right edges, then is pulled inward by the
            // margins.
            RelativeLayout.LayoutParams rlpBadge =
                    new RelativeLayout.LayoutParams(btnBadgeSize, btnBadgeSize);
            rlpBadge.topMargin = btnBadgeTopMargin;
            rlpBadge.rightMargin = btnBadgeRightMargin;
            rlpBadge.addRule(RelativeLayout.ALIGN_TOP, iv1.getId());
            rlpBadge.addRule(RelativeLayout.ALIGN_RIGHT, iv1.getId());

            tvBadge.setLayoutParams(rlpBadge);
            tvBadge.setBackgroundResource(R.drawable.bgr_new_badge);
            tvBadge.setDuplicateParentStateEnabled(true);

            rl.addView(tvBadge);

            // Only all-digit strings count. null, empty, non-numeric text and "0" hide the badge
            // with INVISIBLE, which keeps its space. Above 99 the text becomes "99+" in a smaller
            // font, so 150 shows "99+". A digit string too large for an int makes parseInt throw
            // NumberFormatException.
            String count = item.noti_cnt;

            if (count != null && count.length() > 0 && TextUtils.isDigitsOnly(count))
            {
                int countInt = Integer.parseInt(count);

                if (countInt == 0)
                {
                    tvBadge.setVisibility(View.INVISIBLE);
                }
                else
                {
                    tvBadge.setTextSize(11);
                    if (countInt > 99)
                    {
                        tvBadge.setTextSize(7);
                        count = "99+";
                    }
                    tvBadge.setVisibility(View.VISIBLE);
                    tvBadge.setText(count);
                }
            }
            else
            {
                tvBadge.setVisibility(View.INVISIBLE);
            }

            mllBottomMenu.addView(rl);
        }
    }

    /**
     * Draws the top menu row with icons and visible labels, spacing the items to fit a fixed 263
     * dp width.
     */
    private void drawTopMenu()
    {
        final int btnBackgroundSize = mDp1 * 60;

        // Space left over after 70 dp per item. For example, at 3 px per dp with three items, 789
        // − 630 = 159 px, split into 159 / 2 = 79 px right margins.
        int margin = (int) DisplayUtils.convertDpToPixel(263.0f, this) - (mDp1 * 70 * (mTopMenuSize));

        LinearLayout.LayoutParams llpItem =
                new LinearLayout.LayoutParams(mDp1 * 70, LinearLayout.LayoutParams.MATCH_PARENT);
        // With zero or one item the margin is 0, which also avoids dividing by zero. The shared
        // params give every item the same right margin, the last item included.
        llpItem.rightMargin = mTopMenuSize > 1 ? margin / (mTopMenuSize - 1) : 0;

        // 아이콘 배경사각의 길이
        RelativeLayout.LayoutParams rlpImg =
                new RelativeLayout.LayoutParams(btnBackgroundSize, btnBackgroundSize); // 가로, 세로
        rlpImg.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams rlpText =
                new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rlpText.topMargin = mDp1 * 30;

        String serverUrlPref = ObrevikPreferences.getString(mActivity, "serverUrl");
        String serverUrl = ServerConstant.getServerUrl(mActivity, serverUrlPref);
        // The top area and menu row take footSkinColor from version 17 on, and a fixed colour
        // before that.
        if (ObrevikPreferences.getInt(this, "obrevikVersion") >= 17)
        {
            String sValue = ObrevikPreferences.getString(this, "footSkinColor");
            rlMainTopView.setBackgroundColor(Color.parseColor(sValue));
            mllTopMenu.setBackgroundColor(Color.parseColor(sValue));
        }
        else
        {
            rlMainTopView.setBackgroundColor(Color.parseColor("#6152B9"));
            mllTopMenu.setBackgroundColor(Color.parseColor("#6152B9"));
        }

        for (int i = 0; i < mTopMenuSize; i++)
        {
            MenuItemVO item = mTopMenuArray[i];

            // From version 17 on, any item whose lower-cased title contains the lower-cased
            // localized "logout" string is skipped. The loop index still advances, so ids and
            // onClickTopMenu indices stay aligned with mTopMenuArray.
            String sValue = mTopMenuArray[i].title;
            if (ObrevikPreferences.getInt(this, "obrevikVersion") >= 17)
            {
                String sValueMenu_Setting = getResources().getString(R.string.setting);
                sValueMenu_Setting = sValueMenu_Setting.toLowerCase(Locale.getDefault());
                String sValueMenu_Logout = getResources().getString(R.string.logout);
                sValueMenu_Logout = sValueMenu_Logout.toLowerCase(Locale.getDefault());

                // 로그아웃 메뉴는 그리지 않음
                if (sValue.toLowerCase(Locale.getDefault()).contains(sValueMenu_Logout))
                {
                    continue;
                }
            }
            // The shared llpItem, rlpImg and rlpText params size every item alike.
            RelativeLayout rl = new RelativeLayout(mActivity);
            rl.setId(TOP_MENU_INDEX + i);
            rl.setClickable(true);
            final int index = i;
            rl.setOnClickListener
                    (
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    onClickTopMenu(index);
                                }
                            }
                    );

            rl.setLayoutParams(llpItem);

            ImageView iv1 = new ImageView(mActivity);
            iv1.setId(TOP_MENU_INDEX + i + MENU_IMAGE_INDEX);
            iv1.setLayoutParams(rlpImg);
            iv1.setDuplicateParentStateEnabled(true);
            rl.addView(iv1);

            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.cancelDisplayTask(iv1);
            imageLoader.displayImage(serverUrl + item.icon, iv1, mImageLoaderOptions);

            TextView tv1 = new TextView(mActivity);
            tv1.setId(TOP_MENU_INDEX + i + MENU_TEXT_INDEX);
            tv1.setTextColor(Color.WHITE);
            tv1.setGravity(Gravity.CENTER);
            tv1.setTextSize(10);
            tv1.setLayoutParams(rlpText);
            tv1.setText(item.title);
            tv1.setDuplicateParentStateEnabled(true);
            rl.addView(tv1);

            mllTopMenu.addView(rl);
        }
    }

    /**
     * Draws the side panel list: a 48 dp row per item with icon and title, an optional sync
     * button, and a 1 dp divider after each row.
     */
    private void drawLeftMenu()
    {
        final int menuIconNameTextSize = 12;
        final int menuIconSize = mDp1 * 30;
        final int menuIconBtnSize = mDp1 * 25;
        final int menuColorTextColor = Color.parseColor("#666666");
        final int menuColorDivide = Color.parseColor("#f5f5f5");

        // Row and divider heights come from mDp1.
        LinearLayout.LayoutParams llpItem =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mDp1 * 48);
        llpItem.weight = 1;

        LinearLayout.LayoutParams llpLine =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mDp1);

        // 아이콘 배경사각의 길이
        RelativeLayout.LayoutParams rlpImg =
                new RelativeLayout.LayoutParams(menuIconSize, menuIconSize); // 가로, 세로
        rlpImg.topMargin = mDp1 * 9;
        rlpImg.leftMargin = mDp1 * 16;
        rlpImg.addRule(RelativeLayout.CENTER_VERTICAL);

        RelativeLayout.LayoutParams rlpText =
                new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rlpText.leftMargin = mDp1 * 56;

        // 동기화 화살표
        RelativeLayout.LayoutParams rlpSyncImg =
                new RelativeLayout.LayoutParams(menuIconBtnSize + mDp1 * 32, LinearLayout.LayoutParams.MATCH_PARENT); // 가로, 세로
        // The sync touch area is the button width plus 32 dp, aligned to the row's end, so taps
        // near the button still reach it.
        rlpSyncImg.addRule(RelativeLayout.ALIGN_PARENT_END);

        // The button itself sits 20 dp from the end, vertically centred.
        RelativeLayout.LayoutParams rlpSyncButton =
                new RelativeLayout.LayoutParams(menuIconBtnSize, menuIconBtnSize); // 가로, 세로
        rlpSyncButton.topMargin = mDp1 * 9;
        rlpSyncButton.rightMargin = mDp1 * 20;
        rlpSyncButton.addRule(RelativeLayout.ALIGN_PARENT_END);
        rlpSyncButton.addRule(RelativeLayout.CENTER_VERTICAL);


        String serverUrlPref = ObrevikPreferences.getString(mActivity, "serverUrl");
        String serverUrl = ServerConstant.getServerUrl(mActivity, serverUrlPref);
        for (int i = 0; i < mLeftMenuSize; i++)
        {
            // The item is final so the sync listener and the row listener can read it.
            final MenuItemVO item = mLeftMenuArray[i];

            RelativeLayout rl = new RelativeLayout(mActivity);
            rl.setId(LEFT_MENU_INDEX + i);
            rl.setBackgroundResource(R.drawable.selector_bgr_sub_menu_bar);
            rl.setClickable(true);
            final int index = i;
            rl.setOnClickListener
                    (
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    onClickLeftMenu(index);
                                }
                            }
                    );

            rl.setLayoutParams(llpItem);

            ImageView iv1 = new ImageView(mActivity);
            iv1.setId(LEFT_MENU_INDEX + i + MENU_IMAGE_INDEX);
            iv1.setLayoutParams(rlpImg);
            iv1.setDuplicateParentStateEnabled(true);
            rl.addView(iv1);

            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.cancelDisplayTask(iv1);
            imageLoader.displayImage(serverUrl + item.icon, iv1, mImageLoaderOptions);

            TextView tv1 = new TextView(mActivity);
            tv1.setId(LEFT_MENU_INDEX + i + MENU_TEXT_INDEX);
            tv1.setTextColor(menuColorTextColor);
            tv1.setGravity(Gravity.CENTER_VERTICAL);
            tv1.setTextSize(menuIconNameTextSize);
            tv1.setLayoutParams(rlpText);
            tv1.setText(item.title);
            tv1.setDuplicateParentStateEnabled(true);

            rl.addView(tv1);

            // A sync button is added only when the item has a title and sync equals the exact
            // string "true". Tapping it toggles the side panel and shows the calendar sync
            // overlay.
            if (item.title != null && "true".equals(item.sync))
            {
                RelativeLayout rlSyncImg = new RelativeLayout(mActivity);
                rlSyncImg.setLayoutParams(rlpSyncImg);
                rl.addView(rlSyncImg);

                final Button ivSyncImg = new Button(mActivity);
                ivSyncImg.setId(LEFT_MENU_INDEX + i + MENU_BUTTON_INDEX);
                ivSyncImg.setBackground(getResources().getDrawable(R.drawable.schedule_sync));
                ivSyncImg.setLayoutParams(rlpSyncButton);
                ivSyncImg.setDuplicateParentStateEnabled(true);
                ivSyncImg.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        mhsv.openOrClose();
                        mflSchMenuBg.setVisibility(View.VISIBLE);
                    }
                });

                // The wrapper forwards its own clicks to the button, so the whole end area acts as
                // the button. Being clickable, it consumes those taps, so they do not open the
                // row's link.
                rlSyncImg.setClickable(true);
                rlSyncImg.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        ivSyncImg.callOnClick();
                    }
                });
                rlSyncImg.addView(ivSyncImg);
            }

            // The divider is added after every row, including the last one.
            mllLeftMenu.addView(rl);

            View v = new View(mActivity);
            v.setBackgroundColor(menuColorDivide);
            v.setLayoutParams(llpLine);
            mllLeftMenu.addView(v);
        }
    }

    /**
     * setLayout() 안에서 호출됨
     */
    private void checkVisibleMenu()
    {
        // The preference holds menu ids separated by "/". For "10/20/35", bottom items whose
        // menu_id is 10, 20 or 35 are shown and all others are GONE. Matching is exact, with no
        // trimming, so " 20" would not match.
        String strMenuVisible = ObrevikPreferences.getString(mActivity, "strBottomMenuVisibleArray");
        String[] arrMenuVisible = strMenuVisible.split("/");

        int size = arrMenuVisible.length;
        int totalCnt = 0;

        // 하단 메뉴 총합으로 보여지는값 보기위해 사용됨.
        for (int i = 0; i < mBottomMenuSize; i++)
        {
            // The container is found by its id. The badge id is that value plus MENU_BADGE_INDEX,
            // computed further down.
            int bottomIndex = BOTTOM_MENU_INDEX + i;

            // 하단 메뉴
            RelativeLayout rl = (RelativeLayout) findViewById(bottomIndex);
            MenuItemVO item = mBottomMenuArray[i];
            // 메뉴 식별
            String menu_id = item.menu_id;

            boolean isVisible = false;

            for (int j = 0; j < size; j++)
            {
                if (menu_id.equals(arrMenuVisible[j]))
                {
                    isVisible = true;
                    break;
                }
            }

            if (isVisible)
            {
                rl.setVisibility(View.VISIBLE);
            }
            else
            {
                rl.setVisibility(View.GONE);
            }

            bottomIndex += MENU_BADGE_INDEX;

            TextView tvBadge = (TextView) findViewById(bottomIndex);

            String count = item.noti_cnt;

            // Badge rules match drawBottomMenu: hidden for 0 or non-numeric values, "99+" above
            // 99.
            if (count != null && count.length() > 0 && TextUtils.isDigitsOnly(count))
            {
                tvBadge.setVisibility(View.VISIBLE);
                int countInt = Integer.parseInt(count);

                if (countInt == 0)
                {
                    tvBadge.setVisibility(View.INVISIBLE);
                }
                else
                {
                    tvBadge.setTextSize(11);
                    if (countInt > 99)
                    {
                        tvBadge.setTextSize(7);
                        count = "99+";
                    }
                    tvBadge.setVisibility(View.VISIBLE);
                    tvBadge.setText(count);
                }

                // Only visible items add to the total. From version 17 on only menu id "10"
                // counts, so visible counts of 3 for id 10 and 5 for id 20 total 8 before version
                // 17 and 3 from 17 on.
                if (isVisible)
                {
                    if (ObrevikPreferences.getInt(this, "obrevikVersion") >= 17)
                    {
                        if ("10".equals(menu_id))
                        {
                            totalCnt += countInt;
                        }
                    }
                    else
                    {
                        totalCnt += countInt;
                    }
                }
            }
            else
            {
                tvBadge.setVisibility(View.INVISIBLE);
            }
        }

        // 뱃지 총합보여지게
        new BadgeCountUtil().updateBadgeCount(mActivity, totalCnt);
    }

    /**
     * @desc : 리스너 세팅. 충돌되는 리스너가 있을 수 있으니 주의할 것.
     */
    private void setListener()
    {
        // The size callbacks return early while mWidth or mHorizontalScrollDivideSector is 0,
        // because mlpBig has no meaningful size then.
        mrl.setOnEmptySizeChangeListener
                (
                        new EmptySizeRelativeLayout.OnEmptySizeChangeListener()
                        {
                            @Override
                            public void onSizeIncrease()
                            {
                                if (mWidth == 0 || mHorizontalScrollDivideSector == 0)
                                {
                                    return;
                                }

                                // When space grows again, meaning the keyboard closed, the bottom
                                // menu is shown and mwv goes back to the full size. This is posted
                                // so it happens outside the current layout pass.
                                mlpBig.topMargin = 0;
                                mrl.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        mhsvBottomMenu.setVisibility(View.VISIBLE);
                                        mwv.setLayoutParams(mlpBig);
                                    }
                                });
                            }

                            @Override
                            public void onSizeDecrease(int currentHeight)
                            {
                                if (mWidth == 0 || mHorizontalScrollDivideSector == 0)
                                {
                                    return;
                                }

                                // 키보드가 올라왔!

                                if (mlpSmall == null)
                                {
                                    // The first keyboard opening fixes the small params and the
                                    // keyboard height. For example, height 1920 with 1100 left
                                    // gives mKeyPadHeight 820, and later openings reuse both
                                    // values.
                                    mlpSmall = new FrameLayout.LayoutParams(mWidth, currentHeight);
                                }

                                if (mKeyPadHeight == 0)
                                {
                                    mKeyPadHeight = mHeight - currentHeight;
                                }

                                mlpSmall.bottomMargin = mKeyPadHeight;

                                mrl.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // 키보드가 올라오면 웹뷰는 알아서 줄어든다.
                                    }
                                });
                            }
                        }
                );

        // Keeps mrlMargin's open flag in step with the panel, which lets mrlMargin tell whether
        // the panel is open.
        mhsv.setOnObrevikHorizontalScrollViewStateListener(new ObrevikHorizontalScrollView.OnObrevikHorizontalScrollViewStateListener()
        {

            @Override
            public void onOpen()
            {
                mrlMargin.setOpenState(true);
            }

            @Override
            public void onClose()
            {
                mrlMargin.setOpenState(false);
            }
        });

        // Each touch on the margin area is first passed to mrlSub, then tracked as a possible
        // swipe.
        mrlMargin.setOnObrevikTouchListener(new OnObrevikTouchListener()
        {

            @Override
            public void onTouch(MotionEvent event)
            {
                mrlSub.dispatchTouchEvent(event);

                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        mTouchStartPointX = event.getRawX();
                        mTouchStartPointY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Horizontal tests come before vertical ones, and the first axis to pass
                        // SLIDE_RANGE wins. Down at (600,800) and a move to (450,820) gives 150 px
                        // leftward, so the swipe is LEFT, which toggles the panel on ACTION_UP.
                        if (mTouchStartPointX - rawX > SLIDE_RANGE)
                        {
                            mActionType = ACTION_TYPE_LEFT;
                        }
                        else if (rawX - mTouchStartPointX > SLIDE_RANGE)
                        {
                            mActionType = ACTION_TYPE_RIGHT;
                        }
                        else if (mTouchStartPointY - rawY > SLIDE_RANGE)
                        {
                            mActionType = ACTION_TYPE_UP;
                        }
                        else if (rawY - mTouchStartPointY > SLIDE_RANGE)
                        {
                            mActionType = ACTION_TYPE_DOWN;
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        switch (mActionType)
                        {
                            case ACTION_TYPE_UP:
                                break;
                            case ACTION_TYPE_RIGHT:
                                break;
                            case ACTION_TYPE_DOWN:
                                break;
                            case ACTION_TYPE_LEFT:
                                slideToLeft();
                                break;
                            case ACTION_TYPE_DEFAULT:
                                break;
                        }
                        break;
                }
            }
        });

        // Every finger lift cancels the pending snap and schedules a new one, so the snap runs
        // once, a second after the last lift. Returning false lets the scroll view handle the
        // event as usual.
        mhsvBottomMenu.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        mBottomHandler.removeMessages(0);
                        mBottomHandler.sendEmptyMessageDelayed(0, 1000);
                        break;
                }

                return false;
            }

        });

        // Hands web downloads to DownloadManager instead of loading them in the WebView.
        mwv.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition
                    , String mimeType, long contentLength)
            {
                try
                {
                    // Any exception in this block, such as a failed decode, an unparsable URL or
                    // an unusable storage folder, goes to the catch below.
                    Uri source = Uri.parse(url);

                    DownloadManager.Request request = new DownloadManager.Request(source);

                    // The guessed name is URL-decoded as UTF-8. The extension is the text after
                    // the last dot, lower-cased. A name without a dot gives lastIndexOf −1, so the
                    // whole name is used as the extension. The MIME lookup returns null for
                    // unknown extensions.
                    String fileName = URLDecoder.decode(URLUtil.guessFileName(url, contentDisposition, mimeType), "utf-8");

                    int index = fileName.lastIndexOf(".");
                    int length = fileName.length();
                    String extension = fileName.substring(index + 1, length).toLowerCase(Locale.getDefault());
                    MimeTypeMap map = MimeTypeMap.getSingleton();
                    String mime = map.getMimeTypeFromExtension(extension);

                    // allow this to be shown in the 'Downloads' app
                    request.setMimeType(mime);
                    request.setVisibleInDownloadsUi(true);

                    // Make a cookie string containing our URL-based session token
                    String cookies = CookieManager.getInstance().getCookie(url);
                    // Add it to the main request
                    request.addRequestHeader("Cookie", cookies);
                    // The WebView's cookies for this URL are copied onto the request, so the
                    // server sees the same session as the page.
                    request.addRequestHeader("User-Agent", userAgent);
                    // Warn the user about the download in progress, include the filename, and use the
                    // correct MIME type
                    request.setDescription("Downloading file...");
                    request.setTitle(fileName);
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    // Allow the file to be saved into the downloads folder
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                    // Do the actual downloading
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    // The file lands in the public Downloads folder under the decoded name, and a
                    // notification stays after completion.
                    dm.enqueue(request);

                    Toast.makeText(mActivity, getResources().getString(R.string.file_download_start), Toast.LENGTH_LONG).show();
                }
                catch (Exception e)
                {
                    // Without write permission, both branches show the same toast and ask for the
                    // permission under code 110. The download is not queued again afterwards, so
                    // the user must start it once more.
                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.please_file_download_permission), Toast.LENGTH_LONG).show();

                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                        }
                        else
                        {
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.please_file_download_permission), Toast.LENGTH_LONG).show();

                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    }
                }
            }
        });

        // Focus is requested on down and up, so page input fields can take keyboard input.
        // Returning false leaves normal WebView touch handling in place.
        mwv.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus())
                        {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        // Snaps the bottom scroll to the nearest item edge. With 154 px items and scrollX 400: 400
        // / 154 = 2, remainder 92 > 77, so it scrolls to 3 × 154 = 462. With scrollX 350 the
        // remainder is 42, so it scrolls to 308.
        mBottomListener = new SoftListener()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Before the bottom menu has been measured and drawn, the modulo would divide by
                // zero, so the message is ignored.
                if (mBottomItemWidth == 0 || mhsvBottomMenu == null)
                {
                    return;
                }

                int x = mhsvBottomMenu.getScrollX();

                int remainder = x % mBottomItemWidth;
                int quotient = x / mBottomItemWidth;

                int move = mBottomItemWidth / 2;

                if (remainder > move)
                {
                    x = (quotient + 1) * mBottomItemWidth;
                }
                else
                {
                    x = quotient * mBottomItemWidth;
                }

                mhsvBottomMenu.smoothScrollTo(x, 0);
            }
        };

        mBottomHandler = new SoftHandler(mBottomListener);
    }

    /**
     * A left swipe on the margin area toggles the panel through the same openOrClose call the
     * buttons use.
     */
    protected void slideToLeft()
    {
        mhsv.openOrClose();
    }

    /**
     * Copies one byte at a time until read returns −1. write(int) keeps only the low 8 bits, so
     * bytes pass through unchanged. Neither stream is closed here; the caller owns them.
     */
    public void writeFile(InputStream in, OutputStream out) throws IOException
    {
        while (true)
        {
            int c = in.read();
            if (c == -1) break;
            out.write((char) c);
        }

        out.flush();
    }

    /**
     * @param keyCode
     * @param event
     * @return : true 시스템에서 아무 동작도 안할 것. false 기본적인 동작
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first walks the popup WebView's history, then mwv's history, and only then applies
        // the root-page rules.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                // A popup with no history left is destroyed and removed from mwv, so the next back
                // press goes to the main page.
                if (mNewWebView != null)
                {
                    if (mNewWebView.canGoBack())
                    {
                        mNewWebView.goBack();
                    }
                    else
                    {
                        mNewWebView.destroy();
                        mwv.removeAllViews();
                        mNewWebView = null;
                    }
                    return true;
                }
                if (mwv.canGoBack())
                {
                    // 이전페이지로
                    mwv.goBack();
                    return true;
                }

                // On a server page that is not a main, index or main_frame page, back returns
                // false without arming the double-back window. On any other page, the first press
                // shows a toast and arms a 2-second window, and a second press inside it calls
                // kill().
                String url = mwv.getUrl();

                // 웹뷰에서 이전페이지로 이동할 수 없어서 백버튼 동작
                if (isDoubleBack)
                {
                    kill();
                }
                else if (url.startsWith(mServerUrl)
                        && !url.contains("main.aspx")
                        && !url.contains("index_m.aspx") && !url.contains("main_frame.aspx"))
                {
                    return false;
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.really_exit), Toast.LENGTH_SHORT).show();
                    isDoubleBack = true;

                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            isDoubleBack = false;
                        }
                    }, 2000);
                }

                return false;
            }
            case KeyEvent.KEYCODE_MENU:
            {
                break;
            }
        }

        return false;
    }

    /**
     * @param url
     * @desc : Web View에 주소 전달
     */
    private void moveUrl(String url)
    {
        // Without a network, a dialog is shown and nothing loads. Callers pass paths relative to
        // mServerUrl.
        if (mApiController == null) mApiController = new ApiController();
        if (! mApiController.checkNetwork(mActivity))
        {
            showDialogOneButton(getResources().getString(R.string.check_network));
            return;
        }

        String entireUrl = mServerUrl + url;
        // 쿼리에는 로그인 정보가 들어갈 수 있어 로그에서 제외
        int queryIndex = url.indexOf('?');
        // The query part is left out of the log, so the login id and password value in the query
        // are never logged.
        SLog.d(TAG, "(moveUrl) entireUrl: " + mServerUrl + (queryIndex >= 0 ? url.substring(0, queryIndex) : url));
        mwv.loadUrl(entireUrl);
    }

    /**
     * The link opens only after the panel has finished closing, in the onClose callback. onClose
     * also clears the scroll view's finish listener first.
     */
    private void onClickTopMenu(final int index)
    {
        mhsv.openOrClose(new ObrevikHorizontalScrollView.OnObrevikHorizontalScrollViewStateListener()
        {
            @Override
            public void onOpen()
            {
            }

            @Override
            public void onClose()
            {
                mhsv.setOnObrevikHorizontalScrollViewFinishListener(null);

                String title = mTopMenuArray[index].title.toLowerCase(Locale.getDefault());
                String menu_setting = getResources().getString(R.string.setting);
                menu_setting = menu_setting.toLowerCase(Locale.getDefault());

                String menu_logout = getResources().getString(R.string.logout);
                menu_logout = menu_logout.toLowerCase(Locale.getDefault());

                // From version 17 on, only the logout title is special: it asks for confirmation
                // before logging out, and every other item loads its link. Before 17, a settings
                // title opens SettingActivity instead.
                if (ObrevikPreferences.getInt(MainActivity.this, "obrevikVersion") >= 17)
                {
                    if (title.contains(menu_logout))
                    {
                        showDialogTwoButton(getResources().getString(R.string.really_logout), new CommonDialog.DialogConfirmListener()
                        {
                            @Override
                            public void onConfirm() // 예
                            {
                                doLogout();
                            }

                            @Override
                            public void onCancel()
                            {

                            }
                        });
                    }
                    else
                    {
                        String sValue = mTopMenuArray[index].link;
                        moveUrl(sValue);
                    }
                    return;
                }
                // Titles are matched with contains on lower-cased text, so "Logout (user)" matches
                // the localized "logout".
                if (title.contains(menu_setting))
                {
                    moveSettingActivity();
                }
                else if (title.contains(menu_logout))
                {
                    String content = getResources().getString(R.string.really_logout);

                    showDialogTwoButton(content, new CommonDialog.DialogConfirmListener()
                    {

                        @Override
                        public void onConfirm() // 예
                        {
                            doLogout();
                        }

                        @Override
                        public void onCancel()
                        {

                        }
                    });
                }
                else
                {
                    String sValue = mTopMenuArray[index].link;

                    moveUrl(sValue);
                }
            }
        });
    }

    /**
     * Loads directly, without touching the side panel.
     */
    private void onClickBottomMenu(int index)
    {
        moveUrl(mBottomMenuArray[index].link);
    }

    /**
     * The item is captured before the panel closes, and its link loads in onClose.
     */
    private void onClickLeftMenu(final int index)
    {
        final MenuItemVO item = mLeftMenuArray[index];

        // 사이드메뉴를 닫은 후 메뉴 링크로 이동한다
        mhsv.openOrClose(new ObrevikHorizontalScrollView.OnObrevikHorizontalScrollViewStateListener()
        {
            @Override
            public void onOpen()
            {
            }

            @Override
            public void onClose()
            {
                mhsv.setOnObrevikHorizontalScrollViewFinishListener(null);

                String sValue = item.link;
                moveUrl(sValue);
            }
        });
    }

    /**
     * @desc : 장애 시 뒤로가기 버튼 온클릭
     * @param v
     */
    public void onClickFailBack(View v)
    {
        // Goes back in mwv's history when it can, otherwise loads the home page.
        if (mwv.canGoBack())
        {
            // 이전페이지로
            mwv.goBack();
        }
        else
        {
            moveUrl(mHomeUrl);
        }
    }

    /**
     * @desc : 장애 시 새로고침 버튼 온클릭
     * @param v
     */
    public void onClickFailRetry(View v)
    {
        // Reloads through moveUrl, so the network check and failure dialog apply again.
        String url = mwv.getUrl();

        if (TextUtils.isEmpty(url) || !url.startsWith("http://") || !url.startsWith("https://"))
        {
            url = mHomeUrl;
        }

        moveUrl(url);
    }

    /**
     * url 가지고 어떤 화면인지 판단
     *
     * @param url
     */
    private void getNowPage(String url)
    {
        // A home match sets PAGE_HOME and returns. Otherwise the three loops run in order top,
        // left, bottom without breaking, so the last match wins: a URL matching top 1 and bottom 2
        // gives 90002. With no match, mNowPage keeps its previous value.
        if (url.contains(mHomeUrl))
        {
            mNowPage = PAGE_HOME; // 99
            return;
        }

        for (int i = 0; i < mTopMenuSize; i++)
        {
            if (url.contains(mTopMenuArray[i].link))
            {
                mNowPage = TOP_MENU_INDEX + i;
            }
        }

        for (int i = 0; i < mLeftMenuSize; i++)
        {
            if (url.contains(mLeftMenuArray[i].link))
            {
                mNowPage = LEFT_MENU_INDEX + i;
            }
        }

        for (int i = 0; i < mBottomMenuSize; i++)
        {
            if (url.contains(mBottomMenuArray[i].link))
            {
                mNowPage = BOTTOM_MENU_INDEX + i;
            }
        }
    }

    /**
     * One instance per WebView. nowTime identifies the load the 15-second timer is waiting for,
     * and isFail carries an error reported before onPageFinished, so the failure view stays up.
     */
    private class ObrevikWebViewClient extends WebViewClient
    {
        private long nowTime = 0;
        private boolean isFail = false;

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Every finish clears the loading state and hides the overlay. A finish with an empty
            // URL shows the failure view and returns before any other step.
            super.onPageFinished(view, url);
            isWebLoading = false;
            dismissLoading();
            if (TextUtils.isEmpty(url))
            {
                isFail = true;
                mrlFail.setVisibility(View.VISIBLE);

                return;
            }

            // Order after a normal finish: record the page, hide the failure view unless an error
            // came first, reset both flags, start a count poll, then open a pending push link.
            getNowPage(url);

            if (!isFail)
            {
                mrlFail.setVisibility(View.GONE);
            }

            isFail = false;
            // Setting nowTime to 0 means the pending timer no longer matches its captured time, so
            // it does nothing.
            nowTime = 0;

            networkGetUpdateCount();

            openScheme();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            showLoading();
            isWebLoading = true;
            // Each start captures its own time. If neither a finish nor a newer start has replaced
            // nowTime 15 seconds later, loading stops and the failure view shows. A second start 5
            // seconds in makes the first timer do nothing.
            nowTime = System.currentTimeMillis();
            final long time = nowTime;

            // 15초 안에 로딩이 끝나지 않으면 실패 화면 표시
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (time == nowTime)
                    {
                        mwv.stopLoading();
                        mrlFail.setVisibility(View.VISIBLE);
                        isWebLoading = false;
                        endProgress();
                    }
                }
            }, 15 * 1000);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Errors on download.aspx still show the failure view but leave isFail false, so the
            // next onPageFinished hides the view again.
            if (!failingUrl.contains("download.aspx"))
            {
                isFail = true;
            }
            mrlFail.setVisibility(View.VISIBLE);
            isWebLoading = false;
            endProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            SLog.d(TAG, "---------setJavaScriptCanOpenWindowsAutomatically------------------");
            SLog.d(TAG, "(shouldOverrideUrlLoading) url: " + url);

            // The checks run in order, and returning true cancels the WebView's own load. A null
            // URL is dropped. The location check URL triggers the permission request and GPS
            // prompt. Any URL that does not contain mServerUrl and does not start with "tel:"
            // opens externally. logout.aspx shows a dialog where either button logs out. Other
            // URLs containing "tel:" open the dialer.
            if (url == null) {
                return true;
            } else if (url.contains("obrevik://location_permission_check")) {
                locationPermissionCheck();
                gpsCheck();
                return true;
            }
            else if (!url.contains(mServerUrl) && !url.startsWith("tel:")) {
                openBaseWebBrowser(url);
                return true;
            } else if (url.contains("logout.aspx")) {
                showDialogOneButton(getResources().getString(R.string.complete_logout), new CommonDialog.DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        doLogout();
                    }

                    @Override
                    public void onCancel() {
                        doLogout();
                    }
                });

                return true;
            } else if (url.contains("tel:")) {
                moveCall(url);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * A POST page reloaded through history is sent again at once, without asking the user.
         */
        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
            resend.sendToTarget();
        }
    }

    /**
     * One instance per WebView. mLinkHandler, created with it on the main thread, receives image
     * link targets from requestFocusNodeHref.
     */
    private class ObrevikWebChromeClient extends WebChromeClient {
        private Handler mLinkHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // requestFocusNodeHref puts the link under "url". Links are opened externally, and
                // messages without one are ignored.
                Bundle data = msg.getData();

                String url = (String) data.get("url");

                if (url != null) {
                    openBaseWebBrowser(url);
                }
            }
        };

        /**
         * Returning true means the app shows the dialog. The JsResult is always confirmed or
         * cancelled through the dialog's callbacks, which the page waits for.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            showDialogOneButton(message, new CommonDialog.DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    result.confirm();
                }

                @Override
                public void onCancel() {
                    result.cancel();
                }
            });

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            showDialogTwoButton(message, new CommonDialog.DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    result.confirm();
                }

                @Override
                public void onCancel() {
                    result.cancel();
                }
            });

            return true;
        }

        /**
         * @param view
         * @param isDialog
         * @param isUserGesture
         * @param resultMsg
         * @return webview팝업 띄우기 (web에서 Window Open 인 경우 전부)
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // For non-image targets, a URL outside mServerUrl opens externally. Anything else,
            // including a null extra such as a window.open from script, gets a popup WebView. For
            // image hits, the link target is fetched asynchronously into mLinkHandler.
            WebView.HitTestResult result = view.getHitTestResult();
            int type = result.getType();
            SLog.d(TAG, "(onCreateWindow) type: " + type);
            if (type != WebView.HitTestResult.IMAGE_TYPE && type != WebView.HitTestResult.IMAGE_ANCHOR_TYPE) {
                String url = result.getExtra();
                SLog.d(TAG, "(onCreateWindow) url: " + url);
                if (url != null && !url.contains(mServerUrl)) {
                    openBaseWebBrowser(url);
                } else {
                    // 기존 웹뷰 위의 팝업 웹뷰 제거
                    mwv.removeAllViews();

                    // At most one popup exists: any earlier popup is removed from mwv first. The
                    // new view gets the shared popup clients, fills mwv, and is handed back
                    // through the transport in resultMsg.
                    mNewWebView = new WebView(mActivity);
                    setWebView(mNewWebView, mNewWebViewClient, mNewWebChromeClient);
                    mNewWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    mwv.addView(mNewWebView);
                    mNewWebView.requestFocus();
                    WebView.WebViewTransport wvt = (WebView.WebViewTransport) resultMsg.obj;
                    wvt.setWebView(mNewWebView);
                    resultMsg.sendToTarget();
                }
            } else {
                Message msg = mLinkHandler.obtainMessage();
                view.requestFocusNodeHref(msg);
            }
            return true;
        }

        @Override
        public void onCloseWindow(WebView view) {
            SLog.d(TAG, "(onCloseWindow)");
            super.onCloseWindow(view);
            // close current webview
            mwv.removeAllViews();
            // Removing the views and clearing the reference returns back handling to mwv.
            mNewWebView = null;
        }

        /**
         * These overloads are not overrides; older WebView versions call them by name before
         * onShowFileChooser existed. They store the single-Uri callback and open the explorer
         * without a permission check.
         */
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            mFileUploadMessage = uploadFile;
            moveExplorerActivity(MODE_NORMAL_FILE_UPLOAD);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            mFileUploadMessage = uploadFile;
            moveExplorerActivity(MODE_NORMAL_FILE_UPLOAD);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            mFileUploadMessage = uploadFile;
            moveExplorerActivity(MODE_NORMAL_FILE_UPLOAD);
        }

        // Android 5.0 이상
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback
                , WebChromeClient.FileChooserParams params) {
            // Any earlier pending callback is answered with null first, because WebView does not
            // open a new chooser while one is still unanswered.
            if (mFileUploadMessageLollipop != null) {
                mFileUploadMessageLollipop.onReceiveValue(null);
                mFileUploadMessageLollipop = null;
            }

            mFileUploadMessageLollipop = filePathCallback;
            // With read permission the explorer opens at once. Otherwise the permission is
            // requested under code 111, and onRequestPermissionsResult opens the explorer if it is
            // granted. If it is denied, the callback stays pending until the next chooser or
            // resetFileUpload answers it.
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                moveExplorerActivity(MODE_LOLLIPOP_FILE_UPLOAD);
            }
            else
            {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.please_file_read_permission), Toast.LENGTH_LONG).show();

                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

                }
                else
                {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.please_file_read_permission), Toast.LENGTH_LONG).show();

                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
            }
            return true;
        }

        /**
         * Grants geolocation to every origin that asks. The false retain flag means the grant is
         * not remembered between requests.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            callback.invoke(origin, true, false);
        }
    }

    /**
     * Answers both pending callbacks with null and clears them, so the page's file input works
     * again after a cancel or failure.
     */
    private void resetFileUpload() {
        if (mFileUploadMessage != null) {
            mFileUploadMessage.onReceiveValue(null);
            mFileUploadMessage = null;
        }
        if (mFileUploadMessageLollipop != null) {
            mFileUploadMessageLollipop.onReceiveValue(null);
            mFileUploadMessageLollipop = null;
        }
    }

    /**
     * Used for mwv and for each popup WebView. It registers AndroidBridge as the JavaScript object
     * "android" and allows script-opened windows, which route through onCreateWindow.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView(WebView webView, ObrevikWebViewClient webViewClient, ObrevikWebChromeClient webChromeClient) {

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.setVerticalScrollBarEnabled(false);
        webView.setFocusable(true);
        webView.addJavascriptInterface(new AndroidBridge(), "android");

        // Settings 설정
        WebSettings s = webView.getSettings();
        // setBuiltInZoomControls is called twice; the later true wins. Pinch zoom is on and the
        // on-screen zoom buttons are hidden.
        s.setJavaScriptEnabled(true);
        s.setBuiltInZoomControls(false);
        s.setAllowContentAccess(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setSupportMultipleWindows(true);
        s.setLoadsImagesAutomatically(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setAllowFileAccess(true);
        s.setDomStorageEnabled(true);
        s.setSupportZoom(true);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);
        s.setUseWideViewPort(true);

        s.setPluginState(WebSettings.PluginState.ON);
        s.setRenderPriority(WebSettings.RenderPriority.HIGH);
        s.setAppCachePath(getCacheDir().getPath());
        s.setAppCacheEnabled(true);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The WebView is told not to save passwords or form data.
        s.setSavePassword(false);
        s.setSaveFormData(false);

        // setMixedContentMode exists only from API 21, hence the version check before calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWebViewAddition(webView, webViewClient, webChromeClient);
        }
    }

    /**
     * @param webView
     * @param webViewClient
     * @param webChromeClient
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setWebViewAddition(WebView webView, ObrevikWebViewClient webViewClient, ObrevikWebChromeClient webChromeClient) {
        // Lets HTTPS pages load HTTP subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Result data is only processed when the result is OK and an intent is present. Every
        // other return goes to the else branch.
        if (resultCode == RESULT_OK && intent != null) {
            if (requestCode == PAGE_SETTING) {
                boolean isLogout = intent.getBooleanExtra(TAG_DO_LOGOUT, false);
                if (isLogout) {
                    doLogout();

                    return;
                }
            } else if (requestCode == PAGE_EXPLORER) {
                // paths and extensions are parallel arrays. Each path is turned into a content Uri
                // from MediaStore before being handed to the WebView.
                String paths[] = intent.getStringArrayExtra(TAG_PATH);
                String extensions[] = intent.getStringArrayExtra(TAG_EXTENSION);

                Uri[] mResultPath = new Uri[paths.length];
                for (int i = 0; i < paths.length; i++) {
                    String selectedImagePath = Uri.parse(paths[i]).getPath();
                    Uri contentUri = null;

                    // 존재 가능성은 (image, audio, video, docx, doc, ppt, pptx)
                    String uriType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensions[i]);

                    // The MIME type from the extension picks the table: for example "jpg" gives
                    // image/jpeg, so the Images table is used. The first row whose DATA contains
                    // the path supplies the _ID appended to that table's Uri.
                    if (!TextUtils.isEmpty(uriType)) {
                        if (uriType.contains("image")) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            Cursor cur = getContentResolver().query(contentUri, null, MediaStore.Images.Media.DATA + " LIKE ?", new String[]{"%" + selectedImagePath + "%"}, null);
                            contentUri = cur.moveToNext() ? ContentUris.withAppendedId(contentUri, cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID))) : null;
                            cur.close();
                        } else if (uriType.contains("audio")) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            Cursor cur = getContentResolver().query(contentUri, null, MediaStore.Audio.Media.DATA + " LIKE ?", new String[]{"%" + selectedImagePath + "%"}, null);
                            contentUri = cur.moveToNext() ? ContentUris.withAppendedId(contentUri, cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID))) : null;
                            cur.close();
                        } else if (uriType.contains("video")) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            Cursor cur = getContentResolver().query(contentUri, null, MediaStore.Video.Media.DATA + " LIKE ?", new String[]{"%" + selectedImagePath + "%"}, null);
                            contentUri = cur.moveToNext() ? ContentUris.withAppendedId(contentUri, cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID))) : null;
                            cur.close();
                        }
                    }

                    // case : (docx, doc, ppt, pptx), or 그 이외 등장할 확장자
                    if (null == contentUri) {
                        // Fallback for other types, or media not found: every row of the external
                        // Files table is scanned, and the first DATA containing the path wins. An
                        // SQLException counts as not found. The finally block closes the cursor in
                        // every case.
                        Uri tempUri = MediaStore.Files.getContentUri("external");
                        Cursor cur = null;
                        cur = getContentResolver().query(tempUri, null, null, null, null);

                        boolean isFind = false;

                        try {
                            if (cur != null) {
                                while (cur.moveToNext()) {
                                    String pathName = cur.getString(cur.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                                    if(pathName.contains(selectedImagePath)) {
                                        contentUri = ContentUris.withAppendedId(tempUri, cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID)));
                                        isFind = true;
                                        break;
                                    }
                                }
                            }
                        } catch (SQLException e) {
                            // 조회 실패 시 찾지 못한 것으로 처리
                        } finally {
                            if (cur != null && !cur.isClosed()) {
                                cur.close();
                            }
                        }

                        // One unresolved file aborts the whole batch: a dialog is shown and both
                        // callbacks get null.
                        if (!isFind) {
                            showDialogOneButton(getResources().getString(R.string.not_support_file_upload));
                            resetFileUpload();
                            return;
                        }
                    }

                    if (null == contentUri) {
                        resetFileUpload();
                        return;
                    }

                    mResultPath[i] = contentUri;
                }

                // The mode read back from the result decides the receiver. The Uri[] callback gets
                // every Uri, while the single-Uri callback gets only the first.
                int mode = intent.getIntExtra("mode", MODE_NORMAL_FILE_UPLOAD);
                if (mode == MODE_LOLLIPOP_FILE_UPLOAD) {
                    if (mFileUploadMessageLollipop == null) return;
                    mFileUploadMessageLollipop.onReceiveValue(mResultPath);
                    mFileUploadMessageLollipop = null;
                } else {
                    if (null == mFileUploadMessage) return;
                    mFileUploadMessage.onReceiveValue(mResultPath[0]);
                    mFileUploadMessage = null;
                }
            }
        } else {
            // A cancelled explorer answers the pending callbacks with null. A return from
            // openBaseWebBrowser that lands here records that the opened file was viewed.
            if (requestCode == PAGE_EXPLORER)
                resetFileUpload();

            if (requestCode == ObrevikPreferences.TAG_IS_ATTACHED_FILE_OPENED_REQ_CODE)
            {
                ObrevikPreferences.putBoolean(getBaseContext(), "isAttachedFileOpend", true);
            }
        }
    }

    /**
     * The page can call scrollToTop through the "android" object. The call is posted through
     * handler because it arrives off the UI thread.
     */
    private class AndroidBridge
    {
        @JavascriptInterface
        public void scrollToTop()
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mwv.scrollTo(0, 0);
                }
            });
        }
    }

    /**
     * @desc   : 퍼미션 요청결과 리스너
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Empty result arrays mean the prompt was cancelled. Only the first result is checked for
        // each code.
        switch (requestCode)
        {
            // Explorer 권한을 위해
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    moveExplorerActivity(MODE_LOLLIPOP_FILE_UPLOAD);
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_READ_CALENDAR:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Re-clicking confirm recomputes the date range and checks both calendar
                    // permissions again before syncing.
                    mbtnSchConfirm.callOnClick();
                }
                return;
            }
        }
    }

    // 현재 위치정보(Location)를 얻기 위한 권한체크
    private void locationPermissionCheck() {
        // Asks only when permission is missing. gpsCheck runs right after this, without waiting
        // for the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_REQUEST_LOCATION);
        }
    }

    // GPS처리를 위한 처리
    private void gpsCheck() {
        // If the GPS provider is off, a dialog offers to open the system location settings. Cancel
        // does nothing.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showDialogTwoButton(getResources().getString(R.string.setting_gps_on_off), new CommonDialog.DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    Intent it = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    it.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(it);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * The logout request is sent without waiting for its reply. Local state is cleared and
     * flagged, the password is kept only when auto-login is on, and the splash screen opens 300 ms
     * later.
     */
    private void doLogout()
    {
        // 로그아웃 이력 저장
        networkLogout();
        resetPreferences();
        ObrevikPreferences.putBoolean(mActivity, "isLogoutState", true);
        if (!ObrevikPreferences.getBoolean(mActivity, "isAutoLogin"))
        {
            ObrevikPreferences.putString(mActivity, "userPassword", "");
        }
        moveSplashActivityAfterLogout();
    }

    /**
     * Started for result so onActivityResult can notice the return under
     * TAG_IS_ATTACHED_FILE_OPENED_REQ_CODE. If no app handles the Uri, startActivityForResult
     * throws ActivityNotFoundException.
     */
    private void openBaseWebBrowser(String url) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivityForResult(it, ObrevikPreferences.TAG_IS_ATTACHED_FILE_OPENED_REQ_CODE);
    }

    private void moveSplashActivity() {
        // CLEAR_TOP together with finish() leaves this screen and returns to the splash screen.
        Intent it = new Intent(getApplicationContext(), SplashActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(it);
        finish();
    }

    private void moveSplashActivityAfterLogout() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                moveSplashActivity();
            }
        }, 300);
    }

    private void moveExplorerActivity(int mode) {
        // mNowPage is marked as the explorer. The mode goes out as an extra, and the result comes
        // back under PAGE_EXPLORER.
        mNowPage = PAGE_EXPLORER;

        Intent it = new Intent(getApplicationContext(), ExplorerActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        it.putExtra(TAG_MODE, mode);

        startActivityForResult(it, PAGE_EXPLORER);
    }

    private void moveSettingActivity() {
        // The settings result comes back under PAGE_SETTING and may ask for a logout.
        mNowPage = PAGE_SETTING;

        Intent it = new Intent(getApplicationContext(), SettingActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(it, PAGE_SETTING);
    }

    private void moveCall(String url) {
        // ACTION_DIAL only fills in the number in the dialer. It does not place the call, so it
        // needs no call permission.
        Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        startActivity(it);
    }

    /**
     * One round of the badge poll. On success it may apply the skin colour and language, merges
     * counts into mBottomMenuArray, refreshes the badges, and schedules the next round. A failed
     * round also schedules the next one while the activity is active.
     */
    private void networkGetUpdateCount() {
        RequestGetUpdateCountVO request = new RequestGetUpdateCountVO(mActivity);
        mApiController.getUpdateCount(mActivity, request, new ApiController.ApiGetUpdateCountListener() {
            @Override
            public void onSuccess(ResponseGetUpdateCountVO item) {
                if (item == null)  item = new ResponseGetUpdateCountVO();
                if (!item.isSuccessReturn) return;

                if (ObrevikPreferences.getInt(MainActivity.this, "obrevikVersion") >= 17)
                {
                    // From version 17 on, the skin colour is stored and the language is compared
                    // with the stored one. An empty server language means the device language. Any
                    // difference sets the locale and recreates the screen. The new value is stored
                    // right after, so the recreated screen finds them equal and does not recreate
                    // again.
                    ObrevikPreferences.putString(mActivity, "footSkinColor", item.foot_skin_color);

                    String userLanguage = ObrevikPreferences.getString(mActivity, "userLanguage");
                    if("".equals(item.user_language)) {
                        if(!(userLanguage.equals(item.user_language)))
                        {
                            CommonUtil.setLocale(MainActivity.this,Locale.getDefault().getLanguage());
                            MainActivity.this.recreate();
                        }
                    }
                    else {
                        if(!(userLanguage.equals(item.user_language)))
                        {
                            CommonUtil.setLocale(MainActivity.this, item.user_language);
                            MainActivity.this.recreate();
                        }
                    }
                    ObrevikPreferences.putString(mActivity, "userLanguage", item.user_language);

                    // Every child of the bottom bar is recoloured, the fixed menu button included.
                    String sValue = ObrevikPreferences.getString(MainActivity.this, "footSkinColor");
                    mhsvBottomMenu.setBackgroundColor(Color.parseColor(sValue));
                    rlMainTopView.setBackgroundColor(Color.parseColor(sValue));
                    mllTopMenu.setBackgroundColor(Color.parseColor(sValue));

                    for (int i = 0; i < mllBottomMenu.getChildCount(); i++) {
                        View viewChild = mllBottomMenu.getChildAt(i);
                        viewChild.setBackgroundColor(Color.parseColor(sValue));
                    }
                }

                MenuCountVO[] mcArray = item.menuCountArray;

                if (mcArray == null) return;

                // Counts are merged by exact menu_id into the first matching bottom item. Ids with
                // no bottom item are ignored.
                for (MenuCountVO mc: mcArray)
                {
                    String menu_id = mc.menu_id;

                    for (int j = 0; j < mBottomMenuSize; j++)
                    {
                        MenuItemVO mi = mBottomMenuArray[j];

                        if (menu_id.equals(mi.menu_id))
                        {
                            mi.noti_cnt = mc.noti_cnt;
                            break;
                        }
                    }
                }

                // Badges update and the chain continues only while the activity is active. After
                // onPause the chain stops, and onResume starts a new one.
                if (isActive)
                {
                    checkVisibleMenu();
                    networkCheckUpdateCountContinue();
                }
            }

            @Override
            public void onFail()
            {
                if (isActive) networkCheckUpdateCountContinue();
            }
        });
    }

    /**
     * The logout reply is only logged. doLogout does not wait for it.
     */
    private void networkLogout()
    {
        RequestLogoutVO request = new RequestLogoutVO(mActivity);
        mApiController.logout(mActivity, request, new ApiController.ApiLogoutListener()
        {
            @Override
            public void onSuccess(ResponseLogoutVO item)
            {
                SLog.d(TAG, "logout");
            }

            @Override
            public void onFail()
            {
                SLog.d(TAG, "logout fail");
            }
        });
    }

    private void networkCheckUpdateCountContinue() {
        // The chain ends if the activity is inactive, a page is loading, or another API call is
        // running. onPageFinished and onResume start it again. These checks run only when
        // scheduling, so a round already scheduled still runs.
        if (!isActive || isWebLoading || mApiController.isApiLoading) return;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                networkGetUpdateCount();
            }
        }, REFRESH_PERIOD_BOTTOM_MENU_COUNT);
    }

    /**
     * Shows the overlay and starts the frame animation. The drawable is read once from miv's
     * background, which init set.
     */
    public void showLoading()
    {
        mvLoading.setVisibility(View.VISIBLE);

        if (mAnimationDrawable == null) mAnimationDrawable = (AnimationDrawable) miv.getBackground();
        mAnimationDrawable.start();
    }

    /**
     * Stops the animation only if it is running, then always hides the overlay. It is safe to call
     * before showLoading, because the null check covers that case.
     */
    public void dismissLoading()
    {
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning())
        {
            mAnimationDrawable.stop();
        }

        mvLoading.setVisibility(View.GONE);
    }

    // 일정관리 및 일정 연동
    private Button mbtnSchCancel;
    /**
     * Calendar sync overlay views, assigned in setLayout. The period radios and date fields feed
     * the confirm listener.
     */
    private Button mbtnSchConfirm;
    private ImageView mbtnMenuClose;
    private FrameLayout mflSchMenuBg;
    private RadioButton mbtnSchSyncFrom;
    private RadioButton mbtnSchSyncTo;
    private RadioButton mbtnSchPeriodMonth;
    private RadioButton mbtnSchPeriodYear;
    private RadioButton mbtnSchPeriodCustom;
    private TextView mtvSchPeriodCustomFrom;
    private TextView mtvSchPeriodCustomTo;

    /**
     * Fetches events for the range and writes them into a dedicated device calendar, creating it
     * when getObreVikCalendarId returns −1. If creation also returns −1, a failure toast is shown.
     * On an API failure, the retry dialog runs this method again with the same dates.
     */
    private void getSchSyncFrom(final String startDate, final String endDate)
    {
        showLoading();

        RequestSchSyncFromVO request = new RequestSchSyncFromVO(mActivity, startDate, endDate);
        System.out.println("startDate : "+startDate);
        System.out.println("endDate : "+endDate);
        mApiController.getSchSyncFrom(mActivity, request, new ApiController.ApiSchSyncFromListener()
        {
            @Override
            public void onSuccess(ResponseSchSyncFromVO item)
            {
                if (item == null) item = new ResponseSchSyncFromVO();

                int calId = EventsUtil.getObreVikCalendarId(mActivity);
                if (calId == -1)
                {
                    calId = EventsUtil.createObreVikCalendar(mActivity);
                }

                if (calId == -1)
                {
                    dismissLoading();
                    mflSchMenuBg.setVisibility(View.GONE);
                    Toast.makeText(mActivity, getString(R.string.calendar_synchronization_failed), Toast.LENGTH_SHORT).show();
                    return; // 동기화에 실패했습니다.
                }

                // Events are inserted only when the response has some. Either way the loading
                // overlay and the sync dialog close, and a completion toast is shown.
                if(item.eventArray.length > 0) {
                    EventsUtil.createEvent(mActivity, calId, item.eventArray);
                }
                dismissLoading();

                System.out.println("item.eventArray.length : "+item.eventArray.length);
                Toast.makeText(mActivity, getString(R.string.calendar_synchronization_completed), Toast.LENGTH_SHORT).show();
                // 동기화 완료되었습니다.
                mflSchMenuBg.setVisibility(View.GONE);
            }
            @Override
            public void onFail()
            {
                dismissLoading();
                showRertyDialog(new CommonDialog.DialogConfirmListener()
                {
                    @Override
                    public void onConfirm()
                    {
                        getSchSyncFrom(startDate, endDate);
                    }

                    @Override
                    public void onCancel()
                    {

                    }
                });
            }
        });
    }
}
