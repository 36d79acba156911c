package com.beldara.sdk.api.Interceptors;

import com.beldara.sdk.Utils.PrefsUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs each request with the stored API token, unless it carries its own Authorization header.
 * When the JVM system property "beldara.server" names an origin (e.g. http://127.0.0.1:8080),
 * every request goes to that origin with its path and query kept; unset, requests go where the
 * request classes say.
 */
public class HttpInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        String token = PrefsUtils.getApiToken();
        if (request.header("Authorization") == null && token != null && !token.isEmpty()) {
            builder.header("Authorization", "Bearer " + token);
        }

        String server = System.getProperty("beldara.server");
        if (server != null && !server.isEmpty()) {
            HttpUrl origin = HttpUrl.parse(server);
            builder.url(request.url().newBuilder()
                    .scheme(origin.scheme())
                    .host(origin.host())
                    .port(origin.port())
                    .build());
        }
        return chain.proceed(builder.build());
    }
}
