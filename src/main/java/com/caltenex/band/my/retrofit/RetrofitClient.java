package com.caltenex.band.my.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RetrofitClient {

    private static Retrofit retrofit;
    private static ApiStores apiStores;

    private static final long connectTimeout = 6;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
            OkHttpClient client = clientBuilder.build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiStores.LIFE_BASE_URL)
                    .addConverterFactory(retrofit2.a.a.a_2.create())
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
