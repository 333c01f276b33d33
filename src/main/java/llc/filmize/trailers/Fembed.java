package llc.filmize.trailers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import ui.BaseActivity;

import org.adblockplus.libadblockplus.android.webview.AdblockWebView;

public class Fembed extends BaseActivity {

    public String videoUrl, videoType, title, poster, subtitleUrl, brand;
    public Boolean pageLoaded = false;
    public AdblockWebView webView;
    public Boolean exitPending = false;

    @Override
    public void onBackPressed() {
        if (this.exitPending)
            finish();
        else {
            this.exitPending = true;
            Toast.makeText(this, R.string.cancelar, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fembed);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.WindowUtil.apply(getWindow());
        webView = this.findViewById(R.id.vs);

        WebSettings ws = this.webView.getSettings();
        ws.setSupportMultipleWindows(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(false);
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.clearCache(true);
        this.webView.setWebChromeClient(new Fembed.FembedChromeClient());
        Fembed.this.webView.setWebViewClient(new Fembed.FembedWebViewClient());
        this.webView.setVisibility(View.GONE);
        this.webView.addJavascriptInterface(new Fembed.PlayerBridge(this), "Android");

        Bundle bundle = getIntent().getExtras();
        videoUrl = bundle.getString("url");
        videoType = bundle.getString("type");
        title = bundle.getString("title");
        poster = bundle.getString("poster");
        subtitleUrl = bundle.getString("sub");
        brand = bundle.getString("brand");

        UnityAds.setListener(new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
                if (placementId.equals(getString(R.string.int_id))) {
                    UnityAds.show(Fembed.this, placementId);
                }
            }

            @Override
            public void onUnityAdsStart(String placementId) {

            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                if (finishState.equals(UnityAds.FinishState.COMPLETED)) {
                    Fembed.this.loadSource();
                } else if (finishState == UnityAds.FinishState.SKIPPED) {
                    Fembed.this.loadSource();
                } else if (finishState == UnityAds.FinishState.ERROR) {
                    Fembed.this.loadSource();
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {

            }
        });

        UnityAds.load(getString(R.string.int_id));
        if (UnityAds.isReady(getString(R.string.int_id))) {
            UnityAds.show(this, getString(R.string.int_id));
        }


    }

    public void launchPlayer(String video1, String video2, String video3, String subtitle, String base) {
        String nextView = "file:///android_asset/www/player.html?video1=" + video1 + "&video2=" + video2 + "&video3=" + video3 + "&poster=" + poster + "&base=" + base;
        if (!subtitle.isEmpty() && !subtitle.equals("false")) {
            nextView += "&sub=yes&sub_url=" + subtitle;
        }
        if (videoType.equals("fembed")) {
            String[] parts = videoUrl.split("/v/");
            nextView += "&id_time=" + "feurl" + parts[1];
        } else if (videoType.equals("stream")) {
            String[] parts = videoUrl.split("/e/");
            nextView += "&id_time=" + "stream" + parts[1];
        }
        Intent intent = new Intent(Fembed.this, PlayerVideo.class);
        intent.putExtra("url", nextView);
        Toast.makeText(getApplicationContext(), "Abrindo Player", Toast.LENGTH_SHORT).show();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    public void loadSource() {
        this.webView.loadUrl(videoUrl);
        Log.e("Fuck this", videoUrl);
        Fembed.this.scheduleRetry();
    }

    public final void scheduleRetry() {
        if (Fembed.this.brand.equals("stream")) {
            new Handler().postDelayed(new StreamRetryRunnable(), 1000);
        } else if (Fembed.this.brand.equals("fembed")) {
            new Handler().postDelayed(new FembedRetryRunnable(), 1000);
        }
    }

    public class FembedRetryRunnable implements Runnable {

        @Override
        public void run() {
            if (Fembed.this.pageLoaded) {
                Fembed.this.webView.loadUrl("javascript: var url = window.location.href; url = (url.split('/v/').pop()).split('/')[0]; fetch('/api/source/'+url, {method:'post'}).then(function(response){response.json().then(function(result){var e = result.data;var video1 = (e[0]) ? e[0].file : ''; var video2 = (e[1]) ? e[1].file : ''; var video3 = (e[2]) ? e[2].file : '';Android.showPlayers(video1, video2, video3);});}).catch (function(err) {console.error(err);});");
            } else Fembed.this.scheduleRetry();
        }
    }

    public class StreamRetryRunnable implements Runnable {

        @Override
        public void run() {
            if (Fembed.this.pageLoaded) {
                Fembed.this.webView.loadUrl("javascript: var srclink = 'https:' + $('#robotlink').text() + '&stream=1'; console.log('this src link '+srclink); Android.showPlayers(srclink, '', '');");
            } else Fembed.this.scheduleRetry();
        }
    }

    public class FembedWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            Fembed.this.pageLoaded = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (!url.contains("data:text/html") && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(videoUrl).getHost()))
                webView.loadUrl(url);

            return true;
        }
    }

