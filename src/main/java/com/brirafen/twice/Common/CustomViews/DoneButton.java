package com.brirafen.twice.Common.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The done button of the place screens, usable from XML layouts.
 */
public class DoneButton extends Button {

    public DoneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
