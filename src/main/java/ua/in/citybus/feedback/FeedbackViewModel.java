package ua.in.citybus.feedback;

import Q5.c_2;
import Q5.e_2;
import Q5.f_2;
import Q5.o_2;

import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import app.util.AppPreferences;
import app.util.RenotifyLiveData;
import app.util.UiUtils;

import j4.h_2;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;

import retrofit2.Response;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.networking.ApiClient;

public class FeedbackViewModel extends ViewModel {
    private final n4.a_2 disposables = new n4.a_2();
    private String token = AppPreferences.getToken();
    public RenotifyLiveData<Integer> status = new RenotifyLiveData<>(0);
    public MutableLiveData<String> message = new MutableLiveData<>();
    MutableLiveData<String> captcha = new MutableLiveData<>();
    MutableLiveData<String> emailError = new MutableLiveData<>();
    MutableLiveData<String> nameError = new MutableLiveData<>();
    MutableLiveData<String> textError = new MutableLiveData<>();
    MutableLiveData<Boolean> privacyAccepted = new MutableLiveData<>();

    private String cookie;
    private final FeedbackApi api;

    // Keeps the session cookie so the captcha and the feedback request belong together
    private okhttp3.Response intercept(Interceptor.Chain chain) {
        Request request = chain.e();
        if (cookie != null) {
            request = request.g().c("Cookie", cookie).e(request.f(), request.a()).b();
        }
        okhttp3.Response response = chain.c(request);
        String newCookie = response.p().a("Set-Cookie");
        if (newCookie != null) cookie = newCookie;
        return response;
    }

    public FeedbackViewModel() {
        this.api = new ApiClient("https://citybus.example/").createServiceWithInterceptor(FeedbackApi.class, interceptor -> intercept(interceptor));
        disposables.d(api.loadCaptcha()
                .P(C4.a_2.b())
                .D(m4.a_2.a())
                .I(throwableObservable -> throwableObservable
                        .i(5L, TimeUnit.SECONDS)
                        .D(m4.a_2.a())
                )
                .L(captchaResponse -> onCaptchaLoaded(captchaResponse)));
        if (TextUtils.isEmpty(token)) {
            FirebaseMessaging.m()
                    .p()
                    .g(token -> onTokenReceived(token));
        }

    }

    private void onCaptchaLoaded(Response<String> captchaResponse) {
        if (captchaResponse.e()) captcha.m(captchaResponse.a());
    }

    private void onTokenReceived(String token) {
        if (token == null) return;
        this.token = token;
        AppPreferences.setToken(token);
    }

    private void onSubmitStarted(n4.b_2 b) {
        status.m(1);
    }

    private void onFeedbackResponse(String name, Response<FeedbackResponse> response) {
        if (response.e() && response.a() != null && response.a().done) {
            FirebaseAnalytics.getInstance(CityBusApplication.getContext()).a("feedback", null);
            AppPreferences.setUserName(name);
            status.m(200);
            return;
        }
        status.m(400);
        if (response.a() != null && response.a().messages != null)
            message.m(TextUtils.join("\n", response.a().messages));
    }

    private void onError(Throwable e) {
        status.m(500);
    }

    void submit(String name, String email, String message) {
        disposables.d(api.sendFeedback(name, email, message, "mykolayiv", AppPreferences.getCityId(), captcha.e(), AppPreferences.getToken(),
                3800, Build.VERSION.SDK_INT, (int) (UiUtils.getDensity(null) * 160f),
                UiUtils.getScreenResolution(), Build.MANUFACTURER, Build.MODEL, AppPreferences.getCurrentDbVersion(),
                AppPreferences.getMapCameraSummary(), AppPreferences.getPreferences().getString(AppPreferences.currentCityKey("_routes_ids_selected"), ""))
                .P(C4.a_2.b())
                .D(m4.a_2.a())
                .o(b -> onSubmitStarted(b))
                .M(
                        response -> onFeedbackResponse(name, response),
                        error -> onError(error)
                ));
    }

    @Override
    protected void onCleared() {
        disposables.e();
        super.onCleared();
    }

    private interface FeedbackApi {
        @f_2("ajax.php?file=captcha")
        h_2<Response<String>> loadCaptcha();

        @o_2("ajax.php?file=feedback")
        @e_2
        h_2<Response<FeedbackResponse>> sendFeedback(
                @c_2("name") String name,
                @c_2("email") String email,
                @c_2("text") String message,
                @c_2("app") String app, @c_2("city") long city,
                @c_2("captcha") String captcha, @c_2("token") String token,
                @c_2("v") int versionCode, @c_2("sdk") int deviceApi,
                @c_2("dpi") int deviceDpi, @c_2("res") String deviceRes,
                @c_2("brand") String deviceBrand, @c_2("model") String deviceModel,
                @c_2("db") long dbVersion, @c_2("mc") String mapCamera,
                @c_2("r") String currentRoutes
        );
    }

    private static class FeedbackResponse {
        @L3.a_2
        boolean done;
        @L3.a_2
        List<String> messages;
    }
}
