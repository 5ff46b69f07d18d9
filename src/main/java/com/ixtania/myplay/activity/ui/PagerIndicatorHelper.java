package com.ixtania.myplay.activity.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.PageIndicator.MagicIndicator;

/**
 * Fills a MagicIndicator with one tab per page title of a ViewPager. A tap on a tab selects its
 * page, and the tab of the current page is shown bold.
 */
public class PagerIndicatorHelper {

    private final Context context;
    private LinearLayout tabsLayout;

    public PagerIndicatorHelper(Context context) {
        this.context = context;
    }

    /**
     * Builds the tabs from the pager's adapter, which must already be set, and keeps them in step
     * with the pager from now on.
     */
    public void attach(final ViewPager viewPager, MagicIndicator indicator) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null || indicator == null) {
            return;
        }
        indicator.removeAllViews();
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(context);
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            final int page = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            tabsLayout.addView(tab);
        }
        scrollView.addView(tabsLayout);
        indicator.addView(scrollView);
        selectTab(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    private void selectTab(int position) {
        if (tabsLayout == null) {
            return;
        }
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabsLayout.getChildAt(i);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
            tab.setSelected(i == position);
        }
    }
}
