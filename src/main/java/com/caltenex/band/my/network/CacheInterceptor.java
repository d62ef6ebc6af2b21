package com.caltenex.band.my.network;

import com.caltenex.band.my.utils.LogUtils;
import com.caltenex.band.my.utils.NetworkUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp3缓存拦截器
 */
public class CacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        LogUtils.d("Intercept respone");

        Request request = chain.request();

        //无网时使用缓存
        if (!NetworkUtils.isNetworkConnected()) {
            // FORCE_CACHE makes OkHttp answer only from cache, giving a 504 response when nothing
            // is cached.
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();

            LogUtils.i("no network");
        }

        Response response = chain.proceed(request);

        Response newResponse;

        // Connectivity is checked again here, so it can differ from the check made before the
        // request went out.
        if (NetworkUtils.isNetworkConnected()) {//有网时，设置网络缓存
            LogUtils.i("code " + response.code());
            String cacheControl = request.cacheControl().toString();
            newResponse = response.newBuilder()
                    .header("Cache-Control", cacheControl)
                    .removeHeader("Pragma")
                    .build();
        } else {//无网时，设置缓存时长
            // 24 * 60 * 60 = 86400 seconds, one day.
            int maxTime = 24 * 60 * 60;
            newResponse = response.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + maxTime)
                    .removeHeader("Pragma")
                    .build();
        }
        return newResponse;
    }
}
