package app.stops;

import V3.b_2;

import Y1.c_2;

import a2.n_2;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import app.util.AppPreferences;
import app.util.MarkerIconFactory;

import res.ColorRes;

import ua.in.citybus.model.Stop;

class StopClusterRenderer extends b_2<StopClusterRenderer.StopClusterItem> {

    static class StopClusterItem implements T3.b_2 {
        final Stop stop;

        StopClusterItem(Stop stop) {
            this.stop = stop;
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public String a() {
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

    private final a2.b_2 defaultIcon;
    private final a2.b_2 selectedIcon;
    private final MarkerIconFactory iconGenerator;
    private final Bitmap rotatedBitmap;
    private final int accentColor;
    private final boolean rotationSupported;
    /**
     * Ascending thresholds used by z to round cluster sizes down; the first entry also decides
     * where labels switch from exact counts to the "+" form.
     */
    private final int clusterSizes[] = new int[]{10, 20, 30, 40, 50, 75, 100, 150, 200, 300, 400, 500, 750, 1000,};

    StopClusterRenderer(Context context, c_2 map,
                        T3.c_2<StopClusterItem> clusterManager, Bitmap rotatedBitmap,
                        a2.b_2 defaultIcon, a2.b_2 selectedIcon) {
        super(context, map, clusterManager);
        this.rotationSupported = AppPreferences.isShowStopsHeading();
        this.accentColor = ContextCompat.getColor(context, ColorRes.accent);
        this.rotatedBitmap = rotatedBitmap;
        this.defaultIcon = defaultIcon;
        this.selectedIcon = selectedIcon;
        this.iconGenerator = new MarkerIconFactory(context);
        this.iconGenerator.applyMarkerStyle(1);
    }

    @Override
    protected String A(int bucket) {
        if (bucket < clusterSizes[0])
            return String.valueOf(bucket);
        return bucket + "+";
    }

    @Override
    protected void G(T3.a_2<StopClusterItem> cluster, n_2 markerOptions) {
        int bucket = z(cluster);
        a2.b_2 descriptor = a2.c_2.a(iconGenerator.createIcon(A(bucket)));
        markerOptions.N(descriptor);
    }

    @Override
    protected void F(StopClusterItem item, n_2 markerOptions) {
        // Favourite stops always use the selected icon and are never rotated.
        boolean virtual = item.getStop().isFavourite();
        int direction = item.getStop().getDir();
        a2.b_2 marker;
        if (virtual) {
            marker = selectedIcon;
        } else if (!rotationSupported || direction < 0 || direction >= 360) {
            marker = defaultIcon;
        } else {
            Bitmap rotated = MarkerIconFactory.createPointerBitmap(rotatedBitmap, accentColor,
                    direction);
            marker = a2.c_2.a(rotated);
        }
        // Favourites are not flat, so they stay upright while the map tilts, and get the higher
        // z-index. The anchor sits at the icon centre.
        markerOptions.N(marker).r(!virtual).W(virtual ? 0.5f : 0.1f).f(0.5f, 0.5f);
    }

    // Rounds the cluster size down to the nearest bucket; small clusters keep their exact size.
    @Override
    protected int z(T3.a_2<StopClusterItem> cluster) {
        int size = cluster.b();
        // Sizes up to 10 are returned as-is. A size of 10 therefore gives bucket 10, labelled
        // "10+".
        if (size <= clusterSizes[0]) {
            return size;
        }
        // Returns the largest threshold not above the size: 37 gives 30 and 760 gives 750.
        // Anything from 1000 up gives 1000.
        for (int i = 0; i < clusterSizes.length - 1; i++) {
            if (size < clusterSizes[i + 1]) {
                return clusterSizes[i];
            }
        }
        return clusterSizes[clusterSizes.length - 1];
    }
}
