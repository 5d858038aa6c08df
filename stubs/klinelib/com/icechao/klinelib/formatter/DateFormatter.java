// Stand-in for the klinelib K-line chart library, written for this project.
package com.icechao.klinelib.formatter;

import java.util.Date;

/** Formats the time of an item for the chart's date labels. */
public abstract class DateFormatter {
    public abstract String format(Date date);
}
