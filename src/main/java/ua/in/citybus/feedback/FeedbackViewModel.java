/*
 * Holds the feedback screen's state as LiveData and performs the network calls behind it. On
 * construction it builds a Retrofit service whose interceptor carries a session cookie, loads a
 * captcha token (retrying until it succeeds) and fetches a Firebase messaging token if none is
 * stored. submit posts the form together with device and app details, moving status from 1 to 200,
 * 400 or 500 and filling message with any server text. The activity observes these fields and
 * writes the error and consent fields back.
 */
package ua.in.citybus.feedback;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import app.util.AppPreferences;
import app.util.RemoteConfig;
import app.util.RenotifyLiveData;
import app.util.UiUtils;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;

import retrofit2.Response;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.networking.ApiClient;

public class FeedbackViewModel extends ViewModel {
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Read once from preferences; replaced if a Firebase token arrives later.
     */
    private String token = AppPreferences.getToken();
    public RenotifyLiveData<Integer> status = new RenotifyLiveData<>(0);
    public MutableLiveData<String> message = new MutableLiveData<>();
    /**
     * The captcha token from the server; it stays null until a successful load, and the activity
     * keeps submit disabled while it is null.
     */
    MutableLiveData<String> captcha = new MutableLiveData<>();
    MutableLiveData<String> emailError = new MutableLiveData<>();
    MutableLiveData<String> nameError = new MutableLiveData<>();
    MutableLiveData<String> textError = new MutableLiveData<>();
    MutableLiveData<Boolean> privacyAccepted = new MutableLiveData<>();

    private String cookie;
    private final FeedbackApi api;

    // Keeps the session cookie so the captcha and the feedback request belong together
    private okhttp3.Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Request request = chain.request();
        if (cookie != null) {
            // Rebuilding with the same method and body changes only the Cookie header.
            request = request.newBuilder().header("Cookie", cookie).method(request.method(), request.body()).build();
        }
        okhttp3.Response response = chain.proceed(request);
        // Headers.get returns the last Set-Cookie value; a response without one keeps the stored
        // cookie.
        String newCookie = response.headers().get("Set-Cookie");
        if (newCookie != null) cookie = newCookie;
        return response;
    }

    public FeedbackViewModel() {
        this.api = new ApiClient(RemoteConfig.getFeedbackUrl()).createServiceWithInterceptor(FeedbackApi.class, interceptor -> intercept(interceptor));
        // Any thrown error triggers a new attempt after 5 seconds, with no limit. An HTTP error
        // response is not thrown because of the Response wrapper, so it is not retried and the
        // captcha stays null.
        disposables.add(api.loadCaptcha()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .retryWhen(throwableObservable -> throwableObservable
                        .delay(5L, TimeUnit.SECONDS)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                )
                .subscribe(captchaResponse -> onCaptchaLoaded(captchaResponse)));
        // The Firebase token is requested only when none is stored.
        if (TextUtils.isEmpty(token)) {
            FirebaseMessaging.getInstance()
                    .getToken()
                    .addOnSuccessListener(token -> onTokenReceived(token));
        }

    }

    private void onCaptchaLoaded(Response<String> captchaResponse) {
        if (captchaResponse.isSuccessful()) captcha.setValue(captchaResponse.body());
    }

    private void onTokenReceived(String token) {
        if (token == null) return;
        this.token = token;
        AppPreferences.setToken(token);
    }

    /**
     * Runs through doOnSubscribe, so status becomes 1 and the activity shows the progress view
     * before the request starts.
     */
    private void onSubmitStarted(io.reactivex.disposables.Disposable b) {
        status.setValue(1);
    }

    /**
     * Success needs an HTTP 2xx, a body and done set to true. Anything else sets 400 and joins the
     * server messages with newlines, so ["a","b"] becomes "a\nb" in the toast. The name is saved
     * only on success, for the next prefill.
     */
    private void onFeedbackResponse(String name, Response<FeedbackResponse> response) {
        if (response.isSuccessful() && response.body() != null && response.body().done) {
            FirebaseAnalytics.getInstance(CityBusApplication.getInstance()).logEvent("feedback", null);
            AppPreferences.setUserName(name);
            status.setValue(200);
            return;
        }
        status.setValue(400);
        if (response.body() != null && response.body().messages != null)
            message.setValue(TextUtils.join("\n", response.body().messages));
    }

    private void onError(Throwable e) {
        status.setValue(500);
    }

    /**
     * The token is read from preferences, which onTokenReceived updates. The dpi value is the
     * density multiplied by 160, so a density of 2.0 is sent as 320.
     */
    void submit(String name, String email, String message) {
        disposables.add(api.sendFeedback(name, email, message, "mykolayiv", AppPreferences.getCityId(), captcha.getValue(), AppPreferences.getToken(),
                3800, Build.VERSION.SDK_INT, (int) (UiUtils.getDensity(null) * 160f),
                UiUtils.getScreenSize(), Build.MANUFACTURER, Build.MODEL, AppPreferences.getCurrentDbVersion(),
                AppPreferences.getMapCameraSummary(), AppPreferences.getPreferences().getString(AppPreferences.currentCityKey("_routes_ids_selected"), ""))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(b -> onSubmitStarted(b))
                .subscribe(
                        response -> onFeedbackResponse(name, response),
                        error -> onError(error)
                ));
    }

    @Override
    protected void onCleared() {
        // Disposes a pending captcha retry or submission when the screen is closed.
        disposables.clear();
        super.onCleared();
    }

    private interface FeedbackApi {
        @GET("ajax.php?file=captcha")
        Observable<Response<String>> loadCaptcha();

        @POST("ajax.php?file=feedback")
        @FormUrlEncoded
        Observable<Response<FeedbackResponse>> sendFeedback(
                @Field("name") String name,
                @Field("email") String email,
                @Field("text") String message,
                @Field("app") String app, @Field("city") long city,
                @Field("captcha") String captcha, @Field("token") String token,
                @Field("v") int versionCode, @Field("sdk") int deviceApi,
                @Field("dpi") int deviceDpi, @Field("res") String deviceRes,
                @Field("brand") String deviceBrand, @Field("model") String deviceModel,
                @Field("db") long dbVersion, @Field("mc") String mapCamera,
                @Field("r") String currentRoutes
        );
    }

    /**
     * Gson maps the JSON reply; done marks acceptance, and messages holds any text to show the
     * user.
     */
    private static class FeedbackResponse {
        @com.google.gson.annotations.Expose
        boolean done;
        @com.google.gson.annotations.Expose
        List<String> messages;
    }
}
