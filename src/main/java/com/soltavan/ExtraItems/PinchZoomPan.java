/*
 * Custom view that shows one bitmap, lets two fingers zoom it between 1x and 3x, and lets one
 * finger pan it. setBitmap scales the image to the screen width. The scale listener and
 * onTouchEvent only update scale, translateX and translateY and call invalidate; onDraw clamps the
 * translation to the zoomed image's edges before drawing. activePointerId tracks the panning
 * finger, so lifting it hands panning to another finger.
 */
package com.soltavan.ExtraItems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class PinchZoomPan extends View
{
    public ScaleGestureDetector scaleDetector;
    public float lastTouchX;
    public float lastTouchY;
    public int viewWidth;
    public int viewHeight;
    public float translateX;
    public float translateY;
    public Bitmap bitmap;
    /**
     * -1 means no finger is down.
     */
    public int activePointerId = -1;
    public float scale = 1f;

    public PinchZoomPan(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void setBitmap(Bitmap b)
    {
        // Keeps the aspect ratio at screen width: a 1000x500 bitmap on a 1080-pixel-wide screen
        // gives a ratio of 0.5 and a 1080x540 copy.
        float ratio = (float) b.getHeight() / b.getWidth();

        viewWidth = getResources().getDisplayMetrics().widthPixels;
        viewHeight = Math.round(viewWidth * ratio);

        bitmap = Bitmap.createScaledBitmap(b, viewWidth, viewHeight, false);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if(bitmap == null)
            return;

        canvas.save();

        // translateX is kept between -(scale*viewWidth - getWidth()) and 0. With scale 2,
        // viewWidth 1080 and a 1080-wide view, the range is -1080 to 0, so neither side edge is
        // pulled inside the view.
        if((translateX * -1) < 0)
        {
            translateX = 0;
        }
        else if((translateX * -1) > (scale * viewWidth) - getWidth())
        {
            translateX = ((scale * viewWidth) - getWidth()) * -1;
        }

        if((translateY * -1) < 0)
        {
            translateY = 0;
        }
        else if((translateY * -1) > (scale * viewHeight) - getHeight())
        {
            translateY = ((scale * viewHeight) - getHeight()) * -1;
        }

        // Content shorter than the view stays at the top instead of being offset.
        if(scale * viewHeight < getHeight())
            translateY = 0;

        canvas.translate(translateX, translateY);

        // Translation is applied before scale, so it is in screen pixels, and the bitmap is drawn
        // scaled from its top-left corner.
        canvas.scale(scale, scale);

        canvas.drawBitmap(bitmap, 0, 0, null);

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // The scale detector sees every event first, so pinches are recognised even while the
        // switch below handles panning.
        scaleDetector.onTouchEvent(ev);

        final int action = ev.getAction();

        int pointerIndex;

        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                final float x = ev.getX();
                final float y = ev.getY();

                lastTouchX = x;
                lastTouchY = y;
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                int pointerIndex2 = ev.findPointerIndex(activePointerId);
                final float x2 = ev.getX(pointerIndex2);
                final float y2 = ev.getY(pointerIndex2);

                // Panning pauses during a pinch, but the last touch is still updated, so the image
                // does not jump when the pinch ends.
                if (!scaleDetector.isInProgress())
                {
                    final float dx = x2 - lastTouchX;
                    final float dy = y2 - lastTouchY;

                    translateX += dx;
                    translateY += dy;
                    invalidate();
                }

                lastTouchX = x2;
                lastTouchY = y2;
                break;
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                performClick();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);

                if (pointerId == activePointerId)
                {
                    // With two fingers down, the remaining one is at index 1 if index 0 was
                    // lifted, else at index 0.
                    final int newPointerIndex = (pointerIndex == 0 ? 1 : 0);
                    lastTouchX = ev.getX(newPointerIndex);
                    lastTouchY = ev.getY(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            scale *= detector.getScaleFactor();

            // For example, scale 2.5 times factor 1.5 gives 3.75, which is capped to 3; zooming
            // out below 1 is held at 1.
            scale = Math.max(1f, Math.min(scale, 3.0f));

            invalidate();
            return true;
        }
    }
}
