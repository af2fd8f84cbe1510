/*
 * Horizontal pager of WorldCard pages with a row of indicator dots, tracking which world is in
 * view. setItem, or setWorlds after it stores the click listener, builds one card per world,
 * installs a new adapter, returns to page 0 and rebuilds the dots. onPageSelected moves the dot
 * highlight, and onPageScrollStateChanged records the settled page that getSelectedWorld reads.
 */
package com.telmenex.knuckles_snake.views.Widgets.WorldSelector;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.models.core.AppUtils;
import com.telmenex.knuckles_snake.models.core.PageManager;
import com.telmenex.knuckles_snake.views.Widgets.BaseWidget;

import java.util.ArrayList;

public class WorldSelectorWidget extends BaseWidget<ArrayList<World>> implements ViewPager.OnPageChangeListener{

    private ViewPager pager;

    private WorldPagerAdapter adapter;
    private int currentPage = 0;
    private PageManager.ResultCallback listener;

    private ArrayList<World> worlds = new ArrayList<World>();

    private LinearLayout countDots;
    private ImageView[] dots;
    private int pageCount;

    public WorldSelectorWidget(Context context)
    {
        super(context);
    }

    public WorldSelectorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorldSelectorWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Rebuilds one unselected dot per adapter page, then highlights the first one to match the
     * pager being reset to page 0 in setItem; with zero pages the row is left empty.
     */
    private void addDots(Context context) {
        pageCount = adapter.getCount();
        countDots.removeAllViewsInLayout();

        if(pageCount > 0)
        {
            dots = new ImageView[pageCount];
            for(int i = 0; i < pageCount; i++)
            {
                dots[i] = new ImageView(context);
                dots[i].setImageDrawable(AppUtils.getDrawableCompat(getContext(), R.drawable.selector_unselected_red_line));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                int margin = getResources().getDimensionPixelOffset(R.dimen.selector_margin_dots);
                params.setMargins(margin, 0, margin, 0);
                countDots.addView(dots[i], params);
            }
            // set first item as selected
            dots[0].setImageDrawable(AppUtils.getDrawableCompat(getContext(), R.drawable
                    .selector_selected_red_line));
        }
    }

    @Override
    protected void bindViews() {
        pager = findViewById(R.id.pager_introduction);
        countDots = findViewById(R.id.viewPagerCountDots);
    }

    /**
     * Unhighlights all pageCount dots and then highlights the selected one; this relies on dots
     * having one entry per page, as built by addDots from the same adapter.
     */
    @Override
    public void onPageSelected(int position)
    {
        // update dots
        for(int i = 0; i < pageCount; i++)
        {
            dots[i].setImageDrawable(AppUtils.getDrawableCompat(getContext(), R.drawable.selector_unselected_red_line));
        }

        dots[position].setImageDrawable(AppUtils.getDrawableCompat(getContext(), R.drawable.selector_selected_red_line));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * A null list gives zero pages. Otherwise the caller's list itself is kept, not a copy, so
     * later changes to it affect getSelectedWorld. If an old adapter exists, it is notified before
     * being replaced, and with POSITION_NONE this makes the pager discard the pages it holds.
     */
    @Override
    public void setItem(ArrayList<World> item)
    {
        super.setItem(item);
        worlds = new ArrayList<World>();
        if(item != null)
        {
            worlds = item;
        }

        if(adapter != null)
        {
            adapter.notifyDataSetChanged();
        }

        ArrayList<BaseWidget> pages = new ArrayList<BaseWidget>();

        for(World world: worlds)
        {
            // Each callback reads the listener field at click time, so it forwards to whichever
            // listener setWorlds stored last and does nothing if none is set.
            WorldCard card = new WorldCard(getContext(), world, new PageManager.ResultCallback() {
                @Override
                public void onResult(Object object) {
                    if(listener != null)
                    {
                        listener.onResult(object);
                    }
                }
            });

            pages.add(card);
        }

        adapter = new WorldPagerAdapter(getContext(), pages);
        pager.setAdapter(adapter);

        pager.setCurrentItem(0);
        currentPage = 0;
        pager.addOnPageChangeListener(this);

        addDots(getContext());
    }

    public void setWorlds(ArrayList<World> worldArrayList, PageManager.ResultCallback listener)
    {
        this.listener = listener;
        setItem(worldArrayList);
    }

    /**
     * Empties the world list so that getSelectedWorld returns null; the pages, adapter and dots
     * stay as they are.
     */
    @Override
    public void clear()
    {
        super.clear();
        worlds = new ArrayList<World>();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Apart from setItem, which goes back to the first page, currentPage only changes once a
        // swipe has settled.
        if(state == ViewPager.SCROLL_STATE_IDLE)
        {
            currentPage = pager.getCurrentItem();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_world_selector;
    }

    /**
     * Returns the world at the last settled page, or null when currentPage is outside the list,
     * for example after clear or when there are no worlds.
     */
    public World getSelectedWorld()
    {
       if(worlds != null
               && currentPage < worlds.size()
               && currentPage > -1) {
           return worlds.get(currentPage);
       }

        return null;
    }

}
