package com.brirafen.twice.Common.CustomViews;

/**
 * Index and display name for one skin page. The idx also selects the image.
 */
public class Skin_ViewPager_Item {
    private int mIdx;
    private String mName;

    Skin_ViewPager_Item(int idx, String name) {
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
