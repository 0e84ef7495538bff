/*
 * Builds a schedule sync request, SCHSYNC, for a date range. The constructor stores and logs the
 * start and end dates. getParameter then adds both dates to the common block and wraps that block
 * as jsonData.common.
 */
package com.obrevik.android.vo.request;

import com.obrevik.android.activity.BaseActivity;
import com.obrevik.android.common.SLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSchSyncFromVO extends RequestVO {
    private String TAG = "RequestSchSyncFromVO";
    /**
     * The dates are passed through exactly as given, with no parsing or range check. A null date
     * is not sent, because put with a null value leaves the key out.
     */
    private String start_date;
    private String end_date;

    public RequestSchSyncFromVO(BaseActivity baseActivity, String start_date, String end_date){
        super(baseActivity);

        this.start_date = start_date;
        this.end_date   = end_date;
        SLog.d(TAG, "start_date : " + start_date);
        SLog.d(TAG, "end_date : " + end_date);
        request_type = "SCHSYNC";
    }

    public String getParameter() {
        JSONObject parameter = new JSONObject();

        try{
            JSONObject common           = getCommonObject();
            common.put("request_type",  request_type);
            common.put("start_date",    start_date);
            common.put("end_date",      end_date);

            JSONObject jsonData         = new JSONObject();
            jsonData.put("common",      common);

            parameter.put("jsonData",   jsonData);

        }catch(JSONException je){
            //nothing to do
        }

        return parameter.toString();
    }
}
