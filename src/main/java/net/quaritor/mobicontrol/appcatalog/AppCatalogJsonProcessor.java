/*
 * Fetches the application catalog over HTTP or HTTPS and turns its JSON into AppEntry objects.
 * downloadJson checks the URL, asks createHttpClient for a client built for that host, and joins
 * the response lines into one string. parseAppList, getAppDescription and getConfigurationUri each
 * parse such a string. parseAppList also asks the installation info service whether each app is
 * installed. downloadIcon uses the same client factory to stream an image into a file. The sash
 * text is built once in the constructor, and getSashText returns that same instance every time.
 */
package net.quaritor.mobicontrol.appcatalog;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationInfoService;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.ColorResources;
import net.quaritor.mobicontrol.resources2.DimenResources;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.ui.SashText;
import net.quaritor.mobicontrol.ui.UiSSLSocketFactory;
import net.quaritor.mobicontrol.util.OptionalParsers;
import net.quaritor.ssl.AppCatalogX509TrustManagerProvider;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.net.io.Util;
import org.apache.commons.validator.routines.UrlValidator;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppCatalogJsonProcessor {

    /**
     * JSON field names read from each object in the "Apps" array. The configuration keys are read
     * from two places: the template is read per app in parseAppList, and the plain URI is read
     * from the top-level body that getConfigurationUri fetches.
     */
    public static final String KEY_DESCRIPTION = "Description";
    public static final String KEY_TYPE = "Type";
    public static final String KEY_APP_ID = "AppID";
    public static final String KEY_SCREENSHOT_URLS = "ScreenshotURLs";
    public static final String KEY_ICON_URL = "IconURL";
    public static final String KEY_VENDOR = "Vendor";
    public static final String KEY_MANDATORY = "Mandatory";
    public static final String KEY_PRICE = "Price";
    public static final String KEY_INSTALL_URL = "InstallURL";
    public static final String KEY_VERSION = "Version";
    public static final String KEY_NAME = "Name";
    public static final String KEY_CONFIGURATION_URI_TEMPLATE = "ConfigurationUriTemplate";
    public static final String KEY_CONFIGURATION_URI = "ConfigurationUri";
    /**
     * Both downloads treat any status other than exactly 200 as a failure, so other 2xx codes are
     * failures too, and in that case the body is never read.
     */
    private static final int HTTP_OK = 200;
    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";
    /**
     * These ports are registered with their schemes in createHttpClient.
     */
    private static final int HTTPS_PORT = 443;
    private static final int HTTP_PORT = 80;

    private final Logger logger;
    private final ApplicationInstallationInfoService installationInfoService;
    private final AppCatalogX509TrustManagerProvider trustManagerProvider;
    private final SashText sashText;
    /**
     * Passed into every AppEntry that parseAppList builds, where it supplies the cache prefix used
     * by getCacheKey.
     */
    @NotNull
    private final DeviceEnvironment settings;

    /**
     * The context is used only while the constructor runs and is not stored, so the resource
     * values read here are the only ones this processor ever uses.
     */
    @Inject
    public AppCatalogJsonProcessor(
            @NotNull final Logger logger,
            @NotNull final DeviceEnvironment settings,
            final Context context,
            @NotNull final ApplicationInstallationInfoService installationInfoService,
            @NotNull final AppCatalogX509TrustManagerProvider trustManagerProvider) {
        this.settings = settings;

        this.logger = logger;
        this.installationInfoService = installationInfoService;
        this.trustManagerProvider = trustManagerProvider;
        sashText = new SashText();
        // The label, sizes, colour and offset are read from resources once, so a change to those
        // resources at runtime does not reach the existing SashText.
        sashText.addText(context.getString(StringResourceIds.cm_new),
                context.getResources().getDimension(DimenResources.list_icon_size),
                Typeface.SANS_SERIF,
                context.getResources().getDimension(DimenResources.sash_text_size),
                context.getResources().getColor(ColorResources.sash_text_color),
                context.getResources().getDimension(DimenResources.sash_offset));
    }

    /**
     * Returns null only when UrlValidator rejects the URL. Network, protocol and argument failures
     * are logged, as are non-200 responses, and the method then returns whatever was appended so
     * far: usually an empty string, or a partial body if reading fails midway. readLine strips
     * line terminators and nothing adds them back, so the lines are joined directly.
     */
    @Nullable
    public String downloadJson(@NotNull final String url) {
        String json = null;
        if (UrlValidator.getInstance().isValid(url)) {
            final StringBuilder builder = new StringBuilder();

            InputStreamReader inputStreamReader = null;
            try {
                // The host, taken with Uri.parse, decides which trust manager the client uses. The
                // request itself is built with URI.create, which throws IllegalArgumentException
                // for a string it cannot parse; that exception is caught below.
                final HttpClient httpClient = createHttpClient(Uri.parse(url).getHost());
                final HttpGet getRequest = new HttpGet(URI.create(url));
                logger.debugFormat("[AppCatJsonProcessor][getJsonObject]Connecting to: %s", url);

                // Only the execute call is timed, not the reading of the body.
                final long start = System.currentTimeMillis();
                final HttpResponse response = httpClient.execute(getRequest);
                final long elapsedTime = System.currentTimeMillis() - start;
                logger.debugFormat("[AppCatJsonProcessor][getJsonObject]Total Network Transfer Time: %dms", elapsedTime);

                if (response.getStatusLine().getStatusCode() != HTTP_OK) {
                    logger.errorFormat("[Application Catalog][JSON]Failed to download JSON");
                } else {
                    final InputStream inputStream = response.getEntity().getContent();

                    inputStreamReader = new InputStreamReader(inputStream);
                    final BufferedReader reader = new BufferedReader(inputStreamReader);

                    // Closing the BufferedReader also closes the reader it wraps. The outer
                    // finally closes inputStreamReader again, which the Closeable contract makes a
                    // no-op once it is already closed.
                    try {
                        String temp;
                        while ((temp = reader.readLine()) != null) {
                            builder.append(temp);
                        }
                    } finally {
                        reader.close();
                    }

                }
            } catch (final ClientProtocolException e) {
                logException(e);
            } catch (final IOException e) {
                logException(e);
            } catch (final IllegalArgumentException e) {
                logException(e);
            } finally {
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (final IOException e) {
                        logException(e);
                    }

                }
            }
            // Every path with a valid URL reaches this line, so callers receive an empty or
            // partial string rather than null when the download fails.
            json = builder.toString();
        }
        return json;
    }

    private void logException(final Exception e) {
        logger.error("[AppCatJsonProcessor] Exception", e);
    }

    /**
     * Builds one AppEntry per element of the top-level "Apps" array. Any JSONException stops the
     * loop and returns the entries built so far. This includes malformed or empty JSON, a missing
     * "Apps" key, and an app without a Name; one nameless app therefore drops itself and every app
     * after it. Missing optional strings become null, a missing or unknown Type becomes the
     * consumer type, and Mandatory defaults to false.
     */
    public List<AppEntry> parseAppList(final String json) {
        final List<AppEntry> entryList = new ArrayList<AppEntry>();

        try {
            final JSONObject jsonObject = new JSONObject(json);
            final JSONArray jAppList = jsonObject.getJSONArray("Apps");

            // @formatter:off Parse JSON

            for (int i = 0; i < jAppList.length(); i++) {
                final JSONObject jsonApp = jAppList.getJSONObject(i);

                final String description = jsonApp.optString(KEY_DESCRIPTION, null);
                final AppType type = parseAppType(jsonApp.optString(KEY_TYPE, null), AppType.APP_TYPE_CONSUMER);
                final String appId = jsonApp.optString(KEY_APP_ID, null);

                // The install state is decided once, at parse time; a later change has to go
                // through AppEntry.setStatus.
                final AppInstallState installState = installationInfoService.isApplicationInstalled(appId) ? AppInstallState.INSTALLED : AppInstallState.INSTALL;
                final List<String> screenshotUrls = new ArrayList<String>();

                // A missing or non-array ScreenshotURLs value becomes an empty list instead of
                // ending the whole parse, which is what a missing Name does.
                JSONArray jScreenshotUrls = null;
                try {
                    jScreenshotUrls = jsonApp.getJSONArray(KEY_SCREENSHOT_URLS);
                } catch (JSONException e) {
                    jScreenshotUrls = new JSONArray();
                }
                final int screenshotCount = jScreenshotUrls.length();
                for (int j = 0; j < screenshotCount; j++) {
                    // Each element is stored by its toString, so a number in the array is kept as
                    // its text form.
                    screenshotUrls.add(jScreenshotUrls.get(j).toString());
                }

                final String iconUrl = jsonApp.optString(KEY_ICON_URL, null);
                final String vendor = jsonApp.optString(KEY_VENDOR, null);
                final String version = jsonApp.optString(KEY_VERSION, null);
                // Name is the only required field: getString throws JSONException when the key is
                // absent.
                final String name = jsonApp.getString(KEY_NAME);
                final String installUrl = jsonApp.optString(KEY_INSTALL_URL, null);
                final boolean mandatory = jsonApp.optBoolean(KEY_MANDATORY, false);

                // Price is read as a string and then parsed. When the key is absent or
                // OptionalParsers yields no value, the price is 0.0, which AppEntry.isFree treats
                // as free.
                final double price = OptionalParsers.parseDouble(jsonApp.optString(KEY_PRICE, null)).or(0.00);

                // Only whether a non-empty template is present is recorded; the template text
                // itself is not kept in the entry.
                final boolean hasConfigurationUri = jsonApp.optString(KEY_CONFIGURATION_URI_TEMPLATE, "").length() > 0;

                final AppEntry appEntry = new AppEntry(
                        settings,
                        description,
                        type,
                        appId,
                        screenshotUrls,
                        iconUrl,
                        vendor,
                        mandatory,
                        price,
                        installUrl,
                        version,
                        name,
                        hasConfigurationUri,
                        installState
                );

                entryList.add(appEntry);
            }

            // @formatter:on

        } catch (final JSONException e) {
            // The error is logged, and entries parsed before the failure stay in the returned
            // list.
            logger.errorFormat("[AppCatJsonProcessor][createAppCatList] unable to update AppCatalog, JSON is corrupt or not available");
        }

        logger.debugFormat("[AppCatJsonProcessor][createAppCatList] Numbe of Entries: %d", entryList.size());

        return entryList;

    }

    /**
     * AppType.fromString returning null leads to the unrecognised text being logged and
     * defaultValue being used. A missing Type key reaches this method as null.
     */
    private AppType parseAppType(final String type, final AppType defaultValue) {
        final AppType appType;
        final AppType parsed = AppType.fromString(type);
        if (parsed == null) {
            logger.errorFormat("[AppCatalog] unsupported type [%s]", type);
            appType = defaultValue;
        } else {
            appType = parsed;
        }
        return appType;
    }

    /**
     * appId is appended to the query without encoding. A null download, or a malformed one that
     * makes JSONObject throw and is caught, returns an empty description.
     */
    public String getAppDescription(final String appId, final AppCatalogStorage storage) throws AppCatalogException {
        String description = "";
        final String jsonUrl = storage.getJsonUrl() + "?appId=" + appId;
        final String json = downloadJson(jsonUrl);
        if (json == null) {
            return description;
        }

        try {
            final JSONObject jsonObject = new JSONObject(json);
            final JSONArray appArray = jsonObject.getJSONArray("Apps");

            for (int i = 0; i < appArray.length(); i++) {
                final JSONObject jsonApp = appArray.getJSONObject(i);
                final String recievedAppId = jsonApp.optString("AppID", null);

                // Comparing through appId means an app with no AppID, which comes back as null,
                // simply does not match. Only the first matching app is used.
                if (appId.equals(recievedAppId)) {
                    // A matching app with no Description yields an empty string, the same result
                    // as finding no match.
                    description = jsonApp.optString("Description", "");
                    break;
                }

            }

        } catch (final JSONException e) {
            logException(e);
        }

        return description;
    }

    /**
     * Returns null when the download fails or the body has no ConfigurationUri. A null json from
     * an invalid URL also returns null.
     */
    @Nullable
    public Uri getConfigurationUri(final String url) {
        try {
            final String json = downloadJson(url);
            if (json == null) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject(json);
            // getString throws when ConfigurationUri is missing, which lands in the JSONException
            // branch. Otherwise the value is unescaped Java-style, so backslash sequences still
            // present after JSON decoding are turned into characters before Uri.parse.
            final String urlString = unescapeJavaString(jsonObject.getString(KEY_CONFIGURATION_URI));
            return Uri.parse(urlString);
        } catch (JSONException e) {
            // An empty body from a failed download also ends up here, because new JSONObject
            // rejects it.
            logger.debug(e.getMessage());
        } catch (IOException e) {
            // The IOException can only come from unescapeJavaString.
            logger.debug(e.getMessage());
        }
        return null;
    }

    /**
     * Unescapes through the Writer overload of StringEscapeUtils.unescapeJava, which is the reason
     * the signature declares IOException; StringWriter's write methods do not themselves throw it.
     */
    @Legacy
    public static String unescapeJavaString(final String url) throws IOException {

        final StringWriter stringWriter = new StringWriter();
        StringEscapeUtils.unescapeJava(stringWriter, url);
        return stringWriter.toString();
    }

    /**
     * Copies the response body into targetPath, and FileOutputStream replaces any existing file
     * there. Failures are only logged, so a caller can tell whether the icon was saved only by
     * checking the file.
     */
    public void downloadIcon(final String iconUrl, final String targetPath) {

        final HttpClient httpClient = createHttpClient(Uri.parse(iconUrl).getHost());
        final HttpGet getRequest = new HttpGet(iconUrl);

        try {
            final HttpResponse response = httpClient.execute(getRequest);
            int responseCode = response.getStatusLine().getStatusCode();

            if (responseCode == HTTP_OK) {// RESPONCE OK
                final InputStream is = response.getEntity().getContent();

                final File f = new File(targetPath);
                final OutputStream os = new FileOutputStream(f);

                try {
                    Util.copyStream(is, os);
                } finally {
                    os.close();
                }

            } else {
                logger.errorFormat("Web server retruned error code when downloading icon: " + responseCode);
            }

        } catch (final MalformedURLException e) {
            logger.error("[AppCat]Mallformed URL downloading Icon", e);
        } catch (final IOException e) {
            logger.error("[AppCat]IOException downloading Icon", e);
        } catch (final NullPointerException e) {
            logger.error("[AppCat]NullPointerException downloading Icon", e);
        }
    }

    /**
     * Each call builds a new client. Its HTTPS scheme uses a TLS context with no key managers and
     * the single trust manager the provider creates for this host, so certificate checks can
     * differ from host to host, while plain HTTP uses the default socket factory. If one of the
     * four caught security exceptions is thrown, a library-default DefaultHttpClient is returned
     * instead, and that client does not use the per-host trust manager.
     */
    public HttpClient createHttpClient(final String host) {

        try {
            final SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(
                    null,
                    new TrustManager[]{trustManagerProvider.createForHost(host)},
                    new SecureRandom());
            final UiSSLSocketFactory sf = new UiSSLSocketFactory(sslcontext);

            final HttpParams params = new BasicHttpParams();
            // The same params object configures both the connection manager and the client:
            // HTTP/1.1 with a UTF-8 content charset.
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            final SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme(SCHEME_HTTP, PlainSocketFactory.getSocketFactory(), HTTP_PORT));
            registry.register(new Scheme(SCHEME_HTTPS, sf, HTTPS_PORT));

            // The thread-safe connection manager lets one client serve requests from several
            // threads.
            final ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (final UnrecoverableKeyException e) {
            logger.errorFormat("[AppCatJsonProcessor][getNewHttpClient]UnrecoverableKeyException");
        } catch (final NoSuchAlgorithmException e) {
            logger.errorFormat("[AppCatJsonProcessor][getNewHttpClient]NoSuchAlgorithmException");
        } catch (final KeyStoreException e) {
            logger.errorFormat("[AppCatJsonProcessor][getNewHttpClient]KeyStoreException");
        } catch (final KeyManagementException e) {
            logger.errorFormat("[AppCatJsonProcessor][getNewHttpClient]KeyManagementException");
        }
        return new DefaultHttpClient();
    }

    public SashText getSashText() {
        return sashText;
    }


}
