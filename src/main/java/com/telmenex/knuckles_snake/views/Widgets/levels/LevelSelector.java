/*
 * Shows one numbered level button that reports its level through the given callback when tapped;
 * the label is one-based and the callback value is zero-based.
 */
package com.telmenex.knuckles_snake.views.Widgets.levels;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.models.core.PageManager;
import com.telmenex.knuckles_snake.views.Widgets.BaseWidget;

public class LevelSelector extends BaseWidget {
	private Button levelButton;
	private TextView lockView;
	private PageManager.ResultCallback listener;
	private int level;
	
	public LevelSelector(Context context, final int level, Typeface typeface, PageManager.ResultCallback listener) {
		super(context);
		this.level = level;
		// levelButton is only assigned in bindViews, so it must already be bound by here. Level 0
		// shows "1".
		levelButton.setText(String.valueOf(level + 1));
		if(typeface != null)
			levelButton.setTypeface(typeface);
		// The lambda captures the constructor parameters, so it sends the zero-based level (for
		// example 0 for the button labelled "1").
		levelButton.setOnClickListener(view -> listener.onResult(level));
		this.listener = listener;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.widget_level_selector;
	}
	
	@Override
	protected void bindViews() {
		levelButton = findViewById(R.id.levelBtn);
		lockView = findViewById(R.id.lock);
	}
}
