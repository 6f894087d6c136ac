/*
 * Builds the about dialog and handles its buttons: button 1 closes it, button 2 is hidden and
 * button 3 becomes a share button handled by MainActivity. The version label is the fixed string
 * "3.8.0"; outside the target country it carries a note and opens an info dialog through
 * DialogQueue. A remote-config version past this one reveals a latest-version row, the Play Store
 * link opens the app's listing, and the selected city's data holder text is shown when present.
 */
package fragments;

import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.DialogQueue;
import app.util.RemoteConfig;
import app.util.UiUtils;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.MainActivity;
import ua.in.citybus.model.City;

public class AboutFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Clears any open dialogs, then queues a message dialog whose icon, title, message and neutral
     * link button come from resources; these are the keys MessageDialogFragment reads.
     */
    private void showInfoDialog(@SuppressWarnings("unused") View view) {
        clearDialogs();
        Bundle bundle = new Bundle();
        bundle.putInt("resource_icon", DrawableRes.ic_about_info);
        bundle.putInt("resource_title", StringRes.about_info_title);
        bundle.putString("neutral_button_name", getString(StringRes.about_info_button));
        bundle.putString("neutral_button_url", getString(StringRes.about_info_url));
        bundle.putString("message", getString(StringRes.about_info_message));
        DialogQueue.getInstance().showDialogIfIdle(10, bundle);
    }

    private void openPlayStore(@SuppressWarnings("unused") View view) {
        // Tries the market: scheme first and falls back to the web listing when no installed app
        // handles it, which startActivity reports as ActivityNotFoundException.
        String package_name = getActivity().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + package_name)));
        } catch (android.content.ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == android.R.id.button3) {
            MainActivity activity = (MainActivity) getActivity();
            // The fragment may no longer be attached, in which case getActivity returns null and
            // the share is skipped.
            if (activity != null) {
                activity.shareApp();
            }
            return;
        } // else -> button 1 or 2
        // Exit dialog
        closeDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Log opening of the about screen
        FirebaseAnalytics.getInstance(getContext()).logEvent("about", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container this two-argument inflate attaches the layout and returns the
        // container, so the lookups below search the container.
        View view = inflater.inflate(LayoutRes.fragment_about, container);

        view.findViewById(android.R.id.button1)
                .setOnClickListener(this);
        view.findViewById(android.R.id.button2)
                .setVisibility(View.GONE);
        // Share button
        Button share = (Button) view.findViewById(android.R.id.button3);
        share.setVisibility(View.VISIBLE);
        share.setText(StringRes.share);
        share.setOnClickListener(this);

        // Version label
        TextView version = (TextView) view.findViewById(IdRes.version);
        // Inside the target country the note is hidden and the label is plain text; elsewhere the
        // label is HTML and clickable.
        if (UiUtils.isTargetCountry(view.getContext())) {
            view.findViewById(IdRes.version_note).setVisibility(View.GONE);
            version.setText("3.8.0");
        } else {
            version.setOnClickListener(this::showInfoDialog);
            version.setText(UiUtils.fromHtmlCompat(getString(StringRes.version_with_note, "3.8.0")));
        }


        // Check if there is a newer version of the app and adjust UI accordingly
        final long newestVersionCode = RemoteConfig.getNewestVersionCode();
        final String newestVersionName = RemoteConfig.getNewestVersion();

        // If the remote version is newer show link with newest version to play store
        // only if current version is not the same as remote
        if (newestVersionCode > 3800L &&
                !newestVersionName.equals("3.8.0")) {
            // Both checks must pass: remote code 3810 named "3.8.1" shows the row, while 3810
            // still named "3.8.0", or any code up to 3800, keeps it hidden.
            TextView latestVersionText = (TextView) view.findViewById(IdRes.latest_version);
            latestVersionText.setText(newestVersionName);
            view.findViewById(IdRes.latest_version_container).setVisibility(View.VISIBLE);
        }

        // Open the Play Store from the link
        view.findViewById(IdRes.play_store_link).setOnClickListener(this::openPlayStore);

        // Show data provider link
        City city = CityBusApplication.getSelectedCity();
        // The holder text is HTML with links that LinkMovementMethod makes clickable; a null or
        // empty holder leaves the view as the layout defines it.
        if (city != null) {
            if (city.getDataHolder() != null && !city.getDataHolder().isEmpty()) {
                TextView dataHolder = (TextView) view.findViewById(IdRes.data_holder);
                dataHolder.setText(UiUtils.fromHtmlCompat(getString(StringRes.data_holder_text,
                        city.getDataHolder())));
                dataHolder.setMovementMethod(LinkMovementMethod.getInstance());
                dataHolder.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

}
