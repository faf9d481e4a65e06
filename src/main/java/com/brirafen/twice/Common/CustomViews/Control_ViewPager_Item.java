/*
 * Immutable pair of a page index and a display name; only this package can create one.
 */
package com.brirafen.twice.Common.CustomViews;

public class Control_ViewPager_Item {
    private int mIdx;
    private String mName;

    Control_ViewPager_Item(int idx, String name) {
        mIdx = idx;
        mName = name;
    }

    public int getIdx() {
        return this.mIdx;
    }

    public String getName() {
        return this.mName;
    }
}
