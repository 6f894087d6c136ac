/*
 * Drives a tappable banner above the tracking map from the set of active states kept by the
 * tracking view model. Status values from vm.status and EventBus config events set numbered flags
 * on the view model. Each handler then calls refresher.renotify(), and the refresher observer
 * redraws the banner from the last entry of activeStates. Tapping the banner queues a dialog whose
 * icon, title, message and optional button follow that same entry. The constructor registers with
 * the default EventBus, so unregister must be called when the view goes away.
 */
package app.arrivals;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import res.AnimatorRes;
import res.DrawableRes;
import res.IdRes;
import res.StringRes;

import app.ui.ViewBundles;

import events.CityUpdatedEvent;
import events.ConfigChangedEvent;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DialogQueue;
import app.util.RemoteConfig;
import app.util.AppPreferences;
import app.util.UiUtils;

import ua.in.citybus.CityBusApplication;

/**
 * Info banner on the tracking map screen showing the most recent active notice.
 */
public class InfoBannerView {

	private final LinearLayout container;
	private final ImageView iconView;
	private final TextView titleView;
	/**
	 * Loaded from the vertical animator resource and aimed at the icon; it runs only while at
	 * least one state is active.
	 */
	private final AnimatorSet animator;
	private final TrackingViewModel viewModel;

	private final TrackingMapFragment fragment;

	InfoBannerView(TrackingMapFragment fragment, TrackingViewModel vm, View view) {
		this.fragment = fragment;
		this.viewModel = vm;
		// Kept local and passed into the status lambda because only onStateChanged uses it; it may
		// be absent from the layout, which onStateChanged checks.
		final View progress = view.findViewById(IdRes.progress);
		container = view.findViewById(IdRes.info_layout);
		iconView = view.findViewById(IdRes.info_image);
		titleView = view.findViewById(IdRes.info_title);
		container.setOnClickListener(this::onSupportClick);

		// The cast requires the animator resource's root to be a set; a single animator there
		// would throw ClassCastException.
		animator = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.getContext(), AnimatorRes.animator_vertical);
		animator.setTarget(iconView);

		// All three observers are bound to the fragment's view lifecycle, so they stop with the
		// view rather than with the fragment.
		vm.dismissed.observe(fragment.getViewLifecycleOwner(), this::onDismissed);
		vm.refresher.observe(fragment.getViewLifecycleOwner(), this::updateVisibility);
		vm.status.observe(fragment.getViewLifecycleOwner(), s -> onStateChanged(progress, s));

