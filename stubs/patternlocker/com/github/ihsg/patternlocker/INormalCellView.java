// Stand-in for the PatternLocker library, written for this project.
package com.github.ihsg.patternlocker;

import android.graphics.Canvas;

/** Draws a cell that is not hit. */
public interface INormalCellView {
    void draw(Canvas canvas, CellBean cellBean);
}
