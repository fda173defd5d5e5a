/*
 * A horizontal slider for a door delay from 0 to 99 seconds, drawn across the middle 80% of the
 * screen width rather than the view's own width. Its starting value and thumb position are read
 * from the database for the device whose gid DoorDelayActivity holds statically. Each drag updates
 * that activity's static delay label, and on release the value and position are stored in the
 * static seekBarEntity.
 */
package com.selrivel.philipswelcomeeye.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.selrivel.philipswelcomeeye.activity.DoorDelayActivity;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.selrivel.philipswelcomeeye.entity.SeekBarEntity;

public class MySeekbar extends View {

    private Paint trackPaint, fillPaint, thumbPaint;

    /**
     * seconds holds the value last computed during a drag; position is the thumb's x in pixels,
     * kept by dragging between width / 10 and one pixel past width * 9 / 10.
     */
    private int seconds, position;

    public static SeekBarEntity seekBarEntity;

    /**
     * Width and height come from the default display, not from the view's layout, so the track and
     * the touch mapping use screen proportions whatever size the view is given.
     */
    private int width = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
            .getWidth();
    private int height = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
            .getHeight();

    /**
     * These initialisers run after super() and before the constructor body, so
     * DoorDelayActivity.mGid must already hold the device's gid when the view is inflated.
     */
    private String delayTime = new DBService(getContext()).queryDelayTime(
            "select _delay_time from tb_device where _gid=?", new String[] { DoorDelayActivity.mGid });

    int savedPosition = new DBService(getContext())
            .querySeekbarPos("select _seekbar_position from tb_device where _gid=?", new String[] { DoorDelayActivity.mGid });

    public MySeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint = new Paint();
        fillPaint = new Paint();
        thumbPaint = new Paint();
        // A saved position of 0 is taken as nothing saved and puts the thumb at the track start.
        position = savedPosition == 0 ? width / 10 : savedPosition;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDelayTime(String delayTime) {
        this.delayTime = delayTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing also writes the label, so DoorDelayActivity.tvDelayTime must exist whenever this
        // view draws.
        DoorDelayActivity.tvDelayTime.setText(delayTime + "s");
        trackPaint.setAntiAlias(true);
        fillPaint.setAntiAlias(true);
        thumbPaint.setAntiAlias(true);

        trackPaint.setColor(Color.GRAY);
        trackPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(width / 10, height * 35 / 1000, width * 9 / 10, height * 40 / 1000, trackPaint);

        fillPaint.setColor(0xFFF96A0E);
        fillPaint.setStyle(Paint.Style.FILL);
        // The filled part runs from the track start to the thumb, and the thumb circle is centred
        // on the track's lower edge.
        canvas.drawRect(width / 10, height * 35 / 1000, position, height * 40 / 1000, fillPaint);

        thumbPaint.setColor(0xFFF96A0E);
        thumbPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(position, height * 40 / 1000, height * 30 / 1000, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_MOVE:
            int x = (int) event.getX();
            // At or left of the track start the delay becomes 0 and the thumb goes to the start.
            if (x <= width / 10){
                delayTime = "0";
                position = width / 10;
            }
            else {
                // Clamping to one pixel past the track end lets the far end reach 99: with width
                // 1080, (973 - 108) / (864 / 98) ≈ 98.1, truncated to 98, plus 1.
                if( x >= width * 9 / 10 ){
                    x = width * 9 / 10 + 1;
                }
                position = x;
                // map the track (80% of the width) to 1..99 seconds
                seconds = (int) ((x - width / 10) / (0.8*width/98)) + 1;
                delayTime = seconds + "";
            }

            DoorDelayActivity.tvDelayTime.setText(delayTime + "s");
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            // Only a release records the result, holding both the delay text and the thumb
            // position; a down event changes nothing.
            seekBarEntity = new SeekBarEntity(delayTime,position);

        default:
            break;
        }
        // Returning true for every event keeps the rest of a gesture's move and up events coming
        // to this view.
        return true;
    }
}
