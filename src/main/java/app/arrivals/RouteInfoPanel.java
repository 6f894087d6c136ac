/*
 * Runs the bottom sheet that shows one tracked vehicle, driven by LiveData on the shared tracking
 * view model. Setting vm.arrival starts a one-second timer that rewrites the elapsed-time text and
 * toggles panelVisible, which expands or hides the sheet. Hiding the sheet other than through
 * panelVisible clears arrival again. Status 200 rebinds the route fields and restarts a ten-second
 * countdown bar, status 204 only restarts the bar, and status 1 makes it indeterminate. After
 * binds and sheet state changes, expandRequest is raised so the map scale view moves clear of the
 * sheet; release must be called to stop the timer.
 */
package app.arrivals;

import res.DrawableRes;
import res.IdRes;
import res.StringRes;

import app.ui.ViewBundles;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.util.DialogQueue;
import app.util.UiUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ua.in.citybus.model.ArrivalTracker;
import ua.in.citybus.model.VehicleMarkerAnimator;
import ua.in.citybus.views.MapScaleView;

/**
 * Bottom info panel on {@link TrackingMapFragment} showing the selected vehicle,
 * with a refresh progress bar and an elapsed-time timer.
 */
class RouteInfoPanel {

    /**
     * Length of one countdown; the bar animates from PROGRESS_MAX down to 0 over this time.
     */
    private static final int TIMER_DELAY_MS = 10_000;
    private static final int PROGRESS_MAX = 300;

    private final TrackingViewModel viewModel;
    private final View root;
    private final Context context;

    // Views
    private final TextView titleView;
    private final LinearLayout routeContainer;
    private final TextView routeNumberView;
    private final ImageView iconView;
    private final TextView subtitleView;
    private final ImageView realtimeIconView;
    private final ImageView locationIconView;
    private final ImageView accessibleIconView;
    private final ImageView directionIconView;
    private final TextView speedView;
    private final TextView labelView;
    private final TextView statusView;
    private final TextView timeView;
    private final LinearLayout timeContainer;
    private final LinearProgressIndicator progressIndicator;
    /**
     * Animates progress linearly from 300 to 0; setProgress seeks it so a countdown can resume
     * partway through.
     */
    private final ObjectAnimator progressAnimator;

    // State
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Wall-clock time of the last 200 or 204 status, used to resume the bar at the right point
     * when the sheet is shown again.
     */
    private long lastStartMillis;

