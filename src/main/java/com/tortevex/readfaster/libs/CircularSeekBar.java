/*
 * Keeps a progress from 0 to MAX and draws it as a grey ring, a coloured arc starting at the top,
 * and a thumb at the arc's end. Touches become an angle around the view's centre and then a
 * progress. Every change, whether from code or a finger, goes to the listener, along with the
 * start and end of each drag.
 */
package com.tortevex.readfaster.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tortevex.readfaster.R;

/**
 * A seek bar drawn as a circle: the progress runs clockwise from the top, and a finger dragged
 * around the circle moves the thumb.
 */
public class CircularSeekBar extends View {

    /**
     * A full circle in progress units: 225 is a quarter turn and 450 is half.
     */
    private static final int MAX = 900;

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircle = new RectF();
    private final float mStroke;
    private int mProgress;
    private OnCircularSeekBarChangeListener mListener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp in pixels; it sets the ring's width, and the thumb's radius is twice it.
        mStroke = 6 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(mStroke);
        mTrackPaint.setColor(Color.LTGRAY);
        mProgressPaint.set(mTrackPaint);
        mProgressPaint.setColor(getResources().getColor(R.color.app_color0));
        mThumbPaint.setColor(0xFF01529E);
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        mListener = listener;
    }

    private void setProgress(int progress, boolean fromUser) {
        // Clamps to 0..MAX, so 1000 becomes 900 and -5 becomes 0; the listener hears every call,
        // even when the value did not change.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, mProgress, fromUser);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Leaves a margin of twice the stroke, so the thumb, whose radius is 2 × stroke, stays
        // inside the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f - 2 * mStroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mCircle.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f * mProgress / MAX;
        canvas.drawArc(mCircle, 0, 360, false, mTrackPaint);
        // Canvas angles start at 3 o'clock, so -90 starts the arc at the top; progress 450 sweeps
        // 180 degrees, down to the bottom.
        canvas.drawArc(mCircle, -90, sweep, false, mProgressPaint);
        double angle = Math.toRadians(sweep - 90);
        canvas.drawCircle(cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle), 2 * mStroke, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parent views from intercepting the rest of this gesture, so they cannot
                // take over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                // falls through: the touch point sets the progress too
            case MotionEvent.ACTION_MOVE:
                // Clockwise angle from the top of the circle, 0 to 360 degrees.
                double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
                // Example: a touch right of the centre at its height gives 90 degrees and progress
                // 225; one to the left gives -90, which wraps to 270 and gives progress 675.
                setProgress((int) Math.round((degrees + 360) % 360 * MAX / 360), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
