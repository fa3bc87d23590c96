/*
 * Returns delay multiplier 3 for any word of six or more characters or containing the listed
 * punctuation or a double quote, and 1 otherwise.
 */
package com.garnevel.textspritzer.lib;

public class DefaultDelayStrategy implements DelayStrategy {
    @Override
    public int delayMultiplier(String word) {
        if (word.length() >= 6 || word.contains(",") || word.contains(":") || word.contains(";") || word.contains(".") || word.contains("?") || word.contains("!") || word.contains("\"")) {
            return 3;
        }
        return 1;
    }
}
