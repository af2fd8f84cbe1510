/*
 * Pairs a decoded bitmap with the pixel format it ended up in, and reports its size from that
 * bitmap.
 */
package com.telmenex.knuckles_snake.data.graphics;

import android.graphics.Bitmap;

/**
 * Image backed by an Android bitmap.
 */
public class AndroidImage implements Image {
    /**
     * Read directly by AndroidGraphics, which shares this package, when drawing.
     */
    protected Bitmap bitmap;
    private Graphics.PixelFormat format;

    public AndroidImage(Bitmap bitmap, Graphics.PixelFormat format) {
        this.bitmap = bitmap;
        this.format = format;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

}
