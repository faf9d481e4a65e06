package com.brirafen.twice.Common.CustomViews;

/**
 * Title of one side menu row.
 */
public class Left_ListView_Item {
    private String mTitle;

    public Left_ListView_Item(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return this.mTitle;
    }
}
