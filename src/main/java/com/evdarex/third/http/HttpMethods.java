package com.evdarex.third.http;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.evdarex.third.Config;
import com.evdarex.third.Third;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The HTTP client of the third-party logins, for the open platforms' own endpoints (not the app's
 * server). Answers are handed over as their raw text. Calls to WeChat's API go to the base address
 * the config sets ({@link Config#getWeChatApiUrl()}), WeChat's own when it sets none.
 */
public final class HttpMethods {
    private static final String WECHAT_API_URL = "https://api.weixin.qq.com/";

    private static volatile HttpMethods sInstance;

    private final Api mApi;

    public interface Api {
        /**
         * A POST with the parameters in the query string, as the WeChat OAuth endpoints read them.
         *
         * @return the body of the answer
         */
        @POST
        Single<String> post(@Url String url, @QueryMap Map<String, String> params);
    }

    private HttpMethods() {
        Config config = Third.getInstance().getConfig();
        String weChatApiUrl = config != null && config.getWeChatApiUrl() != null ? config.getWeChatApiUrl() : WECHAT_API_URL;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                // callers give WeChat's whole address; it is moved onto the configured one
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String url = request.url().toString();
                    return chain.proceed(url.startsWith(WECHAT_API_URL)
                            ? request.newBuilder().url(weChatApiUrl + url.substring(WECHAT_API_URL.length())).build()
                            : request);
                })
                .build();
        mApi = new Retrofit.Builder()
                // every call gives its whole url
                .baseUrl(weChatApiUrl)
                .client(client)
                .addConverterFactory(new StringConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(Api.class);
    }

    public static HttpMethods getInstance() {
        if (sInstance == null) {
            synchronized (HttpMethods.class) {
                if (sInstance == null) {
                    sInstance = new HttpMethods();
                }
            }
        }
        return sInstance;
    }

    public Api getApi() {
        return mApi;
    }

    /**
     * Reads an answer declared as String as its whole body text.
     */
    private static final class StringConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                                Retrofit retrofit) {
            return type == String.class ? (Converter<ResponseBody, String>) ResponseBody::string : null;
        }
    }
}
