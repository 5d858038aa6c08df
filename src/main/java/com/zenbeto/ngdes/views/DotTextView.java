/*
 * Text view that paints a filled circle in its start padding, beside the first line of text, and
 * paints nothing extra when the text is empty. The colour comes from the dotColor attribute and
 * the radius from dotRadius. The radius is multiplied by the x of GlobalValue's point divided by
 * 750 at draw time.
 */
package com.zenbeto.ngdes.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenbeto.ngdes.GlobalValue;
import com.zenbeto.ngdes.R;

/**
 * 代表某色红点的 textview
 */
public class DotTextView extends AppCompatTextView {

    private Rect textRect;
    private int dotColor;//提示点的颜色
    private Paint dotPaint;
    private int dotRadius; //提示点的 半径

    public DotTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public DotTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //获取自定义属性
        if (attrs != null) {
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.DotTextView);
            // The red and 10 defaults only apply when attrs is non-null; otherwise dotColor and
            // dotRadius stay 0, and a colour of 0 is fully transparent.
            dotColor = t.getColor(R.styleable.DotTextView_dotColor, Color.RED);
            // The radius is read as a plain integer in design units, not pixels; onDraw scales it.
            dotRadius = t.getInt(R.styleable.DotTextView_dotRadius, 10);
            t.recycle();
        }


        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setTextSize(GlobalValue.INSTANCE.getPoint().x / 750f * 28);
        dotPaint.setColor(dotColor);
        dotPaint.setStyle(Paint.Style.FILL);


        textRect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without text there is nothing to mark, so only the normal text view drawing happens.
        if (TextUtils.isEmpty(getText()))
            return;

        //获取宽度
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), textRect);
        // Scale factor for the design radius: if the point's x is 1500, f is 2 and a radius of 10
        // draws as 20 pixels.
        final float f = GlobalValue.INSTANCE.getPoint().x / 750f;
        // The centre x is half of the start padding, including any compound drawable, in integer
        // division. The centre y is half the line height plus half the scaled radius; with line
        // height 60 and scaled radius 20 that gives 30 + 10 = 40.
        canvas.drawCircle(getTotalPaddingStart() / 2, getLineHeight() / 2 + dotRadius * f / 2.f, dotRadius * f, dotPaint);
    }
}
