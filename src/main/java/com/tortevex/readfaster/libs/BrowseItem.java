/*
 * Pairs a row's text with a drawable id, read by BrowseAdapter.
 */
package com.tortevex.readfaster.libs;

/**
 * A row of the file browser: a file's name and its icon.
 */
public class BrowseItem {

    private final String name;
    /**
     * Drawable resource id; 0 shows no icon.
     */
    private final int iconResource;

    public BrowseItem(String name, int iconResource) {
        this.name = name;
        this.iconResource = iconResource;
    }

    public String getName() {
        return name;
    }

    public int getIconResource() {
        return iconResource;
    }
}
