package ua.in.citybus.networking;

import android.util.Log;

import app.util.UiUtils;

import w5.B_2;
import w5.t_2;
import w5.z_2;

public class HeaderInterceptor implements t_2 {

    @Override
    public B_2 a(t_2.a_2 chain) {

        z_2 original = chain.e();

        // Logs the full request URL on every call, so anything carried in the query string ends up
        // in the log.
        Log.i("mylogs", String.format("BaseInterceptor intercept: %s", original.h()));
        // The timestamp is derived from the request URL string, and that same string is hashed
        // below, so both headers must use the same URL.
        String timestamp = String.valueOf(UiUtils.createTimestamp(original.h().z()));
        // Signs every request with the app id, a timestamp and a hash of url and timestamp
        z_2 request = original.g()
                .c("App", "mykolayiv")
                .c("Timestamp", timestamp)
                .c("Hash", UiUtils.createHash(original.h().z() + "&" + timestamp))
                .e(original.f(), original.a())
                .b();

        return chain.c(request);
    }
}
