/*
 * Drives Fembed under Robolectric from launch to hand-off. start builds it from intent extras, and
 * the web view client's callbacks are fired by hand because Robolectric's web view runs no page.
 * The "Android" JavaScript bridge's showPlayers is then called as the injected script would call
 * it. Each test checks the intent Fembed starts for one type (built-in player, MX, cast,
 * download), and some follow that intent into PlayerVideo or Download. The ad SDK stub keeps a
 * static ready set across tests, which the @Before method empties.
 */
package llc.filmize.trailers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.WindowManager;

import com.unity3d.ads.UnityAds;

import java.time.Duration;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FembedTest {

    private static final String PAGE = "https://feurl.com/v/abc";
    private static final String VIDEO = "https://cdn.test/1.mp4";
    /**
     * SUB has a scheme, unlike the bare a.srt that makes the MX path throw.
     */
    private static final String SUB = "https://sub.test/a.srt";

    // Each test is a fresh launch: no ad is loaded yet, the usual case on first open.
    @Before
    public void noAdLoaded() {
        ((Set<?>) ReflectionHelpers.getStaticField(UnityAds.class, "ready")).clear();
    }

    /**
     * The fixed title Filme and poster p.jpg appear in every expected URL and extra; setup() takes
     * the activity through create, start and resume before it is returned.
     */
    private Fembed start(String url, String type, String sub, String brand) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Fembed.class).putExtra("url", url)
                .putExtra("type", type).putExtra("title", "Filme").putExtra("poster", "p.jpg").putExtra("sub", sub).putExtra("brand", brand);
        return Robolectric.buildActivity(Fembed.class, intent).setup().get();
    }

    /**
     * Fires page-finished by hand, then advances the main looper one second so work Fembed posts
     * afterwards can run; the last loaded URL is then the injected script, not a page.
     */
    private String pageLoadedAfterRetry(Fembed fembed) {
        shadowOf(fembed.webView).getWebViewClient().onPageFinished(fembed.webView, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(fembed.webView).getLastLoadedUrl();
    }

    /**
     * Calls the bridge Fembed registers as Android the way the page's script would, with an empty
     * third link, and returns the intent Fembed then started, or null if it started none.
     */
    private Intent showPlayers(Fembed fembed, String link1, String link2) {
        ((Fembed.PlayerBridge) shadowOf(fembed.webView).getJavascriptInterface("Android")).showPlayers(link1, link2, "");
        return shadowOf(fembed).getNextStartedActivity();
    }

    @Test
    public void fembedLoadsPageAfterAdInjectsScriptAndOpensPlayer() {
        Fembed fembed = start(PAGE, "fembed", "false", "fembed");
        // Checked before any idling, so the flag is already set by the end of setup.
        assertTrue((fembed.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // With the ad stub, the ad becomes ready on a later main-looper turn and completes as soon
        // as it is shown; one second of idling lets that run, after which the page itself has been
        // loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PAGE, shadowOf(fembed.webView).getLastLoadedUrl());
        // A navigation to another host, even one whose query names PAGE, leaves PAGE as the last
        // loaded URL.
        shadowOf(fembed.webView).getWebViewClient().shouldOverrideUrlLoading(fembed.webView, "https://ads.test/?r=" + PAGE);
        assertEquals(PAGE, shadowOf(fembed.webView).getLastLoadedUrl());
        // A link on the same site is followed and becomes the last loaded URL.
        shadowOf(fembed.webView).getWebViewClient().shouldOverrideUrlLoading(fembed.webView, PAGE + "/1");
        assertEquals(PAGE + "/1", shadowOf(fembed.webView).getLastLoadedUrl());
        // For type fembed the injected script calls the site's /api/source/ endpoint.
        assertTrue(pageLoadedAfterRetry(fembed).contains("fetch('/api/source/'"));

        Intent intent = showPlayers(fembed, VIDEO, "2.mp4");
        // Expected player address: the links go in as given with base=no, the unused third link
        // stays empty, and id_time is feurlabc for this PAGE.
        String url = "file:///android_asset/www/player.html?video1=" + VIDEO + "&video2=2.mp4&video3=&poster=p.jpg&base=no&id_time=feurlabc";
        assertEquals(url, intent.getStringExtra("url"));
        // Handing off to the player closes Fembed.
        assertTrue(fembed.isFinishing());
        // PlayerVideo loads the received address unchanged.
        PlayerVideo player = Robolectric.buildActivity(PlayerVideo.class, intent).setup().get();
        assertEquals(url, shadowOf(player.webView).getLastLoadedUrl());
    }

    @Test
    public void streamInjectsItsScriptAndSendsBase64LinkWithSubtitle() {
        Fembed fembed = start("https://streamtape.com/e/XYZ", "stream", SUB, "stream");
        // The stream script reads the page's #robotlink element instead.
        assertTrue(pageLoadedAfterRetry(fembed).contains("$('#robotlink')"));
        // The &amp; in the link is decoded to & before encoding, and NO_WRAP keeps line breaks out
        // of the Base64 value inside the query string.
        String video = Base64.encodeToString("https://t.test/get?id=1&s=2".getBytes(), Base64.NO_WRAP);
        // Base64 links come with base=yes, a sub that has a scheme adds sub=yes and sub_url, and
        // id_time becomes streamXYZ for this page.
        assertEquals("file:///android_asset/www/player.html?video1=" + video + "&video2=&video3=&poster=p.jpg&base=yes&sub=yes&sub_url=" + SUB
                + "&id_time=streamXYZ", showPlayers(fembed, "https://t.test/get?id=1&amp;s=2", "").getStringExtra("url"));
    }

    @Test
    public void mxGetsLinkHeadersAndSubtitle() {
        // MX gets an intent aimed at its package rather than at player.html.
        Intent intent = showPlayers(start(PAGE, "mx", SUB, "fembed"), VIDEO, "");
        assertEquals("com.mxtech.videoplayer.ad", intent.getPackage());
        assertEquals(Uri.parse(VIDEO), intent.getData());
        assertEquals("video/mp4", intent.getType());
        assertTrue(intent.getStringExtra("title").endsWith("Filme"));
        // The second headers entry is PAGE's origin, without path or trailing slash.
        assertEquals("https://feurl.com", intent.getStringArrayExtra("headers")[1]);
        // The subtitle goes in as a Uri array, with a file name built from the title plus .srt.
        assertEquals(Uri.parse(SUB), intent.getParcelableArrayExtra("subs")[0]);
        assertEquals("Filme.srt", intent.getStringArrayExtra("subs.filename")[0]);
    }

    @Test(expected = IllegalStateException.class)
    public void mxRefusesSubtitleWithoutScheme() {
        // A subtitle without a scheme makes showPlayers throw IllegalStateException instead of
        // starting MX.
        showPlayers(start(PAGE, "mx", "a.srt", "fembed"), VIDEO, "");
    }

    @Test
    public void castGetsHeadersOrOpensStoreWhenAppIsMissing() {
        // Robolectric starts this intent without checking that it resolves; it targets the cast
        // app and carries a header bundle whose Referer is the streamtape page's origin.
        Intent intent = showPlayers(start("https://streamtape.com/e/XYZ", "cast", "false", "stream"), VIDEO, "");
        assertEquals("com.instantbits.cast.webvideo", intent.getPackage());
        assertEquals("https://streamtape.com", intent.getBundleExtra("android.media.intent.extra.HTTP_HEADERS").getString("Referer"));

        Fembed fembed = start(PAGE, "cast", "false", "fembed");
        // From here on, starting an intent that no installed activity handles fails, as on a
        // device without the cast app.
        shadowOf(fembed.getApplication()).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instantbits.cast.webvideo"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store.test";
        info.activityInfo.name = "Store";
        // Only the store listing resolves, so Fembed falls back to it and shows a toast naming Web
        // Video Cast.
        shadowOf(fembed.getPackageManager()).addResolveInfoForIntent(store, info);
        assertEquals(store.getData(), showPlayers(fembed, VIDEO, "").getData());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Web Video Cast"));
    }

    @Test
    public void downOpensDownloadWhoseBridgeOpensApps() {
        // Download goes to download.html with the Base64 link, the title, base=yes, status=false
        // and the subtitle.
        Intent intent = showPlayers(start(PAGE, "down", SUB, "fembed"), VIDEO, "");
        String url = "file:///android_asset/www/download.html?video=" + Base64.encodeToString(VIDEO.getBytes(), Base64.NO_WRAP)
                + "&title=Filme&base=yes&status=false&sub=yes&sub_url=" + SUB;
        assertEquals(url, intent.getStringExtra("url"));

        // Download loads the address unchanged and exposes its own Android bridge.
        Download download = Robolectric.buildActivity(Download.class, intent).setup().get();
        assertEquals(url, shadowOf(download.webView).getLastLoadedUrl());
        Download.ExternalAppBridge bridge = (Download.ExternalAppBridge) shadowOf(download.webView).getJavascriptInterface("Android");
        // openAdm opens the link in the com.dv.adm app as video/mp4, with the title.
        bridge.openAdm(VIDEO, "Filme");
        Intent adm = shadowOf(download).getNextStartedActivity();
        assertEquals("com.dv.adm", adm.getPackage());
        assertEquals(Uri.parse(VIDEO), adm.getData());
        assertEquals("video/mp4", adm.getType());
        assertEquals("Filme", adm.getStringExtra("title"));
        // openDown opens a link in a plain view intent; the two are compared through toUri because
        // Intent has no value equality.
        bridge.openDown(SUB);
        assertEquals(new Intent(Intent.ACTION_VIEW, Uri.parse(SUB)).toUri(0), shadowOf(download).getNextStartedActivity().toUri(0));
    }

    @Test
    public void downStatusIsTrueWhereAdmIsInstalled() {
        // status is true once a com.dv.adm package is installed.
        PackageInfo adm = new PackageInfo();
        adm.packageName = "com.dv.adm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(adm);
        assertTrue(showPlayers(start(PAGE, "down", "false", "fembed"), VIDEO, "").getStringExtra("url").endsWith("&status=true"));
    }

    @Test
    public void backShowsToastFirstAndClosesSecond() {
        Fembed fembed = start(PAGE, "fembed", "false", "fembed");
        // The first back press only shows the cancelar text; the second finishes the activity.
        fembed.onBackPressed();
        assertEquals(fembed.getString(R.string.cancelar), ShadowToast.getTextOfLatestToast());
        assertFalse(fembed.isFinishing());
        fembed.onBackPressed();
        assertTrue(fembed.isFinishing());
    }
}
