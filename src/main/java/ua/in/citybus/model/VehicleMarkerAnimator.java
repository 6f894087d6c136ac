/*
 * Moves one vehicle's marker in one of three modes held in a static field shared by all instances,
 * along with the map bearing and the minimum frame interval. update() is called once per data
 * pass. In animated mode computeSpeed builds a speed profile (speedStart, speedEnd, then speed)
 * and a positionError, and each TimeAnimator frame moves the marker the distance from
 * distanceAhead along the RoutePath. updateFrameInterval limits how many frames are processed,
 * based on speed, zoom and view. attachMarker links a marker and may start the animator; release
 * stops it and removes the marker.
 */
package ua.in.citybus.model;

import android.animation.TimeAnimator;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.maps.android.SphericalUtil;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import androidx.core.math.MathUtils;
import app.util.MarkerIconFactory;
import app.util.UiUtils;

import ua.in.citybus.CityBusApplication;

/**
 * Moves a vehicle marker along its route path. The TimeAnimator calls back
 * once per frame; the position is extrapolated from the last reported speed
 * and smoothly corrected towards the next report.
 */
public class VehicleMarkerAnimator implements TimeAnimator.TimeListener {

    public static int maxDrawGap = 150;
    /**
     * A positionError larger than this many metres is dropped, and the speed ramp restarts from
     * the new speed.
     */
    public static int maxJumpDistance = 300;
    /**
     * Alpha falls by 1 for each this many milliseconds of data age. Example: a gap of 37500 ms
     * gives 1.15 - 0.25 = 0.9, clamped to between 0.25 and 1.
     */
    public static float maxAlphaDistance = 150000;
    /**
     * Divided by screen density. updateFrameInterval halves it and divides it by 2^zoom to get
     * metres per pixel.
     */
    public static final double metersPerPixel = 156543.033984375 / UiUtils.getDensity(CityBusApplication.getInstance());
    /**
     * Kept in whole degrees and subtracted from each frame's heading when the icon is drawn.
     */
    private static int mapBearing = 0;
    private static int mode = VehicleMarkerAnimator.MODE_ANIMATED;
    private static int minFrameInterval = 0;

    private final static int MODE_FIXED = 0;
    private final static int MODE_TIMED = 1;
    private final static int MODE_ANIMATED = 2;

    private final ArrivalTracker info;
    private Marker marker;
    private Bitmap icon;
    private TimeAnimator animator;
    private LatLng position;
    private long lastDrawMs;
    private int frameCounter;
    /**
     * Number of frames skipped between processed frames.
     */
    private int frameInterval = 0;
    /**
     * Heading in degrees drawn into the icon, taken from the tracker or from the bearing of the
     * current path point.
     */
    private int frame;
    public boolean rotate = false;
    private boolean visible = true;
    private boolean paused = false;
    private boolean stopped = true;
    /**
     * -1 until updatePosition places the marker on a path point. computeSpeed and timed mode check
     * it before using the drawn position.
     */
    private int currentIndex = -1;
    private long lastTimeMs;
    private long lastSampleTimeMs;
    /**
     * Metres past the point at currentIndex where the marker was last drawn.
     */
    private double distanceOffset;
    /**
     * Reported distance along the path minus drawn distance, in metres, wrapped to within half the
     * route length.
     */
    private double positionError;
    private double speed;
    private double speedStart;
    private double speedEnd;
    /**
     * Seconds after the sample when the profile reaches its steady speed. It is 1000 when the
     * speed is 0, which turns off the ramp in computeSpeed.
     */
    private double speedThreshold = 8.0;

    VehicleMarkerAnimator(ArrivalTracker info) {
        lastDrawMs = 0;
        frameCounter = 0;
        this.info = info;
        this.frame = info.getHeading();
    }

