/*
 * Plays a queue of words on the main looper. setText fills the queue, start posts mShowNextWord,
 * and each run shows the next word with its pivot letter in red, then reposts itself after that
 * word's delay. pause drops the pending run but keeps the queue. A run that finds the queue empty
 * ends playback and calls the completion listener.
 */
package com.garnevel.textspritzer.lib;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.ArrayDeque;

/**
 * Shows a text in a TextView one word at a time at a given number of words per minute. Each word
 * stays 60000 / wpm ms times the multiplier of its DelayStrategy, and its pivot letter is marked.
 */
public class Spritzer {

    public interface OnCompletionListener {
        void onComplete();
    }

    private final TextView mTarget;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<String> mWordQueue = new ArrayDeque<>();
    private DelayStrategy mDelayStrategy = new DefaultDelayStrategy();
    private OnCompletionListener mOnCompletionListener;
    private int mWpm = 250;
    /**
     * Words taken off the queue since the last setText.
     */
    private volatile int mCurrentWordIndex;
    private boolean mPlaying;

    private final Runnable mShowNextWord = new Runnable() {
        @Override
        public void run() {
            if (mWordQueue.isEmpty()) {
                mPlaying = false;
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onComplete();
                }
                return;
            }
            String word = mWordQueue.removeFirst();
            mCurrentWordIndex++;
            mTarget.setText(markPivot(word));
            mHandler.postDelayed(this, getWordDelay(word));
        }
    };

    public Spritzer(TextView target) {
        mTarget = target;
    }

    /**
     * Loads the words of the text, stopping what was playing; nothing is shown until start.
     */
    public void setText(String text) {
        pause();
        mWordQueue.clear();
        mCurrentWordIndex = 0;
        // Trimming and the empty check keep empty words out: a blank text gives an empty queue,
        // and markPivot never sees an empty word.
        for (String word : text.trim().split("\\s+")) {
            if (!word.isEmpty()) {
                mWordQueue.add(word);
            }
        }
    }

    public void start() {
        if (!mPlaying) {
            mPlaying = true;
            // Posted without delay, so resuming shows the next word at once; the guard keeps a
            // second start from running two chains.
            mHandler.post(mShowNextWord);
        }
    }

    public void pause() {
        mPlaying = false;
        mHandler.removeCallbacks(mShowNextWord);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void setWpm(int wpm) {
        mWpm = wpm;
    }

    public int getWpm() {
        return mWpm;
    }

    public int getCurrentWordIndex() {
        return mCurrentWordIndex;
    }

    /**
     * The words not yet shown, first to last.
     */
    public ArrayDeque<String> getWordQueue() {
        return mWordQueue;
    }

    public void setDelayStrategy(DelayStrategy delayStrategy) {
        mDelayStrategy = delayStrategy;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    private long getWordDelay(String word) {
        // Divides before multiplying, so the interval is truncated: 700 wpm gives 85 ms, and 250
        // wpm with multiplier 2 gives 480 ms. A wpm of 0 throws ArithmeticException.
        return 60000L / mWpm * mDelayStrategy.delayMultiplier(word);
    }

    /**
     * The letter the eye should rest on: the second of a short word, further in for longer ones.
     */
    private static int pivotIndex(String word) {
        int length = word.length();
        if (length <= 1) {
            return 0;
        }
        // Examples: lengths 2 to 5 give 1, 6 to 9 give 2, 10 to 13 give 3, and from 14 on it stays
        // 4.
        return Math.min(4, (length + 2) / 4);
    }

    private static SpannableString markPivot(String word) {
        SpannableString marked = new SpannableString(word);
        int pivot = pivotIndex(word);
        marked.setSpan(new ForegroundColorSpan(Color.RED), pivot, pivot + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return marked;
    }
}
