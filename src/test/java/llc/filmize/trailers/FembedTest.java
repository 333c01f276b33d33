package llc.filmize.trailers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FembedTest {

    private static final String PAGE = "https://feurl.com/v/abc";
    private static final String VIDEO = "https://cdn.test/1.mp4";

    private Fembed start(String url, String type, String sub, String brand) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Fembed.class).putExtra("url", url)
                .putExtra("type", type).putExtra("title", "Filme").putExtra("poster", "p.jpg").putExtra("sub", sub).putExtra("brand", brand);
        return Robolectric.buildActivity(Fembed.class, intent).setup().get();
    }

    private String pageLoadedAfterRetry(Fembed fembed) {
        shadowOf(fembed.webView).getWebViewClient().onPageFinished(fembed.webView, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(fembed.webView).getLastLoadedUrl();
    }

    private Intent showPlayers(Fembed fembed, String link1, String link2) {
        ((Fembed.PlayerBridge) shadowOf(fembed.webView).getJavascriptInterface("Android")).showPlayers(link1, link2, "");
        return shadowOf(fembed).getNextStartedActivity();
    }

    @Test
    public void fembedLoadsPageAfterAdInjectsScriptAndOpensPlayer() {
        Fembed fembed = start(PAGE, "fembed", "false", "fembed");
        assertTrue((fembed.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PAGE, shadowOf(fembed.webView).getLastLoadedUrl());
        assertTrue(pageLoadedAfterRetry(fembed).contains("fetch('/api/source/'"));

        Intent intent = showPlayers(fembed, VIDEO, "2.mp4");
        String url = "file:///android_asset/www/player.html?video1=" + VIDEO + "&video2=2.mp4&video3=&poster=p.jpg&base=no&id_time=feurlabc";
        assertEquals(url, intent.getStringExtra("url"));
        assertTrue(fembed.isFinishing());
        PlayerVideo player = Robolectric.buildActivity(PlayerVideo.class, intent).setup().get();
        assertEquals(url, shadowOf(player.webView).getLastLoadedUrl());
    }
}
