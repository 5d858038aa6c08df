/*
 * Fingerprint contract: check support with canAuthenticate, then authenticate with a styled dialog
 * on an Activity, with results delivered through FingerprintCallback.
 */
package com.zenbeto.ngdes.utils.fingerprint;

import android.app.Activity;
import android.content.Context;

import com.zenbeto.ngdes.utils.fingerprint.bean.VerificationDialogStyleBean;

public interface IFingerprint {
    //fingerprint support
    boolean canAuthenticate(final Context context, final FingerprintCallback callback);

    //authenticate
    void authenticate(Activity activity, VerificationDialogStyleBean styleBean, FingerprintCallback callback);
}
