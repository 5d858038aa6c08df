// Stand-in for the PatternLocker library, written for this project.
package com.github.ihsg.patternlocker;

/** One of the nine cells: its index (0..8, row by row), centre and radius in view pixels. */
public class CellBean {
    public final int id;
    public final float x;
    public final float y;
    public final float radius;

    public CellBean(int id, float x, float y, float radius) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    boolean contains(float px, float py) {
        return Math.hypot(px - x, py - y) <= radius;
    }
}
