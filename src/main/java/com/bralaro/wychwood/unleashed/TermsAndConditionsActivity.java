/*
 * Shows the app's terms as fixed inline HTML in a WebView. The page and body styles set
 * transparent backgrounds, and the WebView's own background is cleared as well, so the layout
 * behind it shows through.
 */
package com.bralaro.wychwood.unleashed;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class TermsAndConditionsActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms);
        WebView webview = (WebView)findViewById(R.id.TermsView);
        // Colour 0 is fully transparent in ARGB, which matches the transparent page styles.
        webview.setBackgroundColor(0);
        String tcs = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html style=\"background-color:transparent\"><body style=\"background-color:transparent\"><h1>Terms and Conditions</h1><ol><li>To use the Hobgoblin Unleashed app you must be over 18 years of age and are of a legal drinking age in the country in which you are a resident.</li><li>By submitting a photograph or image you thereby waive any privacy expectations you have with respect to the use of the likeness provided to us. </li><li>We request that you do not post photographs of any persons other than yourself without their explicit previous agreement. If you do not wish to have your picture viewed by or distributed to others, do not use the Hobgoblin Unleashed app and our service. </li><li>By using the Hobgoblin Unleashed app you are agreeing that the person in the photo, and the people it is sent to, are over 18 years of age and are of a legal drinking age in the country in which they are a resident.</li></ol></body></html>";
        // The terms text is held only in this string, so changing the terms means editing it here.
        webview.loadData(tcs,"text/html", "UTF-8");
    }
}
