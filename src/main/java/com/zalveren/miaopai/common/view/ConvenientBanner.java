/*
 * Stacks a ViewPager that fills the banner and a bottom-aligned row of indicator dots inside a
 * RelativeLayout. setPages stores the creator and the list and installs a fresh BannerAdapter,
 * which builds one Holder per page on demand and reads data and onItemClickListener at the moment
 * they are used. The dots are rebuilt from the stored drawable pair whenever the pages or the
 * drawables change, so setPages and setPageIndicator can be called in either order. Page changes
 * and each rebuild call updateIndicator, which gives the dot at the pager's current item the
 * selected drawable.
 */
package com.zalveren.miaopai.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalveren.miaopai.common.third.banner.CBViewHolderCreator;
import com.zalveren.miaopai.common.third.banner.Holder;
import com.zalveren.miaopai.common.third.banner.OnItemClickListener;
import com.zalveren.miaopai.common.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of pages built by a CBViewHolderCreator, with indicator dots over the bottom edge. A tap
 * on a page gives its index in the data list.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private CBViewHolderCreator holderCreator;
    /**
     * Starts empty, so a setPageIndicator call before setPages adds no dots.
     */
    private List<T> data = new ArrayList<>();
    private int[] indicatorRes;
    private OnItemClickListener onItemClickListener;

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.bottomMargin = DeviceUtil.dp2px(context, 8);
        addView(indicator, params);
        // Keeps the dots in step when the user swipes or the current item changes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    /**
     * Replaces the pages; a null list is taken as empty. The pager is asked for a layout, since it
     * makes its pages only when measured, and a list may bind this banner while it is detached.
     */
    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> data) {
        this.holderCreator = holderCreator;
        // A null list becomes empty, so getCount and the dot loop both read 0 instead of failing.
        this.data = data == null ? new ArrayList<T>() : data;
        viewPager.setAdapter(new BannerAdapter());
        // Without this request, a pager that is detached or already measured would show no pages
        // for the new adapter until its next layout.
        viewPager.requestLayout();
        // Reapplies the stored dot drawables so the dot count matches the new list; with none set
        // yet, this only clears the row.
        return setPageIndicator(indicatorRes);
    }

    /**
     * @param res {normal, selected} drawables of the dots
     */
    public ConvenientBanner setPageIndicator(int[] res) {
        indicatorRes = res;
        // Old dots are removed first, so repeated calls never stack dots. A null res leaves the
        // row empty, which also keeps updateIndicator from indexing a null array.
        indicator.removeAllViews();
        if (res == null) {
            return this;
        }
        int padding = DeviceUtil.dp2px(getContext(), 3);
        // One dot is made per page. res must hold at least two entries, since updateIndicator
        // picks index 0 or 1.
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(padding, 0, padding, 0);
            indicator.addView(dot);
        }
        updateIndicator();
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        // Each call sets one horizontal rule and clears the other two (0 removes a rule), so
        // switching from left to right never leaves both active.
        params.addRule(ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? TRUE : 0);
        params.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
        params.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        indicator.setLayoutParams(params);
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * Matches dots to pages by index. For example, with 3 pages on page 1, the dots get res[0],
     * res[1], res[0].
     */
    private void updateIndicator() {
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((ImageView) indicator.getChildAt(i)).setImageResource(indicatorRes[i == current ? 1 : 0]);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the view itself, as returned by instantiateItem, which is why
            // destroyItem can cast the key straight back to a View.
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each instantiated page gets its own holder from the creator, so holders are never
            // shared between pages.
            Holder<T> holder = (Holder<T>) holderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), position, data.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            // The view must be added to the container here, because the pager only tracks the
            // returned key and never adds it itself.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
