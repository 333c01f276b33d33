// Stand-in for the ad SDK (com.unity3d.ads), which no registry here serves: it shows no ad.
// A loaded placement is ready at once, and showing it plays out as a completed ad.
package com.unity3d.ads;

import android.app.Activity;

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
        ready.add(placementId);
        listener.onUnityAdsReady(placementId);
    }

    public static boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public static void show(Activity activity, String placementId) {
        ready.remove(placementId);
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
