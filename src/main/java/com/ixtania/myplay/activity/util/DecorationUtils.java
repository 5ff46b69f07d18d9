package com.ixtania.myplay.activity.util;

/**
 * Shared pieces of the list decorations that DecorationFactory builds.
 */
public class DecorationUtils {

    /**
     * Collects a decoration's colour and divider height. Each setter returns the concrete builder,
     * so calls can be chained.
     */
    public abstract static class DecorationBuilder<T extends DecorationBuilder<T>> {
        protected int color;
        protected int dividerHeight;

        protected abstract T self();

        public T setColor(int color) {
            this.color = color;
            return self();
        }

        /**
         * Height of the line in pixels.
         */
        public T setDividerHeight(int dividerHeight) {
            this.dividerHeight = dividerHeight;
            return self();
        }
    }
}
