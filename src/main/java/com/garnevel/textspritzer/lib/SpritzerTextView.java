/*
 * Wraps a Spritzer that writes into this same view and forwards playback calls and settings to it.
 * A tap does not start or pause anything by itself. It only tells the click-control listener which
 * way to go, judged by whether the Spritzer is playing, and the listener must then call play or
 * pause.
 */
package com.garnevel.textspritzer.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that shows its text word by word through a Spritzer. Touching it while it plays
 * calls OnClickControlListener.onPause, while it is stopped onPlay.
 */
public class SpritzerTextView extends TextView {

    public interface OnClickControlListener {
        void onPause();

        void onPlay();
    }

    /**
     * Made with this view as its target; Spritzer's constructor only stores the reference.
     */
    private final Spritzer mSpritzer = new Spritzer(this);
    private OnClickControlListener mClickControlListener;

    public SpritzerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps are ignored.
                if (mClickControlListener == null) {
                    return;
                }
                if (mSpritzer.isPlaying()) {
                    mClickControlListener.onPause();
                } else {
                    mClickControlListener.onPlay();
                }
            }
        });
    }

    public void setSpritzText(String text) {
        mSpritzer.setText(text);
    }

    public void play() {
        mSpritzer.start();
    }

    public void pause() {
        mSpritzer.pause();
    }

    public void setWpm(int wpm) {
        mSpritzer.setWpm(wpm);
    }

    public int getWpm() {
        return mSpritzer.getWpm();
    }

    public int getCurrentWordIndex() {
        return mSpritzer.getCurrentWordIndex();
    }

    public void setOnCompletionListener(Spritzer.OnCompletionListener listener) {
        mSpritzer.setOnCompletionListener(listener);
    }

    public void setDelayStrategy(DelayStrategy delayStrategy) {
        mSpritzer.setDelayStrategy(delayStrategy);
    }

    public void setOnClickControlListener(OnClickControlListener listener) {
        mClickControlListener = listener;
    }

    /**
     * Gives callers the underlying Spritzer, including its live word queue.
     */
    public Spritzer getSpritzer() {
        return mSpritzer;
    }
}
