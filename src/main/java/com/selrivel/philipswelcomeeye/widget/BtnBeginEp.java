/*
 * Draws a start button as a thin rectangle outline inset from its edges, with a centred caption
 * inside. Touch events set a pressed flag that turns the outline blue while held and gray
 * otherwise, while the caption stays blue. Each change forces a redraw, and the base View still
 * receives every touch, so its click handling keeps working.
 */
package com.selrivel.philipswelcomeeye.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.utils.DensityUtil;

public class BtnBeginEp extends View {

    private Paint outlinePaint;

    private Paint textPaint;

    /**
     * Only onDraw reads this flag, so setIsPress alone shows nothing until the next redraw;
     * refreshView sets the flag and then redraws.
     */
    private boolean isPress = false;

    public BtnBeginEp(Context context) {
        super(context);
        outlinePaint = new Paint();
        textPaint = new Paint();
    }

    public BtnBeginEp(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint = new Paint();
        textPaint = new Paint();
    }

    public BtnBeginEp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        outlinePaint = new Paint();
        textPaint = new Paint();
    }

    public void setIsPress(boolean isPress) {
        this.isPress = isPress;
    }

    public void refreshView(boolean isPress) {
        setIsPress(isPress);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (isPress) {
            outlinePaint.setColor(getResources().getColor(R.color.guide_blue_tv));
        } else {
            outlinePaint.setColor(Color.GRAY);
        }
        textPaint.setColor(getResources().getColor(R.color.guide_blue_tv));
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // The outline is inset 3% on each side; for a 300 × 100 view it runs from (9, 3) to (291,
        // 97).
        canvas.drawRect(width * 3 / 100, height * 3 / 100, width * 97 / 100, height * 97 / 100, outlinePaint);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtil.sp2px(getContext(),15.0f));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // With centre alignment the x is the text's midpoint and the y is its baseline, placed at
        // 68% of the height (68 px for a 100 px view).
        canvas.drawText(getResources().getString(R.string.GUIDE_START_NOW), width / 2, height * 68 /100,
                textPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Up and cancel both clear the pressed look. Those later events arrive only if super
        // returned true for the down, which a plain View does only when it is clickable.
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            refreshView(true);
        } else if (MotionEvent.ACTION_CANCEL == event.getAction() || MotionEvent.ACTION_UP == event.getAction()) {
            refreshView(false);
        }
        return super.onTouchEvent(event);
    }

}
