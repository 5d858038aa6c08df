/*
 * Runs a fingerprint check as soon as build() is called, choosing one of two IFingerprint
 * implementations from the platform level. The constructor first calls the chosen implementation's
 * canAuthenticate, which reports a missing sensor or no enrolled fingers to the callback and stops
 * the check. Only when that passes does it copy the Builder's colour and password-button flag into
 * a VerificationDialogStyleBean and call authenticate. Both implementations share
 * canAuthenticateM, pass a cipher from CipherHelper when one is available, and turn platform
 * results into onSucceeded, onFailed, onCancel or onUsepwd.
 */
package com.zenbeto.ngdes.utils.fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.TextView;

import com.zenbeto.ngdes.R;
import com.zenbeto.ngdes.utils.fingerprint.bean.VerificationDialogStyleBean;
import com.zenbeto.ngdes.utils.fingerprint.uitls.AndrVersionUtil;
import com.zenbeto.ngdes.utils.fingerprint.uitls.CipherHelper;

import javax.crypto.Cipher;

/**
 * 指纹验证
 * Building one starts a check at once: the system prompt from Android P, a dialog of this app on
 * Android M to O, and onHwUnavailable below M. Every outcome goes to the callback.
 */
public class FingerprintVerifyManager {

    private FingerprintVerifyManager(Builder builder) {
        // The P check comes first because a P device also passes isAboveAndrM; below M neither
        // implementation fits and fingerprint stays null.
        IFingerprint fingerprint = AndrVersionUtil.INSTANCE.isAboveAndrP() ? new FingerprintAndrP()
                : AndrVersionUtil.INSTANCE.isAboveAndrM() ? new FingerprintAndrM() : null;
        if (fingerprint == null) {
            builder.callback.onHwUnavailable();
            return;
        }
        // A false result has already been reported to the callback by canAuthenticate, so the
        // constructor just returns.
        if (!fingerprint.canAuthenticate(builder.activity, builder.callback)) return;
        // An unset fingerprintColor stays 0, which the M dialog reads as keeping its default text
        // colour; usepwdVisible defaults to false, giving a plain cancel button.
        VerificationDialogStyleBean styleBean = new VerificationDialogStyleBean();
        styleBean.setFingerprintColor(builder.fingerprintColor);
        styleBean.setUsepwdVisible(builder.usepwdVisible);
        fingerprint.authenticate(builder.activity, styleBean, builder.callback);
    }

    public static class Builder {
        private final Activity activity;
        private FingerprintCallback callback;
        private int fingerprintColor;
        private boolean usepwdVisible;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Set this before build(), because the constructor calls the callback without checking
         * whether one was given.
         */
        public Builder callback(FingerprintCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder fingerprintColor(int fingerprintColor) {
            this.fingerprintColor = fingerprintColor;
            return this;
        }

        /**
         * Whether the dialog offers signing in with the password instead (onUsepwd).
         */
        public Builder usepwdVisible(boolean usepwdVisible) {
            this.usepwdVisible = usepwdVisible;
            return this;
        }

        /**
         * Building runs the whole check; the object returned has no fields and gives no way to
         * cancel it.
         */
        public FingerprintVerifyManager build() {
            return new FingerprintVerifyManager(this);
        }
    }

