// Stand-in for the AndroidAutoSize library, written for this project.
package me.jessyan.autosize.unit;

/** The unit that stands for one design unit besides dp/sp: pt, in or mm (through xdpi). */
public enum Subunits {
    NONE, PT, IN, MM
}
