/*
 * Builds one OkHttp client and one Retrofit instance on first use and hands out a single ApiStores
 * implementation on top of them. Every caller therefore shares the same connect timeout,
 * converters, RxJava adapter and optional server redirect.
 */
package com.caltenex.band.my.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {

    private static Retrofit retrofit;
    private static ApiStores apiStores;

    /**
     * In seconds, and applied only to connecting; read and write timeouts keep OkHttp's defaults.
     */
    private static final long connectTimeout = 6;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
            // One setting (system property "band.server", e.g. http://127.0.0.1:8080/) sends every
            // request's scheme, host and port to that server; unset, the URLs below stand.
            final HttpUrl server = HttpUrl.parse(System.getProperty("band.server", ""));
            // HttpUrl.parse returns null for anything that is not a well-formed http or https URL,
            // and in that case no interceptor is added.
            if (server != null) {
                // Only the scheme, host and port are swapped, and the path and query stay. A call
                // to iot/authorize, or to an absolute URL in ApiStores, reaches the same path on
                // the configured server.
                clientBuilder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(chain.request().url().newBuilder().scheme(server.scheme())
                                .host(server.host()).port(server.port()).build()).build()));
            }
            OkHttpClient client = clientBuilder.build();
            // Scalars must be registered before Gson, because Retrofit uses the first converter
            // that accepts a type, and Gson would also accept String.
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiStores.LIFE_BASE_URL)
                    // The number lookup answers JSONP, read as a plain String before Gson.
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(client)
                    .build();
        }
        return retrofit;
    }

    public static ApiStores getApiStores() {
        if (apiStores == null) {
            apiStores = getRetrofit().create(ApiStores.class);
        }
        return apiStores;
    }

}