    /**
     * Reports onHwUnavailable or onNoneEnrolled and returns false when no check can run.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean canAuthenticateM(Context context, FingerprintCallback callback) {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        // Hardware is checked before enrolment, so a device without a sensor reports
        // onHwUnavailable and never onNoneEnrolled.
        if (manager == null || !manager.isHardwareDetected()) {
            callback.onHwUnavailable();
            return false;
        }
        if (!manager.hasEnrolledFingerprints()) {
            callback.onNoneEnrolled();
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static class FingerprintAndrP implements IFingerprint {
        @Override
        public boolean canAuthenticate(Context context, FingerprintCallback callback) {
            // The prompt path reuses the FingerprintManager checks, so both levels report the same
            // two failure cases.
            return canAuthenticateM(context, callback);
        }

        @Override
        public void authenticate(Activity activity, VerificationDialogStyleBean styleBean, final FingerprintCallback callback) {
            // The signal is not kept anywhere else, so only the user or the system can end this
            // prompt.
            final CancellationSignal cancellationSignal = new CancellationSignal();
            BiometricPrompt.Builder builder = new BiometricPrompt.Builder(activity)
                    .setTitle(activity.getString(R.string.title_fingerprint_input));
            // Exactly one negative button is set: with usepwd shown, pressing it reports onUsepwd
            // instead of onCancel.
            if (styleBean.isUsepwdVisible()) {
                builder.setNegativeButton(activity.getString(R.string.biometricprompt_verify_usepwd), activity.getMainExecutor(),
                        (dialog, which) -> callback.onUsepwd());
            } else {
                builder.setNegativeButton(activity.getString(R.string.biometricprompt_cancel), activity.getMainExecutor(),
                        (dialog, which) -> callback.onCancel());
            }
            BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // A cancel by the system or by the user reports onCancel; every other error
                    // code reports onFailed.
                    if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED
                            || errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                        callback.onCancel();
                    } else {
                        callback.onFailed();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    // One unrecognised finger leaves the prompt open, so onFailed can arrive
                    // several times before a final result.
                    callback.onFailed();
                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    callback.onSucceeded();
                }
            };
            // Without a cipher the prompt runs with no CryptoObject; either way the same callbacks
            // report the result.
            Cipher cipher = new CipherHelper().createCipher();
            if (cipher == null) {
                builder.build().authenticate(cancellationSignal, activity.getMainExecutor(), authenticationCallback);
            } else {
                builder.build().authenticate(new BiometricPrompt.CryptoObject(cipher), cancellationSignal,
                        activity.getMainExecutor(), authenticationCallback);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static class FingerprintAndrM implements IFingerprint {
        @Override
        public boolean canAuthenticate(Context context, FingerprintCallback callback) {
            return canAuthenticateM(context, callback);
        }

        @Override
        public void authenticate(Activity activity, VerificationDialogStyleBean styleBean, final FingerprintCallback callback) {
            final CancellationSignal cancellationSignal = new CancellationSignal();
            final boolean usepwd = styleBean.isUsepwdVisible();
            // setCancelable(false) stops back presses and outside taps, so the dialog closes only
            // through its button, an error or success.
            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.title_fingerprint_input))
                    .setMessage(activity.getString(R.string.biometricprompt_tip))
                    .setCancelable(false)
                    .setNegativeButton(activity.getString(usepwd ? R.string.biometricprompt_verify_usepwd : R.string.biometricprompt_cancel),
                            (d, which) -> {
                                // The AlertDialog button also closes the dialog; cancelling here
                                // stops the sensor before the callback is told.
                                cancellationSignal.cancel();
                                if (usepwd) callback.onUsepwd();
                                else callback.onCancel();
                            })
                    .show();
            // The message view exists only once show() has run, so the colour is applied after
            // showing.
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && styleBean.getFingerprintColor() != 0) {
                message.setTextColor(styleBean.getFingerprintColor());
            }
            Cipher cipher = new CipherHelper().createCipher();
            FingerprintManager manager = activity.getSystemService(FingerprintManager.class);
            // manager is not null here, because canAuthenticate already returned true for it.
            manager.authenticate(cipher == null ? null : new FingerprintManager.CryptoObject(cipher), cancellationSignal, 0,
                    new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            // The button cancels too, and has already told the callback.
                            if (cancellationSignal.isCanceled()) return;
                            dialog.dismiss();
                            // Any error other than a cancel also closes the dialog and reports
                            // onFailed.
                            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) callback.onCancel();
                            else callback.onFailed();
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            // The dialog stays open for another try, so onFailed can repeat.
                            callback.onFailed();
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            // The dialog is closed before onSucceeded, so the caller gets the
                            // screen without it.
                            dialog.dismiss();
                            callback.onSucceeded();
                        }
                    }, null);
        }
    }
}
