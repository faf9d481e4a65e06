/*
 * A full-screen modal dialog that shows a title over a wheel of stadium names. Its confirm button
 * passes the wheel's selected position to a listener and then closes the dialog. Only the
 * four-argument constructor builds the layout; the one-argument form leaves the dialog without
 * content.
 */
package com.brirafen.twice.Common.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.brirafen.twice.R;

import java.util.ArrayList;

public class Stadium_Picker_Dialog extends Dialog {

    private Context mContext;
    private String mTitle;
    private TextView mTitleView;
    private String mContent;
    private TextView mContentView;
    private DialogInterface.OnClickListener mConfirmListener;
    private Button mConfirmButton;
    private ArrayList<String> mStadiumArray = new ArrayList<String>();

    public Stadium_Picker_Dialog(Context context) {
        super(context);
        mContext = context;
    }

    public Stadium_Picker_Dialog(Context context, String title, ArrayList<String> stadiums, DialogInterface.OnClickListener confirmListener) {

        // The translucent, untitled theme lets the dimmed screen behind show around the picker
        // layout.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mContext = context;
        mTitle = title;
        mStadiumArray = stadiums;
        mConfirmListener = confirmListener;
        initLayout();
    }

    /**
     * Must run in the constructor, before show(), because it sets the window attributes and the
     * content view that the lookups below depend on.
     */
    private void initLayout() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // dimAmount runs from 0, no dimming, to 1, fully dark; 0.8 darkens the screen behind most
        // of the way.
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.8f;
        getWindow().setAttributes(params);

        // 폰트 get
        Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/regular_font.otf");

        setContentView(R.layout.dialog_stadium_picker);
        WheelPicker stadiumWheel = (WheelPicker) findViewById(R.id.stadium_select_wheel);
        stadiumWheel.setTypeface(typeFace);
        stadiumWheel.setItemTextSize(60);
        // Wheel positions match indices in the caller's list, which the confirm handler relies on.
        stadiumWheel.setData(mStadiumArray);
        stadiumWheel.setSelectedItemTextColor(Color.parseColor("#FFFFFFFF"));
        stadiumWheel.setItemTextColor(Color.parseColor("#FFFF4081"));
        stadiumWheel.setItemSpace(20);
        stadiumWheel.setVisibleItemCount(2);

        final TextView dialogTitleView = (TextView) findViewById(R.id.stadium_title);
        dialogTitleView.setText(mTitle);

        Button btnOk = (Button) findViewById(R.id.btn_confirm);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 닫기
                if (mConfirmListener != null) {
                    // The listener's second argument, normally a button constant, carries the
                    // selected index here; picking the third name passes 2.
                    mConfirmListener.onClick(Stadium_Picker_Dialog.this, stadiumWheel.getCurrentItemPosition());
                }
                // The dialog closes on every confirm tap, whether or not a listener was given.
                dismiss();
            }
        });

    }
}
