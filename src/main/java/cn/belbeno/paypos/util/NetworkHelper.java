package cn.belbeno.paypos.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.TimeUnit;

import cn.belbeno.paypos.KApplication;

/**
 * 网络请求入口：请求都交给 KApplication 的 Volley 队列。
 */
public class NetworkHelper {

    private Handler handler;

    private NetworkHelper(Handler handler) {
        this.handler = handler;
    }

    public static NetworkHelper getInstance(Context context) {
        return new NetworkHelper(null);
    }

    /** 应答以 Message 发给 handler，见 requestInBackground */
    public static NetworkHelper getInstanceWithHandler(Handler handler, Context context) {
        return new NetworkHelper(handler);
    }

    /** mode 未使用；tag 为空时由 KApplication 记为 "VolleyRequest" */
    public <T> void sendRequest(Request<T> request, int mode, String tag) {
        KApplication.getInstance().addToRequestQueue(request, tag);
    }

    /** 同步 GET，不可在主线程调用；失败返回 "" */
    public String getRequest(String url) {
        RequestFuture<String> future = RequestFuture.newFuture();
        sendRequest(new StringBodyRequest(Request.Method.GET, url, future, future), 1, "getReq");
        try {
            return future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 无 body 时 GET，有 body 时以 dataType（"JSON"）POST；requestType 与 showProgress 未使用。
     * 应答（失败时为 ""）以 what 为 Message.what、"NetWorkHelperResult" 为键发给 handler。
     */
    public void requestInBackground(String url, String body, String dataType, String requestType, final int what, boolean showProgress) {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                sendResult(what, response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendResult(what, "");
            }
        };
        if (body == null) {
            sendRequest(new StringBodyRequest(Request.Method.GET, url, listener, errorListener), 1, "");
        } else {
            sendRequest(new StringBodyRequest(Request.Method.POST, url, dataType.toLowerCase(), body, listener, errorListener), 1, "");
        }
    }

    private void sendResult(int what, String result) {
        Message msg = handler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putString("NetWorkHelperResult", result);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
