/*
 * Builds the tutorial pager and moves through it. createPages makes a LearnWidget for each .kns
 * asset with a shared font, WorldPagerAdapter feeds them to the ViewPager, and addDots draws one
 * indicator per adapter page. onPageSelected moves the highlight and relabels the button.
 * onPageScrollStateChanged records the page once the pager has settled. onClick then advances or,
 * on the last page, clears the show-tutorial flag and leaves. The application context must be
 * stored in onCreateView before initViews, because the pages and dots are built with it.
 */
package com.telmenex.knuckles_snake.controllers.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.models.core.AppUtils;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;
import com.telmenex.knuckles_snake.views.Widgets.BaseWidget;
import com.telmenex.knuckles_snake.views.Widgets.WorldSelector.WorldPagerAdapter;
import com.telmenex.knuckles_snake.views.Widgets.learn.LearnItem;
import com.telmenex.knuckles_snake.views.Widgets.learn.LearnWidget;

import java.util.ArrayList;

/**
 * First-run tutorial with three fixed pages. The indexes 2 checked in onClick and in onPageSelected assume
 * exactly those three pages.
 */
public class LearningPopupFragment
        extends PageFragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager pager;
    private LinearLayout dotsLayout, understandButton;
    private TextView understandText;
    /**
     * Parallel to the adapter's pages; rebuilt by addDots and recoloured in onPageSelected.
     */
    private ImageView[] dots;
    private Context context;
    private WorldPagerAdapter pagerAdapter;
    /**
     * pageCount comes from the adapter in addDots and bounds the loop in onPageSelected.
     */
    private int pageCount, currentPage = 0;

    /**
     * The font is loaded once from the assets and shared by all the pages; the order they are
     * added here is their pager position.
     */
    private ArrayList<BaseWidget> createPages() {
        ArrayList<BaseWidget> widgets = new ArrayList<>();
        Typeface typeface = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/FontBit.ttf");

        String description1 = getString(R.string.learn_page1);
        LearnItem item1 = new LearnItem("learning_page1.kns", description1, typeface);
        widgets.add(new LearnWidget(context, item1));

        String description2 = getString(R.string.learn_page2);
        LearnItem item2 = new LearnItem("learning_page2.kns", description2, typeface);
        widgets.add(new LearnWidget(context, item2));

        String description3 = getString(R.string.learn_page3);
        LearnItem item3 = new LearnItem("learning_page3.kns", description3, typeface);
        widgets.add(new LearnWidget(context, item3));

        return widgets;
    }

    private void addDots(Context context) {
        pageCount = pagerAdapter.getCount();
        // Old dots are removed first, so calling this again does not duplicate them.
        dotsLayout.removeAllViewsInLayout();
        // With no pages, dots stays unset and no dot is highlighted.
        if (pageCount > 0) {
            dots = new ImageView[pageCount];
            for (int i = 0; i < pageCount; i++) {
                dots[i] = new ImageView(context);
                dots[i].setImageDrawable(AppUtils.getDrawableCompat(this.context,
                        R.drawable.selector_unselected_red_line));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                int margin = getResources().getDimensionPixelOffset(R.dimen.selector_margin_dots);
                params.setMargins(margin, 0, margin, 0);
                dotsLayout.addView(dots[i], params);
            }
            // Dot 0 starts highlighted to match the pager's starting item.
            dots[0].setImageDrawable(AppUtils.getDrawableCompat(this.context,
                    R.drawable.selector_selected_red_line));
        }
    }

    private void initViews(View fragmentRootView) {
        pager = fragmentRootView.findViewById(R.id.pager_introduction);
        dotsLayout = fragmentRootView.findViewById(R.id.viewPagerCountDots);
        understandButton = fragmentRootView.findViewById(R.id.understandBtn);
        understandButton.setOnClickListener(this);
        understandText = fragmentRootView.findViewById(R.id.understandText);
        ArrayList<BaseWidget> widgets = createPages();
        // The adapter is set before addDots, which reads its count.
        pagerAdapter = new WorldPagerAdapter(this.context, widgets);
        pager.setAdapter(pagerAdapter);
        // The first page is selected before the listener is added, so the dots are not updated by
        // a callback here; addDots highlights dot 0 itself.
        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(this);
        addDots(this.context);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onClick(View v) {
        SettingsStore prefs = getPageManager().getPrefs();
        AudioHolder.clickSound.play(prefs.getFloat("FLOAT_SOUNDS_0_1"));
        switch (v.getId()) {
            case R.id.understandBtn:
                if (currentPage >= 2) {
                    // user finished the last page
                    prefs.putBoolean("BOOL_IS_NEED_SHOW_LEARNING_PAGE", false);
                    getPageManager().openPage("LearningPopupFragment_back", null);
                } else {
                    // Moving the pager fires onPageSelected for the highlight and label, and
                    // currentPage follows once scrolling goes idle.
                    pager.setCurrentItem(currentPage + 1);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The application context is kept for building widgets and loading the dot drawables.
        context = this.getActivity().getApplicationContext();
        assert (view != null);
        initViews(view);
        return view;
    }

    @Override
    public void onPageSelected(int position) {
        // Every dot is reset first, so only the selected page stays highlighted.
        for (int i = 0; i < pageCount; i++)
            dots[i].setImageDrawable(AppUtils.getDrawableCompat(this.context, R.drawable.selector_unselected_red_line));
        dots[position].setImageDrawable(AppUtils.getDrawableCompat(this.context, R.drawable.selector_selected_red_line));
        understandText.setText((position == 2) ? R.string.start_button : R.string.next_button);
    }

    /**
     * currentPage is updated only once the pager is idle, and onClick relies on that value.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = pager.getCurrentItem();
        }
    }
}
