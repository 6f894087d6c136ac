/*
 * Decides whether banner ads are shown and which ad source serves them, and falls back to an
 * actions bar of share, rate and donation buttons when no source is left. Consent from the User
 * Messaging Platform gates the flow. Once ads may be requested, startPurchaseCheck either queries
 * Play Billing subscriptions or goes straight to showBannerAd. showBannerAd initializes Mobile Ads
 * off the main thread, then showNextAd picks the source with the highest value in attemptTimes.
 * Each load failure zeroes that source and calls showNextAd again. Delayed reloads all go through
 * scheduleAdReload, which keeps at most one pending timer in retryTask.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.Completable;
import io.reactivex.Emitter;
import io.reactivex.Observable;

import io.reactivex.functions.Action;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.PurchasesUpdatedListener;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.google.android.ump.UserMessagingPlatform;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.ConsentInformation;

import res.BoolRes;
import res.IdRes;
import res.StringRes;

import security.PurchaseVerifier;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.MainActivity;

/**
 * Registered as the purchases listener of each BillingClient it builds, and created with a
 * MainActivity that must already contain the ad container and the actions layout.
 */
public class AdsController implements PurchasesUpdatedListener {

    /**
     * Resolved once when the class loads, from the application singleton, so CityBusApplication
     * must exist before AdsController is first used; PurchaseVerifier checks every purchase
     * signature against it.
     */
    private static final String licenseKey = CityBusApplication.getInstance().getString(StringRes.license_key);
    private final MainActivity activity;
    private final FrameLayout adContainer;
    private final LinearLayout actionsLayout;
    private final float density;
    private final com.google.android.gms.ads.AdSize adSize;
    /**
     * Set by the first startPurchaseCheck and never cleared here, so the purchase check and the
     * first banner flow run at most once per controller.
     */
    private final AtomicBoolean loadInProgress = new AtomicBoolean(false);
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * One value per MediationId index, reloaded from RemoteConfig on every showBannerAd; a failed
     * load writes 0 at its index, so the list must be mutable.
     */
    private List<Long> attemptTimes;
    private com.google.android.gms.ads.AdView adMobView;
    private AdView adView;
    private BillingClient billingClient;
    /**
     * The single pending delayed reload, kept apart from disposables and cleared only through
     * cancelRetry.
     */
    private Disposable retryTask;
    /**
     * Holds a BillingState constant: START before any query or after a failed one, IN_PROGRESS
     * while connecting, ENABLED once a verified purchase exists, DISABLED when none does.
     */
    private int billingState = BillingState.START;
    /**
     * Blocks showConsent from starting a second interstitial load while one is loading or on
     * screen.
     */
    private boolean consentInProgress = false;
    private boolean adBlockCheckStarted;

