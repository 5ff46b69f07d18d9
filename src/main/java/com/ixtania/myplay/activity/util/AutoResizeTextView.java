package com.ixtania.myplay.activity.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;

import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;

/**
 * Text view that auto adjusts text size to fit within the view.
 */
public class AutoResizeTextView extends LanguageTextView {

    // Minimum text size for this text view
    private float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f,
            getResources().getDisplayMetrics());

    // Off screen alias for measuring
    private TextPaint textPaint;

    // Bounds used by the Autosize to perform measurements
    private final RectF textBounds = new RectF();

    // Text size that the text view was initialized with
    private float textSizePx = getTextSize();

    // These SizeTester implementations are responsible for actual measure text
    // size in compareToBounds(int, RectF) using cached text view size
    private final SizeTester sizer;
    private final SparseIntArray sizeCache = new SparseIntArray();
    private int viewWidth;
    private float lineSpacingMult = 1.0f;
    private float lineSpacingAdd = 0.0f;
    /**
     * Has no initializer, so a value stored by setLines, setMaxLines or setSingleLine while the
     * superclass constructor runs is kept; -1 means no line limit.
     */
    private int lineLimit;
    private boolean sizeCacheEnabled = true;
    // On create flag
    private boolean initialized = false;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(final Context context, final AttributeSet attrs,
                                         final int defStyle) {
        super(context, attrs);
        // Zero means no line setter stored a limit during construction, so treat it as unlimited.
        if (lineLimit == 0) {
            lineLimit = -1;
        }

            /*
             * The helper object for iterating over the possible text size
             * scale values.
             */
        sizer = new SizeTester() {
            final RectF textBounds = new RectF();

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public int compareToBounds(final int availableSpace, final RectF targetBounds) {
                // Returns -1 when the text fits and 1 when it does not; it never returns 0, so the
                // search always runs to the end.
                textPaint.setTextSize(availableSpace);
                String text = getText().toString();
                boolean singleline = getMaxLines() == 1;

                if (singleline) {
                    textBounds.bottom = textPaint.getFontSpacing();
                    textBounds.right = textPaint.measureText(text);
                } else {
                    final StaticLayout layout = new StaticLayout(text, textPaint, viewWidth,
                            Layout.Alignment.ALIGN_NORMAL, lineSpacingMult, lineSpacingAdd, true);
                    Log.d("NLN", "Current Lines = " + layout.getLineCount());
                    Log.d("NLN", "Max Lines = " + getMaxLines());
                    // Return early if we have more lines:
                    if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) {
                        return 1;
                    }
                    textBounds.bottom = layout.getHeight();
                    int maxWidth = -1;
                    // The width used is that of the widest line.
                    for (int i = 0; i < layout.getLineCount(); i++) {
                        if (maxWidth < layout.getLineWidth(i)) {
                            maxWidth = (int) layout.getLineWidth(i);
                        }
                    }
                    textBounds.right = maxWidth;
                }

                // Anchors the measured box at the origin like targetBounds, so contains() compares
                // only width and height.
                textBounds.offsetTo(0, 0);

                if (targetBounds.contains(textBounds)) {
                    return -1;
                }

                // Reduce the text size to be smaller
                return 1;
            }
        };
        // Finished
        initialized = true;
    }

    /**
     * Searches sizes from start to end - 1 and returns the largest that fits. Example: start 10,
     * end 20, fits up to 14 gives 14. If every size fits the result is end - 1; if none fits it is
     * start - 1.
     */
    private int binarySearchSize(int start, final int end, final SizeTester sizeTester,
                                 final RectF availableSpace) {
        int lastBest = start;
        int lo = start;
        int hi = end - 1;
        int mid;
        while (lo <= hi) {
            // The unsigned shift halves the sum without overflowing.
            mid = (lo + hi) >>> 1;
            int midValCmp = sizeTester.compareToBounds(mid, availableSpace);
            if (midValCmp < 0) {
                lastBest = lo;
                lo = mid + 1;
            } else if (midValCmp > 0) {
                hi = mid - 1;
                lastBest = hi;
            } else {
                return mid;
            }
        }
        return lastBest;
    }

    private int findBestSize(final int initial, final int end, final SizeTester sizeTester,
                             final RectF availableSpace) {
        if (!sizeCacheEnabled) {
            /*
            No use of cache, just return normal search.
             */
            return binarySearchSize(initial, end, sizeTester, availableSpace);
        }
        final int text;

        /*
        Use cache to store sizes
         */
        final String textOrig = getText().toString();
        text = (textOrig == null) ? 0 : textOrig.length();
        // Sizes are cached by text length only, so two texts of equal length share one size.
        final int key = text;
        // SparseIntArray returns 0 for a missing key, so a cached size of 0 is never reused.
        int size = sizeCache.get(key);
        if (size != 0) {
            return size;
        }
        size = binarySearchSize(initial, end, sizeTester, availableSpace);
        sizeCache.put(key, size);
        return size;
    }

    private void requestResize() {
        autoResize();
    }

    /**
     * Automatically resize text to fit within the view bounds
     * Margins/Padding adjustments take place on View.measure()
     */
    public void autoResize() {

        if (!initialized) {
            return; // So that the scaling happens after the UI has initialized
        }
        final int startSize = (int) minTextSize;          // Start at minimum text size.
        // Measured sizes minus compound padding; they are zero before the first layout pass.
        final int heightLimit = getMeasuredHeight()
                - getCompoundPaddingBottom() - getCompoundPaddingTop();
        viewWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

        // Width is unknown before layout, so sizing is skipped until onSizeChanged calls back.
        if (viewWidth <= 0) {
            return;
        }

        // Setup bounds which will limit the text size
        textBounds.right = viewWidth;
        textBounds.bottom = heightLimit;

        // Pass initial size to resize.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, findBestSize(startSize, (int) textSizePx,
                sizer, textBounds));
    }

    /**
     * Reports the tracked limit rather than the superclass value; compareToBounds relies on -1 for
     * unlimited.
     */
    @Override
    public int getMaxLines() {
        return lineLimit;
    }

    @Override
    protected void onSizeChanged(final int width, final int height, final int oldwidth,
                                 final int oldheight) {
        // Cached sizes depend on the view size, so they are dropped before a new size is applied.
        sizeCache.clear();
        super.onSizeChanged(width, height, oldwidth, oldheight);
        // Re-perform text-resize, if size changed
        if (width != oldwidth || height != oldheight) {
            requestResize();
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // Re-perform text-resize, if text changed
        requestResize();
    }

    /**
     * Enables or disables size caching, enabling it will improve performance
     * where you are animating a value inside TextView. This stores the font
     * size against getText().length() Be careful though while enabling it as 0
     * takes more space than 1 on some fonts and so on.
     *
     * @param enable enable font size caching
     */
    public void setEnableSizeCache(boolean enable) {
        sizeCacheEnabled = enable;
        sizeCache.clear();
        autoResize();
    }

    @Override
    public void setLineSpacing(final float add, final float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMult = mult;
        lineSpacingAdd = add;
    }

    /**
     * Override so we can keep track of max lines set via XML
     */
    @Override
    public void setLines(final int lines) {
        super.setLines(lines);
        lineLimit = lines;
        requestResize();
    }

    /**
     * Override so we can keep track of max lines set via xml.
     */
    @Override
    public void setMaxLines(final int lines) {
        super.setMaxLines(lines);
        lineLimit = lines;
        requestResize();
    }

    /**
     * Sets the minimum text size for this text view
     */
    public void setMinTextSize(final float minTextSize) {
        this.minTextSize = minTextSize;
        requestResize();
    }

    /**
     * Override so we can keep track of single line set via XML
     */
    @Override
    public void setSingleLine() {
        super.setSingleLine();
        lineLimit = 1;
        requestResize();
    }

    /**
     * Override so we can keep track of single line set via XML
     */
    @Override
    public void setSingleLine(final boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            lineLimit = 1;
        } else {
            lineLimit = -1;
        }
        requestResize();
    }

    @Override
    public void setTextSize(final float size) {
        // Interpreted as scaled pixels and stored as pixels.
        textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        sizeCache.clear();
        autoResize();
    }

    /**
     * Updates the maximum text size available to scale.
     */
    @Override
    public void setTextSize(final int unit, final float size) {

        final Context c = getContext();
        Resources r;

        // Falls back to system metrics when no context is available.
        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }

        textSizePx = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        sizeCache.clear();
        autoResize();
    }

    @Override
    public void setTypeface(final Typeface tf) {
        if (textPaint == null) {
            textPaint = new TextPaint(getPaint());
        }
        textPaint.setTypeface(tf);
        super.setTypeface(tf);
    }

    /**
     * Set of interfaces and methods for text size autosizing.
     */
    private interface SizeTester {

        /**
         * Will be used to resize the text size to compare with the constraints.
         * Should based on the text size and the available space determine if it will
         * still fit.
         */
        int compareToBounds(int textSize, RectF bounds);
    }
}
