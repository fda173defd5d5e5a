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

/**
 * Custom-drawn button: an outlined rectangle with a centered label. The outline is blue while
 * pressed and gray otherwise.
 */
public class BtnBeginEp extends View {

    private Paint p1;

    private Paint p2;

    private boolean isPress = false;

    public BtnBeginEp(Context context) {
        super(context);
        p1 = new Paint();
        p2 = new Paint();
    }

    public BtnBeginEp(Context context, AttributeSet attrs) {
        super(context, attrs);
        p1 = new Paint();
        p2 = new Paint();
    }

    public BtnBeginEp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        p1 = new Paint();
        p2 = new Paint();
    }

    public void setIsPress(boolean isPress) {
        this.isPress = isPress;
    }

    public void refreshView(boolean params) {
        setIsPress(params);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (isPress) {
            p1.setColor(getResources().getColor(R.color.guide_blue_tv));
        } else {
            p1.setColor(Color.GRAY);
        }
        p2.setColor(getResources().getColor(R.color.guide_blue_tv));
        p1.setAntiAlias(true);
        p1.setStyle(Paint.Style.STROKE);
        // The outline is inset 3% on each side. With integer division, a 200x60 view draws from
        // (6,1) to (194,58).
        canvas.drawRect(width * 3 / 100, height * 3 / 100, width * 97 / 100, height * 97 / 100, p1);
        p2.setAntiAlias(true);
        p2.setTextSize(DensityUtil.sp2px(getContext(),15.0f));
        p2.setStyle(Paint.Style.FILL);
        p2.setTextAlign(Paint.Align.CENTER);
        // Align.CENTER makes x the text's center. y is the baseline, at 68% of the height.
        canvas.drawText(getResources().getString(R.string.GUIDE_START_NOW), width / 2, height * 68 /100,
                p2);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down shows the pressed state and up or cancel clears it. Move events leave it unchanged.
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            refreshView(true);
        } else if (MotionEvent.ACTION_CANCEL == event.getAction() || MotionEvent.ACTION_UP == event.getAction()) {
            refreshView(false);
        }
        // Delegates to View so normal click handling still runs.
        return super.onTouchEvent(event);
    }

}
