/*
 * Gives an image's pixel size, which centred drawing uses to place it in a cell.
 */
package com.telmenex.knuckles_snake.data.graphics;

public interface Image {
	int getWidth();
	int getHeight();
}