		EventBus.getDefault().register(this);
	}

	/**
	 * The redraw path and the tap path both call this, so the banner icon and the dialog icon
	 * always match; -1, 2, 3, 7 and any unlisted value get the wifi icon.
	 */
	private int iconForState(int state) {
		switch (state) {
			case 0:
				return DrawableRes.ic_location_scan;
			case 1:
				return DrawableRes.ic_gps_enabling;
			case 4:
				return DrawableRes.ic_error;
			case 5:
			case 6:
				return DrawableRes.ic_sync;
			default:
				return DrawableRes.ic_wifi;
		}
	}

	/**
	 * Returns -1 when no state is active, and every switch in this class sends -1 to its default
	 * branch; otherwise it returns the last element of activeStates.
	 */
	private int currentState() {
		return viewModel.activeStates.isEmpty() ? -1 : viewModel.activeStates.last();
	}

	/**
	 * States 0 and -1 and any unlisted value get the generic error title.
	 */
	private int titleForState(int state) {
		switch (state) {
			case 1:
				return StringRes.error_gps_unavailable;
			case 2:
				return StringRes.title_enabling_gps;
			case 3:
				return StringRes.title_database_outdated;
			case 4:
				return StringRes.title_database_updating;
			case 5:
			case 6:
				return StringRes.title_feed_new_version;
			case 7:
				return StringRes.title_new_version;
			default:
				return StringRes.title_generic_error;
		}
	}

	/**
	 * Reads the state again at tap time instead of reusing the value from the last redraw, so the
	 * dialog matches what is active now.
	 */
	private void onSupportClick(View view) {
		int state = currentState();

		int titleResId;
		int messageResId;
		switch (state) {
			default:
				titleResId = StringRes.title_generic_error;
				messageResId = StringRes.message_generic_error;
				break;
			case 1:
				titleResId = StringRes.error_gps_unavailable;
				messageResId = StringRes.message_gps_unavailable;
				break;
			case 2:
				titleResId = StringRes.title_enabling_gps;
				messageResId = StringRes.message_enabling_gps;
				break;
			case 3:
				titleResId = StringRes.title_database_outdated;
				messageResId = StringRes.message_database_outdated;
				break;
			case 4:
				titleResId = StringRes.title_database_updating;
				messageResId = StringRes.message_database_updating;
				break;
			case 5:
			case 6:
				titleResId = StringRes.title_feed_new_version;
				messageResId = StringRes.message_feed_new_version;
				break;
			case 7:
				titleResId = StringRes.title_new_version;
				messageResId = StringRes.message_new_version;
				break;
		}

		android.os.Bundle bundle = ViewBundles.fromView(view);
		bundle.putInt("resource_icon", iconForState(state));
		bundle.putInt("resource_title", titleResId);
		bundle.putInt("resource_message", messageResId);
		// Only states 0, 1 and 4 add a button; state 4 gets one only when UiUtils reports no
		// network, checked at tap time against the container's context.
		if (state == 0) {
			bundle.putBoolean("play_button", true);
			bundle.putString("button_name", view.getContext().getResources().getString(StringRes.button_get_app));
			bundle.putString("button_url", "https://play.google.com/store/apps/details?id=" + fragment.getContext().getPackageName());
		}
		if (state == 1) {
			bundle.putString("button_name", view.getContext().getResources().getString(StringRes.button_get_app));
			bundle.putString("button_url", null);
		}
		if (state == 4 && !UiUtils.isNetworkAvailable(container.getContext())) {
			bundle.putString("button_name", view.getContext().getResources().getString(StringRes.button_get_wifi));
			bundle.putString("button_url", "http://transit.example/ua/faq/#tracking");
		}
		DialogQueue.getInstance().showDialogIfIdle(10, bundle);
	}

	private void onDismissed(Boolean dismissed) {
		// Flag 6 follows the dismissed state, and refresher.renotify() then re-runs updateVisibility.
		viewModel.setFlag(6, dismissed);
		viewModel.refresher.renotify();
	}

	/**
	 * The trigger value is ignored, so any emission redraws. With no active state the row is
	 * hidden, but the icon and title are still set for state -1.
	 */
	private void updateVisibility(Integer trigger) {
		container.setVisibility(hasItems() ? View.VISIBLE : View.GONE);
		int state = currentState();
		iconView.setImageResource(iconForState(state));
		titleView.setText(titleForState(state));
	}

	private void onStateChanged(View progress, Integer value) {
		int status = value;
		// Status 0 and 1 leave flags 4 and 5 alone, 200 clears both, 204 sets only 4, and any
		// other value sets only 5.
		switch (status) {
			case 0:
			case 1:
				break;
			case 200:
				viewModel.setFlag(5, false);
				viewModel.setFlag(4, false);
				break;
			case 204:
				viewModel.setFlag(5, false);
				viewModel.setFlag(4, true);
				break;
			default:
				viewModel.setFlag(4, false);
				viewModel.setFlag(5, true);
				break;
		}
		// Re-emits the refresher so updateVisibility runs with the flags just set, even when the
		// status value repeats.
		viewModel.refresher.renotify();

		boolean animatorStatus = hasItems();

		// Starts the icon animation only if it is idle, so repeated statuses do not restart it;
		// end() jumps it to its final values once the banner empties.
		if (animatorStatus) {
			if (!animator.isRunning()) {
				animator.start();
			}
		} else {
			animator.end();
		}

		// The spinner shows only for status 1 with no active state: value 1 with an empty set
		// gives VISIBLE, while value 1 with a banner, or any other value, gives GONE.
		if (progress != null) {
			progress.setVisibility(value != 1 || animatorStatus ? View.GONE : View.VISIBLE);
		}
	}

	private boolean hasItems() {
		return !viewModel.activeStates.isEmpty();
	}

	/**
	 * Pairs with the register call in the constructor; until it runs, the bus keeps delivering
	 * both events to this object.
	 */
	public void unregister() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The remote-config fetch posts this; the newest app version may have changed with it.
	 */
	@Subscribe
	public void onCityUpdatedEvent(CityUpdatedEvent event) {
		// Passes null because onConfigChangedEvent never reads its argument, so both events share
		// one recheck.
		onConfigChangedEvent(null);
	}

	@Subscribe
	public void onConfigChangedEvent(ConfigChangedEvent event) {
		long latestVersionCode = RemoteConfig.getNewestVersionCode();
		String latestVersionName = RemoteConfig.getNewestVersion();

		// Flag 0 is set when the remote newest version code is above 3800 and its name is not
		// "3.8.0"; for example, code 3801 named "3.8.1" sets it and code 3800 clears it.
		viewModel.setFlag(0, latestVersionCode > 3800L && !latestVersionName.equals("3.8.0"));

		// Flag 1 is set while the version stored in preferences is below the database's own
		// version; for example, stored 5 against database 7 sets it.
		long currentDbVersion = AppPreferences.getCurrentDbVersion();
		long latestDbVersion = CityBusApplication.getDatabase().getVersion();
		viewModel.setFlag(1, currentDbVersion < latestDbVersion);

		// A single redraw after both flags are updated.
		viewModel.refresher.renotify();
	}
}
