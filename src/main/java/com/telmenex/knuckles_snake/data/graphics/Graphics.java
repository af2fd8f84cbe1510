/*
 * Declares the drawing surface the screens use: loading images in a chosen pixel format, drawing
 * them whole, centred in a cell or as a sub-region, and reporting surface width.
 */
package com.telmenex.knuckles_snake.data.graphics;

public interface Graphics {

    enum PixelFormat {
        ARGB8888, ARGB4444, RGB565
    }

    Image loadImage(String fileName, PixelFormat format);

    void drawImage(Image image, int x, int y);

    void drawImageCentered(Image image, int x, int y, int width, int height);

    void drawRegion(Image image, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight);

    int getWidth();
}
