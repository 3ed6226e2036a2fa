/*
 * Adds to the hybrid screen by finding its WebView after the parent's creation, turning on
 * JavaScript and giving the view a transparent background so the layout underneath shows through.
 */
package common.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torvedor.music.R;

@Deprecated
public class AlphaHybridUI extends HybridUI {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final WebView browser = (WebView) findViewById(R.id.browser);
        final WebSettings webSettings = browser.getSettings();
        webSettings.setJavaScriptEnabled(true);
        browser.setBackgroundColor(Color.TRANSPARENT);

    }

}
