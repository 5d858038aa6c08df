// Stand-in for the PatternLocker library, written for this project.
package com.github.ihsg.patternlocker;

import android.graphics.Canvas;
import android.graphics.Paint;

/** A filled circle inside a ring of the normal colour. */
public class DefaultLockerNormalCellView implements INormalCellView {
    private final DefaultStyleDecorator styleDecorator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DefaultLockerNormalCellView(DefaultStyleDecorator styleDecorator) {
        this.styleDecorator = styleDecorator;
        paint.setStyle(Paint.Style.FILL);
    }

    public DefaultStyleDecorator getStyleDecorator() {
        return styleDecorator;
    }

    @Override
    public void draw(Canvas canvas, CellBean cellBean) {
        paint.setColor(styleDecorator.getNormalColor());
        canvas.drawCircle(cellBean.x, cellBean.y, cellBean.radius, paint);
        paint.setColor(styleDecorator.getFillColor());
        canvas.drawCircle(cellBean.x, cellBean.y, cellBean.radius - styleDecorator.getLineWidth(), paint);
    }
}
