/*
 * Page that shows one LearnItem: its asset image, and its description in the given typeface.
 * Everything is set once in the constructor, after the base constructor has found the views.
 * setItem is not overridden, so passing a new item later changes nothing on screen.
 */
package com.telmenex.knuckles_snake.views.Widgets.learn;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.views.Widgets.BaseWidget;

public class LearnWidget extends BaseWidget<LearnItem> {

    private ImageView image;
    private TextView description;
    private Context context;

    public LearnWidget(Context context, LearnItem item) {
        super(context);
        this.context = context;

        // If the image asset is missing, the block stops before the description is set, and the
        // error is only logged.
        try
        {

            Drawable frameDr = Drawable.createFromStream(this.context.getAssets().open(item
                    .imagePath), null);
            image.setImageDrawable(frameDr);

            description.setText(item.description);
            description.setTypeface(item.typeface);

        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }

    @Override
    protected void bindViews() {
        image = findViewById(R.id.learnImage);
        description = findViewById(R.id.learnDescription);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_learning_selector;
    }
}
