/*
 * Starts view animations (translate, fade, rotate) that last for a given duration and hold their
 * end state once finished. Instances come either from the lazily created shared instance or from
 * from(), which builds a new one on each call. Neither keeps state, so both behave the same.
 */
package com.brirafen.twice.Helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper extends Activity{

    private static AnimationHelper instance;

    public static AnimationHelper getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances.
            synchronized (AnimationHelper.class) {
                if (instance == null) {
                    instance = new AnimationHelper();
                }
            }
        }
        return instance;
    }

    private AnimationHelper() {

    }

    private AnimationHelper(Context context){
    }

    public static AnimationHelper from(Context context){
        return new AnimationHelper(context);
    }

    /**
     * 移动动画
     * @param view		执行动画的view
     * @param fromX		开始x坐标
     * @param toX		结束时x坐标
     * @param fromY		开始y坐标
     * @param toY		结束时y坐标
     * @param duration	时长（/ms）
     */
    public void moveAnimation(View view, float fromX, float toX, float fromY, float toY, int duration){
        Animation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        // Keeping the final frame stops the view snapping back to fromX/fromY when the animation
        // ends; this changes only how the view is drawn, not its layout position.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * 淡入动画
     * @param view              执行动画的view
     * @param flag              淡入true
     * @param duration          时长（/ms）
     */
    public void alphaAnimation(View view, boolean flag, int duration){
        // true fades from fully transparent to opaque, and false does the reverse; with
        // fill-after, a faded-out view stays invisible.
        if(flag){
            // 0f->1.0f 逐渐显示
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(duration);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(duration);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        }
    }

    /**
     * 旋转动画
     * @param view		执行动画的view
     * @param fromDegrees	开始角度
     * @param toDegrees	结束角度
     * @param duration	时长（/ms）
     */
    public void rotateAnimation(View view, float fromDegrees, float toDegrees, int duration){
        // Pivot values of 0.5 relative to the view itself rotate it about its own center.
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setFillAfter(true);
        view.startAnimation(rotateAnimation);
    }

}
