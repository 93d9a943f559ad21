package com.ralvebex.androidlingshangmen.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.ralvebex.androidlingshangmen.manager.LoginManager;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

public class APIManager
{
    public static final String TAG = "APIManager";

    // 认证请求头的 key 值
    public static final String COOKIE_KEY = "Authorization";
    public static final String SESSION_ID = "Bearer ";
    public static          String API_URL = "api.appserver.example";

    /**
     * Renames Java fields for JSON, for example totalCount to total_count; it is used by the REST
     * converter.
     */
    public static Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    private static REST           apiInstance;
    private static LoginManager   loginManager;
    private static DOMAINREST     domainInstance;
    private static Context appContext;

    public static void setApiUrl(String url)
    {
        // Only later buildAPI calls see the new host; REST references already handed out keep the
        // old endpoint.
        API_URL = url;
        if (apiInstance != null)
        {
            apiInstance = null;
        }
    }

    //
    // instance
    //
    public static REST buildAPI(Context context)
    {
        if (apiInstance == null)
        {
            synchronized (APIManager.class)
            {
                if (apiInstance == null)
                {
                    // Stores the application context so the static field does not keep the
                    // caller's short-lived context.
                    appContext = context.getApplicationContext();

                    // 不记录请求头和请求体，避免登录凭据写入日志
                    RestAdapter adapter = new RestAdapter.Builder().setEndpoint(getBaseUrl())
                            .setConverter(myConverter())
                            .setErrorHandler(myErrorHandler())
                            .setLogLevel(RestAdapter.LogLevel.BASIC)
                            .setRequestInterceptor(new MyRequestInterceptor())
                            .build();
                    apiInstance = adapter.create(REST.class);

                    // The interceptor reads this field on each request, so buildAPI must run
                    // before any call goes out.
                    loginManager = LoginManager.getInstance(appContext);
                }
            }
        }
        return apiInstance;
    }

    public static String toAbsoluteUrl(String string)
    {
        String result = string;
        if (!TextUtils.isEmpty(result))
        {
            if (!result.startsWith("http://") && !result.startsWith("https://"))
            {
                if (!result.startsWith("/"))
                {
                    result = "/" + result;
                }
                result = getBaseUrl() + result;
            }
        }
        else
        {
            result = getBaseUrl();
        }
        return result;
    }

    /**
     * 七牛上传管理器，上传地址与 API 同一服务器
     */
    public static UploadManager buildUploadManager()
    {
        ServiceAddress address = new ServiceAddress(getBaseUrl());
        // The same address serves as both the primary and the backup upload host.
        return new UploadManager(new Configuration.Builder().zone(new Zone(address, address)).build());
    }

    public static String getBaseUrl()
    {
        return "https://" + API_URL;
    }

    //
    // interceptor
    //
    private static class MyRequestInterceptor implements RequestInterceptor
    {
        @Override
        public void intercept(RequestFacade request)
        {
            String session = loginManager.getLoginSession();
            // Requests go without the header when no session is stored; session "abc" produces
            // "Authorization: Bearer abc".
            if (session != null)
            {
                request.addHeader(COOKIE_KEY, SESSION_ID + session);
            }
        }
    }

    private static ErrorHandler myErrorHandler()
    {
        return new ErrorHandler()
        {
            @Override
            public Throwable handleError(RetrofitError retrofitError)
            {
                // Passes the RetrofitError through unchanged, so callbacks' failure handlers
                // receive it as is.
                return retrofitError;
            }
        };
    }

    private static Converter myConverter()
    {
        return new GsonConverter(GSON);
    }

    /**
     * Matching is case-insensitive and uses contains, checking jpg/jpeg, then png, then gif, so
     * "a.PNG" gives image/png and "x.jpg.png" gives image/jpeg. A non-empty URL with none of these
     * gives "", while null or empty gives image/jpeg.
     */
    public static String getImageMimeType(String url)
    {
        String mimeType = "";
        if (!TextUtils.isEmpty(url))
        {
            if (url.toLowerCase().contains(".jpg") || url.toLowerCase().contains(".jpeg"))
            {
                mimeType = "image/jpeg";
            }
            else if (url.toLowerCase().contains(".png"))
            {
                mimeType = "image/png";
            }
            else if (url.toLowerCase().contains(".gif"))
            {
                mimeType = "image/gif";
            }
        }
        else
        {
            mimeType = "image/jpeg";
        }
        return mimeType;
    }
}
