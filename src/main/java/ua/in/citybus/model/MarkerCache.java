/*
 * Draws route marker bitmaps through one shared MarkerIconFactory and keeps each drawn variant.
 * getMarkerBitmap applies the route's stored style index before drawing a missing bitmap.
 * updateIndex and evict recycle and drop every flag variant of a route, so the next request draws
 * it afresh.
 */
package ua.in.citybus.model;

import android.graphics.Bitmap;

import androidx.collection.LongSparseArray;

import app.util.MarkerIconFactory;

import ua.in.citybus.CityBusApplication;

/**
 * Caches marker bitmaps and style indices per route.
 */
public class MarkerCache {
    private final LongSparseArray<Integer> indexCache = new LongSparseArray<>();
    private final LongSparseArray<Bitmap> bitmapCache = new LongSparseArray<>();
    private final MarkerIconFactory iconFactory;

    public MarkerCache() {
        iconFactory = new MarkerIconFactory(CityBusApplication.getInstance());
    }

    /**
     * An unknown route gives an empty label. An extended two-character name gets a leading space,
     * so "5A" becomes " 5A".
     */
    private String buildLabel(Long routeId, boolean hasExtendedNumber) {
        Route route = CityBusApplication.getInstance().getCityRouteRepository().getRoute(routeId);
        String name = (route == null) ? "" : route.getNameForDisplay(hasExtendedNumber);
        if (hasExtendedNumber && (name.length() == 2)) {
            name = " " + name;
        }
        return name;
    }

    public Bitmap getMarkerBitmap(long id, boolean hasExtendedNumber, boolean lowAccuracy) {
        // Each flag adds its own offset, giving a route four keys; for id 42 they are 42, 100042,
        // 200042 and 300042 (both flags). evict and updateIndex depend on this layout when they
        // step i from 0 to 3.
        long cacheIndex = id + (hasExtendedNumber ? 100_000 : 0) + (lowAccuracy ? 200_000 : 0);
        Bitmap bitmap = bitmapCache.get(cacheIndex);
        if (bitmap == null) {
            // Apply the route's style index before drawing the icon
            Integer divisor = indexCache.get(id, -1);
            iconFactory.applyMarkerStyle(divisor);
            if (lowAccuracy) {
                bitmap = iconFactory.createIconWithColor(buildLabel(id, hasExtendedNumber), 0xFFFFF59D);
            } else {
                bitmap = iconFactory.createIcon(buildLabel(id, hasExtendedNumber));
            }
            bitmapCache.put(cacheIndex, bitmap);
            return bitmap;
        } else {
            return bitmap;
        }
    }

    public MarkerIconFactory getIconFactory() {
        return iconFactory;
    }

    /**
     * Bitmaps handed out earlier for this route are recycled here, so callers must not keep
     * drawing them after this call.
     */
    public void evict(long id) {
        indexCache.remove(id);
        for (int i = 0; i <= 3; i++) {
            long cacheIndex = id + (100_000 * i);
            Bitmap bitmap = bitmapCache.get(cacheIndex);
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmapCache.remove(cacheIndex);
        }
    }

    public void updateIndex(final Long routeId, final int index) {
        Integer oldIndex = indexCache.get(routeId, -1);
        if (oldIndex != index) {
            indexCache.put(routeId, index);
            // Cached bitmaps depend on the style index, so drop all variants of this route
            for (int i = 0; i <= 3; i++) {
                Bitmap bitmap = bitmapCache.get(routeId + (100_000 * i));
                if (bitmap != null) {
                    bitmap.recycle();
                }
                bitmapCache.remove(routeId + (100_000 * i));
            }
        }
    }
}
