/*
 * Builds a RecyclerView divider decoration from the colour and height gathered in the builder. The
 * builder's constructor sets defaults, the chained setters from DecorationUtils change them, and
 * build() fixes them into one ItemDecoration that makes room below each row and paints a line
 * there.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Builders for RecyclerView item decorations.
 */
public class DecorationFactory {

    /**
     * A horizontal line under each row. Until set, the line is light grey and one dp high.
     */
    public static class DividerDecorationBuilder extends DecorationUtils.DecorationBuilder<DividerDecorationBuilder> {

        public DividerDecorationBuilder(Context context) {
            color = Color.LTGRAY;
            // One dp in pixels, rounded but never below 1, so the line stays visible on
            // low-density screens; a density of 2.75 gives round(2.75) = 3 pixels.
            dividerHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        }

        @Override
        protected DividerDecorationBuilder self() {
            return this;
        }

        public RecyclerView.ItemDecoration build() {
            // The height and paint are captured here, so setter calls made after build() do not
            // change decorations that were already built.
            final int height = dividerHeight;
            final Paint paint = new Paint();
            paint.setColor(color);
            return new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Reserves the divider's height below every item; onDraw then paints into
                    // exactly that gap.
                    outRect.set(0, 0, 0, height);
                }

                @Override
                public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                    int left = parent.getPaddingLeft();
                    int right = parent.getWidth() - parent.getPaddingRight();
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        View child = parent.getChildAt(i);
                        // The line starts below the child's bottom margin, which is where the
                        // offset from getItemOffsets begins, so it fills that gap and does not
                        // cover the item.
                        int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                        canvas.drawRect(left, top, right, top + height, paint);
                    }
                }
            };
        }
    }
}