    RouteInfoPanel(TrackingMapFragment fragment, TrackingViewModel vm, View sheetRoot, MapScaleView mapScaleView) {
        this.viewModel = vm;
        this.root = sheetRoot;
        this.context = sheetRoot.getContext();

        // ── Bind views ──
        titleView = sheetRoot.findViewById(IdRes.title);
        routeContainer = sheetRoot.findViewById(IdRes.route);
        routeNumberView = sheetRoot.findViewById(IdRes.route_number);
        iconView = sheetRoot.findViewById(IdRes.route_icon);
        subtitleView = sheetRoot.findViewById(IdRes.route_short_name);
        realtimeIconView = sheetRoot.findViewById(IdRes.realtime_icon);
        locationIconView = sheetRoot.findViewById(IdRes.location_icon);
        accessibleIconView = sheetRoot.findViewById(IdRes.accessible_icon);
        directionIconView = sheetRoot.findViewById(IdRes.direction_icon);
        speedView = sheetRoot.findViewById(IdRes.speed);
        labelView = sheetRoot.findViewById(IdRes.label);
        statusView = sheetRoot.findViewById(IdRes.status);
        timeView = sheetRoot.findViewById(IdRes.time);
        timeContainer = sheetRoot.findViewById(IdRes.time_container);
        progressIndicator = sheetRoot.findViewById(IdRes.progress);

        progressAnimator = ObjectAnimator.ofInt(progressIndicator, "progress", PROGRESS_MAX, 0);
        progressAnimator.setDuration(TIMER_DELAY_MS);
        progressAnimator.setInterpolator(new LinearInterpolator());

        // ── Touch listeners ──
        root.setOnClickListener(this::onPanelClick);
        routeContainer.setOnLongClickListener(this::onPanelLongClick);
        routeContainer.setOnClickListener(this::toggleSelectedRoute);

        // ── BottomSheet behavior ──
        float density = fragment.getResources().getDisplayMetrics().density;
        // Screens at least 640dp wide skip every map-scale move, both in onSlide and in
        // updateMapScaleTranslation.
        boolean isWideScreen = fragment.getResources().getDisplayMetrics().widthPixels >= 640 * density;
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheetRoot);

        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // A hidden state while panelVisible is still true means the sheet was hidden some
                // other way, such as a swipe. Clearing arrival then makes onRouteChanged set
                // panelVisible false.
                if (newState == BottomSheetBehavior.STATE_HIDDEN
                        && viewModel.panelVisible.getValue()) {
                    viewModel.arrival.setValue(null);
                }
                // Raised on every state change, including settling states, so the scale is placed
                // again each time.
                viewModel.expandRequest.setValue(true);
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Moves the scale in step with the drag. At slideOffset -1 (hidden) both
                // translations are 0, at 0 they equal one full offset (the sheet height less
                // 12dp), and at 1 they are twice that.
                if (viewModel.visibilityState.getValue()
                        && !isWideScreen) {
                    float scaleHeight = -(sheetRoot.getHeight() - 12 * density);
                    float scaleX = sheetRoot.getRight()
                            - sheetRoot.getPaddingRight() - mapScaleView.getRight();
                    mapScaleView.setTranslationY(scaleHeight * (slideOffset + 1));
                    mapScaleView.setTranslationX(scaleX * (slideOffset + 1));
                }
            }
        });

        // ── Observers ──
        vm.panelVisible.observe(fragment.getViewLifecycleOwner(),
                isVisible -> applyExpandedState(behavior, isVisible));

        vm.arrival.observe(fragment.getViewLifecycleOwner(),
                this::onRouteChanged);

        vm.status.observe(fragment.getViewLifecycleOwner(),
                this::onStatusChanged);

        vm.expandRequest.observe(fragment.getViewLifecycleOwner(),
                expand -> updateMapScaleTranslation(behavior, isWideScreen, sheetRoot, density, mapScaleView, expand));

        // A new animate() call replaces any running fade, so rapid toggles end at the latest
        // alpha; the route block keeps its layout space because only alpha changes.
        vm.visibilityState.observe(fragment.getViewLifecycleOwner(), isVisible -> {
            routeContainer.clearAnimation();
            routeContainer.animate()
                    .setDuration(300)
                    .alpha(isVisible ? 1f : 0f);
        });
    }

    private void clearDisposables() {
        disposables.clear();
    }

    /**
     * Only the false-to-true step, with a tracker present, moves the camera to the vehicle;
     * deselecting leaves the camera where it is.
     */
    private void onPanelClick(View v) {
        boolean currentlySelected = viewModel.routeSelected.getValue();
        viewModel.routeSelected.setValue(!currentlySelected);
        ArrivalTracker tracker = viewModel.arrival.getValue();
        if (!currentlySelected && tracker != null) {
            viewModel.cameraTarget.setValue(tracker.getPosition());
        }
    }

    /**
     * Always consumes the long press. With no tracker nothing opens; otherwise the route id goes
     * into the bundle for dialog 70.
     */
    private boolean onPanelLongClick(View v) {
        ArrivalTracker tracker = viewModel.arrival.getValue();
        if (tracker == null) {
            return true;
        }
        android.os.Bundle bundle = ViewBundles.fromView(v);
        bundle.putLong("route_id", tracker.getRoute().getId());
        bundle.putBoolean("show_neutral_button", true);
        DialogQueue.getInstance().showDialogIfIdle(70, bundle);
        return true;
    }

    /**
     * favoriteRouteId holds the route id when that route is on and its negation when it was turned
     * off. With favorite 42 and route 42 the value becomes -42; tapping again gives 42 because -42
     * no longer matches.
     */
    private void toggleSelectedRoute(View v) {
        ArrivalTracker tracker = viewModel.arrival.getValue();
        if (tracker == null || tracker.getRoute() == null)
            return;

        long routeId = tracker.getRoute().getId();
        long favorite = viewModel.favoriteRouteId.getValue();
        viewModel.favoriteRouteId.setValue(favorite == routeId ? -routeId : routeId);
    }

    /**
     * Showing the sheet resumes the countdown from lastStartMillis. For example, 4 s since the
     * last refresh gives fraction 0.4, and 15 s is capped at 1, an empty bar.
     */
    private void applyExpandedState(BottomSheetBehavior<View> behavior, boolean isVisible) {
        behavior.setState(isVisible
                ? BottomSheetBehavior.STATE_EXPANDED
                : BottomSheetBehavior.STATE_HIDDEN);
        if (isVisible) {
            setProgress(Math.min(1f, (System.currentTimeMillis() - lastStartMillis) / (float) TIMER_DELAY_MS));
        }
    }

    private void onRouteChanged(ArrivalTracker tracker) {
        boolean visible = tracker != null;

        viewModel.trackerHolder.set(tracker, null);

        // A new non-null tracker restarts the timer even while one runs, because startTimer clears
        // the old subscription first; null stops it and deselects the route.
        if (visible) {
            startTimer();
        } else {
            clearDisposables();
            viewModel.routeSelected.setValue(false);
        }
        // Writes only on change, so panelVisible observers such as applyExpandedState do not fire
        // again for the same value.
        if (viewModel.panelVisible.getValue() != visible)
            viewModel.panelVisible.setValue(visible);
    }

    /**
     * Codes other than 1, 200 and 204 leave the bar and fields as they are.
     */
    private void onStatusChanged(Integer status) {
        switch (status) {
            case 1:
                progressIndicator.setIndeterminate(true);
                break;
            case 200:
                bindRoute();
                updateArrivalTime();
                // The timestamp is set before setProgress(0), so a later re-show measures elapsed
                // time from this refresh.
                lastStartMillis = System.currentTimeMillis();
                setProgress(0);
                break;
            case 204:
                lastStartMillis = System.currentTimeMillis();
                setProgress(0);
                break;
        }
    }

    private void updateMapScaleTranslation(BottomSheetBehavior<View> behavior,
                                           boolean isWideScreen, View sheetRoot,
                                           float density, MapScaleView mapScaleView, Boolean expanded) {
        // Acts only on a fully expanded sheet on a narrow screen. Y lifts the scale by the sheet
        // height less 12dp while the panel is visible and returns it to 0 when it is not; X is
        // applied in both cases.
        if (behavior.getState() != BottomSheetBehavior.STATE_EXPANDED
                || isWideScreen)
            return;

        boolean visible = viewModel.panelVisible.getValue();
        float scaleHeight = visible
                ? -(sheetRoot.getHeight() - 12 * density)
                : 0f;
        float scaleX = sheetRoot.getRight()
                - sheetRoot.getPaddingRight() - mapScaleView.getRight();
        mapScaleView.setTranslationY(scaleHeight);
        mapScaleView.setTranslationX(scaleX);
    }

    private void onTimerTick(Long ignored) {
        updateArrivalTime();
    }

    private void onAnimationEnd() {
        viewModel.expandRequest.setValue(true);
    }

    /**
     * Leaves indeterminate mode even when the panel is hidden, but the animator restarts only
     * while the panel is visible. On API 22 and above it seeks to the fraction, so 0.4 starts the
     * bar at 180 of 300. Older versions shorten the run to the remaining time instead, 6000 ms for
     * 0.4.
     */
    private void setProgress(float fraction) {
        progressIndicator.setIndeterminate(false);

        if (viewModel.panelVisible.getValue()) {
            if (progressAnimator != null) {
                progressAnimator.cancel();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    progressAnimator.setCurrentFraction(fraction);
                } else {
                    progressAnimator.setDuration((long) ((1f - fraction) * TIMER_DELAY_MS));
                }
                progressAnimator.start();
            }
        }
    }

    // ── Timer ──

    private void startTimer() {
        // Clearing first keeps at most one interval alive. The bind and time update that follow
        // fill the panel before the first tick, which comes a second later.
        clearDisposables();
        bindRoute();
        updateArrivalTime();
        // Ticks once a second on the main thread; errors are dropped, so one failure
        // ends the timer without a crash.
        disposables.add(Observable.
                interval(1000L, TimeUnit.MILLISECONDS).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(this::onTimerTick,
                        throwable -> {}));
    }

    /** Updates the arrival time display (called every tick). */
    void updateArrivalTime() {
        ArrivalTracker tracker = viewModel.arrival.getValue();
        if (tracker == null || tracker.getRoute() == null) {
            // Without a usable tracker the panel is hidden, unless a tutorial is active.
            if (!viewModel.tutorialActive && viewModel.panelVisible.getValue()) {
                viewModel.panelVisible.setValue(false);
            }
            return;
        }

        // elapsed is server time minus the tracker deadline, in ms. Over 10 minutes shows the away
        // text, over 3 minutes shows whole minutes, and otherwise whole seconds: 250000 gives 4
        // minutes and 95000 gives 95 seconds. A negative value, before the deadline, falls to
        // seconds.
        long elapsed = UiUtils.currentServerTime() - tracker.getDeadline();
        String arrivalText;
        if (elapsed > 10 * 60 * 1000) {
            arrivalText = context.getString(StringRes.title_away);
        } else if (elapsed > 3 * 60 * 1000) {
            arrivalText = String.format(context.getString(StringRes.title_passed), elapsed / 60000);
        } else {
            arrivalText = String.format(context.getString(StringRes.title_waiting), elapsed / 1000);
        }
        timeView.setText(arrivalText);

        int timeBg;
        // The background steps on the same elapsed value: up to 20 s green, up to 40 s yellow, and
        // normal beyond that; negative values count as green.
        if (elapsed <= 20 * 1000) {
            timeBg = DrawableRes.orb_btn_green;
        } else if (elapsed <= 40 * 1000) {
            timeBg = DrawableRes.orb_btn_yellow;
        } else {
            timeBg = DrawableRes.orb_btn_normal;
        }
        timeContainer.setBackgroundResource(timeBg);
    }

    /** Clears subscriptions. */
    void release() {
        clearDisposables();
    }

    /** Populates the panel from current arrival metadata. */
    void bindRoute() {
        ArrivalTracker tracker = viewModel.arrival.getValue();
        if (tracker == null || tracker.getRoute() == null) {
            if (!viewModel.tutorialActive && viewModel.panelVisible.getValue()) {
                viewModel.panelVisible.setValue(false);
            }
            return;
        }
        labelView.setText(tracker.getLabel());
        routeNumberView.setText(tracker.getNumber());
        int colorIndex = tracker.getRoute().getColorIndex();
        // A color index from 0 up picks the numbered rounded background by name, so 3 gives
        // bg_rounded_all_3; a negative index uses the plain one.
        int drawableRes = colorIndex >= 0
                ? UiUtils.getResourceId(null, String.format(Locale.US, "bg_rounded_all_%d", colorIndex), "drawable")
                : DrawableRes.bg_rounded_all;
        routeContainer.setBackgroundResource(drawableRes);
        iconView.setImageResource(tracker.getRoute().getVehicleIconRes());
        subtitleView.setText(tracker.getRoute().getVehicleTypeShortRes());

        // Realtime and isVisible are shown by dimming to 25% alpha and swapping to a plain
        // background, not by hiding the icons.
        realtimeIconView.setAlpha(tracker.isRealtime() ? 1.0f : 0.25f);
        realtimeIconView.setBackgroundResource(tracker.isRealtime() ? DrawableRes.bg_realtime : DrawableRes.bg_rounded_all);
        locationIconView.setVisibility(tracker.hasLocation() ? View.VISIBLE : View.GONE);
        accessibleIconView.setAlpha(tracker.isVisible() ? 1.0f : 0.25f);
        accessibleIconView.setBackgroundResource(tracker.isVisible() ? DrawableRes.bg_accessible : DrawableRes.bg_rounded_all);

        // Subtracting the map bearing makes the arrow point along the vehicle's heading relative
        // to the rotated map.
        directionIconView.animate().
                rotation(tracker.getHeading() - VehicleMarkerAnimator.getMapBearing())
                .setDuration(200);
        speedView.setText(tracker.hasSpeed()
                ? String.valueOf(tracker.getSpeedKmh())
                : speedView.getContext().getString(StringRes.map_route_speed_na));
        // A getLevel value over 300 replaces the name with a status line: over 3600 it shows the
        // cancelled text, otherwise the aborted text with whole minutes, so 900 gives 15. An empty
        // name with a level of 300 or less hides the title.
        String abortMessage = tracker.getName();
        boolean hideTitle = abortMessage == null || abortMessage.isEmpty();
        int abortSeconds = tracker.getLevel();
        if (abortSeconds > 300) {
            abortMessage = abortSeconds > 3600
                    ? context.getString(StringRes.title_cancelled)
                    : String.format(context.getString(StringRes.title_aborted), (abortSeconds / 60));
            hideTitle = false;
        }

        titleView.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
        if (!hideTitle) {
            titleView.setText(UiUtils.fromHtmlCompat(abortMessage));
        }

        statusView.setVisibility(tracker.getStatus() == null || tracker.getStatus().isEmpty()
                ? View.GONE : View.VISIBLE);
        statusView.setText(tracker.getStatus());
        // Posting defers onAnimationEnd until after the current main-thread work, so the
        // expandRequest it raises places the scale after the new fields are applied.
        root.post(this::onAnimationEnd);
    }

}
