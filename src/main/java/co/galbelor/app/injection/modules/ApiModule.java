/*
 * Builds the network stack for OscApi. createRetrofit assembles an OkHttp client and a Gson-backed
 * RxJava 3 Retrofit, createService turns that Retrofit into an OscApi proxy, and createRepository
 * wraps the proxy in an ApiServiceImpl, so an OscApi feeds each ApiService.
 */
package co.galbelor.app.injection.modules;

import android.content.Context;

import co.galbelor.app.data.api.OscApi;

import co.galbelor.app.data.repository.ApiService;
import co.galbelor.app.data.repository.ApiServiceImpl;

import co.galbelor.app.util.HostOverrideInterceptor;

import co.galbelor.app.util.scheduler.SchedulerProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiModule {

    /**
     * Each call builds a new Retrofit and OkHttpClient; only the interceptor passed in is shared
     * between calls.
     */
    OscApi createService(Context context, SchedulerProvider schedulerProvider, HostOverrideInterceptor hostOverrideInterceptor) {
        Retrofit retrofit = createRetrofit(schedulerProvider, hostOverrideInterceptor);
        return retrofit.create(OscApi.class);
    }

    HostOverrideInterceptor createInterceptor() {
        return new HostOverrideInterceptor();
    }

    ApiService createRepository(OscApi api) {
        return new ApiServiceImpl(api);
    }

    protected Retrofit createRetrofit(SchedulerProvider schedulerProvider, HostOverrideInterceptor hostOverrideInterceptor) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Application interceptors run in the order they are added, so the host override sees each
        // request before the logging interceptor does. Reads may wait up to 180 seconds before
        // failing.
        OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(hostOverrideInterceptor)
            .addInterceptor(httpLoggingInterceptor)
            .readTimeout(180, TimeUnit.SECONDS)
            .build();
        Gson gson = new GsonBuilder()
            .create();

        Retrofit.Builder builder = new Retrofit.Builder();
        // Rx calls subscribe on the io scheduler by default, so callers need not add subscribeOn
        // for the network work.
        builder.addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(schedulerProvider.io()));
        builder.addConverterFactory(GsonConverterFactory.create(gson));
        builder.client(httpClient);
        // Retrofit requires a base URL that ends in a slash, and relative endpoint paths resolve
        // against it.
        builder.baseUrl("http://localhost/");
        return builder.build();
    }
}
