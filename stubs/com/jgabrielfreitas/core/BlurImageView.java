package com.jgabrielfreitas.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the BlurImageView library, which no registry serves: an ImageView that shows its
 * bitmap blurred, with a box blur of the radius given to setBlur.
 */
public class BlurImageView extends ImageView {
    private int radius;

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Blurs the image shown now and every image set later; 0 shows them sharp. */
    public void setBlur(int radius) {
        this.radius = radius;
        setImageDrawable(getDrawable());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (radius > 0 && drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            drawable = new BitmapDrawable(getResources(), blur(((BitmapDrawable) drawable).getBitmap(), radius));
        }
        super.setImageDrawable(drawable);
    }

    /** Each pixel becomes the mean of the square of side 2 * radius + 1 around it, per channel. */
    static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth(), h = source.getHeight();
        int[] in = new int[w * h], out = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int yy = Math.max(0, y - radius); yy <= Math.min(h - 1, y + radius); yy++) {
                    for (int xx = Math.max(0, x - radius); xx <= Math.min(w - 1, x + radius); xx++) {
                        int c = in[yy * w + xx];
                        a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
                    }
                }
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}
