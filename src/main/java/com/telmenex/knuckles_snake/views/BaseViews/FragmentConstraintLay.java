/*
 * ConstraintLayout whose position can be read and set as a fraction of the screen size, through
 * the xFraction and yFraction getter and setter pairs. Screen width and height are read once from
 * the hosting Activity's default display and cached, with -1 meaning not yet read.
 */
package com.telmenex.knuckles_snake.views.BaseViews;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class FragmentConstraintLay extends ConstraintLayout {
    private int cachedScreenWidth = -1;
    private int cachedScreenHeight = -1;

    public FragmentConstraintLay(Context context) {
        super(context);
    }

    public FragmentConstraintLay(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FragmentConstraintLay(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * The context must be an Activity or the cast throws; the cached size is never refreshed, so
     * it keeps the value from the first call.
     */
    private int getScreenHeight() {
        if (this.cachedScreenHeight < 0) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            this.cachedScreenHeight = displaymetrics.heightPixels;
        }
        return cachedScreenHeight;
    }

    private int getScreenWidth() {
        if (this.cachedScreenWidth < 0) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            this.cachedScreenWidth = displaymetrics.widthPixels;
        }
        return this.cachedScreenWidth;
    }

    public float getXFraction() {
        return this.getX() / getScreenWidth();
    }

    public float getYFraction() {
        return this.getY() / getScreenHeight();
    }

    /**
     * With a 1080-pixel screen width, 0.5 places the left edge at x 540.
     */
    public void setXFraction(float xFraction) {
        this.setX(getScreenWidth() * xFraction);
    }

    public void setYFraction(float yFraction) {
        this.setY(getScreenHeight() * yFraction);
    }
}
