/*
 * Card view for a single World in the world selector pager. The base constructor inflates the
 * layout and finds the views first. The constructor then stores the world and listener, and bind
 * fills in the title, image, level text and lock icon. A click reports the world id only when the
 * world is unlocked.
 */
package com.telmenex.knuckles_snake.views.Widgets.WorldSelector;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.models.core.PageManager;
import com.telmenex.knuckles_snake.views.Widgets.BaseWidget;

import java.io.IOException;

public class WorldCard extends BaseWidget
{
    private ImageView cardImage;
    private TextView titleView;
    private TextView levelView;
    private TextView lockView;
    private PageManager.ResultCallback listener;
    private World world;

    public WorldCard(Context context, World world, PageManager.ResultCallback listener)
    {
        super(context);
        this.listener = listener;
        this.world = world;

        // bind has to run here and not in bindViews, because world and listener are still null
        // while the base constructor runs.
        bind(context);
    }

    private void bind(Context context) {
        if(listener != null)
        {
            findViewById(R.id.cardView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(world.isUnlocked()) {
                        listener.onResult(world.getId());
                    }
                }
            });
        }

        // set data
        titleView.setText(world.getName());

        try
        {
            // If the asset cannot be opened, the error is only logged and the image view is left
            // unchanged.
            Drawable drawable = Drawable.createFromStream(context.getAssets().open(world.getImagePath()), null);
            cardImage.setImageDrawable(drawable);
        }
        catch (IOException exc)
        {
            exc.printStackTrace();
        }

        // The level text stays "--" for locked worlds and for unlocked worlds whose unlock cost is
        // 0 or less; for example, an unlocked world with cost 100 and level 5 shows "5".
        String levelString = "--";
        if(world.isUnlocked())
        {
            lockView.setVisibility(View.GONE);

            if(world.getUnlockCost() > 0) {
                levelString = String.valueOf(world.getLevel());
            }
        }
        else
        {
            lockView.setVisibility(View.VISIBLE);
        }

        levelView.setText(String.valueOf(levelString));
    }

    @Override
    protected void bindViews() {
        titleView = findViewById(R.id.title);
        levelView = findViewById(R.id.level);
        lockView = findViewById(R.id.lock);
        cardImage = findViewById(R.id.cardImage);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_item_world;
    }
}
