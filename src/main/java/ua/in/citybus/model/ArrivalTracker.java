/*
 * Tracks one vehicle against its route: update takes each new report and keeps the time
 * bookkeeping, and chooseBestStop snaps the position onto a route segment. chooseBestStop gathers
 * segments within radius through collectCandidates and keeps the closest of each run of adjacent
 * segments. It scores each by distance, speed, heading and progress since the last fix, and stores
 * the winner in bestIndex, lateralOffset and bestTime. Report times are shifted back by
 * timeOffset, and deadline holds the last shifted time. A route must be set with setRoute before
 * chooseBestStop or any getter that reads the route.
 */
package ua.in.citybus.model;

import android.util.SparseArray;

import androidx.core.math.MathUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import app.util.UiUtils;

public class ArrivalTracker {

  public ArrivalTracker(Vehicle vehicle) {
    key = vehicle.getId();
    label = vehicle.getPlates();
    // A report without a time is treated as five seconds before the server's current time.
    if (vehicle.getTimeMs() == 0) vehicle.setTimeMs(UiUtils.currentServerTime() - 5000);
    // A report ahead of the server clock sets timeOffset to the gap floored to whole seconds, e.g.
    // 2700 ms ahead gives 2000; reports that are not ahead leave it unchanged.
    if (vehicle.getTimeMs() - UiUtils.currentServerTime() > 0) {
      timeOffset = (vehicle.getTimeMs() - UiUtils.currentServerTime()) / 1000 * 1000;
    }
    // One millisecond below the shifted time, so a first update carrying the same time still
    // counts as fresh.
    deadline = vehicle.getTimeMs() - timeOffset - 1;
    position = vehicle.getLatLng();
    mode = vehicle.getDirection();
    name = vehicle.getHeadsign();

    level = vehicle.getFrozeTime();
    status = vehicle.getModel();
    speedKmh = vehicle.getSpeed();
    heading = vehicle.getHeading();
    tripId = vehicle.getSchedule();
    sampleCount = vehicle.getDelay();
    accuracy = vehicle.getAltitude();
    realtime = vehicle.isLowFloor();
    visible = vehicle.hasAirConditioner();
    enabled = vehicle.isArticulated();
  }

  private final long key;
  private final String label;
  protected Route route;
  private long deadline;
  private long elapsed;
  private int speedKmh;
  private int heading;
  private final String tripId;
  private int sampleCount;
  private LatLng position;
  private int mode;
  private String name;
  private int level;
  private String status;
  private final boolean realtime;
  private final boolean visible;
  private final boolean enabled;
  boolean locked;
  boolean pending;
  boolean fresh = true;
  boolean routeChanged;

  private int accuracy;
  private long timeOffset;
  /**
   * Search radius in metres for candidate segments; setRoute replaces this starting value with 100
   * or 50.
   */
  private int radius = 60;
  /**
   * Holds the route direction settled by chooseBestStop, or 0 while none is settled; it gates the
   * progress factor and the name fallback in getName.
   */
  private int lastIndex;

  /**
   * Winning segment index, -1 until chooseBestStop first succeeds.
   */
  int bestIndex = -1;
  long bestTime;
  double lateralOffset;
  /**
   * Consecutive chooseBestStop calls without a winner; reset to 0 on success.
   */
  int missCount;

  /**
   * True when idx has a score that beats the highest other score (0 if there is none) by more than
   * 0.6, e.g. 0.9 against 0.2; a lone entry above 0.75 returns early, and a missing idx gives
   * false.
   */
  private boolean isDominant(SparseArray<Double> buffer, int idx) {
    Double value = buffer.get(idx);
    if (buffer.size() == 0 || value == null) return false;
    if (buffer.size() == 1 && value > 0.75) return true;

    int pos = buffer.indexOfKey(idx);
    double second = 0;
    for (int s = 0; s < buffer.size(); s++) {
      Double current = buffer.valueAt(s);
      if (s != pos && current > second) {
        second = current;
      }
    }
    if (value - second > 0.6) return true;

    return false;
  }

  /**
   * Within each run of consecutive segment indices keeps only the smallest distance, so one
   * stretch of road yields one candidate. groupSize is how far the kept key sits behind the next
   * key, and i-- re-checks the same slot after a removal. Example: {4:10, 5:3, 6:8, 9:20} becomes
   * {5:3, 9:20}.
   */
  private void mergeNeighbours(SparseArray<Double> buffer) {
    int groupSize = 1;
    for (int i = 0; i < buffer.size() - 1; i++) {
      if (buffer.keyAt(i) + groupSize != buffer.keyAt(i + 1)) {
        groupSize = 1;
        continue;
      }

      if (buffer.valueAt(i) < buffer.valueAt(i + 1)) {
        buffer.removeAt(i + 1);
        groupSize++;
      } else {
        buffer.removeAt(i);
        groupSize = 1;
      }
      i--;
    }
  }

