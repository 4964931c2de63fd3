package net.quaritor.mobicontrol.geofence;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Polygon-based geofence implementation.
 */
@SuppressWarnings({"PMD.TooManyMethods", "PMD.GodClass"})
public class Geofence {
    public static final int STATE_NONE = 0;
    public static final int STATE_OUTSIDE = 1;
    public static final int STATE_ENTERED = 2;
    public static final int STATE_EXITED = 3;

    private static final int MILLIS_PER_SECOND = 1000;

    // Tolerance in degrees for treating two coordinates as equal, roughly ten centimetres.
    private static final double EPSILON = 0.000001;

    /**
     * Approximate conversion from meters to degrees.
     */
    private static final double ACCURACY_SCALE = 0.00001;

    private final int fenceId;
    private final List<LatLng> vertices;
    private final List<GeofenceRule> rules;
    private final GeofenceSettings settings;
    private final Logger logger;
    // Last known side of the fence; it decides whether accuracy slack applies and which transition
    // is reported.
    private boolean inside;
    private long lastStateChange;

    public Geofence(final int id, final GeofenceSettings settings, final Logger logger) {
        this.fenceId = id;
        this.settings = settings;
        this.logger = logger;

        vertices = new ArrayList<>();
        rules = new ArrayList<>();

        inside = false;
        lastStateChange = 0;

        logger.debugFormat("[Geofence][Fence] Id: %d AccuracyPadding: %d", id, settings.getAccuracyPadding());
    }

    public void updateInsideState(LatLng point) {
        // A null point counts as outside, so the first fix after startup can report an entry.
        inside = point != null && isInside(point);
    }

    public int getId() {
        return fenceId;
    }

    public void addVertex(final LatLng point) {
        vertices.add(point);
    }

    public void addVertex(final double latitude, final double longitude) {
        LatLng point = new LatLng(latitude, longitude);
        vertices.add(point);
    }

    public int getVertexCount() {
        return vertices.size();
    }

    public LatLng getVertex(final int index) {
        return vertices.get(index);
    }

    /**
     * Determines if given point is within geofence.
     * Uses approach based on counting number of segments
     * touching ray, which comes from point towards the east.
     * If the number is odd, point is within a polygon.
     * <p/>
     * Method deals with singular cases such as:
     * 1. point lies on segment ends
     * 2. point lies on edge (segment) equidistant from endpoints (vertic)
     * 3. point lies on horizontal edge
     * 4. segment intersects ray going through vertic
     *
     * @param point point in latitude/longitude coordinate system
     * @return true if given point is within geofence, false otherwise
     */
    public boolean isInside(final LatLng point) {
        boolean result = false;

        int count = 0;

        for (int i = 0; i < vertices.size(); i++) {
            final LatLng currentVertex = vertices.get(i);

            final LatLng nextVertex;

            if (i == vertices.size() - 1) {
                nextVertex = vertices.get(0);
            } else {
                nextVertex = vertices.get(i + 1);
            }

            // Only edges whose latitude span includes the point can cross the eastward ray.
            if ((currentVertex.getLatitude() <= point.getLatitude() && point.getLatitude() <= nextVertex.getLatitude())
                    || (currentVertex.getLatitude() >= point.getLatitude() && point.getLatitude() >= nextVertex.getLatitude())) {

                // A horizontal edge is never counted; the point lying on it makes the method
                // return false at once, so edge points count as outside.
                if (almostEqual(currentVertex.getLatitude(), nextVertex.getLatitude())) {
                    if (almostEqual(point.getLatitude(), currentVertex.getLatitude()) && ((currentVertex.getLongitude() <= point.getLongitude() && point.getLongitude() <= nextVertex.getLongitude())
                            || (currentVertex.getLongitude() >= point.getLongitude() && point.getLongitude() >= nextVertex.getLongitude()))) {
                        return result;
                    }
                } else {
                    // Longitude where this edge meets the point's latitude, by linear
                    // interpolation. Example: edge (0,0)-(2,4), point latitude 1 gives longitude
                    // 2.
                    final double longitude = (point.getLatitude() - currentVertex.getLatitude()) * (nextVertex.getLongitude() - currentVertex.getLongitude()) / (nextVertex.getLatitude() - currentVertex.getLatitude()) + currentVertex.getLongitude();
                    if (longitude < point.getLongitude()) {
                        continue;/* ray wouldn't pierce current segment */
                    }
                    // A vertex on the ray is counted by only one of its two edges, the one
                    // reaching below it, so a ray passing through a vertex is not counted twice.
                    if (almostEqual(currentVertex.getLongitude(), longitude) && almostEqual(currentVertex.getLatitude(), point.getLatitude()) && (nextVertex.getLatitude() >= point.getLatitude())
                            || (almostEqual(nextVertex.getLongitude(), longitude) && almostEqual(nextVertex.getLatitude(), point.getLatitude()) && (currentVertex.getLatitude() >= point.getLatitude()))) {
                        continue;/* Vertex or horizontal segment case */
                    }
                    count++;
                }
            }
        }

        // An odd number of crossings means inside. An empty or single-vertex list never counts, so
        // it yields false.
        if ((count % 2) != 0) {
            result = true;
        }

        return result;
    }

