/*
 * Approximates a blur by snapshotting the view, downscaling it to one eighth with bilinear
 * filtering, and scaling it back up. The view must already be laid out, since a zero width or
 * height makes createBitmap throw.
 */
package com.fenvafen.instaapi.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Blurs a laid-out view: draws it into a bitmap, shrinks it with filtering and stretches it back.
 */
public class BlurBuilder {
    private static final int SHRINK_FACTOR = 8;

    public static Bitmap blur(View view) {
        Bitmap image = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(image));
        // Each side is clamped to at least 1 pixel, so a 100x50 view goes to 12x6 and back to
        // 100x50.
        Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() / SHRINK_FACTOR),
                Math.max(1, image.getHeight() / SHRINK_FACTOR), true);
        return Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), true);
    }
}
