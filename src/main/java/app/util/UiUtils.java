/*
 * Static helpers for the app's screens: keyboard, toasts, window flags, map and location prompts,
 * settings intents, list conversions, bitmap markers, geocoding, hashing, screen metrics and a
 * server clock offset. The only shared state is serverTimeOffset. syncServerTime writes it from
 * HTTP responses, and currentServerTime and requestTimestamp read it, so timestamps follow local
 * time until a response carrying the timestamp header has been synced. Several helpers fall back
 * to the application instance when given a null context, so they work outside an activity.
 */
package app.util;

import retrofit2.Response;

import res.StringRes;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import androidx.collection.LongSparseArray;

import ua.in.citybus.CityBusApplication;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly.
 */
abstract public class UiUtils {
	/**
	 * Milliseconds added to the local clock to approximate server time; zero is also treated as
	 * "not yet set" by syncServerTime.
	 */
	private static long serverTimeOffset;

	public static void hideKeyboard(View v) {
		if (v != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}

	public static boolean isTargetCountry(Context context) {
		String countryCode = getCountryCode(context);

		// Comparing against the literals handles a null country code, which gives false.
		return "pl".equals(countryCode) || "md".equals(countryCode) || "ro".equals(countryCode);
	}

	public static void locateCurrentPosition(FragmentActivity activity, GoogleMap mapController) {
		if (activity != null && mapController != null) {
			// Uses the last known fix, not a fresh one, so the result can be null even when
			// location is on; that case shows a toast and prompts to enable location.
			LocationServices.getFusedLocationProviderClient(activity).getLastLocation().addOnCompleteListener(task -> {
				if (task.isSuccessful() && task.getResult() != null) {
					Location location = task.getResult();

					mapController.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
				} else {
					showCenteredToast(activity, activity.getString(StringRes.location_unavailable), Toast.LENGTH_SHORT);

					ensureLocationEnabled(activity);
				}
			});
		}
	}

	public static void openAppSettings(Context context) {
		try {
			// Opens this app's own details page; the new-task flag lets a non-activity context
			// start it.
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + CityBusApplication.getInstance().getPackageName()));

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Falls back to the list of all apps when no activity handles the details page; this
			// second start is not guarded.
			Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

			context.startActivity(intent);
		}
	}

	/**
	 * Only the fullscreen bit changes; other system UI flags already set on the decor view are
	 * kept by the OR and AND-NOT masks.
	 */
	public static void setFullscreen(Window window, boolean fullscreen) {
		int uiOptions = window.getDecorView().getSystemUiVisibility();

		if (fullscreen) {
			uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		} else {
			uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		window.getDecorView().setSystemUiVisibility(uiOptions);
	}

	public static void showCenteredToast(@NonNull Context context, @NonNull String message, int duration) {
		Toast toast = Toast.makeText(context, message, duration);

		// Before Android R a text toast exposes its default view, whose message TextView can be
		// centered; from R on only the plain toast is shown.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			View view = toast.getView();

			if (view != null) {
				TextView text = view.findViewById(android.R.id.message);

				if (text != null) {
					text.setGravity(Gravity.CENTER);
				}
			}
		}

		toast.show();
	}

	public static void setLightStatusBar(Window window, boolean light) {
		new androidx.core.view.WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(light);
	}

	/**
	 * Asks for fine and coarse location; either one granted is enough for the callers.
	 */
	public static void requestLocationPermission(android.app.Activity activity) {
		// Request code 1 is what the activity's permission result callback receives.
		androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
	}

	/**
	 * A tap on an empty route list starts a data update of the selected city, which brings its routes.
	 */
	public static void handleNoRoutesClick(Context context) {
		showCenteredToast(context, context.getString(StringRes.routes_data_updating), Toast.LENGTH_SHORT);
		CityBusApplication.getInstance().startDataUpdate(500, true);
	}

	public static void showKeyboard(View v) {
		if (v != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				inputMethodManager.showSoftInput(v, 0);
			}
		}
	}

	/**
	 * Response time is the server's millisecond timestamp from the header; Long.parseLong throws
	 * if the header is not numeric.
	 */
	public static <T> void syncServerTime(Response<T> response) {
		String responseTime = response.headers().get("Current-Timestamp");

		if (responseTime != null) {
			long curTime = Long.parseLong(responseTime);
			// Round trip in milliseconds, from the OkHttp send and receive times of the raw
			// response.
			long roundTime = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();
			long diff = curTime - System.currentTimeMillis();

			// Slow responses (round trip of 1200 ms or more) are ignored unless the server is
			// ahead by more than the round trip.
			if (roundTime >= 1200 && diff <= roundTime) {
				return;
			}

			// Half the round trip is added as the estimated travel time, e.g. server 10000, local
			// 9000, round trip 400 gives 1000 + 200 = 1200.
			diff += roundTime / 2;

			// The offset is replaced only when unset or moved by more than 600 ms, so small jitter
			// between responses does not shift it.
			if (serverTimeOffset == 0 || Math.abs(serverTimeOffset - diff) > 600) { // milliseconds
				serverTimeOffset = diff;
			}
		}
	}

	public static Context createLocalizedContext(Context context, Locale locale) {
		// This also changes the JVM-wide default locale, which affects later formatting everywhere
		// in the process.
		Locale.setDefault(locale);

		Configuration config = new Configuration();

		config.setLocale(locale);

		return context.createConfigurationContext(config);
	}

	public static ArrayList<Long> toLongList(long[] list) {
		ArrayList<Long> result = new ArrayList<>(list.length);

		for (long value : list) {
			result.add(value);
		}

		return result;
	}

	/**
	 * Returns null, not an empty list, for null input; keys are dropped and values keep index
	 * order.
	 */
	public static <C> List<C> toList(@Nullable LongSparseArray<C> longSparseMap) {
		List<C> result = null;

		if (longSparseMap != null) {
			result = new ArrayList<>(longSparseMap.size());

			for (int i = 0; i < longSparseMap.size(); i++) {
				C value = longSparseMap.valueAt(i);

				result.add(value);
			}
		}

		return result;
	}

	public static List<Integer> toIntegerList(int[] list) {
		List<Integer> result = new ArrayList<>(list.length);

		for (int value : list) {
			result.add(value);
		}

		return result;
	}

	/**
	 * Sizes are scaled by screen density, e.g. 24 by 32 at density 2.0 becomes a 48 by 64 pixel
	 * bitmap.
	 */
	public static BitmapDescriptor createMarkerIcon(Drawable drawable, int intrinsicWidth, int intrinsicHeight) {
		float scale = getDensity(null);
		Bitmap bitmap = drawableToBitmap(drawable, (int) (intrinsicWidth * scale), (int) (intrinsicHeight * scale));

		BitmapDescriptor result = BitmapDescriptorFactory.fromBitmap(bitmap);

		// The bitmap is recycled right after the descriptor is built and must not be used
		// afterwards.
		bitmap.recycle();

		return result;
	}

	public static Bitmap drawableToBitmap(Drawable drawable, int intrinsicWidth, int intrinsicHeight) {
		Bitmap result = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);

		drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
		drawable.draw(new Canvas(result));

		return result;
	}

	/**
	 * Both bounds are inclusive: center 5.0 with epsilon 0.5 accepts 4.5 through 5.5.
	 */
	static boolean isWithinTolerance(double value, double centerPoint, double epsilon) {
		return (centerPoint - epsilon) <= value && value <= (centerPoint + epsilon);
	}

	public static void ensureLocationEnabled(FragmentActivity activity) {
		// Checks whether device settings can satisfy high-accuracy updates every 10 seconds.
		LocationRequest locationRequest = LocationRequest.create();

		locationRequest.setInterval(10 * 1000); // Milliseconds
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

		LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build()).addOnFailureListener(exception -> {
			// Only resolvable failures show the system dialog; its outcome reaches the activity's
			// result callback with request code 5001, and other failures are ignored.
			if (exception instanceof ResolvableApiException) {
				try {
					((ResolvableApiException) exception).startResolutionForResult(activity, 5001);
				} catch (IntentSender.SendIntentException e) {
					// Don't care
				}
			}
		});
	}

	public static Spanned fromHtmlCompat(String html) {
		// API 24 is where the flags overload was added; older devices use the deprecated
		// single-argument call.
		if (Build.VERSION.SDK_INT >= 24) {
			return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		} else {
			@SuppressWarnings("deprecation") Spanned result = Html.fromHtml(html);

			return result;
		}
	}

	public static Observable<String> reverseGeocode(LatLng latLng) {
		// The Geocoder is created on the calling thread; the lookup runs on the IO scheduler and
		// the result arrives on the main thread.
		Geocoder geocoder = new Geocoder(CityBusApplication.getInstance());

		return Observable.fromCallable(() -> {
			List<Address> addresses;

			try {
				addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
			} catch (Exception e) {
				// A failed lookup becomes an empty list, which the filter drops, so the observable
				// completes without emitting.
				addresses = new ArrayList<>();
			}

			return addresses;
		}).filter(addresses -> !addresses.isEmpty()).map(addresses -> {
			String result = addresses.get(0).getAddressLine(0);

			return result == null ? "" : result;
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	public static long requestTimestamp(String url) {
		// Pairs the server-adjusted time with the URL through AppPreferences.withCheckDigits.
		return AppPreferences.withCheckDigits(currentServerTime(), url);
	}

	public static long currentServerTime() {
		return System.currentTimeMillis() + serverTimeOffset;
	}

	public static String formatDate(String format, long date) {
		try {
			// A date of 0 means now; a bad pattern makes SimpleDateFormat throw, which yields "-".
			return new SimpleDateFormat(format, Locale.UK).format(date == 0 ? Calendar.getInstance().getTime() : new Date(date));
		} catch (Exception ignored) {
			return "-";
		}
	}

	public static String getScreenSize() {
		WindowManager windowManager = (WindowManager) CityBusApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);

		Display display = windowManager.getDefaultDisplay();

		Point screenSize = new Point();

		// Real size includes system bars, giving a string such as "1080*2340".
		display.getRealSize(screenSize);

		return screenSize.x + "*" + screenSize.y;
	}

	/**
	 * SHA-512 hex digest of the message, salted with the package name.
	 */
	public static String sha512Hex(String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-512");

			// The digest is seeded with the package-name bytes before the message, so equal
			// messages hash differently than a plain SHA-512.
			md.update("ua.in.citybus.mykolayiv".replace(".debug", "").getBytes("UTF-8"));
			byte[] mdbytes = md.digest(message.getBytes("UTF-8"));

			//convert the byte to hex format
			StringBuilder sb = new StringBuilder();

			for (byte mdbyte : mdbytes) {
				// Adding 0x100 and dropping the first digit keeps a leading zero: byte 0x0a gives
				// 266, "10a", then "0a".
				sb.append(Integer.toString((mdbyte & 0xff) + 0x100, 16).substring(1));
			}

			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();

			return null;
		}
	}

	/**
	 * Sums each view's x offset up the parent chain and stops when the parent is the root view, so
	 * the root's own position is excluded; each parent is assumed to be a View.
	 */
	public static float getAbsoluteX(View view) {
		if (view.getParent() == view.getRootView()) {
			return view.getX();
		} else {
			return view.getX() + getAbsoluteX((View) view.getParent());
		}
	}

	public static float getAbsoluteY(View view) {
		if (view.getParent() == view.getRootView()) {
			return view.getY();
		} else {
			return view.getY() + getAbsoluteY((View) view.getParent());
		}
	}

	public static int getResourceId(@Nullable Context context, String name, String type) {
		if (context == null) {
			context = CityBusApplication.getInstance();
		}

		// getIdentifier returns 0 when no resource matches the name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static float getDensity(@Nullable Context context) {
		if (context == null) {
			context = CityBusApplication.getInstance();
		}

		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();

		return metrics.density;
	}

	public static int getStatusBarHeight() {
		CityBusApplication app = CityBusApplication.getInstance();
		Resources resources = app.getResources();
		// The platform's own dimension is looked up by name; 0 is returned if the device has none.
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");

		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}

		return 0;
	}

	/**
	 * How far the map's top panels are pushed down: the status bar they are drawn under.
	 */
	public static int getPanelOffset() {
		return getStatusBarHeight();
	}

	public static boolean isNetworkAvailable(Context context) {
		android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network both count as offline.
		android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Return the current country code.
	 *
	 * @return Country code from the network if telephony is available, otherwise from the locale in lower-case.
	 */
	public static String getCountryCode(Context context) {
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			// The network ISO code can be empty when the device is not registered on a network.
			return telephonyManager.getNetworkCountryIso();
		} else {
			// Locale country codes are upper case, so "PL" becomes "pl" to match the network form.
			return context.getResources().getConfiguration().locale.getCountry().toLowerCase();
		}
	}

	public static float getScreenWidthDp(Context context) {
		DisplayMetrics metrics;

		if (context == null) {
			metrics = new DisplayMetrics();

			WindowManager windowManager = (WindowManager) CityBusApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);

			windowManager.getDefaultDisplay().getMetrics(metrics);
		} else {
			metrics = context.getResources().getDisplayMetrics();
		}

		float density = metrics.density;

		// Width in density-independent pixels, e.g. 1080 px at density 2.625 is about 411.4.
		return metrics.widthPixels / density;
	}
}
