// Stand-in for the NetEase captcha SDK, written for this project.
package com.netease.nis.captcha;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * No puzzle is shown: validate passes at once and hands the listener, on the main thread, a fresh
 * token for the app to send to its server.
 */
public class Captcha {
    private static final Captcha sInstance = new Captcha();
    private Handler mHandler;
    private CaptchaConfiguration mConfiguration;

    public static Captcha getInstance() {
        return sInstance;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        mConfiguration = configuration;
        return this;
    }

    public void validate() {
        final CaptchaConfiguration configuration = mConfiguration;
        if (configuration == null || configuration.listener == null) return;
        final String token = "standin-" + configuration.captchaId + "-" + UUID.randomUUID();
        if (mHandler == null) mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(() -> {
            if (mConfiguration == configuration) configuration.listener.onValidate("true", token, "");
        });
    }

    public void destroy() {
        mConfiguration = null;
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }
}
