/*
 * Adds signing headers to each outgoing request before passing it down the OkHttp chain.
 */
package ua.in.citybus.networking;

import android.util.Log;

import app.util.UiUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request original = chain.request();

        Log.i("mylogs", String.format("BaseInterceptor intercept: %s", original.url()));
        // The timestamp is derived from this URL and hashed with it; header() replaces any
        // existing value, so a request that already carries these headers is re-signed rather than
        // duplicated.
        String timestamp = String.valueOf(UiUtils.requestTimestamp(original.url().toString()));
        // Signs every request with the app id, a timestamp and a hash of url and timestamp
        Request request = original.newBuilder()
                .header("App", "mykolayiv")
                .header("Timestamp", timestamp)
                .header("Hash", UiUtils.sha512Hex(original.url().toString() + "&" + timestamp))
                .method(original.method(), original.body())
                .build();

        return chain.proceed(request);
    }
}
