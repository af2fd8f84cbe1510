/*
 * Draws images onto one Android bitmap through a Canvas wrapped around it, and decodes asset files
 * into images at a requested pixel format. loadImage maps the format enum to a Bitmap.Config,
 * decodes the asset, then reports the config the decoder actually produced. Each draw method casts
 * its Image to AndroidImage to reach the bitmap, and drawRegion writes into two Rect fields kept
 * across calls.
 */
package com.telmenex.knuckles_snake.data.graphics;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

public class AndroidGraphics implements Graphics {
	Bitmap bitmap;
	Canvas canvas;
	private AssetManager assets;
	Paint paint;
	/**
	 * Both rectangles are overwritten on each drawRegion call, so their contents only hold the
	 * last call's values.
	 */
	Rect srcRect = new Rect();
	Rect dstRect = new Rect();

	public AndroidGraphics(AssetManager assets, Bitmap bitmap) {
		this.assets = assets;
		this.bitmap = bitmap;
		this.canvas = new Canvas(bitmap);
		this.paint = new Paint();
	}

	@Override
	public int getWidth() {
		return this.bitmap.getWidth();
	}

	@Override
	public Image loadImage(String fileName, PixelFormat format) {
		Bitmap.Config config = null;
		if (format == PixelFormat.RGB565)
			config = Bitmap.Config.RGB_565;
		else if (format == PixelFormat.ARGB4444)
			config = Bitmap.Config.ARGB_4444;
		else
			config = Bitmap.Config.ARGB_8888;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		InputStream in = null;
		Bitmap bitmap = null;
		try {
			in = assets.open(fileName);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			// decodeStream returns null for data it cannot decode; that case fails the same way as
			// an unreadable asset.
			if (bitmap == null)
				throw new RuntimeException("Couldn't load bitmap from asset '" + fileName + "'");
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load bitmap from asset '" + fileName + "'");
		} finally {
			// The stream is closed whether decoding succeeded or not, and errors while closing are
			// ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// inPreferredConfig is only a preference, so the returned format is read back from the
		// decoded bitmap rather than taken from the request.
		if (bitmap.getConfig() == Bitmap.Config.RGB_565)
			format = PixelFormat.RGB565;
		else if (bitmap.getConfig() == Bitmap.Config.ARGB_4444)
			format = PixelFormat.ARGB4444;
		else
			format = PixelFormat.ARGB8888;
		return new AndroidImage(bitmap, format);
	}

	@Override
	public void drawImage(Image image, int x, int y) {
		canvas.drawBitmap(((AndroidImage) image).bitmap, x, y, null);
	}

	@Override
	public void drawImageCentered(Image image, int x, int y, int cellWidth, int cellHeight) {
		int halfW = image.getWidth() >> 1;
		int halfH = image.getHeight() >> 1;
		// Centres the image in the cell, e.g. a 60-pixel image in an 80-pixel cell at x=160 lands
		// at 160+40-30=170.
		canvas.drawBitmap(((AndroidImage) image).bitmap, x + (cellWidth >> 1) - halfW, y + (cellHeight >> 1) - halfH, null);
	}

	@Override
	public void drawRegion(Image image, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight) {
		srcRect.left = srcX;
		srcRect.top = srcY;
		// Source and destination use the same width and height, so the region is copied without
		// scaling; e.g. srcX=80 and srcWidth=81 give right=160.
		srcRect.right = srcX + srcWidth - 1;
		srcRect.bottom = srcY + srcHeight - 1;
		dstRect.left = x;
		dstRect.top = y;
		dstRect.right = x + srcWidth - 1;
		dstRect.bottom = y + srcHeight - 1;
		canvas.drawBitmap(((AndroidImage) image).bitmap, srcRect, dstRect, null);
	}
}
