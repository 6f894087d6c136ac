package ua.in.citybus.networking;

import K3.d_2;
import K3.g_2;

import N5.t_2;

import O5.h_2;

import w5.w_2;

public class ApiClient {
    private final t_2.b_2 retrofitBuilder =
            new t_2.b_2()
                    .a(h_2.d())
                    .b(P5.a_2.d(
                            new g_2()
                                    .c()
                                    .e(d_2.LOWER_CASE_WITH_UNDERSCORES)
                                    .b()));
    private final w_2.b_2 clientBuilder = new w_2.b_2();
    private String baseUrl;

    public ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        retrofitBuilder.c(baseUrl);
    }

    public <S> S createService(Class<S> serviceClass) {
        return createServiceWithInterceptor(serviceClass, new HeaderInterceptor());
    }

    public <S> S createServiceWithInterceptor(Class<S> serviceClass, w5.t_2 interceptor) {
        // The builder is shared, so old interceptors are cleared first; otherwise each new service
        // would add another one.
        clientBuilder.c().clear();
        if (interceptor != null) {
            clientBuilder.a(interceptor);
        }
        w_2 client = clientBuilder.b();
        // Also changes the shared builder, so the base URL and client apply to every service built
        // later.
        t_2.b_2 builder = retrofitBuilder.g(client);
        return builder.e().d(serviceClass);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        retrofitBuilder.c(baseUrl);
    }
}
