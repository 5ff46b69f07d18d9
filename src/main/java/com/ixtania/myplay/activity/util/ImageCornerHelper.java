package com.ixtania.myplay.activity.util;

/** Which corner of a 2x2 artwork mosaic a tile stands in (that corner is the rounded one). */
public class ImageCornerHelper {

    public enum CornerPosition {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }
}