    public static final class FembedChromeClient extends WebChromeClient {
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.cancel();
            return true;
        }
    }

    public class PlayerBridge {

        public PlayerBridge(Context context) {
        }

        @JavascriptInterface
        public void showPlayers(String linkOne, String linkTwo, String linkThree) {

            Log.e("ik snap het echt niet", "wat doe je hier beneden?");
            String video1 = linkOne;
            if (brand.equals("stream")) {
                video1 = video1.replace("&amp;", "&");
            }
            if (Fembed.this.videoType.equals("fembed")) {
                launchPlayer(video1, linkTwo, linkThree, Fembed.this.subtitleUrl, "no");
            } else if (Fembed.this.videoType.equals("stream")) {
                String base64 = Base64.encodeToString(video1.getBytes(), Base64.NO_WRAP);
                launchPlayer(base64, "", "", subtitleUrl, "yes");
            } else if (Fembed.this.videoType.equals("mx")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(video1), "video/mp4");
                intent.putExtra("title", "Reelbox - " + Fembed.this.title);
                String Referer;
                if (brand.equals("stream")) {
                    Referer = "https://streamtape.com";
                } else {
                    Referer = "https://feurl.com";
                }
                String[] headers = {
                        "Referer", Referer,
                        "User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.11; rv:78.0) Gecko/20100101 Firefox/78.0",
                };
                intent.putExtra("headers", headers);
                if (!Fembed.this.subtitleUrl.isEmpty() && !Fembed.this.subtitleUrl.equals("false")) {
                    Uri subtitleUri = Uri.parse(Fembed.this.subtitleUrl);
                    if (subtitleUri.getScheme() == null) {
                        throw new IllegalStateException("Scheme is missed for subtitle URI " + subtitleUri);
                    } else {
                        Parcelable[] subtitles = new Parcelable[]{subtitleUri};
                        String[] subtitleFileNames = new String[]{Fembed.this.title + ".srt"};
                        String[] subtitleDisplayNames = new String[]{"Portuguese"};
                        intent.putExtra("subs", subtitles);
                        intent.putExtra("subs.name", subtitleDisplayNames);
                        intent.putExtra("subs.filename", subtitleFileNames);
                        intent.putExtra("subs.enable", subtitles);
                    }
                }
                intent.setPackage("com.mxtech.videoplayer.ad");
                Toast.makeText(getApplicationContext(), "Abrindo MXPlayer", Toast.LENGTH_SHORT).show();
                startActivity(intent);
                finish();
            } else if (Fembed.this.videoType.equals("cast")) {
                try {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(video1), "video/mp4");
                    intent.setPackage("com.instantbits.cast.webvideo");
                    intent.putExtra("title", "Reelbox - " + Fembed.this.title);
                    String Referer;
                    if (brand.equals("stream")) {
                        Referer = "https://streamtape.com";
                    } else {
                        Referer = "https://feurl.com";
                    }
                    bundle.putString("Referer", Referer);
                    bundle.putString("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.11; rv:78.0) Gecko/20100101 Firefox/78.0");
                    intent.putExtra("android.media.intent.extra.HTTP_HEADERS", bundle);
                    //subtitle
                    if (!Fembed.this.subtitleUrl.isEmpty() && !Fembed.this.subtitleUrl.equals("false")) {
                        intent.putExtra("subtitle", Fembed.this.subtitleUrl);
                    }
                    Toast.makeText(getApplicationContext(), "Abrindo Player Externo", Toast.LENGTH_SHORT).show();
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("market://details?id=com.instantbits.cast.webvideo");
                    intent.setData(uri);
                    Toast.makeText(getApplicationContext(), "Você precisa do app Web Video Cast instalado para espelhar em sua TV!", Toast.LENGTH_SHORT).show();
                    startActivity(intent);
                    finish();
                }
            } else if (Fembed.this.videoType.equals("down")) {
                String video = Base64.encodeToString(video1.getBytes(), Base64.NO_WRAP);
                String url = "file:///android_asset/www/download.html?video=" + video + "&title=" + Uri.encode(Fembed.this.title) + "&base=" + "yes";
                String status = "false";
                try {
                    PackageManager packageManager = getPackageManager();
                    packageManager.getPackageInfo("com.dv.adm", 0);
                    status = "true";
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                url += "&status=" + status;
                if (!Fembed.this.subtitleUrl.isEmpty() && !Fembed.this.subtitleUrl.equals("false")) {
                    url += "&sub=yes&sub_url=" + Fembed.this.subtitleUrl;
                }

                Intent intent = new Intent(Fembed.this, Download.class);
                intent.putExtra("url", url);
                intent.putExtra("title", Fembed.this.title);
                startActivity(intent);
                finish();
            }

        }
    }

}
