/*
 * Watches a login WebView for two ways sign-in can finish. An OAuth redirect to the app's callback
 * URI is parsed into a token, handed to the login activity, and the load is stopped. A request to
 * the SAML consume endpoint gets an empty response, while on the handler's thread the shown page's
 * DOM is serialized by JavaScript. Jsoup then pulls the SAMLResponse form field from it, and its
 * value goes to the activity.
 */
package com.beldara.android.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.JsonReader;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldara.sdk.Utils.PBLogger;
import com.beldara.sdk.api.models.OAuthResponse;
import com.beldara.ui.modules.login.LoginActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class InterceptingWebViewClient extends WebViewClient {

    final String LOGTAG = "InterceptWVC";
    final LoginActivity mLoginActivity;
    final Handler mHandler;

    public InterceptingWebViewClient(Context context, WebView webView) {
        // The context must be a LoginActivity, or this cast throws ClassCastException.
        this.mLoginActivity = (LoginActivity)context;
        // The handler is bound to the looper of the constructing thread, normally the main thread,
        // where WebView calls such as evaluateJavascript must run.
        this.mHandler = new Handler();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        String strUrl = url.toString();
        if (isOAuthCallback(url)) {
            String[] tokens = strUrl.split("\\?");
            // A callback without a query string falls through to default handling.
            if( tokens.length > 1 ) {
                String[] params = tokens[1].split("&");
                HashMap<String, String> args = new HashMap<String, String>();
                // Every pair is collected, e.g.
                // access_token=a&expires_in=3600&refresh_token=r&token_type=bearer.
                for (String aParam : params) {
                    // A pair with no "=" or an empty value is skipped. Only the text between the
                    // first and second "=" is kept, and values are not URL-decoded.
                    String[] values = aParam.split("=");
                    if (values.length > 1) {
                        String key = values[0];
                        String value = values[1];

                        args.put(key, value);
                    }
                }

                OAuthResponse token = new OAuthResponse();
                token.setAccess_token(args.get("access_token"));
                if (args.get("expires_in") != null) {
                    // A missing expires_in leaves the default, and a non-numeric one throws
                    // NumberFormatException.
                    token.setExpires_in(Integer.parseInt(args.get("expires_in")));
                }
                token.setRefresh_token(args.get("refresh_token"));
                token.setToken_type(args.get("token_type"));

                mLoginActivity.loginFromWeb(token);
                view.stopLoading();
                return true;
            }
        }

        return super.shouldOverrideUrlLoading(view, request);
    }

    private static boolean isOAuthCallback(Uri uri) {
        String scheme = uri.getScheme();
        // Scheme and host match case-insensitively, but the path must be exactly "/callback".
        return ("com.beldara".equalsIgnoreCase(scheme) || "com.beldara.beta".equalsIgnoreCase(scheme))
                && "oauth".equalsIgnoreCase(uri.getHost())
                && "/callback".equals(uri.getPath());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView theView, WebResourceRequest request) {
        // This method runs off the main thread, so the DOM read is posted to the handler, at the
        // front of its queue so it runs ahead of other pending messages.
        if( request.getUrl().toString().endsWith("/auth/saml/consume") ) {
            mHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    ValueCallback<String> wvcb = new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            // evaluateJavascript delivers its result as a JSON value, so
                            // nextString unquotes and unescapes the serialized document. Lenient
                            // mode lets it be read as a top-level value.
                            JsonReader reader = new JsonReader(new StringReader(value));
                            reader.setLenient(true);
                            String resultStringUnescaped = null;

                            try {
                                resultStringUnescaped = reader.nextString();
                                Document doc = Jsoup.parse(resultStringUnescaped);

                                Elements elements = doc.select("input[name=SAMLResponse]");
                                // Only the first SAMLResponse input is used, and a page without
                                // one produces no callback.
                                if (elements.size() > 0) {
                                    Element samlResponseElement = elements.get(0);
                                    String samlResponseValue = samlResponseElement.val();

                                    //Pass the saml response back to the login activity
                                    mLoginActivity.onSamlResponse(samlResponseValue);
                                }

                            } catch (IOException e) {
                                PBLogger.INSTANCE.e("malformed string for SAML consumption");
                            }
                        }
                    };

                    theView.evaluateJavascript("(function() { return new XMLSerializer().serializeToString(document); })();", wvcb);
                    theView.stopLoading();
                }
            });

            // A non-null response means the WebView does not fetch the consume URL. This stream's
            // read() returns -1 at once, so the body is empty.
            final InputStream is = new InputStream() { public int read() throws IOException { return -1; }};
            return new WebResourceResponse("", "", is);
        }

        return super.shouldInterceptRequest(theView, request);
    }

}
