/*
 * Builds one shared Apache HttpClient, sets request headers, adds the app's common identifiers to
 * request parameters and turns responses into Result objects. Outgoing parameters are serialized
 * to JSON with Gson, encrypted with AES and sent as a single "encrypt" field, either form-encoded
 * or as a multipart part next to an uploaded file. Replies are JSON whose "result" field holds
 * encrypted text, which DecString, requestFloatViewFlag and sendErrorLogs decrypt before reading
 * "result_code" and "result_data". requestFloatViewFlag and sendErrorLogs both follow the order
 * setHeaders, addParams, getHttpClient().execute, then decrypt and parse.
 */
package com.ZaldaTo.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ZaldaTo.common.AES;
import com.ZaldaTo.common.Constants;
import com.ZaldaTo.common.User;
import com.ZaldaTo.core.RecPlay;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    private static final String RESULT = "result"; // http请求结果串
    private static final String RESULT_CODE = "result_code"; // http
    private static final String RESULT_DATA = "result_data"; // http返回体
    private static final int DEFAULT_MAX_CONNECTIONS = 30;// 最大连接数
    /**
     * Used for both the connect timeout and the read timeout, in milliseconds, so each phase may
     * take up to 20 seconds.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT = 20000 ;// socket 超时
    /**
     * Socket buffer size in bytes, passed to HttpConnectionParams.setSocketBufferSize.
     */
    private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
    private static final int DEFAULT_HOST_CONNECTIONS = 10;// 每个站点最大连接数
    /**
     * The retry handler allows a retry while retryCount is at most this value, and only for
     * NoHttpResponseException.
     */
    private static final int RETRY_COUNT = 3;

    /**
     * Built lazily and only assigned inside the synchronized getHttpClient, so every caller shares
     * one client and one connection pool.
     */
    private static DefaultHttpClient httpClient;


    // 同步方法
    public synchronized static HttpClient getHttpClient() {

        // Only the first call builds the client. Because the method is synchronized, two threads
        // cannot each build one.
        if (httpClient == null) {
            final HttpParams httpParams = new BasicHttpParams();

            // Maximum wait, in milliseconds, for a free connection from the pool. After one second
            // of waiting the pool gives up and execute throws.
            ConnManagerParams.setTimeout(httpParams, 1000);
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    DEFAULT_SOCKET_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams,
                    DEFAULT_SOCKET_TIMEOUT);
            // Allows at most 10 connections to any one host and 30 in total, so three busy hosts
            // can fill the pool.
            ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
                    new ConnPerRouteBean(DEFAULT_HOST_CONNECTIONS));
            ConnManagerParams.setMaxTotalConnections(httpParams,
                    DEFAULT_MAX_CONNECTIONS);

            // POST requests send "Expect: 100-continue" and wait for the server's go-ahead before
            // sending the body.
            HttpProtocolParams.setUseExpectContinue(httpParams, true);
            // Each pooled connection is checked before reuse, so a socket the server has already
            // closed is not handed out.
            HttpConnectionParams.setStaleCheckingEnabled(httpParams, true);

            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
            // Redirects are not followed. A 3xx reply reaches the caller as it is, and
            // fromResponse treats it like any other non-200 status.
            HttpClientParams.setRedirecting(httpParams, false);

            // Same agent string as the one setHeaders writes, so the two must be changed together.
            HttpProtocolParams
                    .setUserAgent(
                            httpParams,
                            "android/sdk-V1.0.21_1522");
            HttpConnectionParams.setTcpNoDelay(httpParams, true);
            HttpConnectionParams.setSocketBufferSize(httpParams,
                    DEFAULT_SOCKET_BUFFER_SIZE);

            final SchemeRegistry schemeRegistry = new SchemeRegistry();
            // Plain sockets on port 80 for http, and the library's default SSL socket factory on
            // port 443 for https.
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https",
                    SSLSocketFactory.getSocketFactory(), 443));

            // The thread-safe manager lets the single shared client run requests from several
            // threads at once.
            final ClientConnectionManager manager = new ThreadSafeClientConnManager(
                    httpParams, schemeRegistry);

            httpClient = new DefaultHttpClient(manager, httpParams);
            // 默认重试三次
            httpClient
                    .setHttpRequestRetryHandler(new HttpRequestRetryHandler() {

                        // retryCount is the number of attempts made so far. A
                        // NoHttpResponseException is retried on counts 1 to 3 and given up on
                        // count 4. Every other IOException fails at once.
                        @Override
                        public boolean retryRequest(IOException ex,
                                                    int retryCount, HttpContext context) {
                            boolean retry = false;
                            if (ex instanceof NoHttpResponseException) {
                                if (retryCount <= RETRY_COUNT) {
                                    LogUtils.i("NoHttpResponseException retry count = "
                                            + retryCount);
                                    retry = true;
                                }
                            }
                            return retry;
                        }
                    });
        }
        return httpClient;
    }

    /**
     * The default form content type matches the UrlEncodedFormEntity that addParams builds when
     * there is no file.
     */
    public static void setHeaders(HttpRequestBase base, String authorizationKey) {
        setHeaders(base, "application/x-www-form-urlencoded", authorizationKey);
    }

    /**
     * setHeader replaces any header of the same name. An empty authorization key or content type
     * is simply not set, and the entity then supplies its own Content-Type, such as the multipart
     * boundary in sendErrorLogs.
     */
    public static void setHeaders(HttpRequestBase base, String contentType,
                                  String authorizationKey) {
        if (!TextUtils.isEmpty(authorizationKey)) {
            base.setHeader("Authorization", authorizationKey);
        }
        base.setHeader(HTTP.USER_AGENT, "android/sdk-V1.0.21_1522");
        if (!TextUtils.isEmpty(contentType)) {
            base.setHeader(HTTP.CONTENT_TYPE, contentType);
        }
        base.setHeader("charset", HTTP.UTF_8);
    }

    /**
     * Parses only a 200 reply. Any other status, a null response or a missing entity gives an
     * empty T whose result_code is the status, or 0 when there is no response. T needs an
     * accessible no-arg constructor, or the result is null.
     */
    public static <T extends Result> T fromResponse(HttpResponse response,
                                                    Class<T> c, boolean isDecrypt) {

        T t = null;
        HttpEntity entity = response == null ? null : response.getEntity();
        int responseCode = response == null ? 0 : response.getStatusLine().getStatusCode();

        InputStream ins = null;

        if (entity != null) {
            try {

                // For example, a 404 skips parsing and returns a new T with result_code 404.
                if (responseCode == 200) {
                    Gson gson = new Gson();

                    boolean isGzip = false;
                    Header[] headers = response
                            .getHeaders(HTTP.CONTENT_ENCODING);
                    // Only the first Content-Encoding header is checked, and it is compared in
                    // lower case, so "GZIP" also counts as gzip.
                    if (headers != null && headers.length > 0) {
                        String contentEncode = headers[0].getValue();
                        if (contentEncode.toLowerCase().equals("gzip")) {
                            ins = new GZIPInputStream(entity.getContent());
                            isGzip = true;
                        }
                    }
                    // The gzip path reads JSON straight from the decompressed stream, with the
                    // platform default charset, and never decrypts, even when isDecrypt is true.
                    if (isGzip) {
                        InputStreamReader reader = new InputStreamReader(ins);
                        t = gson.fromJson(reader, c);
                    } else {
                        String str = EntityUtils.toString(entity);
                        // DecString returns the text unchanged when it is not JSON or has no
                        // usable "result" field, so plain JSON also parses here.
                        if (isDecrypt)
                            t = gson.fromJson(DecString(str), c);
                        else
                            t = gson.fromJson(str, c);
                    }

                } else {
                    // A non-200 status takes this path: an empty T carrying only the status code.
                    t = c.newInstance();
                    t.setResult_code(responseCode);
                }
                // This return runs after the finally block. If Gson produced null, for example
                // from an empty body, null is returned here and the fallback below is never
                // reached.
                return t;
            } catch (IllegalStateException e) {
                LogUtils.w("IllegalStateException:" + e.getMessage());
            } catch (IOException e) {
                LogUtils.w("IOException:" + e.getMessage());
            } catch (JsonSyntaxException e) {
                LogUtils.w("JsonSyntaxException:" + e.getMessage());
            } catch (InstantiationException e) {
                LogUtils.w("InstantiationException:" + e.getMessage());
            } catch (IllegalAccessException e) {
                LogUtils.w("IllegalAccessException:" + e.getMessage());
            } finally {
                // Close the Http connection
                try {
                    // Consuming the entity releases the pooled connection for reuse. An
                    // IOException here is ignored.
                    entity.consumeContent();
                } catch (IOException e) {
                }
                // The gzip stream wraps the entity content, so it is closed separately once the
                // entity is consumed.
                if (ins != null && ins instanceof GZIPInputStream) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        // Reached when the entity was null or one of the exceptions above was caught. The caller
        // then gets an empty T with the known status code.
        if (t == null) {
            try {
                t = c.newInstance();
                t.setResult_code(responseCode);
            } catch (InstantiationException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalAccessException e) {
                return null;
            }
        }

        return t;
    }

    /**
     * Parses an already decrypted string. Any parse error gives an empty T with result_code 0. A
     * null or empty string makes Gson return null without throwing, so null comes back.
     */
    public static <T extends Result> T fromResponse(String str, Class<T> c) {
        Gson gson = new Gson();
        T t = null;
        try {
            t = gson.fromJson(str, c);
        } catch (Exception e) {
            try {
                t = c.newInstance();
                t.setResult_code(0);
            } catch (InstantiationException e1) {
                e1.printStackTrace();
                return null;
            } catch (IllegalAccessException e1) {
                return null;
            }
        }
        return t;
    }

    public static void addParams(Context context, HttpPost post,
                                 HashMap<String, String> getParams) {
        LogUtils.d("addParams 1");
        // No file and no key, so the request body is form-encoded.
        addParams(context, post, getParams, null, null);
    }

    /**
     * 加密请求参数并写入Post对象，有文件时以multipart方式上传
     * @param context
     * @param post
     * @param getParams 请求参数
     * @param file      上传的文件
     * @param fileKey   文件的key
     */
    public static void addParams(Context context, HttpPost post,
                                 HashMap<String, String> getParams, File file, String fileKey) {
        LogUtils.d("addParams 2");
        // Adds the common fields to the caller's map before it is serialized. getParams must be
        // non-null for them to be sent: given null, the helper fills a new map of its own and
        // never returns it.
        addParams(context, getParams);
        // HTML escaping is off, so characters such as < and = stay literal in the JSON before it
        // is encrypted.
        Gson gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
        String postBody = gson.toJson(getParams);
        // 加密:params
        String encrypt = AES.encrypt("YOUR_AES_KEY_16B", postBody);
        try {
            // A file that is null or does not exist on disk falls back to the plain form body, and
            // the request is still sent without the upload.
            if (file != null && file.exists()) {
                MultipartEntity entity = new MultipartEntity();
                // 参数全部加入Post对象
                entity.addPart("encrypt", new StringBody(encrypt, Charset.forName(HTTP.UTF_8)));
                // An empty fileKey uploads the file under the part name "file".
                if (TextUtils.isEmpty(fileKey)) {
                    entity.addPart("file", new FileBody(file));
                } else {
                    entity.addPart(fileKey, new FileBody(file));
                }
                post.setEntity(entity);
            } else {
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("encrypt", encrypt));
                post.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
            }
        } catch (UnsupportedEncodingException e) {
            // Only logged. The post then keeps whatever entity it had before.
            e.printStackTrace();
        }
    }


    /**
     * put replaces any caller value that uses one of these keys, so these fixed values always win.
     */
    public static void addParams(Context context,
                                 HashMap<String, String> getParams) {
        if (getParams == null)
            getParams = new HashMap<String, String>();
        getParams.put("ysx_ua", AndroidUtils.getPhoneInfo());
        getParams.put("ysx_os", "1");
        getParams.put("ysx_appid", PreferencesUtils.getString(context, "appId"));
        getParams.put("ysx_appkey", PreferencesUtils.getString(context, "appKey"));
        getParams.put("channel_key", PreferencesUtils.getString(context, "channelKey"));
        getParams.put("channel_id", PreferencesUtils.getString(context, "channelId"));
        getParams.put("ysx_version", "sdk_V1.0.21_1522");
    }


    /**
     * Appends the fields to the list unencrypted and under different names (app_id rather than
     * ysx_appid). Calling it twice adds duplicate pairs, and a null list is left alone.
     */
    public static void addCommonParams(Context context, List<NameValuePair> params) {
        LogUtils.d("addCommonParams 1");
        if (params != null) {
            LogUtils.d(" addCommonParams === " + PreferencesUtils.getString(context, "channelId"));
            params.add(new BasicNameValuePair("udid", AndroidUtils.getAndroidId(context)));
            params.add(new BasicNameValuePair("app_id", PreferencesUtils.getString(context, "appId")));
            params.add(new BasicNameValuePair("app_key", PreferencesUtils.getString(context, "appKey")));
            params.add(new BasicNameValuePair("channel_id", PreferencesUtils.getString(context, "channelId")));
            params.add(new BasicNameValuePair("channel_key", PreferencesUtils.getString(context, "channelKey")));
        }
    }

    /**
     * A null context adds nothing. mpEntity must be non-null whenever context is not.
     */
    public static void addCommonParams(Context context, MultipartEntity mpEntity) {
        LogUtils.d("addCommonParams 2");
        if (context != null) {
            try {
                mpEntity.addPart("udid", new StringBody(AndroidUtils.getAndroidId(context), Constants.UTF_8));
                mpEntity.addPart("app_id", new StringBody(PreferencesUtils.getString(context, "appId"), Constants.UTF_8));
                mpEntity.addPart("app_key", new StringBody(PreferencesUtils.getString(context, "appKey"), Constants.UTF_8));
                mpEntity.addPart("channel_id", new StringBody(PreferencesUtils.getString(context, "channelId"), Constants.UTF_8));
                mpEntity.addPart("channel_key", new StringBody(PreferencesUtils.getString(context, "channelKey"), Constants.UTF_8));
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(LogUtils.getStackTraceString(e));
            }
        }
    }

    /**
     * Returns 0, which leaves the floating view off, on any HTTP, IO or JSON failure. Otherwise it
     * returns result_data as an int when result_code is "1".
     */
    public static int requestFloatViewFlag(Context context) {
        int switchflag = 0;// 默认不开启悬浮窗
        String switchurl = Constants.API_HOST + "/v2_switchs/get_channel_switch";
        switchurl = switchurl + "?ysx_api_version=2.0";
        HttpPost post = new HttpPost(switchurl);
        // No authorization header, and the default form content type, which matches the form body
        // addParams builds here.
        HttpUtils.setHeaders(post, null);

        String appid, channelid;
        HashMap<String, String> params = new HashMap<String, String>();

        try {
            appid = PreferencesUtils.getString(context, "appId");
            params.put("appid", appid);
            channelid = PreferencesUtils.getString(context, "channelId");
            LogUtils.d("test", "channelId == " + channelid);
            params.put("channel_id", channelid);
            // appid and channel_id are encrypted together with the common fields into the single
            // "encrypt" field.
            HttpUtils.addParams(context, post, params);

            HttpResponse response = HttpUtils.getHttpClient().execute(post);
            // Reading the 200 body in full releases the connection. Other statuses consume the
            // entity explicitly for the same reason.
            if (response.getStatusLine().getStatusCode() == 200) {
                String entity = EntityUtils.toString(response.getEntity(),
                        HTTP.UTF_8);
                JSONObject jsonObject = new JSONObject(entity);
                String returncode = jsonObject.getString("result");
                String result = AES.decrypt("YOUR_AES_KEY_16B", returncode);
                jsonObject = new JSONObject(result);
                // getString converts a numeric value to text, so result_code 1 and "1" both match.
                // A reply of result_code 1 with result_data "1" returns 1.
                if (jsonObject.getString("result_code").equals("1")) {
                    // A non-numeric result_data throws NumberFormatException, which none of the
                    // catch blocks below handle.
                    switchflag = Integer.parseInt(jsonObject.getString(
                            "result_data"));
                } else {
                    switchflag = 0;
                }
            } else {
                switchflag = 0;
                if (response.getEntity() != null)
                    response.getEntity().consumeContent();
            }
        } catch (UnsupportedEncodingException e) {
            LogUtils.w("Exception=\n" + LogUtils.getStackTraceString(e));
        } catch (ClientProtocolException e) {
            LogUtils.w("Exception=\n" + LogUtils.getStackTraceString(e));
        } catch (IOException e) {
            LogUtils.w("Exception=\n" + LogUtils.getStackTraceString(e));
        } catch (JSONException e) {
            LogUtils.w("Exception=\n" + LogUtils.getStackTraceString(e));
        }
        return switchflag;
    }

    /**
     * 发送错误日志
     *
     * @param context
     * @param contact
     * @param memo
     * @param isSendLog 是否上传日志
     * @return
     */
    public static int sendErrorLogs(Context context, String contact, String memo, boolean isSendLog) {
        //========================发送错误日志==========================
        int code = 0;
        // Stays null when isSendLog is false, so addParams sends a form body without an upload.
        File file = null;
        if (isSendLog) {
            // -2 means there were no error files to send, or the zip was not created.
            if (!FileUtils.checkErrorFiles())
                return -2;
            FileUtils.filterErrorFiles(0);
            // Directory whose contents are zipped. The archive name follows the timestamp pattern
            // yyyy-MM-dd_HHmmss with the suffix _error.zip.
            File filterFile = new File("/sdcard/youshixiu/.error/");
            String fileName = DateUtil.getDateFormat(System.currentTimeMillis(), "yyyy-MM-dd_HHmmss") + "_error.zip";
            String path = "/sdcard/youshixiu/" + fileName;
            file = FileUtils.zipFile(path, filterFile);
            if (!file.exists())
                return -2;
        }

        String url = Constants.API_HOST + "/v2_user/save_user_error_file_log";
        url += "?ysx_api_version=2.0";
        HttpPost post = new HttpPost(url);
        // A null content type lets a multipart entity set its own Content-Type, including the
        // boundary.
        setHeaders(post, null, null);

        HashMap<String, String> params = new HashMap<String, String>();
        User user = RecPlay.getAuthorizer().getUser();
        // Without a logged-in user nothing is sent, the method returns 0 and the zip is not
        // deleted.
        if (user != null) {
            params.put("uid", user.getUid() + "");
            params.put("contact", contact);
            params.put("memo", memo);
            addParams(context, post, params, file, null);
            try {
                HttpResponse response = getHttpClient().execute(post);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    String entity = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                    JSONObject jsonObject = new JSONObject(entity);
                    String result = jsonObject.getString("result");
                    String decrypt = AES.decrypt("YOUR_AES_KEY_16B", result);
                    jsonObject = new JSONObject(decrypt);
                    String errcode = jsonObject.getString("result_code");
                    // The server's result_code becomes the return value. A non-numeric code throws
                    // NumberFormatException, which is not caught here.
                    code = Integer.parseInt(errcode);
                } else if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The temporary zip is removed after the upload attempt, whether it succeeded or not.
            if (file != null && file.exists())
                file.delete();
        }
        return code;
    }

    /**
     * 解密
     */
    public static String DecString(String text) {
        // Null or empty input returns null.
        String result = null;
        String authcode = null;
        if (!TextUtils.isEmpty(text)) {
            try {
                JSONObject jsonObject = new JSONObject(text);
                // Text that is not JSON, or JSON without a "result" key, throws here and is
                // returned unchanged.
                authcode = jsonObject.getString("result");
            } catch (JSONException e) {
                LogUtils.w(LogUtils.getStackTraceString(e));
                return text;
            }
            // An empty "result", as in {"result":""}, also returns the original text. Only a
            // non-empty value is decrypted.
            if (!TextUtils.isEmpty(authcode)) {
                result = AES.decrypt("YOUR_AES_KEY_16B", authcode);
            } else {
                result = text;
            }
        }
        return result;
    }

}
