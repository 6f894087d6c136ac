package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.net.InetAddress;

/**
 * Detects ad blockers by installed packages, host resolution and the hosts file.
 */
@SuppressWarnings("resource")
public class AdBlockDetector {
	private static final String[] adBlockAppPackages = {
		"com.adguard.android",
		"org.adblockplus.android",
		"de.ub0r.android.adBlock",
		"com.bigtincan.android.adfree",
		"eu.faircode.netguard",
		"org.adaway",
		"org.czzsunset.adblock",
		"com.pasvante.adblocker",
		"com.perlapps.MyInternetSecurity",
		"net.xdevelop.adblocker_t",
		"net.xdevelop.adblocker",
		"com.jrummy.apps.ad.blocker",
		"com.atejapps.advanishlite",
		"com.atejapps.advanish",
		"pl.adblocker.free",
		"de.resolution.blockit",
		"org.jak_linux.dns66",
	};
	// ad hosts checked for resolving to a local address
	private static final String[] adBlockHosts = {
		"a.admob.com", "mm.admob.com", "p.admob.com", "r.admob.com",
		"mmv.admob.com"
	};
	private static final String[] hostsFiles = {
		"/etc/hosts",
		"/system/etc/hosts",
		"/data/data/hosts"
	};
	private static final String[] adMarkers = {
		"admob", "amazon-adsystem"
	};
	private WeakReference<Context> contextRef;
	// the host resolution check is off unless enabled here
	private boolean resolveHostsEnabled = false;

	public AdBlockDetector(Context c) {
		contextRef = new WeakReference<>(c);
	}

	/**
	 * How an ad blocker was detected.
	 */
	private enum DetectionMethod {
		NONE,
		BY_HOSTS_FILE,
		BY_APP_NAME,
		BY_HOST_RESOLUTION
	}

	/**
	 * Details of what triggered the detection.
	 */
	public static class Result {
		public DetectionMethod method;
		public String matchedValue;
		public String detail;
	}

	static boolean runDetection(AdBlockDetector detector, Result result) {
		return detector.detect(result);
	}

	/**
	 * Checks installed apps, then (if enabled) host resolution, then the hosts file.
	 *
	 * @return true if an ad blocker was detected
	 */
	private boolean detect(Result r) {
		// drop matched value to init state
		if (r != null) {
			// Fields are reset so a reused Result never carries values from an earlier run. App
			// matches leave detail empty.
			r.method = DetectionMethod.NONE;
			r.matchedValue = "";
			r.detail = "";
		}

		// The checks short-circuit, so the first match decides which method and values are
		// reported.
		return checkInstalledApps(r) ||
			   (resolveHostsEnabled && checkAdHosts(r)) ||
			   checkHostsFile(r);
	}

	/**
	 * check apps installed on the device
	 *
	 * @return true if found
	 */
	private boolean checkInstalledApps(Result r) {
		boolean ret = false;

		if (contextRef != null) {
			for (String adBlockApp : adBlockAppPackages) {
				if (isPackageInstalled(adBlockApp)) {
					if (r != null) {
						r.method = DetectionMethod.BY_APP_NAME;
						r.matchedValue = adBlockApp;
					}

					ret = true;

					break;
				}
			}
		}

		return ret;
	}

	/**
	 * trying to resolve ad hosts
	 *
	 * @return true if a host resolved to a local address
	 */
	private boolean checkAdHosts(Result r) {
		boolean ret = false;

		for (String adHost : adBlockHosts) {
			String resolvedHost = resolveHost(adHost);

			if (resolvedHost != null) {
				ret = true;

				if (r != null) {
					r.method = DetectionMethod.BY_HOST_RESOLUTION;
					r.matchedValue = adHost;
					r.detail = resolvedHost;
				}

				break;
			}
		}

		return ret;
	}

	/**
	 * Checks the first readable hosts file for lines containing ad markers.
	 *
	 * @return true if found
	 */
	private boolean checkHostsFile(Result r) {
		boolean ret = false;

		File f = null;

		for (String hostsFile : hostsFiles) {
			f = new File(hostsFile);

			if (f.canRead()) {
				break;
			}
		}

		// If no file is readable, f is the last candidate, which fails canRead, so the scan is
		// skipped.
		if (f != null && f.canRead()) {
			try (BufferedReader br = new BufferedReader(new FileReader(f))) {
				String line;

				while ((line = br.readLine()) != null) {
					line = line.trim();

					// skip empty lines and comments
					if (line.length() > 0 && line.charAt(0) != '#') {
						for (String adMarker : adMarkers) {
							// This is a substring match, so any non-comment line containing a
							// marker counts, not only exact host names.
							if (line.contains(adMarker)) {
								// we have a line with the tag
								ret = true;

								if (r != null) {
									r.method = DetectionMethod.BY_HOSTS_FILE;
									r.matchedValue = f.getAbsolutePath();
									r.detail = line;
								}

								break;
							}
						}

						if (ret) {
							break;
						}
					}
				}
			} catch (Exception ignored) {
			}
		}

		return ret;
	}

	/**
	 * resolve host by name
	 *
	 * @return the address if the host resolves to a local address, null otherwise
	 */
	private String resolveHost(String host) {
		String ret = null;

		try {
			// Does a network lookup, so it must run off the main thread, as DetectTask does. A
			// name that fails to resolve counts as not blocked.
			InetAddress addr = InetAddress.getByName(host);

			if (addr != null && (addr.isAnyLocalAddress() || addr.isLinkLocalAddress() || addr.isLoopbackAddress())) {
				ret = addr.getHostAddress();
			}
		} catch (Exception ignored) {
		}

		return ret;
	}

	private boolean isPackageInstalled(String packageName) {
		boolean ret = false;

		try {
			// Once the context has been collected, every package reads as not installed.
			Context c = contextRef.get();

			if (c != null) {
				ret = c.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES) != null;
			}
		} catch (Exception ignored) {
			// the package is not found.
		}

		return ret;
	}

	public interface Callback {
		void onResult(boolean result, Result report);
	}

	/**
	 * Runs the detection off the main thread.
	 */
	private class DetectTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The callback is held weakly, so the caller must keep its own reference or the result is
		 * silently dropped.
		 */
		private WeakReference<Callback> callbackRef;
		private Result result;

		DetectTask(Callback callback) {
			callbackRef = new WeakReference<>(callback);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				this.result = new Result();

				return runDetection(AdBlockDetector.this, this.result);
			} catch (Throwable t) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread after detection finishes.
			Callback callback = callbackRef.get();

			if (callback != null && result != null) {
				callback.onResult(result.booleanValue(), this.result);
			}
		}
	}

	public void detectAsync(Callback callback) {
		new DetectTask(callback).execute();
	}
}