    public boolean isInsideWithAccuracy(final Location location) {
        // Accuracy slack applies only while already inside. This keeps a fix near the edge from
        // flipping back out, but it cannot cause an entry.
        return isInside(LatLng.fromLocation(location)) || (inside && isWithinAccuracyOfEdge(location));
    }

    // Returns STATE_OUTSIDE whenever the fence stays outside, and STATE_NONE when it stays inside.
    public int checkTransition(final Location location) {
        int result = STATE_NONE;

        final boolean isNewStateInside = isInsideWithAccuracy(location);

        if (inside) {
            if (!isNewStateInside) {
                inside = false;
                result = STATE_EXITED;
            }
        } else {
            if (isNewStateInside) {
                result = STATE_ENTERED;
                inside = true;
            } else {
                result = STATE_OUTSIDE;
            }
        }

        return result;

    }

    /**
     * Determines if the location lies within its accuracy (plus padding) of the line through any edge.
     *
     * @return true if point is within given distance from the edge
     */
    public boolean isWithinAccuracyOfEdge(final Location pointLocation) {
        // Accuracy is in metres plus padding, turned into degrees. Example: 10 m accuracy with
        // padding 2 gives 12 × 0.00001 = 0.00012°.
        final double distanceRad = (pointLocation.getAccuracy() + settings.getAccuracyPadding()) * ACCURACY_SCALE;
        final double rsq = distanceRad * distanceRad;
        final double pointLongitude = pointLocation.getLongitude();
        final double pointLatitude = pointLocation.getLatitude();

        for (int i = 0; i < vertices.size(); i++) {
            final LatLng point1 = vertices.get(i);

            final LatLng point2;

            if (i == vertices.size() - 1) {
                point2 = vertices.get(0);
            } else {
                point2 = vertices.get(i + 1);
            }

            final double x1 = point1.getLongitude() - pointLongitude;
            final double y1 = point1.getLatitude() - pointLatitude;
            final double x2 = point2.getLongitude() - pointLongitude;
            final double y2 = point2.getLatitude() - pointLatitude;
            final double dx = x2 - x1;
            final double dy = y2 - y1;
            // Repeated vertices give a zero-length edge, which is skipped to avoid dividing by
            // zero in the distance.
            if (dx != 0 || dy != 0) {
                // This is twice the triangle area of the origin (the point) and the two vertices,
                // so |det|/|edge| is the distance from the point to the infinite line through the
                // edge.
                final double det = x2 * y1 - x1 * y2;
                // Squared test, dist² < r², written without a square root. Points past the ends of
                // a segment can still match, because the line is infinite.
                if ((rsq * (dx * dx + dy * dy)) - (det * det) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean almostEqual(final double value1, final double value2) {
        return Math.abs(value1 - value2) <= EPSILON;
    }

    public void addRule(GeofenceRule alert) {
        rules.add(alert);
    }

    public List<GeofenceRule> getRules() {
        return rules;
    }

    public boolean isInCooldown() {
        final long currentTime = System.currentTimeMillis();

        final long timeDeltaMilli = currentTime - lastStateChange;
        final int cooldownSeconds = settings.getFenceCooldownTime();
        // Cooldown is in seconds; with lastStateChange 0, a fence that never changed is never in
        // cooldown.
        final boolean inCooldown = timeDeltaMilli < (cooldownSeconds * MILLIS_PER_SECOND);
        logger.debugFormat("[Geofence][Fence] Number of seconds since last state change: %d, cooldown is %d, therefore cooldown is active: %b", timeDeltaMilli / MILLIS_PER_SECOND, cooldownSeconds, inCooldown);
        return inCooldown;
    }

    public void markStateChange() {
        lastStateChange = System.currentTimeMillis();
    }

    public long getSecondsSinceStateChange() {
        return (System.currentTimeMillis() - lastStateChange) / MILLIS_PER_SECOND;
    }

}