    // computes the marker position from the current speed and the time since the last sample
    private void updatePosition(final boolean updateIndex) {
        // d starts from the lateral offset, the extrapolation between the deadline and the sample,
        // and the distance since the sample, minus positionError. Example: with segments of 50 and
        // 80 m and d = 120, the walk passes the first segment, leaves d = 70 and draws 70 m along
        // the second segment's bearing.
        lastTimeMs = UiUtils.currentServerTime();

        final RoutePath path = info.getStopList();
        final int midIndex = info.getRoute().getMidpoint();
        int i = info.getBestIndex();

        if (i >= 0) {
            double distanceAhead = distanceAhead((double) (lastTimeMs - lastSampleTimeMs) / 1000.0d);

            double d = info.getLateralOffset()
                    + ((double) speed * (lastSampleTimeMs - info.getDeadline()) * 0.001d)
                    - positionError + distanceAhead;

            while (d < 0d) {
                i = path.getPrevIndex(i);
                distanceAhead = path.getPoint(i).getSegmentLength();
                d += distanceAhead;
            }
            while (path.getPoint(i).getSegmentLength() < d) {
                d -= path.getPoint(i).getSegmentLength(); // remainder
                i = path.getNextIndex(i);
                // The forward walk stops at index 0 or at the route midpoint and never wraps past
                // them.
                if (i == 0 || i == midIndex) {
                    break;
                }
            }

            RoutePoint p = path.getPoint(i);

            // The icon is redrawn only when the segment changes or a redraw is forced, because
            // bitmap work is costly.
            if (currentIndex != i || updateIndex) {
                currentIndex = i;
                frame = (int) p.getBearing();
                redrawIcon();
            }

            // When the walk has wrapped to the start from the second half, or reached the midpoint
            // from before it, the marker is pinned to that point.
            if (
                    (i == 0 && info.getBestIndex() > path.size() / 2)
                    || (i == midIndex && info.getBestIndex() < midIndex)
            ) {
                // limit progress to route length because of the lateral offset
                distanceOffset = 0;
                position = p.getLatLng();
            } else {
                // place the marker at the remaining distance along the segment
                distanceOffset = d;
                position = SphericalUtil.computeOffset(p.getLatLng(), d, p.getBearing());
            }

            if (marker != null) {
                marker.setPosition(position);
            }
        }
    }

    /**
     * Without force, alpha is refreshed at most every 2500 ms. Fixed mode measures age from the
     * deadline, other modes from the best time.
     */
    private void updateAlpha(final boolean force) {
        long now = UiUtils.currentServerTime();
        if (force || (now - lastDrawMs > 2500)) {
            lastDrawMs = now;
            long gap = UiUtils.currentServerTime() - (VehicleMarkerAnimator.mode == VehicleMarkerAnimator.MODE_FIXED ? info.getDeadline() : info.getBestTime());
            if (marker != null) {
                marker.setAlpha(MathUtils.clamp(1.15f - gap / maxAlphaDistance, 0.25f, 1f));
            }
        }
    }

    private void pause() {
        paused = true;
    }

    private void resume() {
        paused = false;
    }

    /**
     * Reads the current speed from the old profile while it is still ramping, then switches to the
     * new scaled speed. If the marker is running and placed, it measures how far the drawn
     * position lags the report.
     */
    private void computeSpeed() {
        double dt = (lastTimeMs - lastSampleTimeMs) / 1000d;

        final double currentSpeed;
        if (dt < speedThreshold && speedThreshold < 1000d) {
            currentSpeed = speedAt(dt);
        } else {
            currentSpeed = this.speed;
        }

        this.speedStart = currentSpeed;
        this.speed = speedScale(info.getSpeedMs());

        if (isRunning() && currentIndex > -1) { // offset between the reported and the drawn position
            lastSampleTimeMs = lastTimeMs;

            RoutePath path = info.getStopList();
            int i = info.getBestIndex();

            double reportedDistance = path.getPoint(i).getDistance() + info.getLateralOffset() + (speed * 0.001d * (lastSampleTimeMs - info.getDeadline()));
            double d = reportedDistance - (path.getPoint(currentIndex).getDistance() + distanceOffset);

            // wrap the difference around the route length
            if (Math.abs(d) <= path.getTotalLength() / 2)
                positionError = d;
            else
                positionError = d - Math.signum(d) * path.getTotalLength();
        } else {
            // new animated marker or trace restart
            positionError = 0;
            // No frame may have run lately, so the sample is taken now.
            lastTimeMs = UiUtils.currentServerTime();
            lastSampleTimeMs = lastTimeMs;
            speedStart = speed;
        }

        // reset speed if too far away from previous estimation
        if (Math.abs(positionError) > VehicleMarkerAnimator.maxJumpDistance) {
            positionError = 0;
            speedStart = speed;
        }

        // speedEnd is the middle speed that makes the 8 s profile (1 s ramp from speedStart, 6 s
        // at speedEnd, 1 s ramp to speed) cover speed*8 + positionError metres. Example: speed 10,
        // speedStart 10 and error 14 give (80 + 14 - 10) / 7 = 12.
        speedEnd = (speed * 8.0 + positionError - (speedStart + speed) * 0.5) * 0.14285714285714285;
        if (speedEnd < 0) {
            speedEnd = 0;
            // A negative result is clamped to 0, and the threshold is shortened so that the
            // profile still ends at the reported distance.
            speedThreshold = (speed == 0) ? 1000d : ((speedStart + speed) * 0.5 - positionError) / speed;
        } else {
            speedThreshold = 8.0;
        }
    }

