/*
 * Command-line runner that feeds nine arguments into one Fembed run and prints each step. main
 * stores the arguments in a system property and runs the single test through JUnitCore. start
 * reads them back, builds Fembed from the first six, fires page-finished, calls showPlayers with
 * the last three and prints the started intent's extras. If that intent names a class, start also
 * launches that screen and prints what its web view loads.
 */
package llc.filmize.trailers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

// The start (see README): runs Fembed under Robolectric with the extras "url type title poster sub brand" and plays
// the page's part, which Robolectric's web view doesn't, handing the links that follow to showPlayers.
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Makes Robolectric instrument Android classes at run time instead of using
        // pre-instrumented jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The nine extra newlines make indexes 0 to 8 always exist: three arguments give 11
        // newlines and 12 fields, and args[3] through args[8] are empty.
        System.setProperty("start.args", String.join("\n", args) + "\n".repeat(9));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code is 0 only when the test passed, and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Limit -1 keeps the trailing empty fields, which split would otherwise drop.
        String[] args = System.getProperty("start.args").split("\n", -1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Fembed.class).putExtra("url", args[0])
                .putExtra("type", args[1]).putExtra("title", args[2]).putExtra("poster", args[3]).putExtra("sub", args[4]).putExtra("brand", args[5]);
        Fembed fembed = Robolectric.buildActivity(Fembed.class, intent).setup().get();
        ShadowWebView page = shadowOf(fembed.webView);
        System.out.println("Fembed loads: " + page.getLastLoadedUrl());
        // Robolectric's web view runs no page, so page-finished is fired by hand with the page
        // URL.
        page.getWebViewClient().onPageFinished(fembed.webView, args[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Fembed injects: " + page.getLastLoadedUrl());

        ((Fembed.PlayerBridge) page.getJavascriptInterface("Android")).showPlayers(args[6], args[7], args[8]);
        Intent next = shadowOf(fembed).getNextStartedActivity();
        System.out.println("Fembed starts: " + next);
        Bundle extras = next.getExtras();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Array extras such as headers or subs print their items instead of an array
            // reference.
            System.out.println("  " + key + " = " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
        }
        // Package-targeted intents such as MX or cast name no class and are not followed.
        if (next.getComponent() != null) {
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // The screen's layout root, the first child of the content frame, is expected to be
            // its web view.
            WebView view = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println(screen.getLocalClassName() + " loads: " + shadowOf(view).getLastLoadedUrl());
        }
    }
}
