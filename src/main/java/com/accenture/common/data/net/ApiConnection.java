package com.accenture.common.data.net;

import com.accenture.common.domain.entiry.response.BaseResponse;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.google.gson.Gson;
import com.readystatesoftware.chuck.ChuckInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Api connection class used to retrieve data from the cloud.
 */
public class ApiConnection {

    private final static String TAG = "ApiConnection";

    /**
     * Header name under which the token is sent.
     */
    private static final String TOKEN = "token";
    static {
        // Debug logging for this tag is turned off when the class loads.
        LogUtils.setDebug(TAG, false);
    }

    /**
     * Private constructor to avoid instances of this class.
     */
    private ApiConnection() {
    }

    /**
     * Do a request to an api synchronously.
     * It should not be executed in the main thread of the application.
     *
     * @param url         The url used to request.
     * @param requestInfo The json body to be posted.
     * @param token       The token header, skipped when null.
     * @return A string response
     */
    public static String post(String url, String requestInfo, String token) throws IOException {
        // A new client is built on every call, so no connection pool or interceptor state is
        // shared between requests.
        OkHttpClient client = createClient();
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        // The body is the JSON string as given. No validation is done here, so malformed JSON
        // reaches the server unchanged.
        RequestBody body = RequestBody.Companion.create(requestInfo, JSON);
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(body);
        LogUtils.d(TAG, "jdoe ----post url:" + url);
        LogUtils.d(TAG, "jdoe ----post json" + requestInfo);
        // The header is added only for a non-null token, so unauthenticated calls such as login
        // can use this method.
        if (token != null)
            builder.header(TOKEN, token);
        Request request = builder.build();
        // Try-with-resources closes the response and releases the connection even when reading the
        // body throws.
        try (Response response = client.newCall(request).execute()) {
            String resultObj = response.body().string();
            LogUtils.d(TAG, "jdoe ----Response " + resultObj);
            // responses without a "code" field are replaced by a generic failure
            if (!resultObj.contains("code")) {
                BaseResponse baseResponse = new BaseResponse();
                // Callers always get a body that parses as a BaseResponse with code 800 when the
                // server reply lacks a code.
                baseResponse.setCode(800);
                baseResponse.setMsg("请求失败，请重试");
                Gson gson = new Gson();
                resultObj = gson.toJson(baseResponse);
            }
            return resultObj;
        }
    }

    /**
     * Multipart upload of one file as the "image" form field. Unlike post, the token header is
     * always set.
     */
    public static String postFile(String url, String filePath, String token) throws IOException {
        OkHttpClient client = createClient();
        File file = new File(filePath);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", file.getName(), RequestBody.Companion.create(file, MediaType.parse("multipart/form-data"))).build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header(TOKEN, token)
                .build();
        try (Response response = client.newCall(request).execute()) {
            String resultObj = response.body().string();
            if (!resultObj.contains("code")) {
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.setCode(800);
                baseResponse.setMsg("请求失败，请重试");
                Gson gson = new Gson();
                resultObj = gson.toJson(baseResponse);
            }
            return resultObj;
        }
    }

    /**
     * Both read and connect give up after 60 seconds. Each client also routes traffic through the
     * Chuck inspection interceptor, which needs the application context.
     */
    private static OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(new ChuckInterceptor(ContextUtils.getInstance().getContext()))
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
    }
}
