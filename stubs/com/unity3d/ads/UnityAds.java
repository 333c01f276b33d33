// Stand-in for the ad SDK (com.unity3d.ads), which no registry here serves: it shows no ad.
// A placement that is asked for is loaded, as in the SDK, after load returns (here on the main thread's next turn),
// and showing it plays out as a completed ad.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {

    public enum FinishState {COMPLETED, SKIPPED, ERROR}

    public enum UnityAdsError {SHOW_ERROR}

    private static IUnityAdsListener listener;
    private static final Set<String> ready = new HashSet<>();

    public static void setListener(IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static void load(String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready.add(placementId);
            listener.onUnityAdsReady(placementId);
        });
    }

    public static boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public static void show(Activity activity, String placementId) {
        ready.remove(placementId);
        listener.onUnityAdsStart(placementId);
        // Finish arrives before show returns; the SDK sends it only when the ad closes.
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
