/*
 * Lets callers decide, per word, how long Spritzer keeps it showing.
 */
package com.garnevel.textspritzer.lib;

/**
 * Tells how many word intervals a word stays on screen.
 */
public interface DelayStrategy {
    int delayMultiplier(String word);
}
