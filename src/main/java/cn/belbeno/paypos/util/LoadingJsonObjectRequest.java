package cn.belbeno.paypos.util;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * JSON 请求体、JSON 应答的请求；应答一律按 UTF-8 解码。
 */
public class LoadingJsonObjectRequest extends JsonRequest<JSONObject> {

    public LoadingJsonObjectRequest(int method, String url, String jsonBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonBody, listener, errorListener);
        // 下单请求不重试，否则会重复下单；调用方可再设置自己的策略
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        return parseJson(response);
    }

    /**
     * 应答按 UTF-8 解码为 JSONObject；JsonParamRequest 同用。
     */
    static Response<JSONObject> parseJson(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data, Charset.forName("UTF-8"))),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
