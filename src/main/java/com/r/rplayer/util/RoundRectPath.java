/*
 * Fills a caller-owned Path with a clockwise rounded rectangle, resetting it first so one Path can
 * be reused on every draw.
 */
package com.r.rplayer.util;

import android.graphics.Path;
import android.graphics.RectF;

public class RoundRectPath {

    /**
     * Replaces the contents of path with rect rounded by radius. The radius is capped at half the
     * shorter side, so a large radius gives a pill or circle.
     */
    public static void createRoundRectPath(Path path, RectF rect, float radius) {
        // A 100 x 40 rect with radius 30 gets 20; a negative radius gets 0, giving square corners.
        float r = Math.max(0, Math.min(radius, Math.min(rect.width(), rect.height()) / 2));
        path.reset();
        path.addRoundRect(rect, r, r, Path.Direction.CW);
    }
}
