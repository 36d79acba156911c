/*
 * Volley transport that runs each request through an OkHttp client and converts the reply back
 * into Volley's HttpResponse. The constructor builds a single client with fixed timeouts, a 10 MiB
 * on-disk cache and three application interceptors. executeRequest copies the URL and headers,
 * adds a User-Agent and translates the HTTP method. It then runs the call synchronously on the
 * calling thread and wraps the status, headers and body stream for Volley.
 */
package com.beldara.sdk.api;

import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.beldara.sdk.api.Interceptors.HttpInterceptor;
import com.beldara.sdk.api.Interceptors.HttpLoggingInterceptor;
import com.beldara.sdk.api.Interceptors.OfflineResponseCacheInterceptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.vrallev.android.context.AppContext;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class OkHttpStack extends BaseHttpStack {

    /**
     * Static, so it is read when the class first loads; the application context must already be
     * available through AppContext by then.
     */
    private static final File CACHE_DIR = AppContext.get().getCacheDir();

    private final OkHttpClient httpClient;

    public OkHttpStack() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Sets a 6-second connect timeout and 15-second read and write timeouts. The read limit
        // applies to each read, so a response that arrives slowly but steadily can take longer
        // than 15 seconds in total.
        builder.connectTimeout(6, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        // Application interceptors run in the order they are added, outermost first: the
        // offline-cache one, then logging, then HttpInterceptor. All three run above OkHttp's own
        // cache.
        builder.addInterceptor(new OfflineResponseCacheInterceptor());
        // 10 × 1024 × 1024 = 10,485,760 bytes under the "http_okhttp" folder of the app cache
        // directory.
        builder.cache(new Cache(new File(CACHE_DIR, "http_okhttp"), 10 * 1024 * 1024));

        // add interceptors
        builder.addInterceptor(new HttpLoggingInterceptor());
        builder.addInterceptor(new HttpInterceptor());

        httpClient = builder.build();
    }

    private static void setConnectionParametersForRequest(Request.Builder builder,
            com.android.volley.Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            // When the body is null, no builder call is needed, because OkHttp's Request.Builder
            // already defaults to GET.
            case com.android.volley.Request.Method.DEPRECATED_GET_OR_POST:
                // Ensure backwards compatibility. Volley assumes a request with a null body is a GET.
                byte[] postBody = request.getBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), postBody));
                }
                break;
            case com.android.volley.Request.Method.GET:
                builder.get();
                break;
            case com.android.volley.Request.Method.DELETE:
                // createRequestBody may return null. OkHttp accepts that for DELETE, but rejects a
                // null body for POST, PUT and PATCH with IllegalArgumentException, so those
                // requests must supply a body.
                builder.delete(createRequestBody(request));
                break;
            case com.android.volley.Request.Method.POST:
                builder.post(createRequestBody(request));
                break;
            case com.android.volley.Request.Method.PUT:
                builder.put(createRequestBody(request));
                break;
            case com.android.volley.Request.Method.HEAD:
                builder.head();
                break;
            case com.android.volley.Request.Method.OPTIONS:
                // OPTIONS and TRACE are sent without a body, whatever the Volley request holds.
                builder.method("OPTIONS", null);
                break;
            case com.android.volley.Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case com.android.volley.Request.Method.PATCH:
                builder.patch(createRequestBody(request));
                break;
            // Reached only for a method code outside Volley's Request.Method constants.
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * Uses the raw getBody bytes and getBodyContentType for the media type; a null body yields
     * null rather than an empty body.
     */
    private static RequestBody createRequestBody(com.android.volley.Request request) throws AuthFailureError {
        final byte[] body = request.getBody();

        if (body == null) return null;

        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
    }

    @Override
    public HttpResponse executeRequest(com.android.volley.Request<?> request, Map<String, String> headers)
            throws IOException, AuthFailureError {
        okhttp3.Request.Builder okHttpRequestBuilder = new okhttp3.Request.Builder();
        // Request headers are added first, then the extra headers Volley supplies, such as cache
        // validators. addHeader appends rather than replaces, so a name present in both maps is
        // sent twice.
        okHttpRequestBuilder.url(request.getUrl());

        Map<String, String> map = request.getHeaders();
        for (String name : map.keySet()) {
            okHttpRequestBuilder.addHeader(name, map.get(name));
        }
        for (String name : headers.keySet()) {
            okHttpRequestBuilder.addHeader(name, headers.get(name));
        }

        // Produces, for example, "Beldara/1.0.3(5) (Android; OS 13(33))" from the device's
        // release string and SDK level.
        okHttpRequestBuilder.addHeader("User-Agent",
                String.format(
                        Locale.getDefault(),
                        "Beldara/%s(%d) (Android; OS %s(%d))",
                        "1.0.3", 5,
                        Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
        // Runs after every header is set. A User-Agent from either map stays alongside the one
        // added above.
        setConnectionParametersForRequest(okHttpRequestBuilder, request);

        okhttp3.Request okHttpRequest = okHttpRequestBuilder.build();
        Call okHttpCall = httpClient.newCall(okHttpRequest);
        // Blocks the calling thread until the reply arrives; any IOException goes up to Volley as
        // a network failure.
        okhttp3.Response okHttpResponse = okHttpCall.execute();

        int statusCode = okHttpResponse.code();
        // Handle cache validation.
        if (!request.shouldCache()  // Request cache is disabled
                && okHttpResponse.isSuccessful()
                && okHttpResponse.networkResponse() != null
                && okHttpResponse.networkResponse().code() == 304) {
            // Volley reads no body for a 304, so the cached body is closed here.
            okHttpResponse.close();
            // The headers are already in memory, so mapping them after close still works; the 304
            // is passed on with no body.
            return new HttpResponse(HttpURLConnection.HTTP_NOT_MODIFIED, mapHeaders(okHttpResponse.headers()));
        }

        ResponseBody body = okHttpResponse.body();
        // The stream is left open and handed to the caller, who must read and close it.
        InputStream bodyStream = (body == null) ? null : body.byteStream();
        // OkHttp reports -1 when the length is unknown, and the cast keeps it -1. A length over
        // Integer.MAX_VALUE wraps, for example 3,000,000,000 becomes -1,294,967,296.
        int contentLength = (body != null) ? (int) body.contentLength() : 0;
        List<Header> responseHeaders = mapHeaders(okHttpResponse.headers());
        return new HttpResponse(statusCode, responseHeaders, contentLength, bodyStream);
    }

    /**
     * Copies headers by index, keeping their order and any repeated names such as several
     * Set-Cookie entries.
     */
    private List<Header> mapHeaders(Headers responseHeaders) {
        List<Header> headers = new ArrayList<>();
        int l = responseHeaders.size();
        for (int i = 0; i < l; i++) {
            String name = responseHeaders.name(i);
            String value = responseHeaders.value(i);
            if (name != null) {
                headers.add(new Header(name, value));
            }
        }
        return headers;
    }
}
