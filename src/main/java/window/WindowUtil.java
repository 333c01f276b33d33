/*
 * Hides a window's status and navigation bars, laying content out beneath them.
 */
package window;

import android.view.View;
import android.view.Window;

public class WindowUtil {

    public static void apply(Window window) {
        // Sticky immersive mode: a swipe shows the bars briefly, then they hide again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}
