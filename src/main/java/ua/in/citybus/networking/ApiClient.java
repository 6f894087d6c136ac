/*
 * Builds Retrofit service proxies that share one Gson converter (it reads only @Expose fields,
 * with lower_case_with_underscores names) and one RxJava2 call adapter. Both builders are fields
 * that get reused, so each createService call replaces the interceptors and client on them before
 * building. The base URL set in the constructor or setBaseUrl applies to services created
 * afterwards.
 */
package ua.in.citybus.networking;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.OkHttpClient;

public class ApiClient {
    private final Retrofit.Builder retrofitBuilder =
            new Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(
                            new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                                    .create()));
    private final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    private String baseUrl;

    public ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        retrofitBuilder.baseUrl(baseUrl);
    }

    public <S> S createService(Class<S> serviceClass) {
        return createServiceWithInterceptor(serviceClass, new HeaderInterceptor());
    }

    public <S> S createServiceWithInterceptor(Class<S> serviceClass, okhttp3.Interceptor interceptor) {
        // Clearing first keeps interceptors from piling up across calls, so each service gets only
        // the one passed in, or none for null.
        clientBuilder.interceptors().clear();
        if (interceptor != null) {
            clientBuilder.addInterceptor(interceptor);
        }
        OkHttpClient client = clientBuilder.build();
        Retrofit.Builder builder = retrofitBuilder.client(client);
        return builder.build().create(serviceClass);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        retrofitBuilder.baseUrl(baseUrl);
    }
}
