package cn.belbeno.paypos.util;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;

/**
 * 字符串应答的请求：可带表单体（无类型）或 "json"/"xml" 请求体；应答一律按 UTF-8 解码。
 */
public class StringBodyRequest extends StringRequest {

    private String bodyType;
    private String body;

    public StringBodyRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public StringBodyRequest(int method, String url, String body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(method, url, null, body, listener, errorListener);
    }

    public StringBodyRequest(int method, String url, String bodyType, String body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.bodyType = bodyType;
        this.body = body;
        // 带请求体的请求（下单、退款等）不重试，否则会重复提交；调用方可再设置自己的策略
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public String getBodyContentType() {
        if (bodyType == null) {
            return "application/x-www-form-urlencoded; charset=UTF-8";
        }
        return "application/" + bodyType + "; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body == null ? null : body.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new String(response.data, Charset.forName("UTF-8")),
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
