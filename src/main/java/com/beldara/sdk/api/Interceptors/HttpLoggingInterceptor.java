/*
 * Logs a "-->" line with the method and URL before passing the request on, then a "<--" line with
 * the status, URL and elapsed wall-clock milliseconds. If proceed throws, only the first line
 * appears and the exception propagates unchanged.
 */
package com.beldara.sdk.api.Interceptors;

import com.beldara.sdk.Utils.PBLogger;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each call's method, URL, status and time through PBLogger.
 */
public class HttpLoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        PBLogger.INSTANCE.d(String.format("--> %s %s", request.method(), request.url()));
        Response response = chain.proceed(request);
        PBLogger.INSTANCE.d(String.format(Locale.getDefault(), "<-- %d %s (%dms)", response.code(), request.url(),
                System.currentTimeMillis() - start));
        return response;
    }
}
