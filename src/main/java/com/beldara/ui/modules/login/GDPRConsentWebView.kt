/*
 * Shows the company's privacy-policy page in a WebView and reports the user's consent choice as
 * the activity result. onStart builds a company-specific URL and loads it with the stored API
 * token as a bearer Authorization header. It then swaps the splash image for the WebView and
 * installs a client that watches navigation. The client ends the activity with RESULT_OK or
 * RESULT_CANCELED when the page navigates to the accept or decline link.
 */
package com.beldara.ui.modules.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import com.beldara.R
import com.beldara.helpers.BeldaraBaseActivity
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.CompanyHelper

class GDPRConsentWebView : BeldaraBaseActivity() {
  override fun description(): String {
    return "GDPR WebView"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.dialog_fragment_consent_view)
  }

  override fun onStart() {
    super.onStart()

    val company = CompanyHelper().get(PrefsUtils.getSelectedCompanyID())
    var accessToken = PrefsUtils.getApiToken()

    val baseUrl = "https://app.orgchart.example/"
    var url = String.format("%sprivacy_policy?mobile=true", baseUrl)
    // Every "app." in the URL is replaced with the company's domain plus a dot, which makes the
    // host specific to the selected company.
    url = url.replace("app.", "${company.getDomain()}.")
    // The extra header goes with this initial request only. Pages later loaded through the
    // client's loadUrl call are sent without it.
    findViewById<WebView>(R.id.webview).loadUrl(url, hashMapOf("Authorization" to "Bearer $accessToken"))

    findViewById<WebView>(R.id.webview).settings
    findViewById<WebView>(R.id.webview).visibility = View.VISIBLE
    findViewById<ImageView>(R.id.iv_splash_screen).visibility = View.GONE
    // The client is installed after the first load call and governs the navigations the page
    // triggers from then on.
    findViewById<WebView>(R.id.webview).webViewClient = InnerWebViewClient()
  }

  private inner class InnerWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
      val uri = request?.url

      when {
        // Any URL whose text contains "https" is loaded again in the same WebView.
        uri.toString().contains("https") -> {
          view?.loadUrl(uri.toString())
        }
        // For the accept link, the WebView is hidden, the splash image returns, and the activity
        // finishes with RESULT_OK and an empty Intent.
        uri.toString() == "com.beldara://privacy_accepted" -> {
          findViewById<WebView>(R.id.webview).visibility = View.GONE
          findViewById<ImageView>(R.id.iv_splash_screen).visibility = View.VISIBLE
          val data = Intent()
          setResult(Activity.RESULT_OK, data)
          finish()
        }
        // The decline link follows the same steps but reports RESULT_CANCELED.
        uri.toString() == "com.beldara://privacy_declined" -> {
          findViewById<WebView>(R.id.webview).visibility = View.GONE
          findViewById<ImageView>(R.id.iv_splash_screen).visibility = View.VISIBLE
          val data = Intent()
          setResult(Activity.RESULT_CANCELED, data)
          finish()
        }
      }
      // Every branch returns false, leaving the WebView to go on with its own handling of the
      // request.
      return false
    }
  }
}
