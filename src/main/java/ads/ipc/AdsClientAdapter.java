/*
 * Exposes an AdsClient through the AdsClientStub binder interface: every overridden method passes
 * its arguments straight to the client and returns the client's result unchanged. The only
 * conversion happens where a WrappedObject arrives from the other side; it is unwrapped to the
 * object it holds before the client sees it, and a null wrapper becomes a null argument.
 */
package ads.ipc;

import android.app.Activity;
import android.os.Bundle;

import analytics.AdsClient;
import wrapper.ObjectWrappers;
import wrapper.WrappedObject;

import java.util.List;
import java.util.Map;

public final class AdsClientAdapter extends AdsClientStub {

    /**
     * The single delegate every call goes to; it is set once in the constructor and never
     * replaced.
     */
    private final AdsClient client;

    AdsClientAdapter(AdsClient appMeasurement) {
        this.client = appMeasurement;
    }

    @Override
    public final Map getMap(String str, String str2, boolean z) {
        return this.client.getMap(str, str2, z);
    }

    @Override
    public final int getMaxUserProperties(String str) {
        return this.client.getMaxUserProperties(str);
    }

    @Override
    public final List getList(String str, String str2) {
        return this.client.getList(str, str2);
    }

    @Override
    public final long getTimestamp() {
        return this.client.getTimestamp();
    }

    @Override
    public final String getCurrentScreenName() {
        return this.client.getCurrentScreenName();
    }

    @Override
    public final String getAppId() {
        return this.client.getAppId();
    }

    @Override
    public final String getVersion() {
        return this.client.getVersion();
    }

    @Override
    public final void setCurrentScreen(WrappedObject wrapper, String str, String str2) {
        // The unwrapped object is cast to Activity, so a wrapper holding anything else throws
        // ClassCastException here; a null wrapper is passed on as a null activity.
        this.client.setCurrentScreen(wrapper != null ? (Activity) ObjectWrappers.unwrap(wrapper) : null, str, str2);
    }

    @Override
    public final void logEvent(String str, String str2, Bundle bundle) {
        this.client.logEvent(str, str2, bundle);
    }

    @Override
    public final void setUserProperties(Bundle bundle) {
        this.client.setUserProperties(bundle);
    }

    @Override
    public final void setConsent(Bundle bundle) {
        this.client.setConsent(bundle);
    }

    @Override
    public final String getSessionId() {
        return this.client.getSessionId();
    }

    @Override
    public final void setCallbackValue(String str, String str2, WrappedObject wrapper) {
        // Unlike setCurrentScreen, no cast is applied, so any wrapped object reaches the client as
        // a plain Object.
        this.client.setCallbackValue(str, str2, wrapper != null ? ObjectWrappers.unwrap(wrapper) : null);
    }

    @Override
    public final void beginAdUnitExposure(String str) {
        this.client.beginAdUnitExposure(str);
    }

    @Override
    public final void endAdUnitExposure(String str) {
        this.client.endAdUnitExposure(str);
    }

    @Override
    public final Bundle getBundle(Bundle bundle) {
        return this.client.getBundle(bundle);
    }

    @Override
    public final void sendEvent(String str, String str2, Bundle bundle) {
        this.client.sendEvent(str, str2, bundle);
    }

    @Override
    public final void setDefaults(Bundle bundle) {
        this.client.setDefaults(bundle);
    }

    @Override
    public final String getAppName() {
        return this.client.getAppName();
    }
}
