/*
 * Shows a rating prompt whose third button stays disabled behind a five-second countdown. A
 * one-second interval drives updateCountdown on the main thread until the button is enabled, then
 * the subscription is cleared. Every choice records a time through
 * AppPreferences.setLikeDialogShownAt: rating and the third button store a time 30,000,000,000 ms
 * ahead, while the second button or a dismissal without any click stores the current time.
 * Dismissing the dialog also finishes its activity.
 */
package fragments;

import io.reactivex.schedulers.Timed;

import res.LayoutRes;
import res.StringRes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.AppPreferences;

import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import ua.in.citybus.CityBusApplication;

public class RateDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Holds the countdown subscription; cleared when the button is enabled and again on dismiss.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Set by any click so that onDismiss does not overwrite the time the click stored.
     */
    private boolean mUserInteracted;

    private void updateCountdown(Button button, String countdown, Timed<Long> count) {
        // Tick values start at 0 one second after subscribing: 0 shows 4, 1 shows 3, up to 3
        // showing 1; tick 4, about five seconds in, enables the button.
        if ((Long) count.value() < 4L) {
            button.setText(String.format(countdown, 4L - ((Long) count.value())));
        } else {
            button.setText(StringRes.rate_button_ready);
            button.setEnabled(true);
            disposeSubscriptions();
        }
    }

    public void disposeSubscriptions() {
        // clear disposes the current subscriptions but, unlike dispose, leaves the container
        // usable for later additions.
        mDisposables.clear();
    }

    @Override
    public void onClick(View v) {
        // Set flag that user has interacted with the dialog
        mUserInteracted = true;
        switch (v.getId()) {
            case android.R.id.button1: //rate
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Delay the next display by about 347 days
                    AppPreferences.setLikeDialogShownAt(System.currentTimeMillis() + 30000000000L);
                    // Log event
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "dialog");
                    FirebaseAnalytics
                            .getInstance(CityBusApplication.getInstance())
                            .logEvent("like", params);
                    //Open the play store
                    String package_name = activity.getPackageName().replace(".debug", "");
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + package_name)));
                    } catch (android.content.ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
                    }
                    // Close activity
                    activity.finish();
                }
                break;
            case android.R.id.button3:
                // Delay the next display by about 347 days
                AppPreferences.setLikeDialogShownAt(System.currentTimeMillis() + 30000000000L);
                closeDialog();
                break;
            default:
                // Store the current time as the last display time
                AppPreferences.setLikeDialogShownAt(System.currentTimeMillis());
                closeDialog();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Countdown text for button 3
        String countdown = getString(StringRes.rate_button_countdown);

        View view = inflater.inflate(LayoutRes.fragment_rate, container, false);

        // Button 1 - rate
        Button rate = (Button) view.findViewById(android.R.id.button1);
        rate.setText(StringRes.rate_button_rate);
        rate.setOnClickListener(this);

        // Button 2
        Button remind = (Button) view.findViewById(android.R.id.button2);
        remind.setVisibility(View.VISIBLE);
        remind.setText(StringRes.rate_button_dismiss);
        remind.setOnClickListener(this);

        // Button 3 - enabled after the countdown
        Button never = (Button) view.findViewById(android.R.id.button3);
        never.setVisibility(View.VISIBLE);
        never.setEnabled(false);
        never.setOnClickListener(this);
        // The label starts at 5 because the first tick only arrives after one second; ticks come
        // from a background scheduler, hence the observeOn before subscribe touches the button.
        never.setText(String.format(countdown, 5));

        // Subscribe to seconds emitter
        mDisposables.add(Observable.interval(1L, TimeUnit.SECONDS)
                .timeInterval()
                .observeOn(AndroidSchedulers.mainThread()) // Use main thread here
                .subscribe(count -> updateCountdown(never, countdown, count))
        );
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // If user has done nothing start the counter for future displays
        if (!mUserInteracted) {
            // Clicks set the flag before any dismissal, so their stored time is kept; only a
            // dismissal without a click stores the current time here.
            AppPreferences.setLikeDialogShownAt(System.currentTimeMillis());
        }
        // Unsubscribe rx subscriptions
        mDisposables.clear();
        // Finish activity if received dismiss event
        Activity activity = getActivity();
        if (activity != null) {
            // Dismissal ends the host activity whenever one is attached, whichever path closed the
            // dialog.
            activity.finish();
        }
    }
}
