package llc.filmize.trailers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ui.BaseActivity;

public class Download extends BaseActivity {

    public WebView webView;
    public String url, title;


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        webView = findViewById(R.id.download);
        WebSettings ws = webView.getSettings();
        webView.requestFocus();
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(false);
        ws.setAppCacheEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        ws.setDisplayZoomControls(false);
        webView.addJavascriptInterface(new Download.ExternalAppBridge(), "Android");
        webView.setWebViewClient(new Download.DownloadWebViewClient());
        webView.setWebChromeClient(new Download.DownloadChromeClient());

        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("url");
        title = bundle.getString("title");

        webView.loadUrl(url);
    }

    public class ExternalAppBridge {

        @JavascriptInterface
        public void openAdm(String videoUrl,String title) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(videoUrl), "video/mp4");
            intent.setPackage("com.dv.adm");
            intent.putExtra("title",Download.this.title);
            startActivity(intent);
        }

        @JavascriptInterface
        public void openDown(String url) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static class DownloadWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {

        }
    }

    public static final class DownloadChromeClient extends WebChromeClient {
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.cancel();
            return true;
        }
    }
}
