/*
 * Pager adapter over a fixed list of prebuilt widgets, where each page object is the view itself,
 * so isViewFromObject is a plain identity check. instantiateItem adds the stored widget to the
 * container and destroyItem clears and removes it. Because getItemPosition always returns
 * POSITION_NONE, the pager drops and re-adds every page whenever notifyDataSetChanged is called.
 */
package com.telmenex.knuckles_snake.views.Widgets.WorldSelector;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.telmenex.knuckles_snake.views.Widgets.BaseWidget;

import java.util.ArrayList;

public class WorldPagerAdapter extends PagerAdapter
{
    private Context context;
    private ArrayList<BaseWidget> pages;

    public WorldPagerAdapter(Context c, ArrayList<BaseWidget> pages)
    {
        context = c;
        this.pages = pages;
    }

    public int getCount()
    {
        return pages.size();
    }

    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    public Object instantiateItem(ViewGroup container, int position)
    {
        BaseWidget page = getPage(position);
        container.addView(page);
        return page;
    }

    @Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    };

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // clear only resets the widget's item; the widget stays in the list and is added again on
        // the next instantiateItem for that position.
        getPage(position).clear();
        container.removeView((View) object);
    }

    public BaseWidget getPage(int position)
    {
        return pages.get(position);
    }
}
