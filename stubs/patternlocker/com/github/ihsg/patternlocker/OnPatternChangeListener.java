// Stand-in for the PatternLocker library, written for this project.
package com.github.ihsg.patternlocker;

import java.util.List;

/** Reports the hit cells as their indices, in the order they were hit. */
public interface OnPatternChangeListener {
    void onStart(PatternLockerView view);

    void onChange(PatternLockerView view, List<Integer> hitIndexList);

    void onComplete(PatternLockerView view, List<Integer> hitIndexList);

    void onClear(PatternLockerView view);
}
