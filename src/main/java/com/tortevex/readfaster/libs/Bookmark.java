/*
 * Holds one bookmarked text with the time it was saved.
 */
package com.tortevex.readfaster.libs;

/**
 * A bookmarked text and the time it was saved, stored by Gson as JSON.
 */
public class Bookmark {

    private String content;
    /**
     * Milliseconds since the epoch; callers pass System.currentTimeMillis().
     */
    private long time;

    public Bookmark(String content, long time) {
        this.content = content;
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
