// Stand-in for the PatternLocker library, written for this project.
package com.github.ihsg.patternlocker;

import android.graphics.Canvas;

/** Draws a cell the finger has passed over. */
public interface IHitCellView {
    void draw(Canvas canvas, CellBean cellBean, boolean isError);
}
