/*
 * Provides a static, process-wide entry point for a cross-promotion service. startWithAppId stores
 * the context, credentials and a disk cache in one private instance, and later calls read that
 * shared state, so it must run first. Campaign and banner requests are sent asynchronously through
 * OkHttp clients built from one shared builder, whose interceptor adds an auth header to each
 * request. Results and errors reach the caller only through listener callbacks. Banner images are
 * looked up in the disk cache by the banner's checksum and downloaded on a miss, and openProduct
 * launches an installed app or falls back to its store page.
 */
package com.fenvavel;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.fenvavel.utils.Cache;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

import static com.fenvavel.VGLoadError.BAD_TOKEN;
import static com.fenvavel.VGLoadError.INTERNAL_ERROR;
import static com.fenvavel.VGLoadError.NETWORK_FAILURE;
import static com.fenvavel.VGLoadError.NO_CAMPAIGN_FOUND;
import static com.fenvavel.VGLoadError.NO_ERROR;
import static com.fenvavel.VGLoadError.NO_PRODUCTS_FOUND;

/**
 * Access point for Cross promo SDK API
 */
@SuppressWarnings("unused")
public class VGCrossPromo {

    /**
     * Read each time a request URL is built, so setCustomServerURL affects only requests built
     * after it; paths such as "/targets" are appended directly to this string.
     */
    private String serverUrl = "https://promo.example/cross-promo/external";
    private String appId;
    private String appToken;
    private Cache cache;
    /**
     * Held weakly so the SDK does not keep the context alive; openProduct reports false once the
     * reference has been cleared.
     */
    private WeakReference<Context> context;

    private final Logger logger = Logger.getLogger(getClass().getName() + "Logger");

    private static final VGCrossPromo ourInstance = new VGCrossPromo();

    private static final long CONNECT_TIMEOUT = 20000; // 20 secs
    private static final long READ_TIMEOUT = 20000; // 20 secs

