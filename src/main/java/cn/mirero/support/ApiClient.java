/*
 * Posts a parameter map as a JSON body to the login or pay endpoint and hands the parsed answer
 * object to ResponseParser. login and pay only pick the path under SERVER_URL and share post,
 * which opens one connection per call and always disconnects it.
 */
package cn.mirero.support;

import android.content.Context;

import cn.mirero.processor.PayResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连连支付服务端接口：参数以 JSON POST，应答由 ResponseParser 解析
 */
public final class ApiClient {
    /** 连连支付服务端地址 */
    static final String SERVER_URL = "http://lianpay.example/lianpay/";

    /** 登录；无应答时返回 null，网络失败时抛出异常 */
    public static PayResult login(Context context, Map<String, Object> params) throws IOException, JSONException {
        return post(SERVER_URL + "login", params);
    }

    /** 支付；无应答时返回 null，网络失败时抛出异常 */
    public static PayResult pay(Context context, Map<String, Object> params) throws IOException, JSONException {
        return post(SERVER_URL + "pay", params);
    }

    private static PayResult post(String url, Map<String, Object> params) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            // JSONObject(params) turns the map into the request body, and closing the stream ends
            // the body before the answer is read.
            out.write(new JSONObject(params).toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws IOException for an error status, so such an answer never
            // reaches the parser.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            String text = body.toString("UTF-8").trim();
            // A body that is empty after trimming goes to the parser as null, while any other
            // non-JSON text throws JSONException.
            return ResponseParser.parseResponse(text.length() == 0 ? null : new JSONObject(text));
        } finally {
            conn.disconnect();
        }
    }
}
