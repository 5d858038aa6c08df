// Stand-in for the AndroidAutoSize library, written for this project.
package me.jessyan.autosize.internal;

/** An activity's own design size: its width (or height) in design units. */
public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
