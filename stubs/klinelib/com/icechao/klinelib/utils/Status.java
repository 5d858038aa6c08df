// Stand-in for the klinelib K-line chart library, written for this project.
package com.icechao.klinelib.utils;

/** Choices of what the K-line chart draws. */
public class Status {
    /** Overlay on the main chart. */
    public enum MainStatus { MA, BOLL, NONE }

    /** Lower index chart. */
    public enum IndexStatus { MACD, KDJ, RSI, WR, NONE }

    /** Candles or a line of close prices. */
    public enum KlineStatus { K_LINE, TIME_LINE }

    /** Whether candles or MACD bars are drawn as outlines. */
    public enum HollowModel { ALL_HOLLOW, NONE_HOLLOW }

    /** Main chart range from high/low or from close prices only; both include the latest item. */
    public enum MaxMinCalcModel { CALC_NORMAL_WITH_LAST, CALC_CLOSE_WITH_LAST }

    /** Price labels drawn on the grid lines, or no grid lines. */
    public enum YLabelModel { LABEL_WITH_GRID, LABEL_NONE_GRID }
}
