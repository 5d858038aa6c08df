// Stand-in for the AndroidAutoSize library, written for this project.
package me.jessyan.autosize.unit;

/** Which display units the adaptation rescales. */
public class UnitsManager {
    private boolean mSupportDP = true;
    private boolean mSupportSP = true;
    private Subunits mSupportSubunits = Subunits.NONE;

    /**
     * Returns nothing here, unlike AndroidAutoSize, whose setter returns this UnitsManager for
     * chaining.
     */
    public void setSupportDP(boolean supportDP) {
        mSupportDP = supportDP;
    }

    public void setSupportSP(boolean supportSP) {
        mSupportSP = supportSP;
    }

    public void setSupportSubunits(Subunits supportSubunits) {
        mSupportSubunits = supportSubunits;
    }

    public boolean isSupportDP() {
        return mSupportDP;
    }

    public boolean isSupportSP() {
        return mSupportSP;
    }

    public Subunits getSupportSubunits() {
        return mSupportSubunits;
    }
}
