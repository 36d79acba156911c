package com.beldara.sdk.api.Interceptors;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * When the server can't be reached, answers from OkHttp's disk cache if it holds the response;
 * otherwise the network error goes on to the caller.
 */
public class OfflineResponseCacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            return chain.proceed(request);
        } catch (IOException offline) {
            Response cached = chain.proceed(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build());
            if (cached.code() == 504) {
                // 504 is OkHttp's "not in the cache" answer to FORCE_CACHE
                cached.close();
                throw offline;
            }
            return cached;
        }
    }
}
