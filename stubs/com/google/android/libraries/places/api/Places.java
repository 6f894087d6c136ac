// Stand-in for the Places SDK class Places: the client answers from the data file places.json beside it, not from Google's server.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Places {
    private static final String DATA_FILE = "/com/google/android/libraries/places/places.json";
    /** As many predictions as the service gives at most. */
    private static final int MAX_PREDICTIONS = 5;

    private static volatile String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) throw new IllegalArgumentException("API Key must not be null or empty.");
        // Any non-empty key is accepted and never read again; the SDK sends it with its requests,
        // so a bad key fails there instead.
        Places.apiKey = apiKey;
    }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) throw new IllegalStateException("Places must be initialized first.");
        return new DataFileClient(loadEntries());
    }

    private static List<Entry> loadEntries() {
        try (InputStream in = Places.class.getResourceAsStream(DATA_FILE)) {
            if (in == null) throw new IllegalStateException("missing " + DATA_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            List<Entry> entries = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                entries.add(new Entry(array.getJSONObject(i)));
            }
            return entries;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
    }

    private static final class Entry {
        final String id;
        final String name;
        final String area;
        final String country;
        final List<String> types = new ArrayList<>();
        final LatLng latLng;

        Entry(JSONObject json) throws JSONException {
            id = json.getString("id");
            name = json.getString("name");
            area = json.getString("area");
            country = json.getString("country");
            JSONArray typeArray = json.getJSONArray("types");
            for (int i = 0; i < typeArray.length(); i++) {
                types.add(typeArray.getString(i));
            }
            latLng = new LatLng(json.getDouble("lat"), json.getDouble("lng"));
        }
    }

    private static final class DataFileClient implements PlacesClient {
        private final List<Entry> entries;

        DataFileClient(List<Entry> entries) {
            this.entries = entries;
        }

        /** Places whose name or area contains the query (any case), inside the restriction, in the countries, of the type. */
        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
            String query = request.getQuery() == null ? "" : request.getQuery().trim().toLowerCase(Locale.ROOT);
            RectangularBounds restriction = request.getLocationRestriction() instanceof RectangularBounds
                    ? (RectangularBounds) request.getLocationRestriction() : null;
            LatLngBounds bounds = restriction == null ? null
                    : new LatLngBounds(restriction.getSouthwest(), restriction.getNortheast());
            String type = request.getTypeFilter() == null ? null : request.getTypeFilter().name().toLowerCase(Locale.ROOT);
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (Entry entry : entries) {
                if (query.isEmpty() || predictions.size() == MAX_PREDICTIONS) break;
                // A plain case-folded substring test on "name, area", with results in data-file
                // order; the Places service ranks and matches far more loosely.
                if (!(entry.name + ", " + entry.area).toLowerCase(Locale.ROOT).contains(query)) continue;
                if (bounds != null && !bounds.contains(entry.latLng)) continue;
                if (!request.getCountries().isEmpty() && !containsIgnoreCase(request.getCountries(), entry.country)) continue;
                if (type != null && !entry.types.contains(type)) continue;
                predictions.add(AutocompletePrediction.builder(entry.id)
                        .setPrimaryText(entry.name)
                        .setSecondaryText(entry.area)
                        .build());
            }
            return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
        }

        /** The place with the request's id; only the asked-for fields are filled in. */
        @Override
        public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
            for (Entry entry : entries) {
                if (!entry.id.equals(request.getPlaceId())) continue;
                Place.Builder place = Place.builder();
                // Only LAT_LNG is ever filled; a requested NAME is dropped, while the SDK returns
                // every field that was asked for.
                if (request.getPlaceFields().contains(Place.Field.LAT_LNG)) place.setLatLng(entry.latLng);
                return Tasks.forResult(FetchPlaceResponse.newInstance(place.build()));
            }
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND: " + request.getPlaceId())));
        }

        private static boolean containsIgnoreCase(List<String> values, String value) {
            for (String candidate : values) {
                if (candidate.equalsIgnoreCase(value)) return true;
            }
            return false;
        }
    }
}
