/*
 * Draws stop markers for a Google Maps clustering manager. StopClusterItem wraps a Stop and gives
 * the clusterer its position. A cluster is drawn as a generated icon labelled with its size, which
 * getBucket rounds down to a threshold and getClusterText marks with "+". A single stop uses the
 * selected icon if it is a favourite. Otherwise it gets a pointer rotated to its direction, or the
 * default icon when rotation is off or the direction is out of range. The rotation setting is read
 * once, in the constructor.
 */
package app.stops;

import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.MarkerOptions;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import app.util.AppPreferences;
import app.util.MarkerIconFactory;

import res.ColorRes;

import ua.in.citybus.model.Stop;

class StopClusterRenderer extends DefaultClusterRenderer<StopClusterRenderer.StopClusterItem> {

    static class StopClusterItem implements ClusterItem {
        final Stop stop;

        StopClusterItem(Stop stop) {
            this.stop = stop;
        }

        @Override
        public String getTitle() {
            // Null title and snippet leave the clusterer's markers without info window text.
            return null;
        }

        @Override
        public String getSnippet() {
            return null;
        }

        public Stop getStop() {
            return stop;
        }
        @Override
        public LatLng getPosition() {
            return stop.getPosition();
        }
    }

    private final BitmapDescriptor defaultIcon;
    private final BitmapDescriptor selectedIcon;
    private final MarkerIconFactory iconGenerator;
    private final Bitmap rotatedBitmap;
    private final int accentColor;
    private final boolean rotationSupported;
    /**
     * The thresholds must stay in ascending order, because getBucket stops at the first one the
     * size is below.
     */
    private final int clusterSizes[] = new int[]{10, 20, 30, 40, 50, 75, 100, 150, 200, 300, 400, 500, 750, 1000,};

    StopClusterRenderer(Context context, GoogleMap map,
                        ClusterManager<StopClusterItem> clusterManager, Bitmap rotatedBitmap,
                        BitmapDescriptor defaultIcon, BitmapDescriptor selectedIcon) {
        super(context, map, clusterManager);
        // Read once, so a later change to the preference only takes effect in a new renderer.
        this.rotationSupported = AppPreferences.isShowStopsHeading();
        this.accentColor = ContextCompat.getColor(context, ColorRes.accent);
        this.rotatedBitmap = rotatedBitmap;
        this.defaultIcon = defaultIcon;
        this.selectedIcon = selectedIcon;
        this.iconGenerator = new MarkerIconFactory(context);
        this.iconGenerator.applyMarkerStyle(1);
    }

    @Override
    protected String getClusterText(int bucket) {
        // Only buckets below 10 show a plain count. Since getBucket returns 10 for a size of 10,
        // that cluster shows "10+", and a size of 9 shows "9".
        if (bucket < clusterSizes[0])
            return String.valueOf(bucket);
        return bucket + "+";
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<StopClusterItem> cluster, MarkerOptions markerOptions) {
        int bucket = getBucket(cluster);
        // A fresh icon bitmap is generated each time a cluster is rendered.
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(iconGenerator.createIcon(getClusterText(bucket)));
        markerOptions.icon(descriptor);
    }

    @Override
    protected void onBeforeClusterItemRendered(StopClusterItem item, MarkerOptions markerOptions) {
        boolean favourite = item.getStop().isFavourite();
        int direction = item.getStop().getDir();
        BitmapDescriptor marker;
        if (favourite) {
            marker = selectedIcon;
        } else if (!rotationSupported || direction < 0 || direction >= 360) {
            marker = defaultIcon;
        } else {
            Bitmap rotated = MarkerIconFactory.createPointerBitmap(rotatedBitmap, accentColor,
                    direction);
            marker = BitmapDescriptorFactory.fromBitmap(rotated);
        }
        // Favourites are not flat, so they stay upright as the map tilts or turns, and they sit at
        // z 0.5 above other stops at 0.1. All markers are anchored at their centre.
        markerOptions.icon(marker).flat(!favourite).zIndex(favourite ? 0.5f : 0.1f).anchor(0.5f, 0.5f);
    }

    // Rounds the cluster size down to the nearest bucket; small clusters keep their exact size.
    @Override
    protected int getBucket(Cluster<StopClusterItem> cluster) {
        // A size of 27 passes the first check and runs the loop: at i=0, 27 is not below 20; at
        // i=1, 27 is below 30, so 20 is returned and shown as "20+". Sizes of 1000 and up end the
        // loop and return 1000.
        int size = cluster.getSize();
        if (size <= clusterSizes[0]) {
            return size;
        }
        for (int i = 0; i < clusterSizes.length - 1; i++) {
            if (size < clusterSizes[i + 1]) {
                return clusterSizes[i];
            }
        }
        return clusterSizes[clusterSizes.length - 1];
    }
}