    /**
     * Shared builder: each request calls build(), so every client gets the same timeouts and the
     * same auth interceptor.
     */
    private static final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // The credentials are read from the singleton when each request is sent, not
                    // when the builder was created, so they always reflect the latest
                    // startWithAppId call.
                    VGCrossPromo pi = VGCrossPromo.getInstance();
                    Request requestWithAuth = chain
                            .request()
                            .newBuilder()
                            .addHeader("Ellelin-Cross-Promo-Auth", pi.appId + ":" + pi.appToken)
                            .build();
                    // Timeouts and unknown hosts are logged and rethrown wrapped in an
                    // IOException, which OkHttp hands to the enqueued Callback's onFailure, where
                    // callers see NETWORK_FAILURE.
                    try {
                        return chain.proceed(requestWithAuth);
                    } catch (java.net.SocketTimeoutException | java.net.UnknownHostException e) {
                        e.printStackTrace();
                        throw new IOException(e);
                    }
                }
            });

    private VGCrossPromo() {
    }

    private static VGCrossPromo getInstance() {
        return ourInstance;
    }

    /**
     * Starts Cross promo SDK with provided app ID and secret
     *
     * @param appId       - app ID sent in the auth header
     * @param appToken    - app secret sent in the auth header
     */
    @SuppressWarnings("unused")
    public static void startWithAppId(Context context, int appId, String appToken) {
        // A second call replaces the context, cache and credentials for all later requests.
        VGCrossPromo pi = getInstance();
        pi.context = new WeakReference<>(context);
        // requestImageWithBanner and downloadBanner read this cache, so images cannot be requested
        // before this call.
        pi.cache = new Cache(context, logger());
        pi.appId = String.valueOf(appId);
        pi.appToken = appToken;
        logger().log(Level.INFO, "Starting " + pi.getClass().getName() + " version ");
    }

    /**
     * Fetches the product list for this device's OS version and language and keeps only products
     * that have at least one banner; the listener is called on OkHttp's background thread, not the
     * caller's.
     */
    public static void requestCampaignItems(final ProductsListener listener) {
        final OkHttpClient client = okHttpClientBuilder.build();
        HttpUrl.Builder httpBuider = HttpUrl.parse(getInstance().serverUrl + "/targets").newBuilder();
        httpBuider.addQueryParameter("osVersion", Build.VERSION.RELEASE);
        httpBuider.addQueryParameter("languageCode", Locale.getDefault().getLanguage());
        Request request = new Request.Builder()
                .url(httpBuider.build())
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(NETWORK_FAILURE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                VGLoadError error = errorFromResponseCode(response.code());
                if (NO_ERROR.equals(error)) {
                    // Defaults to an empty array, so a failed body read still parses and yields an
                    // empty product list rather than an error.
                    String products = "[]";
                    try {
                        products = response.body().string();
                    } catch (NullPointerException | IOException e) {
                        logger().log(Level.SEVERE, e.toString(), e.getStackTrace());
                    }
                    // The server returns a bare array; wrapping it as {"products" : [...]} lets
                    // Moshi map it onto Campaign's products field.
                    String json = "{\"products\" : " + products + "}";

                    try {
                        Moshi moshi = new Moshi.Builder().build();
                        JsonAdapter<Campaign> jsonAdapter = moshi.adapter(Campaign.class);
                        Campaign campaign = jsonAdapter.fromJson(json);

                        List<Product> result = new ArrayList<>();
                        // Example: for product A with banners [] and product B with one banner,
                        // the listener receives [B]. A null products list is reported as
                        // NO_PRODUCTS_FOUND, while an empty one yields an empty list.
                        if (campaign.getProducts() != null) {
                            for (Product product : campaign.getProducts()) {
                                List<Banner> banners = product.getBanners();
                                if(banners != null && !banners.isEmpty()) {
                                    result.add(product);
                                }
                            }
                            listener.onResponse(result);
                        } else {
                            listener.onFailure(NO_PRODUCTS_FOUND);
                        }
                    } catch (Exception e) {
                        // Any parse or mapping failure, including malformed JSON, is reported as
                        // INTERNAL_ERROR.
                        logger().log(Level.SEVERE, e.toString(), e.getStackTrace());
                        listener.onFailure(INTERNAL_ERROR);
                    }
                } else {
                    // Closes the unread body so the connection is released before the error is
                    // reported.
                    response.close();
                    listener.onFailure(error);
                }
            }
        });
    }

    /**
     * Loads the banner image from the internal cache or downloads it from the server
     *
     * @param banner   - banner to load the image for
     * @param listener - implementation of a listener to get successfull result or failure
     */
    public static void requestImageWithBanner(final Banner banner,
                                              final Banner.ImageListener listener) {
        final Cache c = VGCrossPromo.getInstance().cache;
        // The checksum serves as the cache key, so banners that share a checksum share one cached
        // image.
        String cookie = banner.getCookie();

        if (c.has(cookie)) {
            byte[] img = c.get(cookie);

            // A zero-length array means Cache.get found nothing readable, so it is handled like a
            // miss. A hit decodes the image and calls the listener synchronously on the caller's
            // thread; a download calls it later from OkHttp's thread.
            if (img.length > 0) {
                logger().log(Level.INFO, "Using banner data from cache (size: " + img.length + ").");
                listener.onResponse(BitmapFactory.decodeByteArray(img, 0, img.length));
            } else {
                downloadBanner(banner, listener);
            }
        } else {
            downloadBanner(banner, listener);
        }
    }

    /**
     * Fetches /banners/{id}, stores the raw bytes under the banner's checksum and only then
     * decodes them, so the next request for the same banner is served from disk.
     */
    private static void downloadBanner(final Banner banner,
                                       final Banner.ImageListener listener) {
        final OkHttpClient client = okHttpClientBuilder.build();
        HttpUrl.Builder httpBuider =
                HttpUrl.parse(VGCrossPromo.getInstance().serverUrl + "/banners/" + banner.getId())
                .newBuilder();

        Request request = new Request.Builder()
                .url(httpBuider.build())
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(NETWORK_FAILURE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                VGLoadError error = errorFromResponseCode(response.code());
                if (NO_ERROR.equals(error)) {
                    // try-with-resources closes the body stream on success and on failure.
                    try (InputStream is = response.body().byteStream()) {
                        final byte[] bitmapData = IOUtils.toByteArray(is);
                        Cache cache = VGCrossPromo.getInstance().cache;
                        // If the cache cannot open an editor for this key, the downloaded bytes
                        // are dropped and INTERNAL_ERROR is reported instead of decoding them.
                        if (cache.put(banner.getCookie(), bitmapData)) {
                            logger().log(Level.INFO, "Using banner data from server (size: " + bitmapData.length + ").");
                            listener.onResponse(BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length));
                        } else {
                            logger().log(Level.WARNING, "Can't read banner image data from response");
                            listener.onFailure(INTERNAL_ERROR);
                        }
                    } catch (Exception e) {
                        logger().log(Level.SEVERE, e.toString(), e.getStackTrace());
                        listener.onFailure(INTERNAL_ERROR);
                    }
                } else {
                    logger().log(Level.SEVERE, "Got banner image data response with error code: " + response.code());
                    response.close();
                    listener.onFailure(error);
                }
            }
        });
    }



    /**
     * Builds the same /banners/{id} URL that downloadBanner fetches, without making a request, and
     * calls the listener synchronously. Any exception is reported as NO_PRODUCTS_FOUND, for
     * example the NullPointerException raised when HttpUrl.parse rejects a malformed serverUrl and
     * returns null.
     */
    public static void requestImageURLWithBanner(final Banner banner,
                                              final Banner.ImageURLListener listener) {
        try {
            HttpUrl.Builder httpBuider = HttpUrl.parse(VGCrossPromo.getInstance().serverUrl + "/banners/" + banner.getId()).newBuilder();
            listener.onResponse(httpBuider.build().url());
        }
        catch (Exception e){
            listener.onFailure(NO_PRODUCTS_FOUND);
        }
    }

    /**
     * Reports true whenever the context is still reachable, whether the app itself or a store page
     * was opened; it reports false only when the weak reference has been cleared.
     */
    public static void openProduct(Product product, ProductOpenListener listener) {
        boolean result = false;
        Context context = VGCrossPromo.getInstance().context.get();
        if (context != null) {
            result = true;
            String packageName = product.getBundleId();
            PackageManager pm = context.getPackageManager();
            try {
                // Throws NameNotFoundException when the app is not installed or has no launcher
                // activity, which sends the user to the store page instead.
                pm.getPackageInfo(product.getBundleId(), PackageManager.GET_ACTIVITIES);
                Intent launch = pm.getLaunchIntentForPackage(product.getBundleId());
                // An installed app with no launcher activity is handled the same way as one that
                // is not installed.
                if (launch == null) {
                    throw new PackageManager.NameNotFoundException(packageName);
                }
                context.startActivity(launch);
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        }
        // The listener is called synchronously on the caller's thread.
        listener.onResponse(result);
    }

    /**
     * Overrides the base server URL used for all requests
     *
     * @param urlString - base URL of the server to use
     */
    public static void setCustomServerURL(String urlString) {
        VGCrossPromo pi = VGCrossPromo.getInstance();
        pi.serverUrl = urlString;
    }

    private static Logger logger() {
        // One logger for the whole SDK, named after this class with "Logger" appended; Cache logs
        // through it as well.
        return VGCrossPromo.getInstance().logger;
    }

    /**
     * Maps the HTTP status to an SDK error: 200 gives NO_ERROR, 401 gives BAD_TOKEN and 404 gives
     * NO_CAMPAIGN_FOUND. Any other code, including other 2xx codes such as 204 and every 5xx,
     * becomes NETWORK_FAILURE.
     */
    private static VGLoadError errorFromResponseCode(int code) {
        switch (code) {
            case 200:
                return NO_ERROR;
            case 401:
                return BAD_TOKEN;
            case 404:
                return NO_CAMPAIGN_FOUND;
            default:
                return NETWORK_FAILURE;
        }
    }

    /**
     * An interface for implement to get successfull result or failure on banners loading
     */
    public interface BannersListener {
        void onResponse(List<Banner> banners);
        void onFailure(VGLoadError code);
    }

    /**
     * Receives the filtered products from requestCampaignItems, on OkHttp's background thread.
     */
    public interface ProductsListener {
        void onResponse(List<Product> products);
        void onFailure(VGLoadError code);
    }

    /**
     * Receives the boolean outcome of openProduct.
     */
    public interface ProductOpenListener {
        void onResponse(boolean result);
    }
}
