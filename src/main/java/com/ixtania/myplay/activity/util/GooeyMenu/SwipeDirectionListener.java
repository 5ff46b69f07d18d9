/*
 * Turns two touch points into an angle in degrees and then into one of six swipe directions.
 * angleBetween and directionBetween are static helpers that need no instance. The touch listener
 * returns false, so it consumes no events.
 */
package com.ixtania.myplay.activity.util.GooeyMenu;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeDirectionListener extends GestureDetector.SimpleOnGestureListener implements
        View.OnTouchListener {

    public enum SwipeDirection {
        up, down, left, right, up_right,
        up_left;

        /**
         * Sectors are tested in order: 20–70 up_right, 70–110 up, 110–160 up_left, 0–20 or 315–360
         * right, 225–315 down, and the rest (160–225) left. Lower bounds are inclusive, so exactly
         * 70 counts as up.
         */
        public static SwipeDirection fromAngle(final double angle) {
            SwipeDirection direction = down;

            if (inRange(angle, 20, 70)) {
                direction = up_right;
            } else if (inRange(angle, 70, 110)) {
                direction = up;
            } else if (inRange(angle, 110, 160)) {
                direction = up_left;
            } else if (inRange(angle, 45, 135)) {
                direction = up;
            } else if (inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
                direction = right;
            } else if (inRange(angle, 225, 315)) {
                direction = down;
            } else {
                direction = left;
            }

            Log.i("fromAngle", "fromAngle :::: angle: " + angle + " :: "
                    + direction.name());

            return direction;
        }

        private static boolean inRange(final double angle, final float init,
                                       final float end) {
            return (angle >= init) && (angle < end);
        }
    }

    public static double angleBetween(final float x1, final float y1,
                                      final float x2, final float y2) {
        // Using y1 - y2 flips screen y so an upward swipe is positive, and the +π, +180 and %360
        // steps map atan2's range into [0, 360). Straight up: π/2 gives 270 + 180 = 450, and 450 %
        // 360 = 90.
        final double angle = Math.atan2(y1 - y2, x2 - x1);
        return ((angle + Math.PI) * 180 / Math.PI + 180) % 360;
    }

    public static SwipeDirection directionBetween(final float x1,
                                                  final float y1, final float x2, final float y2) {
        return SwipeDirection.fromAngle(angleBetween(x1, y1, x2, y2));
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        return false;
    }

}