    public AdsController(MainActivity activity) {
        this.activity = activity;
        adContainer = activity.findViewById(IdRes.ad_container);
        actionsLayout = activity.findViewById(IdRes.actions_layout);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        density = metrics.density;
        // Screen size in dp decides the banner size: a 640 dp tall screen gets an anchored
        // adaptive size for its width, a 360 dp one gets width -1 (AdMob's full width) by 50, and
        // an 800 dp one full width by 90.
        int heightDp = (int) (metrics.heightPixels / density);
        int widthDp = (int) (metrics.widthPixels / density);
        if (heightDp > 400 && heightDp <= 720) {
            adSize = com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp);
        } else {
            adSize = new com.google.android.gms.ads.AdSize(-1, heightDp > 720 ? 90 : 50);
        }
        // Reserves the banner's height in the container before any ad loads; a non-positive height
        // leaves the minimum height unchanged.
        int heightPx = adSize.getHeightInPixels(activity);
        if (heightPx > 0) {
            adContainer.setMinimumHeight(heightPx);
        }
        // Fast init is on when the last billing query found no purchase, so the ad space is shown
        // at once instead of waiting for showBannerAd.
        if (AppPreferences.isFastInitEnabled()) {
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static accessor that lets BillingStartListener reach the client built in
     * connectBillingClient; it is null until that method has run.
     */
    static BillingClient getBillingClient(AdsController controller) {
        return controller.billingClient;
    }

    /**
     * Results arrive on the main thread and go to handlePurchases, errors go to handleQueryError.
     * The subscription sits in disposables, so onDestroy cancels it.
     */
    private void queryPurchases(ResultCallback callback) {
        billingState = BillingState.IN_PROGRESS;
        disposables.add(connectBillingClient()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(purchases -> handlePurchases(callback, purchases),
                        e -> handleQueryError(callback, e)));
    }

    private void handlePurchases(ResultCallback callback, List<Purchase> purchases) {
        Iterator<Purchase> iterator = purchases.iterator();
        while (iterator.hasNext()) {
            Purchase purchase = iterator.next();
            // Keeps only purchases in PURCHASED state whose JSON and signature verify against
            // licenseKey; removal goes through the iterator so the list can change during the
            // loop.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED ||
                !PurchaseVerifier.verifyPurchase(licenseKey, purchase.getOriginalJson(), purchase.getSignature())) {
                iterator.remove();
            }
        }
        // The callback runs only on the branch with no purchase left, so with a valid subscription
        // no banner is started.
        if (!purchases.isEmpty()) {
            billingState = BillingState.ENABLED;
            // A subscriber who still has fast init on gets it cleared and the reserved ad space
            // hidden.
            if (AppPreferences.isFastInitEnabled()) {
                AppPreferences.setFastInitEnabled(false);
                adContainer.setVisibility(View.GONE);
            }
            for (Purchase purchase : purchases) {
                // Each verified purchase that is not yet acknowledged is acknowledged with its own
                // token.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(acknowledgeParams, billingResult -> {
                    });
                }
            }
        } else {
            // No valid purchase: DISABLED lets checkConsentThenShow skip a new query, fast init
            // makes the next launch show the ad space at once, and false tells the caller to show
            // ads.
            billingState = BillingState.DISABLED;
            AppPreferences.setFastInitEnabled(true);
            callback.onResult(false);
        }
    }

    private void handleQueryError(ResultCallback callback, Throwable throwable) {
        // Resetting to START makes checkConsentThenShow query again next time instead of treating
        // the user as a non-subscriber.
        billingState = BillingState.START;
        callback.onResult(false);
    }

    /**
     * Tears down only the Audience Network banner (adView); the AdMob view is handled elsewhere.
     */
    private void destroyBanner() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
            adContainer.removeView(adView);
            adView.destroy();
            adView = null;
        }
    }

    private void startBillingSetup(Emitter<List<Purchase>> emitter) {
        billingClient.startConnection(new BillingStartListener(this, emitter));
    }

    /**
     * Builds a new BillingClient on each call and replaces the field. The returned Observable is
     * cold: the connection starts on subscribe, and BillingStartListener supplies its list or
     * error.
     */
    public Observable<List<Purchase>> connectBillingClient() {
        PendingPurchasesParams params = PendingPurchasesParams.newBuilder().enablePrepaidPlans().enableOneTimeProducts().build();
        billingClient = BillingClient.newBuilder(activity).enableAutoServiceReconnection().enablePendingPurchases(params).setListener(this).build();
        return Observable.create(this::startBillingSetup);
    }

    private void startPurchaseCheck() {
        // The atomic flag turns repeat calls from requestConsentInfo and onConsentFormResult into
        // no-ops.
        if (loadInProgress.getAndSet(true)) {
            return;
        }
        // With subscriptions enabled remotely, banners wait for the purchase query; otherwise they
        // start at once.
        if (RemoteConfig.isSubscriptionsEnabled()) {
            queryPurchases(this::onConsentChecked);
        } else {
            showBannerAd();
        }
    }

    /**
     * Wires the four buttons of the fallback bar; the rate and donation buttons first log a
     * Firebase event tagged with an item name.
     */
    public static void bindActionButtons(LinearLayout actionsLayout, AppCompatActivity activity) {
        actionsLayout.findViewById(IdRes.share_button).setOnClickListener(v -> shareApp(activity));
        actionsLayout.findViewById(IdRes.like_button).setOnClickListener(view -> {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "ads");
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(CityBusApplication.getInstance());
            firebaseAnalytics.logEvent("like", params);
            String appPackageName = view.getContext().getPackageName();
            // Opens the store app through a market: URI first and falls back to the store web page
            // when no activity handles it.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        });
        // Logs a donate event tagged with this button's name, then opens the donation page in a
        // browser.
        actionsLayout.findViewById(IdRes.patreon_button).setOnClickListener(view -> {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "patreon");
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
            firebaseAnalytics.logEvent("donate", params);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.patreon.com/exampledev")));
        });
        actionsLayout.findViewById(IdRes.bmc_button).setOnClickListener(view -> {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "bmc");
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
            firebaseAnalytics.logEvent("donate", params);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.buymeacoffee.com/exampledev")));
        });
    }

    /**
     * Shares the app's store link and logs it; the actions bar, the drawer and the About dialog
     * share the same way.
     */
    public static void shareApp(AppCompatActivity activity) {
        // Any exception, including having no app to share to, is swallowed, so a failed share
        // simply does nothing.
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(CityBusApplication.getInstance());
            firebaseAnalytics.logEvent("share", null);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(activity.getString(StringRes.share_type));
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(StringRes.share_subject));
            // The package name is formatted into the share_text resource.
            intent.putExtra(Intent.EXTRA_TEXT, activity.getString(StringRes.share_text, "ua.in.citybus.mykolayiv"));
            activity.startActivity(Intent.createChooser(intent, activity.getString(StringRes.share_title)));
        } catch (Exception ignore) {
        }
    }

    /**
     * Starts banners only when the purchase query reports false, which both handlePurchases and
     * handleQueryError pass.
     */
    private void onConsentChecked(boolean consentAccepted) {
        if (!consentAccepted) {
            showBannerAd();
        }
    }

    /**
     * Drops the current Audience Network banner and asks showNextAd for a fresh one from the
     * highest remaining source.
     */
    private void refreshBannerAd() {
        destroyBanner();
        showNextAd();
    }

    public void onDestroy() {
        // The reload timer is cancelled first so no delayed action touches views after teardown;
        // the billing connection is ended only while it is ready.
        cancelRetry();
        disposables.dispose();
        if (billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
            }
        }
        destroyBanner();
        if (adMobView != null) {
            adMobView.destroy();
        }
    }

    /**
     * Loads a full-screen interstitial from fullscreen_unit_id and shows it; consentInProgress
     * stays set until the ad fails to load, fails to show or is dismissed.
     */
    public void showConsent() {
        if (consentInProgress) {
            return;
        }
        consentInProgress = true;
        AdRequest request = new AdRequest.Builder().build();
        InterstitialAd.load(activity, activity.getString(StringRes.fullscreen_unit_id), request, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd form) {
                // When the activity is going away the ad is not shown, and the flag is cleared so
                // a later call can try again.
                if (activity.isChangingConfigurations() || activity.isFinishing()) {
                    consentInProgress = false;
                    return;
                }
                form.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError error) {
                        consentInProgress = false;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        consentInProgress = true;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        consentInProgress = false;
                    }
                });
                form.show(activity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                consentInProgress = false;
            }
        });
    }

    /**
     * With the fallback bar visible, banners are retried after 30 seconds; otherwise an existing
     * Audience Network banner is replaced after 90 seconds. Either path replaces any pending
     * reload.
     */
    public void refreshAds() {
        if (actionsLayout.getVisibility() == View.VISIBLE) {
            scheduleAdReload(30, this::showBannerAd);
        } else {
            if (adView != null) {
                scheduleAdReload(90, this::refreshBannerAd);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {

    }

    public void requestConsentInfo() {
        ConsentRequestParameters request = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        ConsentInformation consent = UserMessagingPlatform.getConsentInformation(activity);
        // On a successful update the consent form may follow; a failed update only formats the
        // error.
        consent.requestConsentInfoUpdate(activity, request, () -> requestConsentForm(consent), error ->
                String.format("%s: %s", error.getErrorCode(), error.getMessage()));
        // The consent state already held by ConsentInformation is also checked right away, so a
        // user who may see ads starts without waiting for the update; loadInProgress stops the
        // second start from onConsentFormResult.
        if (consent.canRequestAds()) {
            startPurchaseCheck();
        }
    }

    private void requestConsentForm(ConsentInformation consent) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, error -> onConsentFormResult(consent, error));
    }

    /**
     * Runs after the form is shown or skipped; whether or not it reported an error, ads start only
     * if consent now allows requesting them.
     */
    private void onConsentFormResult(ConsentInformation consent, FormError error) {
        if (error != null) {
            String msg = String.format("%s: %s", error.getErrorCode(), error.getMessage());
        }
        if (consent.canRequestAds()) {
            startPurchaseCheck();
        }
    }

    /**
     * Reloading priorities here gives sources zeroed by earlier failures another chance.
     * Initialization runs on the io scheduler, and both its success and its error continue to
     * showNextAd on the main thread.
     */
    public void showBannerAd() {
        Activity activity = this.activity;
        if (activity == null || activity.isChangingConfigurations() || activity.isFinishing()) {
            return;
        }
        adContainer.setVisibility(View.VISIBLE);
        attemptTimes = RemoteConfig.getAdPriorities();
        Observable.create(this::initMobileAds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAdsInitialized, this::onLoadError);
    }

    private void initMobileAds(Emitter<Integer> emitter) {
        MobileAds.initialize(activity);
        // Emits a single dummy value after initialize returns, which only signals completion.
        emitter.onNext(0);
        emitter.onComplete();
    }

    private void onAdsInitialized(Integer unused) {
        showNextAd();
    }

    private void onLoadError(Throwable throwable) {
        showNextAd();
    }

    /**
     * With subscriptions on, DISABLED shows the interstitial at once, ENABLED shows nothing, and
     * START or IN_PROGRESS start a new query whose false result shows it. With subscriptions off
     * it always shows.
     */
    public void checkConsentThenShow() {
        if (RemoteConfig.isSubscriptionsEnabled()) {
            if (billingState == BillingState.DISABLED) {
                showConsent();
                return;
            }
            if (billingState != BillingState.ENABLED) {
                queryPurchases(this::onPurchaseCheckDone);
            }
            return;
        }
        showConsent();
    }

    private void onPurchaseCheckDone(boolean hasSubscription) {
        if (!hasSubscription) {
            showConsent();
        }
    }

    public void cancelRetry() {
        if (retryTask != null) {
            retryTask.dispose();
            retryTask = null;
        }
    }

    /**
     * Creates a new AdMob view for the given unit on every call and adds it to the container;
     * source is the attemptTimes index to zero when the load fails.
     */
    private void loadAdMobBanner(int unitIdRes, final int source) {
        adMobView = new com.google.android.gms.ads.AdView(activity);
        adMobView.setAdUnitId(activity.getString(unitIdRes));
        adContainer.addView(adMobView);
        adMobView.setAdSize(adSize);
        AdRequest request = new AdRequest.Builder().build();
        adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // A loaded banner replaces the fallback bar and tells the activity that ads are
                // not blocked.
                actionsLayout.setVisibility(View.GONE);
                adContainer.setMinimumHeight(adSize.getHeightInPixels(activity));
                adMobView.setVisibility(View.VISIBLE);
                activity.onAdBlockStateChanged(false);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // Zeroing this source before showNextAd stops the chain from retrying the same
                // unit; the chain ends when every entry is zero and the fallback layout shows.
                attemptTimes.set(source, 0L);
                adContainer.removeView(adMobView);
                adMobView.destroy();
                showNextAd();
                super.onAdFailedToLoad(errorCode);
            }
        });
        adMobView.loadAd(request);
    }

    /**
     * Audience Network banner sized by the large_banner resource, pinned bottom-center with a 5 dp
     * top margin, for example 15 px at density 3.
     */
    private void loadFanBanner() {
        final boolean largeBanner = activity.getResources().getBoolean(BoolRes.large_banner);
        AdSize size = largeBanner ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
        adView = new AdView(activity, RemoteConfig.getFanBannerId(), size);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = (int) (density * 5);
        adContainer.addView(adView, layoutParams);
        final AdListener adListener = new AdListener() {
            // Replaces this banner with the next choice; scheduled 90 seconds after each
            // successful load.
            private void b() {
                destroyBanner();
                showNextAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                actionsLayout.setVisibility(View.GONE);
                // Reserves the banner height plus the 5 dp margin: 95 or 55 dp, so 55 at density
                // 2.0 gives 110 px.
                adContainer.setMinimumHeight((int) ((largeBanner ? 95 : 55) * density));
                // adView may already have been cleared by destroyBanner before this callback
                // arrives.
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
                activity.onAdBlockStateChanged(false);
                scheduleAdReload(90, this::b);
            }

            @Override
            public void onError(Ad ad, AdError error) {
                attemptTimes.set(MediationId.FACEBOOK, 0L);
                destroyBanner();
                showNextAd();
            }

            @Override
            public void onAdClicked(Ad ad) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                firebaseAnalytics.logEvent("ad_click_fan", null);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                firebaseAnalytics.logEvent("ad_impression_fan", null);
            }

        };
        AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig()
                .withAdListener(adListener)
                .build();
        adView.loadAd(loadAdConfig);
    }

    private void showNextAd() {
        if (activity.isFinishing() || activity.isChangingConfigurations()) {
            return;
        }
        // The source with the highest value wins; zero marks a source as unavailable.
        Long maxValue = Collections.max(attemptTimes);
        // indexOf returns the first index holding the maximum, so ties go to the lower
        // MediationId: [5, 9, 9, 2] loads the secondary AdMob unit.
        if (maxValue > 0) {
            int maxId = attemptTimes.indexOf(maxValue);
            switch (maxId) {
                case MediationId.ADMOB_PRIMARY:
                    loadAdMobBanner(StringRes.banner_unit_primary, MediationId.ADMOB_PRIMARY);
                    break;
                case MediationId.ADMOB_SECONDARY:
                    loadAdMobBanner(StringRes.banner_unit_secondary, MediationId.ADMOB_SECONDARY);
                    break;
                case MediationId.ADMOB_TERTIARY:
                    loadAdMobBanner(StringRes.banner_unit_tertiary, MediationId.ADMOB_TERTIARY);
                    break;
                case MediationId.FACEBOOK:
                    loadFanBanner();
                    break;
                // An index beyond FACEBOOK, from a longer priority list, falls back to the actions
                // bar.
                default:
                    showBannerLayout();
                    break;
            }
        } else {
            // All entries zero or negative means no source is left.
            showBannerLayout();
        }

    }

    private void showBannerLayout() {
        // Matching the container's minimum height lets the bar take the banner's place at the same
        // size; the buttons are rebound each time it appears.
        actionsLayout.setMinimumHeight(adContainer.getMinimumHeight());
        bindActionButtons(actionsLayout, activity);
        actionsLayout.setVisibility(View.VISIBLE);

        // The ad block check runs only once per controller, however often the fallback
        // layout appears.
        if (!adBlockCheckStarted) {
            adBlockCheckStarted = true;
            AdBlockDetector detector = new AdBlockDetector(activity);
            // The detector's boolean result is passed straight to the activity.
            detector.detectAsync((result, status) -> {
                activity.onAdBlockStateChanged(result);
            });
        }
        // Banners are tried again after 30 seconds, and showBannerAd reloads the priority list.
        scheduleAdReload(30, this::showBannerAd);
    }

    private void scheduleAdReload(int seconds, Action block) {
        // Cancelling first keeps only the newest timer; the action runs on the main thread once
        // the delay ends.
        cancelRetry();
        retryTask = Completable.timer(seconds, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(block);
    }

    /**
     * Reports whether a verified subscription was found; the calls in this class always pass
     * false.
     */
    private interface ResultCallback {
        void onResult(boolean hasSubscription);
    }

    /**
     * Values for billingState; checkConsentThenShow branches on them.
     */
    private interface BillingState {
        int START = 0;
        int IN_PROGRESS = 1;
        int ENABLED = 2;
        int DISABLED = 3;
    }

    /**
     * Indexes into attemptTimes; the order must match the list that RemoteConfig.getAdPriorities
     * returns.
     */
    private interface MediationId {
        int ADMOB_PRIMARY = 0;
        int ADMOB_SECONDARY = 1;
        int ADMOB_TERTIARY = 2;
        int FACEBOOK = 3;
    }
}
