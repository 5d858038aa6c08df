package com.zenbeto.ngdes.utils.fingerprint.bean;

/**
 * Looks of the fingerprint dialog: the colour of its prompt and whether it offers a password.
 */
public class VerificationDialogStyleBean {
    private int fingerprintColor;
    private boolean usepwdVisible;

    public int getFingerprintColor() {
        return fingerprintColor;
    }

    public void setFingerprintColor(int fingerprintColor) {
        this.fingerprintColor = fingerprintColor;
    }

    public boolean isUsepwdVisible() {
        return usepwdVisible;
    }

    public void setUsepwdVisible(boolean usepwdVisible) {
        this.usepwdVisible = usepwdVisible;
    }
}
