/*
 * Pairs a left and a right HomeListingContent tile as one row. setSource marks only the tiles
 * present when it runs; a tile set later keeps its own source.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** A row of two recommended playlist tiles. */
public class BrowseRecommendedPlaylist implements Serializable {
    private HomeListingContent left;
    private HomeListingContent right;

    public HomeListingContent getLeft() {
        return left;
    }

    public void setLeft(HomeListingContent left) {
        this.left = left;
    }

    public HomeListingContent getRight() {
        return right;
    }

    public void setRight(HomeListingContent right) {
        this.right = right;
    }

    /** Marks each tile with where it is shown. */
    public void setSource(String source) {
        // Null slots are skipped, so a row with one tile can still be marked.
        for (HomeListingContent tile : new HomeListingContent[]{left, right}) {
            if (tile != null) {
                tile.setSource(source);
            }
        }
    }
}