    /**
     * Snaps the marker to the reported position with the tracker heading, with no extrapolation.
     */
    private void resetFrame() {
        frame = info.getHeading();
        if (marker != null) {
            marker.setPosition(info.getPosition());
            redrawIcon();
        }
    }

    /**
     * The argument is seconds, since updatePosition divides milliseconds by 1000. Returns metres
     * since the sample for the same piecewise profile that speedAt describes, and is continuous at
     * each boundary.
     */
    private double distanceAhead(double timeMS) {
        if (timeMS >= speedThreshold) { // self-correct with offset error
            return speed * timeMS + positionError;
        } else if (timeMS > speedThreshold - 1) { // interpolate up to beacon
            double sp = (speedThreshold - timeMS) * (speedEnd - speed) / 1 + speed;
            return speed * speedThreshold + positionError - (sp + speed) * 0.5 * (speedThreshold - timeMS);
        } else if (timeMS >= 1) { // start interpolation 1 second before beacon
            return (timeMS - 1) * speedEnd + (speedStart + speedEnd) * 0.5 * 1;
        } else { // interpolate start dead reckoning
            double sp = timeMS / 1 * (speedEnd - speedStart) + speedStart;
            return (sp + speedStart) * 0.5 * timeMS;
        }
    }

    /**
     * Speed at t seconds after the sample on the same profile. computeSpeed uses it so a new ramp
     * starts from the speed actually being drawn.
     */
    private double speedAt(double timeMS) {
        if (timeMS >= speedThreshold) { // self-correct with offset error
            return speed;
        } else if (timeMS < 1) { // interpolate start dead reckoning
            return speedStart + timeMS / 1 * (speedEnd - speedStart);
        } else if (timeMS > speedThreshold - 1) { // interpolate up to beacon
            return speedEnd + (timeMS - (speedThreshold - 1)) / 1 * (speed - speedEnd);
        } else { // start interpolation 1 second before beacon
            return speedEnd;
        }
    }

    public static int getMapBearing() {
        return mapBearing;
    }

    /**
     * Applies a power curve with exponent 0.4, so higher speeds grow less than proportionally; 0
     * stays 0.
     */
    private double speedScale(double speed) {
        return Math.pow(speed * 8.7616, 0.4);
    }

    /**
     * The animator is created once and repeats forever with no interpolator. It is started only in
     * animated mode, and only when the marker is not stopped.
     */
    private void ensureAnimator() {
        if (animator == null) {
            animator = new TimeAnimator();
            animator.setTimeListener(this);
            animator.setInterpolator(null);
            animator.setRepeatCount(TimeAnimator.INFINITE);
        }
        if (VehicleMarkerAnimator.mode == MODE_ANIMATED && !stopped && !animator.isStarted()) {
            startAnimator();
        }
    }

    private boolean isRunning() {
        return animator != null && animator.isStarted();
    }

    /**
     * Marks the marker as moving and rebuilds the profile. Other modes do a single placement
     * instead of starting frames.
     */
    private void refreshRoute() {
        stopped = false;
        computeSpeed();
        if (VehicleMarkerAnimator.mode == MODE_ANIMATED) {
            if (info.isRouteChanged()) {
                redrawIcon();
            } else {
                updateAlpha(true);
            }
            startAnimator();
        } else {
            updatePosition(info.isRouteChanged());
        }
    }

    /**
     * Stops frames and forgets the path index, so the next computeSpeed starts with no position
     * error.
     */
    private void reset() {
        stopAnimator();
        stopped = true;
        currentIndex = -1;
        resetFrame();
    }

    public static void setMode(int x) {
        VehicleMarkerAnimator.mode = x;
    }

    static boolean updateMapBearing(float bearing) {
        // The bearing is truncated, so redraws happen only when the whole degree changes.
        int iBearing = (int) bearing;
        if (mapBearing == iBearing) {
            return false;
        }
        mapBearing = iBearing;
        return true;
    }

    public static void setMinFrameInterval(int val) {
        minFrameInterval = val;
    }

    /**
     * Setting lastDrawMs here keeps updateAlpha(false) from firing for 2500 ms after a start.
     */
    private void startAnimator() {
        lastDrawMs = UiUtils.currentServerTime();
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
        resume();
    }

