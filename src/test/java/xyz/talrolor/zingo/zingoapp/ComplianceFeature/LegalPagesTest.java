/*
 * Each test opens a legal page the way the home menu starts it and returns the address its WebView
 * last loaded, after checking that the page enabled JavaScript.
 */
package xyz.talrolor.zingo.zingoapp.ComplianceFeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileActivityTest.fromMenu;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.talrolor.zingo.zingoapp.R;

@RunWith(RobolectricTestRunner.class)
public class LegalPagesTest {

    @Test
    public void eachLegalPageLoadsItsAddressFromTheHomeMenu() {
        // Each menu item must open its own page class at its own fixed address.
        assertEquals("https://www.socialapp.example/terms-of-use", loaded(R.id.terms_item, TermsOfUseActivity.class));
        assertEquals("https://www.socialapp.example/community-guidelines", loaded(R.id.guidelines_item, CommunityGuidelinesActivity.class));
        assertEquals("https://www.socialapp.example/privacy-policy", loaded(R.id.privacy_item, PrivacyPolicyActivity.class));
    }

    private static String loaded(int item, Class<? extends Activity> page) {
        // fromMenu from ProfileActivityTest gives the intent for the tapped item.
        Activity activity = Robolectric.buildActivity(page, fromMenu(item, page)).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The shadow records the last address passed to the WebView, without network access.
        return shadowOf(webView).getLastLoadedUrl();
    }
}
