// Stand-in for the klinelib K-line chart library, written for this project.
package com.icechao.klinelib.formatter;

public interface IValueFormatter {
    String format(float value);
}
