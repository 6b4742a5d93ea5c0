package com.evdarex.datacenter.http;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The one HTTP client of the data layer. A module's call is a POST of its named parameters as a
 * JSON object to the server's api url plus the module path, answered with
 * {"code":0,"msg":"","data":...}; a code other than 0 becomes an ApiException.
 */
public final class HttpClient {
    /** The header that carries the session token. */
    public static final String HEADER_SESSION = "token";

    private static volatile HttpClient sInstance;

    private final Map<String, String> mHeaders = new ConcurrentHashMap<>();
    private final Gson mGson = new Gson();
    private final Service mService;

    interface Service {
        @POST
        Single<JsonObject> post(@Url String url, @Body Map<String, Object> params);

        @GET
        Single<JsonObject> get(@Url String url);

        @Streaming
        @GET
        Single<ResponseBody> download(@Url String url);

        @PUT
        Single<ResponseBody> upload(@Url String url, @Body RequestBody body);
    }

    private HttpClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                        request.header(header.getKey(), header.getValue());
                    }
                    return chain.proceed(request.build());
                })
                .build();
        mService = new Retrofit.Builder()
                // every call gives its whole url
                .baseUrl("http://localhost/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(Service.class);
    }

    public static HttpClient getInstance() {
        if (sInstance == null) {
            synchronized (HttpClient.class) {
                if (sInstance == null) {
                    sInstance = new HttpClient();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null value removes the header.
     */
    public void setHeader(String name, @Nullable String value) {
        if (value == null) {
            mHeaders.remove(name);
        } else {
            mHeaders.put(name, value);
        }
    }

    /**
     * @param params name, value, name, value, ...; null values are left out
     * @return the answer's data; an answer without data is an error
     */
    public <T> Single<T> post(String path, Type type, Object... params) {
        return this.<T>postOptional(path, type, params).map(optional -> {
            if (!optional.isPresent()) {
                throw new ApiException(ApiException.CODE_LOCAL, "empty data: " + path);
            }
            return optional.get();
        });
    }

    public <T> Single<Optional<T>> postOptional(String path, Type type, Object... params) {
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.put((String) params[i], params[i + 1]);
        }
        return Single.defer(() -> {
            String session = mHeaders.get(HEADER_SESSION);
            return mService.post(apiUrl() + path, body)
                    .map(answer -> this.<T>unwrap(answer, type))
                    .doOnError(throwable -> onError(throwable, session));
        });
    }

    /**
     * A GET of a JSON document that is not wrapped in the answer envelope.
     */
    public <T> Single<T> getJson(String url, Type type) {
        return mService.get(url).map(json -> mGson.<T>fromJson(json, type));
    }

    public Single<ResponseBody> download(String url) {
        return mService.download(url);
    }

    /**
     * A PUT of a file's bytes to an upload url the server handed out.
     */
    public Single<ResponseBody> upload(String url, byte[] content) {
        return mService.upload(url, RequestBody.create(MediaType.parse("application/octet-stream"), content));
    }

    private <T> Optional<T> unwrap(JsonObject answer, Type type) throws ApiException {
        int code = answer.has("code") ? answer.get("code").getAsInt() : ApiException.CODE_LOCAL;
        if (code != 0) {
            JsonElement msg = answer.get("msg");
            throw new ApiException(code, msg == null || msg.isJsonNull() ? "" : msg.getAsString());
        }
        JsonElement data = answer.get("data");
        if (data == null || data.isJsonNull()) {
            return Optional.empty();
        }
        return Optional.ofNullable(mGson.<T>fromJson(data, type));
    }

    /**
     * A refusal concerns the session the call was made in; once that session is gone, it has
     * nothing more to say.
     */
    private void onError(Throwable throwable, @Nullable String session) {
        if (throwable instanceof ApiException && Objects.equals(session, mHeaders.get(HEADER_SESSION))) {
            VerifyRepository.getInstance().onServerRefused(((ApiException) throwable).getCode());
        }
    }

    private static String apiUrl() {
        return CommonRepository.getInstance().getServerConfigFromLocal().getApiUrl();
    }
}
