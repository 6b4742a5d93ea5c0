package com.evdarex.sliao.util;

import android.text.TextUtils;
import android.util.Base64;

import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.proxy.beans.LocalConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches an access token for Aliyun's speech service through its POP API: a signed GET of
 * CreateToken at the cn-shanghai meta endpoint, or at the app config's nui.tokenUrl when set. The
 * answer is {"Token":{"Id":"...","ExpireTime":seconds},...}, or on failure
 * {"Code":"...","Message":"..."}.
 */
public final class AliAccessTokenRequest {
    private static final String ENDPOINT = "https://nls-meta.cn-shanghai.aliyuncs.com/";
    private static final String ACTION = "CreateToken";
    private static final String VERSION = "2019-02-28";
    private static final String REGION_ID = "cn-shanghai";

    private static AliAccessTokenRequest sInstance;

    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private final Gson mGson = new Gson();

    private AliAccessTokenRequest() {
    }

    public static synchronized AliAccessTokenRequest getInstance() {
        if (sInstance == null) {
            sInstance = new AliAccessTokenRequest();
        }
        return sInstance;
    }

    /**
     * Asks for a new token on an io thread. Fails for an empty key or secret, a network error, an
     * answer other than 2xx (the message carries Aliyun's Code and Message), or an answer without
     * a token id.
     */
    public Single<ResponseBean> request(String accessKey, String accessSecret) {
        return Single.fromCallable(() -> {
            if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(accessSecret)) {
                throw new IllegalArgumentException("Aliyun access key or secret is empty");
            }
            final Request request = new Request.Builder()
                    .url(buildUrl(accessKey, accessSecret, timestamp(new Date()), UUID.randomUUID().toString()))
                    .header("Accept", "application/json")
                    .get()
                    .build();
            try (Response response = mClient.newCall(request).execute()) {
                final ResponseBody body = response.body();
                final String text = body != null ? body.string() : "";
                ResponseBean bean;
                try {
                    bean = mGson.fromJson(text, ResponseBean.class);
                } catch (JsonParseException e) {
                    bean = null;
                }
                if (!response.isSuccessful()) {
                    throw new Exception("CreateToken failed: HTTP " + response.code()
                            + (bean != null ? " " + bean.getCode() + ": " + bean.getMessage() : ""));
                }
                if (bean == null || bean.getToken() == null || TextUtils.isEmpty(bean.getToken().getId())) {
                    throw new Exception("CreateToken answered without a token: " + text);
                }
                return bean;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The request url: the common parameters sorted by name and percent-encoded, with the
     * HMAC-SHA1 signature of "GET&%2F&" + encode(query), keyed by secret + "&", in front.
     */
    static String buildUrl(String accessKey, String accessSecret, String timestamp, String nonce)
            throws UnsupportedEncodingException, GeneralSecurityException {
        final Map<String, String> params = new TreeMap<>();
        params.put("AccessKeyId", accessKey);
        params.put("Action", ACTION);
        params.put("Format", "JSON");
        params.put("RegionId", REGION_ID);
        params.put("SignatureMethod", "HMAC-SHA1");
        params.put("SignatureNonce", nonce);
        params.put("SignatureVersion", "1.0");
        params.put("Timestamp", timestamp);
        params.put("Version", VERSION);

        final StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(percentEncode(param.getKey())).append('=').append(percentEncode(param.getValue()));
        }
        final String stringToSign = "GET&" + percentEncode("/") + "&" + percentEncode(query.toString());
        final Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((accessSecret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        final String signature = Base64.encodeToString(
                mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        return endpoint() + "?Signature=" + percentEncode(signature) + "&" + query;
    }

    /** The app config's nui.tokenUrl, else Aliyun's endpoint. */
    private static String endpoint() {
        final LocalConfig config = DataCenter.getInstance().getLocalConfig();
        final String url = config != null && config.getNui() != null ? config.getNui().getTokenUrl() : null;
        return TextUtils.isEmpty(url) ? ENDPOINT : url;
    }

    /** ISO 8601 in UTC, e.g. 2019-04-03T06:15:03Z. */
    static String timestamp(Date date) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** RFC 3986 encoding: URLEncoder's, with space as %20, * as %2A and ~ kept. */
    static String percentEncode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8")
                .replace("+", "%20")
                .replace("*", "%2A")
                .replace("%7E", "~");
    }

    /**
     * Gson target for the CreateToken answer; the names follow the JSON keys.
     */
    public static class ResponseBean {
        @SerializedName("Token")
        private TokenBean token;
        @SerializedName("Code")
        private String code;
        @SerializedName("Message")
        private String message;

        public TokenBean getToken() {
            return token;
        }

        /** The error code of a failed request, otherwise null. */
        public String getCode() {
            return code;
        }

        /** The error message of a failed request, otherwise null. */
        public String getMessage() {
            return message;
        }

        public static class TokenBean {
            @SerializedName("Id")
            private String id;
            @SerializedName("ExpireTime")
            private long expireTime;

            public String getId() {
                return id;
            }

            /** Unix time in seconds. */
            public long getExpireTime() {
                return expireTime;
            }
        }
    }
}
