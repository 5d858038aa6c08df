// Stand-in for the NetEase captcha SDK, written for this project.
package com.netease.nis.captcha;

public interface CaptchaListener {
    /** result is "true" when passed; validate is the token the app's server checks. */
    void onValidate(String result, String validate, String msg);
}
