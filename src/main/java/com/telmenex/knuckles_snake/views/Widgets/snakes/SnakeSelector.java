/*
 * Shows one snake choice: a five-tile preview drawn from the item's sprite sheet, and a price
 * panel or lock panel picked from the item's state. setItem styles the text, redraws the preview
 * and sets panel visibility. A tap on the base layout passes the current item to the callback.
 */
package com.telmenex.knuckles_snake.views.Widgets.snakes;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.data.graphics.AndroidGraphics;
import com.telmenex.knuckles_snake.data.graphics.Graphics;
import com.telmenex.knuckles_snake.data.graphics.Image;
import com.telmenex.knuckles_snake.models.core.PageManager;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;
import com.telmenex.knuckles_snake.views.Widgets.BaseWidget;

public class SnakeSelector extends BaseWidget<SnakeItem> {
	private Context context;
	private RelativeLayout baseLayout;
	private ImageView snakeImage;
	private TextView costText, lockText, checkText;
	private LinearLayout costLayout, lockLayout, checkLayout;
	private SettingsStore preferences;
	
	public SnakeSelector(Context context, SettingsStore preferences, PageManager.ResultCallback listener) {
		super(context);
		this.context = context;
		this.preferences = preferences;
		// The item field is read when the tap happens, so the callback gets whatever setItem
		// stored last.
		baseLayout.setOnClickListener(view -> listener.onResult(item));
	}
	
	/**
	 * Builds a new 400x80 bitmap each time, draws into it through AndroidGraphics with the app
	 * assets, and puts it in the image view.
	 */
	private void drawSnake(String imagePath) {
		// Preview strip of five 80px tiles cut from the snake sprite sheet
		Bitmap bitmap = Bitmap.createBitmap(80 * 5, 80, Bitmap.Config.ARGB_4444);
		AndroidGraphics g = new AndroidGraphics(context.getAssets(), bitmap);
		Image snakeImg = g.loadImage(imagePath, Graphics.PixelFormat.ARGB4444);
		g.drawRegion(snakeImg, 0, 0, 80, 80, 81, 81);
		// Only the second argument changes here (80, 160, 240), so the three middle tiles draw the
		// same region, while the first and last calls use their own region arguments.
		for(int i = 1; i < 4; ++i)
			g.drawRegion(snakeImg, 80 * i, 0, 0, 0, 81, 81);
		g.drawRegion(snakeImg, 80 * 4, 0, 320, 0, 81, 81);
		snakeImage.setImageBitmap(bitmap);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.widget_selector_snake;
	}
	
	@Override
	protected void bindViews() {
		baseLayout = findViewById(R.id.baseLayout);
		snakeImage = findViewById(R.id.snakeImage);
		costLayout = findViewById(R.id.costLayout);
		lockLayout = findViewById(R.id.lockLayout);
		checkLayout = findViewById(R.id.checkLayout);
		costText = findViewById(R.id.costText);
		lockText = findViewById(R.id.lockText);
		checkText = findViewById(R.id.checkText);
	}
	
	@Override
	public void setItem(SnakeItem item) {
		// The base class call comes first, so the click listener sees the new item.
		super.setItem(item);
		costText.setTypeface(item.costTypeface);
		lockText.setTypeface(item.typeface);
		checkText.setTypeface(item.typeface);
		drawSnake(item.imagePath);
		// State 0 shows the price panel with item.price and hides the lock. Any other state hides
		// the price.
		if(item.state == 0) {
			lockLayout.setVisibility(GONE);
			costLayout.setVisibility(VISIBLE);
			costText.setText(String.valueOf(item.price));
		} else {
			costLayout.setVisibility(GONE);
			// State 1 shows the lock and state 2 hides it. Any other state leaves the lock panel's
			// visibility unchanged.
			if(item.state == 1) {
				lockLayout.setVisibility(VISIBLE);
			} else if(item.state == 2) {
				lockLayout.setVisibility(GONE);
			}
		}
	}
}
