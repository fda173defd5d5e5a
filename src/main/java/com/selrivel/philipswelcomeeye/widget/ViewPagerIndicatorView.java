/*
 * Draws a row of page dots centred in the view, one per page count, with the current page's dot
 * painted blue over the gray ones. The count and index are set from outside. refreshView changes
 * the index and redraws, while setNumber alone waits for the next draw.
 */
package com.selrivel.philipswelcomeeye.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.utils.DensityUtil;

public class ViewPagerIndicatorView extends View {

    private Paint selectedPaint;

    private Paint dotPaint;

    /**
     * The defaults, 20 and 3, are passed once through DensityUtil.dip2px in every constructor
     * before any drawing.
     */
    private float interval = 20;

    private int number = 0;
    
    private int index = 0;
    
    private float radius = 3;
    

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public ViewPagerIndicatorView(Context context) {
        super(context);
        selectedPaint = new Paint();
        dotPaint = new Paint();
        radius = DensityUtil.dip2px(context, radius);
        interval = DensityUtil.dip2px(context, interval);
    }

    public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint = new Paint();
        dotPaint = new Paint();
        radius = DensityUtil.dip2px(context, radius);
        interval = DensityUtil.dip2px(context, interval);
    }

    public ViewPagerIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        selectedPaint = new Paint();
        dotPaint = new Paint();
        radius = DensityUtil.dip2px(context, radius);
        interval = DensityUtil.dip2px(context, interval);
    }
    
    public void setIndex(int index){
        this.index = index;
    }
    
    public void refreshView(int index){
        setIndex(index);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        selectedPaint.setAntiAlias(true);
        dotPaint.setAntiAlias(true);
        selectedPaint.setColor(getResources().getColor(R.color.guide_blue_tv));
        dotPaint.setColor(Color.GRAY);
       int width = getWidth();
       int height = getHeight();
       // number / 2 is integer division, so odd and even counts get different offsets to keep the
       // row centred on width / 2.
       if(number % 2 == 0){
           for (int i = 0; i < number ; i++) {
               // For 4 dots, width 200 and an interval of 20 px, the first x is 100 + 10 - 40 =
               // 70, giving 70, 90, 110 and 130 around 100.
               canvas.drawCircle( width / 2 + interval/2 - number / 2 * interval + i * interval, height / 2, radius, dotPaint);
            }
           // The selected dot reuses the same formula with index in place of i, so index counts
           // from 0 and is drawn over the gray dot at that place.
           canvas.drawCircle( width / 2 + interval/2 - number / 2 * interval + index * interval, height / 2, radius, selectedPaint);
       }else if(1 == number % 2){
           for (int i = 0; i < number ; i++) {
               // For 3 dots with the same sizes, the first x is 100 - 20 = 80, giving 80, 100 and
               // 120, with the middle dot on the centre.
               canvas.drawCircle( width / 2 - number / 2 * interval + i * interval, height / 2, radius, dotPaint);
            }
           canvas.drawCircle( width / 2 - number / 2 * interval + index * interval, height / 2, radius, selectedPaint);
       }
        
    }

}
