/*
 * Holds the state of a route-search screen as observable values: camera position, loading flag,
 * origin and destination coordinates and labels, search radius and recent search timestamps, with
 * the camera, radius and timestamps seeded from AppPreferences. Reverse-geocode results are
 * written into the origin or destination label. Those subscriptions are gathered in one
 * CompositeDisposable that is released in onCleared. An autocomplete session token is created
 * lazily, and ending a session through resetSession, or clearing the model while a token exists,
 * records a timestamp that canSearch counts against a remote-config limit.
 */
package app.routes.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

import app.util.AppPreferences;
import app.util.RemoteConfig;
import app.util.RenotifyLiveData;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;

import io.reactivex.disposables.CompositeDisposable;

public class RouteSearchViewModel2 extends ViewModel {
    RenotifyLiveData<CameraPosition> cameraPosition;
    RenotifyLiveData<Boolean> loading;

    MutableLiveData<LatLng> originLatLng;
	MutableLiveData<LatLng> destinationLatLng;
	RenotifyLiveData<String> originText;
	RenotifyLiveData<String> destinationText;

    RenotifyLiveData<Integer> searchRadius;
	private final RenotifyLiveData<ArrayList<Long>> recentSearchTimes;
	private final CompositeDisposable placeRequests = new CompositeDisposable();
	AutocompleteSessionToken sessionToken;

	public RouteSearchViewModel2() {
	    cameraPosition = new RenotifyLiveData<>(AppPreferences.getMapCameraPosition());
	    loading = new RenotifyLiveData<>(false);

	    originLatLng = new MutableLiveData<>();
	    destinationLatLng = new MutableLiveData<>();
		originText = new RenotifyLiveData<>("");
		destinationText = new RenotifyLiveData<>("");
		searchRadius = new RenotifyLiveData<>(AppPreferences.getSearchRadiusValue());
		recentSearchTimes = new RenotifyLiveData<>(AppPreferences.getSearchTimestamps());
	}

	/**
	 * Selector 0 writes the origin label; every other value, not just 1, writes the destination
	 * label.
	 */
	private void setPlaceText(int typeIcon, String placeName) {
		(typeIcon == 0 ? originText : destinationText).setValue(placeName);
	}

	/**
	 * Prunes stale entries, appends the current time, then both publishes the list to observers
	 * and persists it through AppPreferences so the stored history matches the observed one.
	 */
	private void recordSearch() {
		ArrayList<Long> searches = recentSearchTimes.getValue();
		// Drop the timestamps older than one day
		for (Iterator<Long> iterator = searches.iterator(); iterator.hasNext(); ) {
			Long search = iterator.next();
			if (search < System.currentTimeMillis() - 86400000L) {
				iterator.remove();
			}
		}
		searches.add(System.currentTimeMillis());
		recentSearchTimes.setValue(searches);
		AppPreferences.setSearchTimestamps(searches);
	}

	/**
	 * Returns false whenever suggestions are disabled remotely, regardless of count; for example
	 * with a limit of 10 and 10 timestamps inside the window, the check fails. Pruning edits the
	 * observed list in place without calling setValue.
	 */
	boolean canSearch() {
		// The limit counts searches in the last 24 hours; entries older than that are dropped
		// first, so a day after the limit was reached searching is allowed again.
		for (Iterator<Long> iterator = recentSearchTimes.getValue().iterator(); iterator.hasNext(); ) {
			if (iterator.next() < System.currentTimeMillis() - 86400000L) {
				iterator.remove();
			}
		}
		return RemoteConfig.isSearchSuggestsEnabled() && recentSearchTimes.getValue().size() < RemoteConfig.getSearchSuggestsLimit();
	}

	void reverseGeocode(LatLng where, int which) {
		// Errors are swallowed, so a failed lookup leaves the current label unchanged; the
		// subscription is kept so onCleared can dispose it.
		placeRequests.add(UiUtils.reverseGeocode(where).subscribe(placeName -> setPlaceText(which, placeName), e -> {}));
	}

	/**
	 * The same token is returned on every call until resetSession clears it, so all autocomplete
	 * requests in between share one session.
	 */
	AutocompleteSessionToken getSessionToken() {
		if (sessionToken == null) {
			sessionToken = AutocompleteSessionToken.newInstance();
		}
		return sessionToken;
	}

	/**
	 * After this the next getSessionToken call creates a new token; each reset counts as one
	 * search toward the limit.
	 */
	void resetSession() {
		sessionToken = null;
		recordSearch();
	}

	@Override
	protected void onCleared() {
		// Only a session that actually obtained a token is recorded, so a screen closed without
		// searching costs nothing.
		if (sessionToken != null) {
			recordSearch();
		}
		placeRequests.dispose();
		super.onCleared();
	}
}
