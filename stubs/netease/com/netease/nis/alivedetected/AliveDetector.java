// Stand-in for the NetEase liveness-detection SDK, written for this project.
package com.netease.nis.alivedetected;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.UUID;

/**
 * No camera is used: after startDetect the listener hears, on the main thread, that the engine is
 * ready, that the one action is to face the screen, that it was done, and that the check passed
 * with a fresh token for the app's server.
 */
public class AliveDetector {
    private static final AliveDetector sInstance = new AliveDetector();
    private Handler mHandler;
    private DetectedListener mListener;
    private String mBusinessId;

    public static AliveDetector getInstance() {
        return sInstance;
    }

    // Settings of a real engine; there is nothing here for them to tune.
    public void setDebugMode(boolean debug) {
    }

    public void init(Context context, View cameraPreview, String businessId) {
        mBusinessId = businessId;
    }

    public void setDetectedListener(DetectedListener listener) {
        mListener = listener;
    }

    public void setSensitivity(int sensitivity) {
    }

    public void setTimeOut(long timeOut) {
    }

    public void startDetect() {
        final DetectedListener l = mListener;
        if (l == null) return;
        final String token = "standin-" + mBusinessId + "-" + UUID.randomUUID();
        if (mHandler == null) mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(() -> {
            l.onReady(true);
            l.onActionCommands(new ActionType[]{ActionType.ACTION_STRAIGHT_AHEAD});
            l.onStateTipChanged(ActionType.ACTION_STRAIGHT_AHEAD, "");
            l.onStateTipChanged(ActionType.ACTION_PASSED, "");
            l.onPassed(true, token);
        });
    }

    public void stopDetect() {
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }
}
