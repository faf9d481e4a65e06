/*
 * Stand-in for com.aigestudio.wheelpicker.WheelPicker, a wheel picker library that is not served
 * here. It is a small working wheel built on android.widget.NumberPicker with only the members
 * Stadium_Picker_Dialog calls. NumberPicker shows three rows and one text colour, so
 * setItemTextColor, setItemSpace and setVisibleItemCount leave it as it is. It takes the Material
 * wheel style, which draws the values on the dialog's own background, not on a light field.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

public class WheelPicker extends NumberPicker {

    public WheelPicker(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, android.R.style.Theme_Material), attrs);
    }

    public void setData(List data) {
        String[] values = new String[data.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(data.get(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(values.length - 1, 0));
        if (values.length > 0) {
            setDisplayedValues(values);
        }
        setValue(0);
        setWrapSelectorWheel(false);
    }

    public void setTypeface(Typeface typeface) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                ((TextView) getChildAt(i)).setTypeface(typeface);
            }
        }
    }

    public void setItemTextSize(int size) {
        setTextSize(size);
    }

    public void setSelectedItemTextColor(int color) {
        setTextColor(color);
    }

    public void setItemTextColor(int color) {
    }

    public void setItemSpace(int space) {
    }

    public void setVisibleItemCount(int count) {
    }

    public int getCurrentItemPosition() {
        return getValue();
    }
}