  /**
   * Maps each segment index whose distance to position is under radius to that distance. Mode 1
   * scans the segments before the midpoint, mode 2 those from the midpoint on, and any other mode
   * the whole path; an empty path gives an empty map.
   */
  private SparseArray<Double> collectCandidates() {
    SparseArray<Double> buffer = new SparseArray<>();
    if (getStopList().size() <= 0) return buffer;

    int from = mode == 2 ? route.getMidpoint() : 0;
    int to = mode == 1 ? route.getMidpoint() : getStopList().size();

    // The distance to each segment's start point carries over from the step before, so each point
    // is measured once.
    double previousDistance = SphericalUtil.computeDistanceBetween(position, getStopList().getPoint(from).getLatLng());

    for (int i = from; i < to; i++) {
      RoutePoint current = getStopList().getPoint(i);
      RoutePoint next = getStopList().getNextPoint(i);
      double nextDistance = SphericalUtil.computeDistanceBetween(position, next.getLatLng());
      double length = current.getSegmentLength();

      // Segments whose detour d1 + d2 - length exceeds radius are skipped without running Heron's
      // formula.
      if (previousDistance + nextDistance - length > radius) {
        previousDistance = nextDistance;
        continue;
      }

      // A non-positive detour puts the position on the segment, so its distance is 0.
      double triangleH = previousDistance + nextDistance - length <= 0 ? 0 : triangleHeight(previousDistance, nextDistance, length);
      if (triangleH < radius) buffer.put(i, triangleH);

      previousDistance = nextDistance;
    }

    return buffer;
  }

  // distance to route
  private double triangleHeight(double d1, double d2, double d3) {
    // Heron's formula: p is the semiperimeter, s the area, and h the height onto side d3, the
    // distance from the position to the line through the segment.
    double p = (d1 + d2 + d3) * 0.5;
    double s = Math.sqrt((p - d1) * p * (p - d2) * (p - d3));
    double h = 2 * s / d3;

    // When the foot of the perpendicular falls past the far end of the segment, the nearer
    // endpoint's distance is returned. With d3 = 3, d1 = 5 and d2 = 4, h is 4 and sqrt(25 - 16) =
    // 3 is not above 3, so h is kept.
    if (d1 > d2 && d1 > d3 && Math.sqrt(d1 * d1 - h * h) > d3) {
      return d2;
    } else if (d2 > d1 && d2 > d3 && Math.sqrt(d2 * d2 - h * h) > d3) {
      return d1;
    }

    return h;
  }

