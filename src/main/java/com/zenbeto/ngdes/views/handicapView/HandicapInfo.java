/*
 * Read-only contract supplying left text, right text and a width.
 */
package com.zenbeto.ngdes.views.handicapView;

public interface HandicapInfo {

    String getLeft();
    String getRight();
    Float getWidth();
}
