package com.brirafen.twice.Common.Animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves the control panel's Y from fromY to toY over the animation's duration.
 */
public class ControlView_Animation extends Animation {
    private View mView;
    private float mFromY;
    private float mToY;

    public ControlView_Animation(View view, float fromY, float toY) {
        mView = view;
        mFromY = fromY;
        mToY = toY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        mView.setY(mFromY + (mToY - mFromY) * interpolatedTime);
    }
}
