/*
 * Resizes the first view of a DualViewHolder through one RelativeLayout.LayoutParams object
 * captured at construction, along with the size the view had then. resizeBy grows that starting
 * size by a delta and snaps the result to the start or maximum size. setSize and forceSize write a
 * size directly. Each of these writes back with setLayoutParams.
 */
package com.ixtania.myplay.activity.util;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

public class ResizeTransformer
        extends DualViewHolder {
    private final RelativeLayout.LayoutParams layoutParams;
    int maxHeight;
    int maxWidth;
    int originalHeight;
    int originalWidth;

    public ResizeTransformer(View view, View secondView, int maxWidth, int maxHeight) {
        super(view, secondView);
        // The view must already carry RelativeLayout.LayoutParams or this cast throws. Every
        // resize mutates this same object, and getLayoutParams hands it out, so outside edits
        // carry into the next call.
        this.layoutParams = ((RelativeLayout.LayoutParams) view.getLayoutParams());
        this.originalWidth = this.layoutParams.width;
        this.originalHeight = this.layoutParams.height;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public float getTranslationY2() {
        return getFirstView().getTranslationY();
    }

    public RelativeLayout.LayoutParams getLayoutParams() {
        return this.layoutParams;
    }

    public void setTranslationY2(float value) {
        getFirstView().setTranslationY(value);
    }

    /**
     * Width alone decides the clamp and height follows it. With an original 320x180 and a maximum
     * 640x360, deltas of 400 and 225 give 720 wide and snap to 640x360, -10 and 0 snap back to
     * 320x180, and 100 and 50 stay at 420x230.
     */
    public void resizeBy(int deltaWidth, int deltaHeight) {
        this.layoutParams.width = (this.originalWidth + deltaWidth);
        this.layoutParams.height = (this.originalHeight + deltaHeight);
        // Clamp between the original size and the maximum size
        if (this.layoutParams.width >= this.maxWidth) {
            this.layoutParams.width = this.maxWidth;
            this.layoutParams.height = this.maxHeight;
        } else if (this.layoutParams.width <= this.originalWidth) {
            this.layoutParams.width = this.originalWidth;
            this.layoutParams.height = this.originalHeight;
        }

        int Height = this.layoutParams.height;
        int Width = this.layoutParams.width;
        Log.i("onMoved", "onMoved:" + Height + " Width1:" + Width);
        Log.i("ResizeTransformer", "ResizeTransformer::" + this.layoutParams.width + " :: " +
                this.layoutParams.height);
        getFirstView().setLayoutParams(this.layoutParams);
    }

    /**
     * Unlike resizeBy, this does no clamping and leaves the stored original size unchanged, so a
     * later resizeBy still measures from the constructor's size.
     */
    public void setSize(int width, int height) {
        this.layoutParams.width = width;
        this.layoutParams.height = height;
        Log.i("onMoved", "onMoved:" + this.layoutParams.height + " Width1:" + this.layoutParams.width);
        Log.i("ResizeTransformer", "ResizeTransformer::" + this.layoutParams.width + " :: " +
                this.layoutParams.height);
        getFirstView().setLayoutParams(this.layoutParams);
    }

    public void forceSize(int width, int height) {
        this.layoutParams.width = width;
        this.layoutParams.height = height;
        Log.i("onMoved", "onMoved:" + this.layoutParams.height + " Width1:" + this.layoutParams.width);
        Log.i("ResizeTransformer", "ResizeTransformer::" + this.layoutParams.width + " :: " +
                this.layoutParams.height);
        getFirstView().setLayoutParams(this.layoutParams);
    }
}
