/*
 * Shows the address from the launching intent's "url" extra in a full-screen web view with
 * JavaScript and DOM storage turned on.
 */
package llc.filmize.trailers;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ui.BaseActivity;

public class PlayerVideo extends BaseActivity {

    public WebView webView;
    public String url;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        webView = findViewById(R.id.player);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);

        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras, as Fembed's player intent does; the player.html address
        // arrives here and is loaded unchanged.
        url = bundle.getString("url");

        webView.loadUrl(url);
    }
}
