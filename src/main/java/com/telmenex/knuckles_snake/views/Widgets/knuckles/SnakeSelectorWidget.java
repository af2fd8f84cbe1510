/*
 * Tile that shows one KnuckleItem: its asset image, a "+N" bonus from
 * KnucklesLevelData.tierOfIndex, and a price, a lock or neither depending on its state. Clicks on
 * the base layout pass the current item to the listener given at construction. setItem fills the
 * views and can be called again to show another item.
 */
package com.telmenex.knuckles_snake.views.Widgets.knuckles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.models.core.KnucklesLevelData;
import com.telmenex.knuckles_snake.models.core.PageManager;
import com.telmenex.knuckles_snake.views.Widgets.BaseWidget;

public class SnakeSelectorWidget extends BaseWidget<KnuckleItem> {

    private ImageView snakeImage;
    private LinearLayout costLayout;
    private LinearLayout lockLayout;
    private RelativeLayout baseLayout;

    private TextView costText;
    private TextView lockText;
    private TextView coinsBonus;

    private Context context;


    public SnakeSelectorWidget(Context context, PageManager.ResultCallback listener) {
        super(context);
        this.context = context;

        // The click handler can be attached here because bindViews already found baseLayout during
        // the base constructor; a click before any setItem passes null to the listener.
        baseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              listener.onResult(item);
            }
        });
    }

    @Override
    protected void bindViews() {
        baseLayout = findViewById(R.id.baseLayout);
        snakeImage = findViewById(R.id.snakeImage);
        costLayout = findViewById(R.id.costLayout);
        lockLayout = findViewById(R.id.lockLayout);
        costText = findViewById(R.id.costText);
        lockText = findViewById(R.id.lockText);
        coinsBonus = findViewById(R.id.coinsBonus);
    }

    @Override
    public void setItem(KnuckleItem item)
    {
        super.setItem(item);
        // Any failure, such as a missing asset or a null item, is only logged; views updated
        // before the failure keep their new values and the rest keep their old ones.
        try
        {
            costText.setTypeface(item.costTypeface);
            coinsBonus.setTypeface(item.costTypeface);
            lockText.setTypeface(item.lockTypeface);
            Drawable image = Drawable.createFromStream(context.getAssets().open(item.imagePath), null);
            snakeImage.setImageDrawable(image);
            // The bonus text is the tier number with a plus sign; a tier of 2 gives "+2".
            String extraCoins = "+" + String.valueOf(KnucklesLevelData.tierOfIndex(item.index));
            coinsBonus.setText(extraCoins);

            // state 0: for sale, 1: locked, 2: owned
            if(item.state == 0)
            {
                lockLayout.setVisibility(View.GONE);
                costText.setText(String.valueOf(item.cost));
                costLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                // A state other than 0, 1 or 2 hides the cost but leaves the lock layout as the
                // previous item set it.
                costLayout.setVisibility(View.GONE);
                if(item.state == 1)
                {
                    lockLayout.setVisibility(View.VISIBLE);
                }
                else if(item.state == 2)
                {
                    lockLayout.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_selector_knuckl;
    }
}
