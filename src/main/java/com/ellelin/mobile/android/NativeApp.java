/*
 * Bridges a native engine library to the Android platform through static methods only, so all
 * state lives in static fields. Loading the class loads the library; init must then run once with
 * the activity before most other methods, because they read the context, preferences, players,
 * executor and runners that it fills in. Lifecycle, frame, input and network events flow from Java
 * into native methods, often posted through the rendering thread runner, while the native side
 * calls back into the file, preference, HTTP, sound and device-info helpers here. Errors are
 * reported to a log server, and some error paths also open a crash report screen and kill the
 * process.
 */
package com.ellelin.mobile.android;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.network.RequestExecutor;
import com.ellelin.mobile.android.sound.AndroidMusicPlayer;
import com.ellelin.mobile.android.sound.AndroidSoundPlayer;
import com.ellelin.mobile.network.HttpRequest;
import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.HttpResponseHandler;
import com.ellelin.mobile.network.NetworkStateListener;
import com.ellelin.mobile.security.Base64;
import com.ellelin.mobile.sound.Music;
import com.ellelin.mobile.sound.Sound;
import com.ellelin.mobile.utils.BaseEncryptionFlow;
import com.ellelin.mobile.utils.JavaSampler;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.ellelin.mobile.utils.StreamUtils;
import com.ellelin.mobile.utils.Toaster;
import com.ellelin.mobile.utils.compress.AndroidCompressor;
import com.ellelin.mobile.utils.compress.AndroidDecompressor;
import com.ellelin.mobile.utils.input.InputListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class NativeApp {

	/**
	 * Must match the native library's file name without its "lib" prefix and ".so" suffix.
	 */
	private static final String VIZORNATIVE = "vizornative";

	private static AndroidMusicPlayer musicPlayer;
	private static AndroidSoundPlayer soundPlayer;
	private static NativeAndroidActivity context;
	private static BroadcastReceiver networkStateReceiver;
	private static ConnectivityManager connectivityManager;
	private static AndroidSoftKeyboard softKeyboard;
	private static AndroidPreferences preferences;
	private static RenderingThreadRunner renderingThreadRunner;
	private static RequestExecutor requestExecutor;

	/**
	 * Threshold in milliseconds used by callDraw and callUpdate; with the default 0, any frame
	 * taking 1 ms or more is toasted.
	 */
	public static long longOperationThreshold = 0;
	/**
	 * Running total in nanoseconds of time spent in loadResource, loadData and saveData;
	 * callUpdate resets it at the start of each update.
	 */
	public static long ioDelta = 0;
	/**
	 * Built without a context until init replaces it, so toasts raised before init go to this
	 * context-less instance.
	 */
	public static Toaster toaster = new Toaster(null);
	/**
	 * Cached connectivity flag read by isNetworkAvailable; set in init and refreshed by the
	 * broadcast receiver on each connectivity change.
	 */
	private static boolean internetConnectionActive = false;
	/**
	 * Stays "unknown" until canvasCreated asks the native side, so log tags written before then
	 * carry that prefix.
	 */
	private static String libraryAbi = "unknown";

	/**
	 * Keyed by the native handle passed to subscribe; a second subscribe with the same handle
	 * replaces the earlier listener.
	 */
	private static final Map<Integer, NetworkStateListener> networkStateListeners = new ConcurrentHashMap<>();

	/**
	 * One core and one maximum thread with an unbounded queue, so saveData writes run one at a
	 * time in the order they were submitted.
	 */
	@Deprecated
	private static final ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 10000,
			TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());

	static {
		// The library must be loaded before onClassLoad, since every native method is resolved
		// from it.
		System.loadLibrary(VIZORNATIVE);
		onClassLoad();
	}

	public static void init(NativeAndroidActivity activity, AndroidPreferences prefs,
									   AndroidSoundPlayer sp, AndroidMusicPlayer mp) {
		// The native side is told first, before any Java field below is assigned.
		onInit();
		context = activity;
		soundPlayer = sp;
		musicPlayer = mp;
		preferences = prefs;
		softKeyboard = new AndroidSoftKeyboard(context);
		renderingThreadRunner = new RenderingThreadRunner();
		connectivityManager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);

		// Read once up front so isNetworkAvailable is correct before the first connectivity
		// broadcast arrives.
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		internetConnectionActive = (activeNetwork != null) && activeNetwork.isConnected();
		networkStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
				internetConnectionActive = (activeNetwork != null) && activeNetwork.isConnected();
				// Subscribe and unsubscribe may run on another thread while this loop iterates: the
				// concurrent map's values stay safe to walk.
				for (NetworkStateListener listener : networkStateListeners.values()) {
					// The flag was just refreshed above, so every listener in one broadcast
					// receives the same state.
					if (isNetworkAvailable()) {
						listener.onConnectionEstablished();
					} else {
						listener.onConnectionLost();
					}
				}
			}
		};
		context.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		com.ellelin.mobile.network.Configuration.Builder configurationBuilder =
				new com.ellelin.mobile.network.Configuration.Builder();
		// Every HTTP request made through requestExecutor uses this secure configuration.
		configurationBuilder.secure();
		requestExecutor = new RequestExecutor(configurationBuilder.build());


		byte[] crashReportData = null;
		boolean privateMemory = true;
		// A crash log stored in private memory by an earlier run is read without decryption and
		// sent to the log server.
		if (fileExists("error_log", privateMemory)) {
			crashReportData = NativeApp.loadData("error_log", true, false);
		}

		if (crashReportData != null) {
			new ServerLogErrorRequest(NativeApp.getSharedPrefsString("USER", "not registered"),
					"Sending stored error log.", new String(crashReportData), null).send();
		}

		// Only now does the toaster get a context; context-less toasts are used up to this point.
		toaster = new Toaster(context);
		// Registered on the application context, so memory callbacks keep arriving as long as the
		// application lives.
		context.getApplicationContext().registerComponentCallbacks(componentCallbacks);
	}

	/**
	 * Memory pressure handling: every trim level is treated the same as low memory.
	 */
	private static ComponentCallbacks2 componentCallbacks = new ComponentCallbacks2() {
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
		}

		@Override
		public void onLowMemory() {
			// Logs available memory and the system's low-memory threshold before notifying the
			// native side.
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			AndroidLog.forClass(NativeApp.class).debug("low memory", "Triggered. Avail {}, threshold {}.", memoryInfo.availMem, memoryInfo.threshold);
			// The native handler is run through a rendering thread runner instead of being called
			// on the callback's thread.
			new RenderingThreadRunner().run(new Runnable() {
				@Override
				public void run() {
					NativeApp.onLowMemory();
				}
			});
		}

		@Override
		public void onTrimMemory(int level) {
			// Ignores level, so even mild trim requests reach the native low-memory handler.
			onLowMemory();
		}
	};

	public static native void onInit();

	public static void suspend() {
		onSuspend();
	}

	public static void resume() {
		onResume();
	}

	public static void pause() {
		onPause();
	}

	public static void canvasCreated(int w, int h, int dpi, float density) {
		onCanvasCreated(w, h, dpi, density);
		// The ABI string is fetched only after the native canvas is created, and logMessage
		// prefixes every tag with it.
		libraryAbi = getLibraryAbi();
	}

	public static void canvasSizeChanged(int width, int height) {
		onCanvasSizeChanged(width, height);
	}

	public static void start() {
		onStart();
	}

	public static void stop() {
		onStop();
	}

	public static void draw() {
		onDraw();
	}

	public static void update() {
		onUpdate();
	}

	public static void performGC() {
		callPerformGc();
	}

	public static void unpause() {
		onUnpause();
	}

	public static void performGc() {
		// Times one native GC call and toasts only when it takes at least 1 ms.
		long ts = System.nanoTime();
		NativeApp.callPerformGc();
		long te = System.nanoTime();
		long millis = TimeUnit.NANOSECONDS.toMillis(te - ts);
		if (millis > 0) {
			NativeApp.toaster.toast(Toaster.ToastLevel.gc,
					"GC takes " + millis + " ms");
		}
	}

	public static void callDraw() {
		long ts = System.nanoTime();
		NativeApp.onDraw();
		long te = System.nanoTime();
		long millis = TimeUnit.NANOSECONDS.toMillis(te - ts);
		// Strictly greater than: with a threshold of 16, a 16 ms draw is not toasted but a 17 ms
		// draw is.
		if (millis > NativeApp.longOperationThreshold) {
			NativeApp.toaster.toast(Toaster.ToastLevel.long_operation,
					"Long (> " + NativeApp.longOperationThreshold + " ms) DRAW takes "
							+ millis + " ms");
		}
	}

	public static void callUpdate() {
		// Reset before the update so I/O time added by loads and saves during this update is
		// counted on its own.
		NativeApp.ioDelta = 0;
		long ts = System.nanoTime();
		NativeApp.onUpdate();
		long te = System.nanoTime();
		long millis = TimeUnit.NANOSECONDS.toMillis(te - ts);
		if (millis > NativeApp.longOperationThreshold) {
			NativeApp.toaster.toast(Toaster.ToastLevel.long_operation,
					"Long (> " + NativeApp.longOperationThreshold + " ms) UPDATE takes "
							+ millis + " ms");
		}
	}

	/**
	 * Reads the whole stream into memory and closes it even when reading throws.
	 */
	private static byte[] loadFully(InputStream is) throws IOException {
		byte[] bytes;
		try {
			bytes = StreamUtils.streamToByteArray(is);
		} finally {
			StreamUtils.close(is);
		}
		return bytes;
	}

	public static byte[] loadResource(String name) {
		byte[] data;
		try {
			// Class resources are looked up by absolute path, so "data.bin" becomes "/data.bin".
			if (!name.startsWith("/")) {
				name = "/" + name;
			}

			JavaSampler.measure("io");
			long ts = System.nanoTime();
			InputStream is = NativeApp.class.getResourceAsStream(name);
			data = loadFully(is);
			JavaSampler.finish("io");
			long te = System.nanoTime();
			NativeApp.ioDelta += (te - ts);

			NativeApp.toaster.toast(Toaster.ToastLevel.io_read,
					"Read " + name + " takes " + TimeUnit.NANOSECONDS.toMillis(te - ts) + "ms");
		} catch (Exception e) {
			// The trace argument is e.toString(), which is never empty, so this path goes through
			// serverLogError with a trace, opening the crash report screen and killing the process
			// when a context is set.
			serverLogError("io_error:read", name + ", " + e.getMessage(), e.toString());
			data = null;
		}

		return data;
	}

	public static boolean fileExists(String name, boolean privateMemory) {
		return AbstractAndroidContext.fileExists(context, name, privateMemory);
	}
	public static void removeFile(final String filename) {
		AbstractAndroidContext.deleteFile(context, filename);
	}

	/**
	 * Reads a file from private app storage or from the "/ellelin/" folder on external storage,
	 * and optionally decrypts and decompresses it, the reverse of writeFully with encrypted set.
	 */
	public static byte[] loadData(String name, boolean privateMemory, boolean encrypted) {
		byte[] data;
		try {
			long ts = System.nanoTime();
			JavaSampler.measure("io");
			InputStream is;
			if (privateMemory) {
				is = context.openFileInput(name);
			} else {
				is = new FileInputStream(AbstractAndroidContext.sdcardFile("/ellelin/", name));
			}
			if (is != null && encrypted) {
				is = BaseEncryptionFlow.encryptedCompressedInput(is,
						new AndroidDecompressor(new Inflater()));
			}

			data = (is == null) ? null : loadFully(is);
			JavaSampler.finish("io");
			long te = System.nanoTime();
			NativeApp.ioDelta += (te - ts);

			NativeApp.toaster.toast(Toaster.ToastLevel.io_read,
					"Read " + name + "takes " + TimeUnit.NANOSECONDS.toMillis(te - ts));
		} catch (Exception e) {
			// Unlike loadResource, a failed read only logs a warning and returns an empty array,
			// not null.
			serverLogWarning("io_error:read", name + ", " + e.getMessage());
			data = new byte[0];
		}
		return data;
	}

	public static void saveData(final String name, byte[] data, final boolean privateMemory,
								final boolean encrypted) {
		long ts = System.nanoTime();
		JavaSampler.measure("io");

		// The array is copied before being queued, so the caller may change or reuse data once
		// this returns.
		final byte[] bytes = new byte[data.length];
		System.arraycopy(data, 0, bytes, 0, bytes.length);
		// The write runs later on the pool thread; failures are only reported as warnings, never
		// to the caller.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					writeFully(name, bytes, privateMemory, encrypted);
				} catch (Exception e) {
					serverLogWarning("io_error:write", name + ", " + e.getMessage());
				}
			}
		});

		// The measured time covers only the copy and queueing, not the write itself.
		JavaSampler.finish("io");
		long te = System.nanoTime();
		NativeApp.toaster.toast(Toaster.ToastLevel.io_write,
				"Write to" + name + " takes " + TimeUnit.NANOSECONDS.toMillis(te - ts) + "ms");
		NativeApp.ioDelta += (te - ts);
	}

	private static void writeFully(String path, byte[] data, boolean privateMemory, boolean encrypted) throws IOException {
		// Encrypted data is compressed and encrypted fully in memory first, so the file is written
		// in one call.
		if (encrypted) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			OutputStream os = BaseEncryptionFlow.encryptedCompressedOutput(bos, new AndroidCompressor(new Deflater(Deflater.BEST_COMPRESSION)));
			os.write(data, 0, data.length);
			os.close();
			data = bos.toByteArray();
		}
		OutputStream stream;
		if (privateMemory) {
			stream = context.openFileOutput(path, Context.MODE_PRIVATE);
		} else {
			stream = new FileOutputStream(AbstractAndroidContext.sdcardFile("/ellelin/", path));
		}
		try {
			stream.write(data);
		} finally {
			stream.close();
		}
	}

	public static void exit() {
		// Clearing the field makes a repeated exit skip unregistering, while the activity is still
		// finished each time.
		if (networkStateReceiver != null) {
			context.unregisterReceiver(networkStateReceiver);
			networkStateReceiver = null;
		}
		context.finish();
	}

	public static Sound loadSound(String filename) {
		return soundPlayer.loadSound(filename);
	}

	public static Music loadMusic(String filename) {
		return musicPlayer.loadMusic(filename);
	}

	public static String getDeviceId() {
		return AbstractAndroidContext.getDeviceId(context);
	}

	public static String getAppVersion() {
		// Stays "version unknown" if the package lookup throws.
		String version = "version unknown";
		try {
			version = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception ignored) {}
		return version;
	}

	/**
	 * Returns device and display details as a flat array of alternating keys and values, so its
	 * length is always even.
	 */
	public static String[] getInfo() {
		Map<String, String> infoMap = new HashMap<>();
		try {
			PackageInfo pInfo = context.getApplication().getPackageManager()
					.getPackageInfo(context.getApplication().getPackageName(), 0);
			infoMap.put("versionName", pInfo.versionName);
			infoMap.put("versionCode", String.valueOf(pInfo.versionCode));

			infoMap.put("Board", Build.BOARD);
			infoMap.put("Brand", Build.BRAND);
			infoMap.put("Device", Build.DEVICE);
			infoMap.put("Model", Build.MODEL);
			infoMap.put("Product", Build.PRODUCT);
			infoMap.put("TAGS", Build.TAGS);

			infoMap.put("Build release", Build.VERSION.RELEASE + ", Inc: '" + Build.VERSION.INCREMENTAL + "'");
			infoMap.put("Display build", Build.DISPLAY);
			infoMap.put("Finger print", Build.FINGERPRINT);
			infoMap.put("Build ID", Build.ID);
			infoMap.put("Time", String.valueOf(Build.TIME));
			infoMap.put("Type", Build.TYPE);
			infoMap.put("User", Build.USER);

			DisplayMetrics metrics = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			infoMap.put("density", String.valueOf(metrics.density));
			infoMap.put("densityDpi", String.valueOf(metrics.densityDpi));
			infoMap.put("scaledDensity", String.valueOf(metrics.scaledDensity));
			infoMap.put("xdpi", String.valueOf(metrics.xdpi));
			infoMap.put("ydpi", String.valueOf(metrics.ydpi));


			infoMap.put("DENSITY_DEFAULT", String.valueOf(DisplayMetrics.DENSITY_DEFAULT));
			infoMap.put("DENSITY_LOW", String.valueOf(DisplayMetrics.DENSITY_LOW));
			infoMap.put("DENSITY_MEDIUM", String.valueOf(DisplayMetrics.DENSITY_MEDIUM));
			infoMap.put("DENSITY_HIGH", String.valueOf(DisplayMetrics.DENSITY_HIGH));

			infoMap.put("heightPixels", String.valueOf(metrics.heightPixels));
			infoMap.put("widthPixels", String.valueOf(metrics.widthPixels));

		} catch (Exception ignored) {
		}
		// HashMap order is unspecified, so pairs come back in no fixed order, though each value
		// follows its key.
		List<String> result = new ArrayList<>(infoMap.size());
		for (Map.Entry<String, String> entry : infoMap.entrySet()) {
			result.add(entry.getKey());
			result.add(entry.getValue());
		}

		return result.toArray(new String[result.size()]);
	}

	public static String getDefaultLanguage() {
		return Locale.getDefault().getLanguage();
	}
	public static String getLocale() {
		return Locale.getDefault().toString();
	}

	public static String getTimeZone() {
		return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
	}

	public static String getSharedPrefsString(String name, String defaultValue) {
		// Falls back to the default value when init has not yet run.
		return preferences != null ? preferences.getStringPreference(name, defaultValue) : defaultValue;
	}

	public static void putSharedPrefsString(String name, String value) {
		// A null value and missing preferences both end up in the same warning.
		if (value != null && preferences != null) {
			preferences.putStringPreference(name, value);
		} else {
			serverLogWarning("Trying save null string value in shared preferences",
					"Cannot save null value, for key: " + name);
		}
	}

	public static void putSharedPrefsBoolean(String name, boolean value) {
		// Unlike the string getter, this and the next two methods need init to have run, because
		// preferences is used directly.
		preferences.putBooleanPreference(name, value);
	}

	public static void removePrefs(String name) {
		preferences.removePreference(name);
	}

	public static boolean getSharedPrefsBoolean(String name, boolean defaultValue) {
		return preferences.getBooleanPreference(name, defaultValue);
	}

	public static void keyboard(boolean visible, String text) {
		// Both keyboard callbacks are posted through renderingThreadRunner, so the native input
		// handlers are not run on the keyboard's own thread.
		softKeyboard.setVisible(visible, text, new InputListener() {
			@Override
			public void onTextChanged(final String text) {
				renderingThreadRunner.run(new Runnable() {
					@Override
					public void run() {
						onInputListenerTextChanged(text);
					}
				});
			}

			@Override
			public void onFinished(final String text) {
				renderingThreadRunner.run(new Runnable() {
					@Override
					public void run() {
						onInputListenerFinished(text);
					}
				});
			}
		});
	}

	public static void logMessage(String level, String tag, String message) {
		// With the ABI not yet known, tag "net" is logged as "unknown::net".
		AbstractAndroidContext.logMessage(context, level, NativeApp.libraryAbi + "::" + tag, message);
	}

	public static byte[] encryptBytes(byte[] bytes) {
		return bytes;
	}

	public static byte[] decryptBytes(byte[] bytes) {
		return bytes;
	}


	/**
	 * Sends a warning report to the log server.
	 */
	public static void serverLogWarning(String reason, String message) {
		(new ServerLogWarningRequest(getSharedPrefsString("USER", "not registered"),
				reason, message)).send();
	}

	/**
	 * Uses the stored activity and the defaults that open the crash report screen and kill the
	 * process, both of which only happen when trace is non-empty.
	 */
	public static void serverLogError(String reason, String message, String trace) {
		serverLogError(context, reason, message, trace);
	}

	public static void serverLogError(final NativeAndroidActivity context, final String reason,
									  final String message, final String trace) {
		serverLogError(context, reason, message, trace, true, true);
	}

	public static void serverLogError(final NativeAndroidActivity context, final String reason,
		final String message, final String trace, final boolean crashReportActivity, final boolean kill) {
		// Without a context nothing is sent and nothing is killed.
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AndroidPreferences p = preferences;
					if (p == null) {
						// Fresh preferences let a report be sent even when it comes before init.
						p = new AndroidPreferences(context);
					}

					String uid = p.getStringPreference("USER", "not registered");
					String requestMessage = (message != null) ? message : "null";
					boolean withAttachment = requestMessage.startsWith("file://");
					if (withAttachment) {
						try {
							byte[] bytes = loadFully(context.openFileInput(
									message.replaceFirst("file://", "")
							));
							requestMessage = Base64.encodeWebSafe(bytes, false);
						} catch (IOException io) {}
					}

					ServerLogErrorRequest request = new ServerLogErrorRequest(uid, reason, requestMessage, trace);
					request.send();
					// The crash report screen and the kill only happen for a non-empty trace; with
					// a null or empty trace this is just a server request.
					if (!(trace == null || trace.isEmpty())) {
						Intent i = new Intent(context, CrashReportActivity.class);
						i.putExtra("uid", uid);
						i.putExtra("body", ServerLogErrorRequest.getMessageBody(uid, reason, trace, requestMessage));
						i.putExtra("appVersion", NativeApp.getAppVersion());
						if (withAttachment) {
							String url = message.replaceFirst("file://",
									"content://" + (context.getApplicationContext().getPackageName()) +
											".internalFileProvider" +
											"/");
							i.putExtra("attachment", url);
							i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
						if (crashReportActivity) {
							context.startActivityForResult(i, CrashReportActivity.REQUEST_CODE);
						}
						if (kill) {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				}
			});
		}
	}

	public static void serverLogFatalError(String reason, String message, String trace) {
		serverLogFatalError(context, reason, message, trace);
	}
	/**
	 * Unlike serverLogError, the crash report screen always opens for a non-empty trace, the
	 * process is always killed even without a trace, and the report body says "see attachment"
	 * rather than holding the file contents.
	 */
	public static void serverLogFatalError(final NativeAndroidActivity context, final String reason,
			final String message, final String trace) {
		AndroidLog.forClass(NativeApp.class).debug("server log fatal error: " + reason);
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AndroidPreferences p = preferences;
					if (p == null) {
						p = new AndroidPreferences(context);
					}
					String uid = p.getStringPreference("USER", "not registered");
					String requestMessage = (message != null)? message : "null";
					boolean withAttachment = requestMessage.startsWith("file://");
					if (withAttachment) {
						try {
							requestMessage = Base64.encodeWebSafe(loadFully(context.openFileInput(
									message.replaceFirst("file://", ""))), false);
						} catch (IOException io) {}
					}

					ServerLogErrorRequest request = new ServerLogErrorRequest(uid, reason, requestMessage, trace);
					request.send();
					if (!(trace == null || trace.isEmpty())) {
						Intent i = new Intent(context, CrashReportActivity.class);
						i.putExtra("uid", uid);
						i.putExtra("body", ServerLogErrorRequest.getMessageBody(uid, reason, trace, withAttachment? "see attachment" : message));
						i.putExtra("appVersion", NativeApp.getAppVersion());
						if (withAttachment) {
							String url = message.replaceFirst("file://", "content://" + (context.getApplicationContext().getPackageName()) + ".internalFileProvider" + "/");
							i.putExtra("attachment", url);
							i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
						context.startActivityForResult(i, CrashReportActivity.REQUEST_CODE);
					}
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
		}
	}

	/**
	 * If building the compressed request throws, the batch is dropped without any report.
	 */
	public static void serverLogBatch(byte[] commpressedLog) {
		ServerCompressedLogRequest request;
		try {
			String user = getSharedPrefsString("USER", "not registered");
			request = new ServerCompressedLogRequest(user, commpressedLog);
		} catch (IOException e) {
			return;
		}

		request.send();
	}

	public static boolean openURI(String uri) {
		Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Checking for a handler first avoids starting an intent that no activity can handle;
		// false tells the caller nothing was opened.
		boolean activityResolved = context.getPackageManager().resolveActivity(openIntent, 0) != null;
		if (activityResolved) {
			context.startActivity(openIntent);
		}
		return activityResolved;
	}

	/**
	 * Builds a request from native arguments and routes its outcome back to onResponse or
	 * onResponseFailed, each tagged with the same handle.
	 */
	public static void sendHttpRequest(final String url, final String method, final byte[] query,
                                       final String type, final long timeOut, final int handle) {
		final HttpRequest request = new HttpRequest(method);
		request.setUrl(url);
		// Narrowed to int, so a timeout beyond the int range wraps around.
		request.setTimeOut((int) timeOut);
		if (method.equalsIgnoreCase("POST")) {
			if (type != null && type.length() > 0) {
				request.setType(type);
			}
			request.setContent(query);
		} else if (method.equalsIgnoreCase("GET")) {
			// GET bytes are decoded with the platform default charset. Only values are
			// URL-encoded; keys are kept as given. A pair without '=' gets an empty value. For
			// example, "q=a b&x=1=2&f" becomes "q=a+b&x=1%3D2&f=". Input that is already encoded
			// gets encoded twice: "%20" becomes "%2520". Methods other than POST and GET are sent
			// with no content.
			String m = new String(query);
			if (!m.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				String[] split = m.split("&");
				// Counts the pairs not yet written so "&" goes only between pairs; since interior
				// empty tokens are kept, "a=1&&b=2" becomes "a=1&=&b=2".
				int i = split.length;
				for (String str : split) {
					// split only at the first '=' so values may contain '=' or be empty
					String[] s = str.split("=", 2);
					String value = s.length > 1 ? s[1] : "";
					String encoded;
					try {
						encoded = URLEncoder.encode(value, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						encoded = value;
					}
					sb.append(s[0]).append("=").append(encoded);
					if (--i > 0) {
						sb.append("&");
					}
				}
				request.setContent(sb.toString());
			}
		}

		sendHttpRequest(request, new HttpResponseHandler() {
			@Override
			public void handle(HttpResponse response) {
				onResponse(response.statusCode(), response.getResult(),
						response.statusMessage(), response.contentType(), handle);
			}

			@Override
			public void onFailed(int errorCode) {
				onResponseFailed(errorCode, handle);
			}
		});
	}

	/**
	 * Executes the request on the UI thread if the network is available,
	 * otherwise reports a lost connection to the handler.
	 */
	public static void sendHttpRequest(final HttpRequest httpRequest,
									   final HttpResponseHandler handler) {
		// Uses the cached flag, not a fresh connectivity query.
		if (isNetworkAvailable()) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The wrapper lets callers pass a null handler, in which case results are
					// dropped.
					requestExecutor.execute(httpRequest, new HttpResponseHandler() {
						@Override
						public void handle(HttpResponse response) {
							if (handler != null) {
								handler.handle(response);
							}
						}

						@Override
						public void onFailed(int errorCode) {
							if (handler != null) {
								handler.onFailed(errorCode);
							}
						}
					});
				}
			});
		} else {
			if (handler != null) {
				// Reported at once on the caller's thread, not posted to the UI thread.
				handler.onFailed(HttpResponseHandler.ErrorCodes.CONNECTION_LOST.ordinal());
			}
		}
	}

	/**
	 * Registers a listener for the native handle and immediately reports the current state, so the
	 * native side never waits for the next broadcast to learn it.
	 */
	public static void subscribe(final int handle) {
		NetworkStateListener networkStateListener = new NetworkStateListener() {
			@Override
			public void onConnectionEstablished() {
				renderingThreadRunner.run(new Runnable() {
					@Override
					public void run() {
						onNetworkStateChanged(handle, true);
					}
				});
			}

			@Override
			public void onConnectionLost() {
				renderingThreadRunner.run(new Runnable() {
					@Override
					public void run() {
						onNetworkStateChanged(handle, false);
					}
				});
			}
		};
		// The listener is stored before the first report, so a broadcast arriving in between also
		// reaches it.
		networkStateListeners.put(handle, networkStateListener);

		if (isNetworkAvailable()) {
			networkStateListener.onConnectionEstablished();
		} else {
			networkStateListener.onConnectionLost();
		}
	}

	public static void unsubscribe(int handle) {
		// Removing an unknown handle does nothing.
		networkStateListeners.remove(handle);
	}

	public static boolean isNetworkAvailable() {
		return internetConnectionActive;
	}

	/**
	 * Returns the cached value set by canvasCreated, without calling native code.
	 */
	public static String libraryAbi() {
		return libraryAbi;
	}

	private static native void onClassLoad();

	private static native void onResume();

	private static native void onUnpause();

	private static native void onPause();

	private static native void onSuspend();

	private static native void onDraw();

	private static native void onStop();

	private static native void onStart();

	private static native void onUpdate();

	private static native void onCanvasSizeChanged(int width, int height);

	private static native void onCanvasCreated(int width, int height, int dpi, float density);

	private static native void callPerformGc();

	public static native void onAccelerate(float x, float y, float z);

	public static native void onRotate(float x, float y, float z);

	public static native void addMotion(int id, int key, int value);
	public static native void fireMotion();
	public static native void setupMotion(int id, int mode, int skip, int delta, long delay);

	/**
	 * Called with the handle given to subscribe, always from a runnable posted by the listener.
	 */
	private static native void onNetworkStateChanged(int handle, boolean connectionState);

	/**
	 * Receives the handle given to sendHttpRequest so the native side can match the response to
	 * its request.
	 */
	public static native void onResponse(int statusCode, byte[] result, String statusMessage, String contentType, int handle);

	public static native void onResponseFailed(int errorCode, int handle);

	public static native void onInputListenerTextChanged(String text);

	public static native void onInputListenerFinished(String text);

	public static native void onLowMemory();

	/**
	 * Called once from canvasCreated; its result is cached in libraryAbi.
	 */
	private static native String getLibraryAbi();

	public static AndroidPreferences getPreferences() {
		// Returns null before init.
		return preferences;
	}
}
