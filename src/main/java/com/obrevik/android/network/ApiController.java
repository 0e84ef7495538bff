/*
 * Wraps each server endpoint in a method that checks connectivity, builds the URL from a server
 * name and an endpoint path, and sends the request VO's parameter string through requestPost.
 * requestPost does the HTTP POST on a new thread and hands the raw body to a
 * NetworkFinishListener. Each endpoint's NetworkFinishListener parses that body as JSON into a
 * response VO and posts the outcome to the activity's UI thread. Most endpoints bracket the
 * request with the activity's startProgress and endProgress, ending progress inside the UI-thread
 * runnable just before onSuccess or onFail. Failures found before the request is sent call onFail
 * directly on the caller's thread.
 */
package com.obrevik.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.obrevik.android.activity.BaseActivity;
import com.obrevik.android.common.ObrevikPreferences;
import com.obrevik.android.common.SLog;
import com.obrevik.android.common.ServerConstant;
import com.obrevik.android.vo.request.RequestCheckAppVersionVO;
import com.obrevik.android.vo.request.RequestCheckLoginVO;
import com.obrevik.android.vo.request.RequestGetSettingInformationVO;
import com.obrevik.android.vo.request.RequestGetUpdateCountVO;
import com.obrevik.android.vo.request.RequestLogoutVO;
import com.obrevik.android.vo.request.RequestSchSyncFromVO;
import com.obrevik.android.vo.request.RequestUpdateSettingInformationVO;
import com.obrevik.android.vo.response.ResponseCheckAppVersionVO;
import com.obrevik.android.vo.response.ResponseCheckLoginVO;
import com.obrevik.android.vo.response.ResponseGetUpdateCountVO;
import com.obrevik.android.vo.response.ResponseLogoutVO;
import com.obrevik.android.vo.response.ResponseSchSyncFromVO;
import com.obrevik.android.vo.response.ResponseSettingInformationVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiController {
    private final String TAG = getClass().getSimpleName();
    /**
     * Used as both the connect and the read timeout in requestPost, in milliseconds, so each phase
     * gives up after 10 seconds.
     */
    private final int TIME_OUT = 10000;
    /**
     * Charset used to turn the parameter string into the request body bytes.
     */
    private final String CHAR_SET = "utf-8";
    /**
     * Set true by requestPost's worker thread when it starts and false in its finally block,
     * before the listener runs; it is one field for the whole instance, not one per request.
     */
    public boolean isApiLoading = false;

    /**
     * Returns true only when there is an active network of type Wi-Fi or mobile; no active
     * network, or any other type, gives false. Every endpoint method calls it first and fails fast
     * without it.
     */
    public boolean checkNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, so the null check has to
        // come before reading the type.
        if(activeNetwork != null) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                SLog.d(TAG, "(checkNetwork) TYPE_WIFI");
                return true;
            } else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                SLog.d(TAG, "(checkNetwork) TYPE_MOBILE");
                return true;
            }
        }

        return false;
    }

    /**
     * Result callback for checkAppVersion; once a request has been sent both methods run on the UI
     * thread, but a failed network check calls onFail on the caller's thread.
     */
    public interface ApiCheckAppVersionListener {
        void onSuccess(ResponseCheckAppVersionVO resVO);
        void onFail();
    }

    // 버전체크 요청
    public void checkAppVersion(final BaseActivity activity, String serverName, RequestCheckAppVersionVO reqVO,  final ApiCheckAppVersionListener listener){

        // Unlike the other endpoints, this one takes the server name as an argument instead of
        // reading the stored "serverUrl" preference, and it runs no checkNotNetwork test before
        // posting.
        if(!checkNetwork(activity.getApplicationContext())) {
            listener.onFail();
            return;
        }
        String serverUrl = ServerConstant.getServerUrl(activity, serverName);
        // The endpoint path is appended directly, so the base URL from ServerConstant needs to end
        // with a slash for the request URL to be well formed.
        String requestUrl = serverUrl + "app/healthCheckInfo";
        String param = reqVO.getParameter();
        // Progress starts only after the network check passes, so the early onFail return above
        // needs no endProgress; both outcomes of the parse below end progress.
        activity.startProgress();
        requestPost(activity, requestUrl, param, new NetworkFinishListener() {
            @Override
            public void onFinish(String result) {
                // An empty result, which requestPost returns for a non-200 status, makes the
                // JSONObject constructor throw, so an HTTP error lands in the catch and reaches
                // onFail.
                try {
                    final JSONObject resultJson = new JSONObject(result);
                    final ResponseCheckAppVersionVO resVO = new ResponseCheckAppVersionVO(resultJson);
                    // onFinish runs on requestPost's worker thread, so endProgress and the
                    // listener are posted to the UI thread; endProgress runs first so the
                    // indicator is gone before the callback acts.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.endProgress();
                            listener.onSuccess(resVO);
                        }
                    });
                } catch (JSONException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.endProgress();
                            listener.onFail();
                        }
                    });
                }
            }
        });
    }

    /**
     * Result callback for checkLogin, with the same threading as ApiCheckAppVersionListener.
     */
    public interface ApiCheckLoginListener {
        void onSuccess(ResponseCheckLoginVO resVO);
        void onFail();
    }

    // 로그인 요청
    public void checkLogin(final BaseActivity activity, RequestCheckLoginVO reqVO, final ApiCheckLoginListener listener) {
        if(!checkNetwork(activity.getApplicationContext())) {
            listener.onFail();
            return;
        }
        // The stored "serverUrl" preference holds a server name that ServerConstant turns into the
        // base URL; this lookup repeats in every endpoint except checkAppVersion.
        String serverName = ObrevikPreferences.getString(activity, "serverUrl");
        String serverUrl = ServerConstant.getServerUrl(activity, serverName);
        String requestUrl = serverUrl + "app/loginInfo";
        String param = reqVO.getParameter();
        activity.startProgress();

        requestPost(activity, requestUrl, param, new NetworkFinishListener() {
            @Override
            public void onFinish(String result) {
                try {

                    // Same parse-then-post pattern as checkAppVersion: a body that is not a JSON
                    // object, including the empty string, goes to onFail.
                    final JSONObject resultJson = new JSONObject(result);
                    final ResponseCheckLoginVO resVO = new ResponseCheckLoginVO(resultJson);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.endProgress();
                            listener.onSuccess(resVO);
                        }
                    });
                } catch (JSONException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.endProgress();
                            listener.onFail();
                        }
                    });
                }

            }
        });

    }

    /**
     * Shared by updateSettingInformation and getSettingInformation, since both parse the reply
     * into ResponseSettingInformationVO.
     */
    public interface ApiSettingListener {
        void onSuccess(ResponseSettingInformationVO resVO);
        void onFail();
    }

    // 설정 정보 갱신 요청
    public void updateSettingInformation(final BaseActivity activity, RequestUpdateSettingInformationVO reqVO, final ApiSettingListener listener) {
        if(!checkNetwork(activity.getApplicationContext())) {
            listener.onFail();
            return;
        }
        String serverName = ObrevikPreferences.getString(activity, "serverUrl");
        String serverUrl = ServerConstant.getServerUrl(activity, serverName);
        String requestUrl = serverUrl + "app/updateSettingInfo";
        String param = reqVO.getParameter();
        // If reqVO.checkNotNetwork() returns false the call fails before progress starts or any
        // request is sent, and onFail runs synchronously on the caller's thread.
        boolean isNetworkCheck = reqVO.checkNotNetwork();
        if(!isNetworkCheck) {
            listener.onFail();
            return;
        }
        activity.startProgress();
        requestPost(activity, requestUrl, param, new NetworkFinishListener() {
            @Override
            public void onFinish(String result) {
                try {
                    final JSONObject resultJson = new JSONObject(result);
                    final ResponseSettingInformationVO resVO = new ResponseSettingInformationVO(resultJson);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.endProgress();
                            listener.onSuccess(resVO);
                        }
                    });
                } catch (JSONException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.endProgress();
                            listener.onFail();
                        }
                    });
                }
            }
        });

    }


    /**
     * Fetches the current settings from app/currentSettingInfo with the same gates and progress
     * handling as updateSettingInformation, and logs the URL, the parameters and the raw reply.
     */
    public void getSettingInformation(final BaseActivity activity, RequestGetSettingInformationVO reqVO, final ApiSettingListener listener) {
        if(!checkNetwork(activity.getApplicationContext())) {
            listener.onFail();
            return;
        }
        String serverName = ObrevikPreferences.getString(activity, "serverUrl");
        String serverUrl = ServerConstant.getServerUrl(activity, serverName);
        String requestUrl = serverUrl + "app/currentSettingInfo";
        String param = reqVO.getParameter();
        Log.d(TAG,"[settingInfo] requestUrl : " + requestUrl);
        Log.d(TAG,"[settingInfo] param : " + param);
        boolean isNetworkCheck = reqVO.checkNotNetwork();
        if(!isNetworkCheck) {
            listener.onFail();
            return;
        }
        activity.startProgress();
        requestPost(activity, requestUrl, param, new NetworkFinishListener() {
            @Override
            public void onFinish(String result) {
                try {
                    final JSONObject resultJson = new JSONObject(result);
                    // The raw reply is logged here only after it parses; an unparsable body shows
                    // up only in requestPost's own response log.
                    Log.d(TAG,"[settingInfo] result : " + result);

                    final ResponseSettingInformationVO resVO = new ResponseSettingInformationVO(resultJson);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.endProgress();
                            listener.onSuccess(resVO);
                        }
                    });
                } catch (JSONException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.endProgress();
                            listener.onFail();
                        }
                    });
                }
            }
        });

    }


    /**
     * Result callback for getUpdateCount.
     */
    public interface ApiGetUpdateCountListener {
        void onSuccess(ResponseGetUpdateCountVO resVO);
        void onFail();
    }

    // 수신,발신카운트 가져옴.
    public void getUpdateCount(final BaseActivity activity, RequestGetUpdateCountVO reqVO, final ApiGetUpdateCountListener listener) {
        if(!checkNetwork(activity.getApplicationContext())) {
            listener.onFail();
            return;
        }
        String serverName = ObrevikPreferences.getString(activity, "serverUrl");
        String serverUrl = ServerConstant.getServerUrl(activity, serverName);
        String requestUrl = serverUrl + "app/updateCount";
        String param = reqVO.getParameter();
        // Same checkNotNetwork gate as the settings calls, failing synchronously before any
        // request is sent.
        boolean isNetworkCheck = reqVO.checkNotNetwork();
        if(!isNetworkCheck) {
            listener.onFail();
            return;
        }
        // This call shows no progress, so neither path touches the progress state.
        requestPost(activity, requestUrl, param, new NetworkFinishListener() {
            @Override
            public void onFinish(String result) {
                try {
                    final JSONObject resultJson = new JSONObject(result);
                    final ResponseGetUpdateCountVO resVO = new ResponseGetUpdateCountVO(resultJson);
                    // Only the listener is posted to the UI thread here.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(resVO);
                        }
                    });
                } catch (JSONException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail();
                        }
                    });
                }
            }
        });

    }


    public interface ApiLogoutListener {
        void onSuccess(ResponseLogoutVO resVO);
        void onFail();
    }
    // 로그아웃 요청
    public void logout(final BaseActivity activity, RequestLogoutVO reqVO, final ApiLogoutListener listener) {
        // Logout shows no progress and has no checkNotNetwork gate, so it needs only an active
        // Wi-Fi or mobile network.
        if(!checkNetwork(activity.getApplicationContext())) {
            listener.onFail();
            return;
        }
        String serverName = ObrevikPreferences.getString(activity, "serverUrl");
        String serverUrl = ServerConstant.getServerUrl(activity, serverName);
        String requestUrl = serverUrl + "app/logoutInfo";
        String param = reqVO.getParameter();
        SLog.d(TAG, "logout requestUrl : " + requestUrl);
        requestPost(activity, requestUrl, param, new NetworkFinishListener() {
            @Override
            public void onFinish(String result) {
                // The raw result is logged before parsing, so even an empty or non-JSON reply is
                // logged before onFail runs.
                SLog.d(TAG, "logout result : " + result);
                try {
                    final JSONObject resultJson = new JSONObject(result);
                    final ResponseLogoutVO resVO = new ResponseLogoutVO(resultJson);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(resVO);
                        }
                    });
                } catch (JSONException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail();
                        }
                    });
                }
            }
        });

    }

    public interface ApiSchSyncFromListener {
        void onSuccess(ResponseSchSyncFromVO resVO);
        void onFail();
    }

    // 싱크정보요청
    public void getSchSyncFrom(final BaseActivity activity, RequestSchSyncFromVO reqVO, final ApiSchSyncFromListener listener) {
        if(!checkNetwork(activity.getApplicationContext())) {
            listener.onFail();
            return;
        }
        String serverName = ObrevikPreferences.getString(activity, "serverUrl");
        String serverUrl = ServerConstant.getServerUrl(activity, serverName);
        String requestUrl = serverUrl + "app/syncSchToApp";
        String param = reqVO.getParameter();
        Log.d(TAG,"[syncFrom] requestUrl : " + requestUrl);
        Log.d(TAG,"[syncFrom] param : " + param);
        // As with the settings calls, this gate and the network check both fail before
        // startProgress, so no endProgress is owed on those paths.
        boolean isNetworkCheck = reqVO.checkNotNetwork();
        if(!isNetworkCheck) {
            listener.onFail();
            return;
        }
        activity.startProgress();
        requestPost(activity, requestUrl, param, new NetworkFinishListener() {
            @Override
            public void onFinish(String result) {
                try {
                    final JSONObject resultJson = new JSONObject(result);
                    Log.d(TAG,"[syncFrom] result : " + result);

                    final ResponseSchSyncFromVO resVO = new ResponseSchSyncFromVO(resultJson);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.endProgress();
                            listener.onSuccess(resVO);
                        }
                    });
                } catch (JSONException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.endProgress();
                            listener.onFail();
                        }
                    });
                }
            }
        });

    }





    /**
     * Receives the raw response body on requestPost's worker thread, not the UI thread; an empty
     * string comes from a non-200 status or from an I/O failure before any line was read.
     */
    public interface NetworkFinishListener {
        void onFinish(String result);
    }


    // 네트워크 통신
    public void requestPost(Context context, final String requestUrl, final String param, final NetworkFinishListener listener) {
        SLog.d(TAG, "(requestPost) requestUrl: " + requestUrl);
        SLog.d(TAG, "(requestPost) param: " + param);

        new Thread(new Runnable() {
            public void run() {
                isApiLoading = true;
                // Starts empty and stays empty unless a 200 reply is read, so the callers' JSON
                // parse fails on any HTTP error.
                String result = "";
                OutputStream os = null;
                HttpURLConnection con = null;


                try {
                    URL url = new URL(requestUrl);

                    // The body is the parameter string encoded as UTF-8 and sent as text/plain,
                    // not as form fields.
                    byte[] postdatabyte = param.getBytes(CHAR_SET);
                    con = (HttpURLConnection) url.openConnection();
                    con.setReadTimeout(TIME_OUT);
                    con.setConnectTimeout(TIME_OUT);
                    con.setRequestMethod("POST");
                    // Redirects are not followed, so a 3xx reply is handled like any other non-200
                    // status and yields an empty result.
                    con.setInstanceFollowRedirects(false);

                    con.setRequestProperty("Accept","text");
                    con.setRequestProperty("Cache-Control", "no-cache");
                    con.setRequestProperty("Content-Type", "text/plain");

                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);

                    // Writing to the output stream sends the request; getResponseCode below then
                    // waits for the reply, bounded by TIME_OUT.
                    os = con.getOutputStream();
                    os.write(postdatabyte);
                    os.flush();
                    os.close();

                    int resCode = con.getResponseCode();
                    // Only 200 counts as success; other 2xx codes such as 204 also give an empty
                    // result.
                    if(resCode == 200) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));

                        String responseLine = null;
                        // readLine strips line terminators, so a multi-line body is joined with no
                        // separators; JSON parsing still works because whitespace between tokens
                        // is optional.
                        while((responseLine = br.readLine()) != null) {
                            result += responseLine;
                        }
                    } else {
                        result = "";
                    }
                } catch (IOException e) {
                    // An IOException keeps the lines read so far, which is the empty string if it
                    // failed before reading, and the result still reaches the listener below.
                    e.printStackTrace();
                } finally {
                    // The flag is cleared before the listener runs, so code in onFinish sees
                    // isApiLoading as false.
                    isApiLoading = false;
                    // Closing again here covers a write that threw before the close in the try
                    // block; any error from this close is swallowed.
                    if(os != null) {
                        try {
                            os.close();
                        } catch(IOException e) {}
                    }
                    if(con != null) {
                        // disconnect releases the connection before the callback, so listeners
                        // only ever receive the finished string.
                        con.disconnect();
                    }
                }
                // Runs outside the try, so the callback is reached after an IOException as well as
                // after a reply.
                SLog.d(TAG, "(requestPost) response: " + result);

                // 결과를 리스너로 전달

                listener.onFinish(result);

            }
        }).start();
    }
}
