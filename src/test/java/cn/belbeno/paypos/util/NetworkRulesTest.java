package cn.belbeno.paypos.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.belbeno.paypos.AppTestBase;

public class NetworkRulesTest extends AppTestBase {

    private static final String URL = "https://www.pay-gateway.example/posOpen/auth";
    private static final String BODY = "{\"username\":\"op02\",\"password\":\"654321\",\"busiCode\":\"100001\",\"note\":\"店长\"}";

    @Test
    public void bodiesGoOutAsUtf8WithTheirContentType() throws Exception {
        StringBodyRequest json = new StringBodyRequest(Request.Method.POST, URL, "json", BODY, null, null);
        assertEquals("application/json; charset=utf-8", json.getBodyContentType());
        assertArrayEquals(BODY.getBytes(UTF_8), json.getBody());
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8",
                new StringBodyRequest(Request.Method.POST, URL, "username=op02", null, null).getBodyContentType());
        JsonParamRequest form = new JsonParamRequest(URL, null, null, Collections.singletonMap("name", "店长"));
        assertEquals("name=%E5%BA%97%E9%95%BF&", new String(form.getBody(), UTF_8));
    }

    @Test
    public void answersReadAsUtf8WithoutACharsetHeader() throws Exception {
        NetworkResponse answer = new NetworkResponse(BODY.getBytes(UTF_8), Collections.singletonMap("Content-Type", "application/json"));
        assertEquals(BODY, new StringBodyRequest(Request.Method.GET, URL, null, null).parseNetworkResponse(answer).result);
        assertEquals("店长", new JsonParamRequest(URL, null, null, null).parseNetworkResponse(answer).result.getString("note"));
        assertFalse(new JsonParamRequest(URL, null, null, null).parseNetworkResponse(new NetworkResponse("<html>".getBytes(UTF_8))).isSuccess());
    }

    @Test
    public void handlerGetsTheAnswerOrEmptyUnderTheCallersWhat() throws Exception {
        final List<String> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what + " " + msg.getData().getString("NetWorkHelperResult"));
            }
        };
        NetworkHelper helper = NetworkHelper.getInstanceWithHandler(handler, app);
        helper.requestInBackground(URL, BODY, "JSON", "POST", 10001, false);
        await(() -> got.size() == 1);
        assertEquals("10001 ", got.get(0).substring(0, 6));
        assertEquals("店长", new JSONObject(got.get(0).substring(6)).getJSONObject("user").getString("name"));
        // nothing listens on port 1: the request fails and the handler still hears, with ""
        helper.requestInBackground("https://127.0.0.1:1/query", null, "JSON", "POST", 10002, false);
        await(() -> got.size() == 2);
        assertEquals("10002 ", got.get(1));
    }
}
