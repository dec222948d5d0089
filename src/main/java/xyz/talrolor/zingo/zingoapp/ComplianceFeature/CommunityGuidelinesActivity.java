/*
 * Shows a fixed community guidelines web page inside the layout's WebView, with JavaScript turned
 * on. Page load errors are reported to the user as a short toast with the error description and
 * are also written to the debug log. Setting the layout in onCreate comes before opening the web
 * view because the WebView is looked up from that layout.
 */
package xyz.talrolor.zingo.zingoapp.ComplianceFeature;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.R;

public class CommunityGuidelinesActivity extends OnlineOfflineActivity {
    private static  final String COMMUNITY_URL_TO_BE_LOADED = "https://www.socialapp.example/community-guidelines";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before openWebView, otherwise findViewById finds no WebView and the setup calls
        // on it fail.
        setContentView(R.layout.activity_community_guidelines);

        openWebView();
    }

    private void openWebView() {
        final Activity activity = this;
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript
        // The client is set before loadUrl so that errors from the very first load reach these
        // callbacks.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
                Log.d("PrivacyRlb","2");
            }

            // On newer platforms this overload is called for any failed resource, such as an
            // image, not only the main page, so each failure may show its own toast.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to the deprecated overload
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                Log.d("PrivacyRlb",rerr.getDescription().toString());
            }
        });

        // Loading starts once, from onCreate, so recreating the activity loads the page again.
        webView.loadUrl(COMMUNITY_URL_TO_BE_LOADED);



    }
}