    /**
     * Moving or heading-aware markers get a bordered bitmap rotated by frame - mapBearing, a
     * selected marker with no heading gets a circle, and otherwise the base icon is used.
     * Generated bitmaps are recycled after being handed to the marker; the base icon never is.
     */
    void redrawIcon() {
        if (marker != null) {
            Bitmap pin;
            if (
                    frame != 0 || info.getSpeedKmh() > 0
            ) {
                // frame - mapBearing feeds the icon factory. Vehicles without speed data are drawn
                // as if at 30 km/h.
                pin = MarkerIconFactory.createBorderedBitmap(icon, info.getRoute().getColor(), frame - mapBearing, info.hasSpeed() ? info.getSpeedKmh() : 30, rotate, false);
            } else if (rotate) {
                pin = MarkerIconFactory.createCircleBitmap(icon, info.getRoute().getColor());
            } else {
                pin = icon;
            }
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(pin));
            if (!pin.equals(icon)) {
                pin.recycle();
            }
            updateAlpha(true);
        }
    }

    /**
     * Pausing first makes frames that are already queued return early.
     */
    void stopAnimator() {
        pause();
        if (isRunning()) {
            animator.cancel();
        }
    }

    public ArrivalTracker getInfo() {
        return this.info;
    }

    Marker getMarker() {
        return marker;
    }

    /**
     * Null bounds counts as in view. Before the first placement the reported position is tested.
     */
    boolean isInBounds(LatLngBounds bounds) {
        return bounds == null || bounds.contains((position == null) ? getInfo().getPosition() : position);
    }

    // main animation loop - draws each marker in real time
    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {

        // skip while paused once a position is known
        if (paused && position != null) {
            return;
        }

        // limit processing frequency
        if (frameCounter++ < frameInterval) {
            return;
        }

        if (!visible && frameCounter < 60) {
            return;
        }
        frameCounter = 0;

        updateAlpha(false);

        // follow the reported position while stopped
        if (!stopped) {
            updatePosition(false);
        } else {
            // A stopped marker follows the reported position directly, with no interpolation.
            position = this.info.getPosition();
            if (marker != null) {
                marker.setPosition(position);
            }
        }
    }

    /**
     * dataFetch or a fresh tracker restarts motion. A tracker with misses is reset to its reported
     * position. Otherwise only alpha, the end-of-ramp speed and timed-mode placement are
     * refreshed.
     */
    synchronized void update(boolean dataFetch) {

        if (dataFetch || info.isFresh()) {

            if (VehicleMarkerAnimator.mode == MODE_FIXED) {
                resetFrame(); // reuse static frame
            } else {
                pause();
                if (info.getMissCount() == 0) {
                    refreshRoute();
                } else {
                    reset();
                }
            }
        } else {
            updateAlpha(true);

            // too late for position update, slow down and let the animation reset
            if (lastTimeMs - lastSampleTimeMs >= speedThreshold * 1000) {
                speedEnd = speed;
            }

            if (VehicleMarkerAnimator.mode == MODE_TIMED && currentIndex != -1) {
                updatePosition(false);
            }
        }
    }

    /**
     * Example: in view, at 2 pixels per second, framesPerPixel is 8, so the interval is floor(60 /
     * 8) - 1 = 6. Out of view it is at least 10, and never below minFrameInterval.
     */
    void updateFrameInterval(boolean inView, float zoom) {

        double vel = Math.max(speed, speedEnd);

        // the vehicle is not moving
        if (vel == 0) {
            // infrequent update to catch first movement
            if (lastTimeMs - lastSampleTimeMs >= 1000) {
                frameInterval = 60;
            }
            return;
        }

        // estimates how many frames between each visual refresh
        double framesPerPixel = (
                        inView ? 4 : 1
                ) / (VehicleMarkerAnimator.metersPerPixel * 0.5 / Math.pow(2, zoom)) * vel;

        // frame intervals between events
        int interval = (framesPerPixel == 0) ? 60 : (int) (Math.floor(60 / framesPerPixel) - 1);

        // default to 10 frame intervals for items that are outside scope
        if (!inView && interval < 10) {
            interval = 10;
        }

        frameInterval = Math.max(minFrameInterval, interval);
    }

    void attachMarker(Marker newMarker) {
        // Visibility is copied onto the new marker before it is stored, so a hidden vehicle's
        // marker never shows.
        newMarker.setVisible(visible);
        marker = newMarker;
        ensureAnimator();
    }

    /**
     * Stores the base bitmap and redraws at once, so heading and selection are applied to the new
     * icon.
     */
    void setIcon(Bitmap icon) {
        this.icon = icon;
        redrawIcon();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;

        // The marker is touched only when its state differs, which avoids needless map calls.
        if (marker != null && marker.isVisible() != visible) {
            marker.setVisible(visible);
        }
    }

    /**
     * The animator object stays, so attachMarker can give it a new marker later.
     */
    void release() {
        stopAnimator();
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }
}
