/*
 * Feeds a ViewPager seven pages, each inflated from control_cell and backed by a fixed list of
 * items indexed 0 to 6. Each view is added to and removed from the container directly, and the
 * view itself serves as the page key.
 */
package com.brirafen.twice.Common.CustomViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.brirafen.twice.R;

import java.util.ArrayList;

public class Control_ViewPager_Adapter extends PagerAdapter {

    /**
     * Holds the last position passed to instantiateItem. ViewPager also builds the neighbouring
     * pages, so after a swipe this can be a neighbour and not the page on screen.
     */
    public int currentIdx;
    private Context mContext;
    private Control_ViewPager_Item mItem;

    private ArrayList<Control_ViewPager_Item> controlData;

    public Control_ViewPager_Adapter(Context context) {
        mContext = context;
        controlData = new ArrayList<Control_ViewPager_Item>();



        // Each index equals its list position, so getItem(i).getIdx() returns i for i from 0 to 6.
        add(new Control_ViewPager_Item(0, "나연"));
        add(new Control_ViewPager_Item(1, "정연"));
        add(new Control_ViewPager_Item(2, "모모"));
        add(new Control_ViewPager_Item(3, "사나"));
        add(new Control_ViewPager_Item(4, "지효"));
        add(new Control_ViewPager_Item(5, "미나"));
        add(new Control_ViewPager_Item(6, "다현"));
    }



    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        currentIdx = position;

        Control_ViewPager_Item item = getItem(position);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view;

        view = layoutInflater.inflate(R.layout.control_cell, null);

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // A plain identity check works because instantiateItem returns the inflated view as its
        // own key.
        return (v == (View)o);
    }

    @Override
    public int getCount() {
        return controlData.size();
    }

    public int getCurrentIdx() {
        return currentIdx;
    }

    public Control_ViewPager_Item getItem(int value) {
        // Throws IndexOutOfBoundsException outside the range 0 to getCount() - 1.
        return controlData.get(value);
    }

    /**
     * An item added after the adapter is attached needs notifyDataSetChanged before the pager
     * shows it.
     */
    public void add(Control_ViewPager_Item item) {
        controlData.add(item);
    }
}