  // distance along the segment from its start point
  private double lateralDistance(int point, LatLng position) {
    RoutePoint stop = getStopList().getPoint(point);
    // Projects the stop-to-position distance onto the segment bearing; 90 degrees or more off
    // counts as 0. Example: 100 m away at 60 degrees gives 50 m.
    double alpha = RoutePath.circularDelta(stop.getBearing(), SphericalUtil.computeHeading(stop.getLatLng(), position));
    return alpha >= 90 ? 0 : SphericalUtil.computeDistanceBetween(position, stop.getLatLng()) * Math.cos(Math.toRadians(alpha));
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean hasHeading() {
    return heading != 0;
  }

  public boolean isFresh() {
    return fresh;
  }

  public boolean isPending() {
    return pending;
  }

  public boolean hasSpeed() {
    // A speed of -1 marks an unknown speed.
    return speedKmh != -1;
  }

  public boolean isRouteChanged() {
    return routeChanged;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  public void setPending(boolean pending) {
    this.pending = pending;
  }

  public void setRoute(Route route) {
    this.route = route;
    // Route type 4 gets a 100 m radius; any other route, or null, gets 50 m.
    radius = route != null && route.getType() == 4 ? 100 : 50;
  }

  public void update(Vehicle vehicle) {
    if (vehicle.getTimeMs() == 0) {
      // A report without a time reuses deadline when speed, heading and position are unchanged, so
      // it cannot count as fresh; otherwise it gets server time minus five seconds.
      vehicle.setTimeMs(vehicle.getSpeed() == speedKmh && vehicle.getHeading() == heading && vehicle.getLatLng().equals(position) ? deadline : UiUtils.currentServerTime() - 5000);
    }
    if (vehicle.getTimeMs() - UiUtils.currentServerTime() > 0) {
      timeOffset = (vehicle.getTimeMs() - UiUtils.currentServerTime()) / 1000 * 1000;
    }
    position = vehicle.getLatLng();
    mode = vehicle.getDirection();
    name = vehicle.getHeadsign();

    level = vehicle.getFrozeTime();
    status = vehicle.getModel();
    // Must run before speedKmh is overwritten: true whenever the reported speed differs from the
    // previous one.
    routeChanged = speedKmh != vehicle.getSpeed();
    speedKmh = vehicle.getSpeed();
    // A stopped vehicle that reports no heading keeps its last heading.
    heading = (vehicle.getSpeed() != 0 || vehicle.hasHeading()) ? vehicle.getHeading() : heading;
    // These two lines read the previous deadline and must stay before it is replaced. elapsed is
    // the gap between the last two fresh reports, e.g. 15000 for reports 15 s apart; stale reports
    // leave it unchanged.
    fresh = vehicle.getTimeMs() - timeOffset > deadline;
    elapsed = fresh ? vehicle.getTimeMs() - timeOffset - deadline : elapsed;
    deadline = vehicle.getTimeMs() - timeOffset;
    sampleCount = vehicle.getDelay();
    accuracy = vehicle.getAltitude();
    pending = false;
  }

  public synchronized void chooseBestStop() {
    SparseArray<Double> buffer = collectCandidates();
    if (buffer.size() == 0) {
      missCount++;
      return;
    }

    mergeNeighbours(buffer);
    double score;
    // Slow vehicles score lower: clamp(speed + 1, 1, 12) / 12 is 1/12 at 0 km/h and 1 from 11 km/h
    // on; an unknown speed gives 1.
    double inertia = hasSpeed() ? MathUtils.clamp(speedKmh + 1, 1, 12) / 12.0 : 1;

    int best = -1;
    double bestScore = 0.0;
    for (int i = 0; i < buffer.size(); i++) {
      int index = buffer.keyAt(i);
      // Closeness factor: with radius 50, a segment 20 m away scores (55 - 20) / 50 = 0.7, and
      // anything within 5 m scores 1.
      score = MathUtils.clamp((radius + 5 - Math.max(0.0, buffer.valueAt(i))) / radius, 0.0, 1.0) * inertia;
      double headingFactor;
      if (hasHeading()) {
        // The factor is 1 when the heading matches the segment bearing and 0 when it is opposite;
        // for a stopped vehicle it is squeezed into 0.3 to 0.7.
        headingFactor = (180 - RoutePath.circularDelta(heading, getStopList().getPoint(index).getBearing())) / 180;
        if (speedKmh == 0) headingFactor = headingFactor * 0.4 + 0.3;
      } else {
        headingFactor = 0.5;
      }
      score *= headingFactor;

      // Within three minutes of fresh reports and with a settled direction, the score is weighted
      // by progress along the path from the last fix. With total length 1000 and last offset 300,
      // a candidate at 400 gives 1150 % 1000 = 150 and a factor of 0.85; one at 240 gives 990 and
      // a factor of 0.01. lastIndex is nonzero only after a win, so bestIndex is valid here.
      if (elapsed < 180000 && lastIndex != 0) {
        double totalLength = getStopList().getTotalLength();
        double offset = lateralDistance(index, position) + getStopList().getPoint(index).getDistance();
        double lastOffset = lateralOffset + getStopList().getPoint(bestIndex).getDistance();
        double progress = totalLength - (totalLength + 50 + offset - lastOffset) % totalLength;
        score *= progress / totalLength;
      }

      if (score > bestScore) {
        bestScore = score;
        best = index;
      }
      // Overwrites the distance with the score, so isDominant compares scores.
      buffer.put(index, score);
    }

    if (best > -1) {
      int direction = route.getDirectionAt(best);
      // The direction is kept when the winner dominates or repeats the previous direction;
      // otherwise it resets to 0.
      lastIndex = isDominant(buffer, best) || direction == lastIndex ? direction : 0;
      bestIndex = best;
      lateralOffset = lateralDistance(best, position);
      bestTime = deadline;
      // Without a heading, on a trip whose mode is not 0, the segment bearing becomes the
      // vehicle's heading.
      if (hasHeading() || mode == 0) heading = heading;
      else heading = (int) getStopList().getPoint(best).getBearing();
      missCount = 0;
      return;
    }

    missCount++;
  }

  public int getLevel() {
    return level;
  }

  public int getHeading() {
    return heading;
  }

  public String getName() {
    // Falls back to the route's display name for the settled direction when the report has no name
    // and fewer than three misses in a row have occurred.
    if ((name == null || name.isEmpty()) && (lastIndex != 0 && missCount < 3))
      return route.getDisplayName(lastIndex);
    return name;
  }

  public long getKey() {
    return key;
  }

  public double getLateralOffset() {
    return lateralOffset;
  }

  public int getBestIndex() {
    return bestIndex;
  }

  public long getBestTime() {
    return bestTime;
  }

  public String getStatus() {
    return status;
  }

  public int getMissCount() {
    return missCount;
  }

  public RoutePath getStopList() {
    return route.getPath();
  }

  public String getLabel() {
    return label;
  }

  public LatLng getPosition() {
    return position;
  }

  public Route getRoute() {
    return route;
  }

  public String getStopName() {
    return route.getNameForDisplay(isAccurate());
  }

  public int getSpeedKmh() {
    return speedKmh;
  }

  public double getSpeedMs() {
    // An unknown speed with a known heading assumes 6 m/s; 36 km/h gives 10 m/s.
    return hasSpeed() ? speedKmh / 3.6 : (hasHeading() ? 6 : 0);
  }

  public long getDeadline() {
    return deadline;
  }

  public boolean isVisible() {
    return visible;
  }

  public boolean isRealtime() {
    return realtime;
  }

  public boolean isAccurate() {
    return accuracy >= 0 || level > 300;
  }

  public boolean isLocked() {
    return locked;
  }

  /**
   * The route number shown on the vehicle.
   */
  public String getNumber() {
    return route.getTrimmedName();
  }

  public boolean hasLocation() {
    return position != null;
  }
}
