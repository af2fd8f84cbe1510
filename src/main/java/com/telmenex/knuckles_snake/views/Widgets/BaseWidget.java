/*
 * Base for custom frame layouts that inflate their own layout into themselves while being
 * constructed and hold one typed item. Each constructor inflates the subclass layout and then
 * calls bindViews, so the subclass finds its child views there. Those calls run before the
 * subclass's own field initializers and constructor body, so such fields are not yet set inside
 * bindViews.
 */
package com.telmenex.knuckles_snake.views.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public abstract class BaseWidget<T> extends FrameLayout {
    protected T item;


    public BaseWidget(Context context) {
        super(context);
        inflateLayout(context);
    }

    public BaseWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public BaseWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    /**
     * With attachToRoot set to true, the inflated views become children of this widget, which lets
     * findViewById in bindViews reach them.
     */
    protected void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getLayoutId(), this, true);
        bindViews();
    }

    protected abstract int getLayoutId();

    protected abstract void bindViews();

    public void setItem(T item) {
        this.item = item;
    }

    public void clear()
    {
        item = null;
    }
}
