/*
 * Help screen with a picture of how to scan a ticket's barcode; it slides in when opened and plays
 * the matching exit animation when doBack or back closes it.
 */
package com.brirafen.twice.Place;

import android.os.Bundle;
import android.view.View;

import com.brirafen.twice.Base.BaseActivity;
import com.brirafen.twice.R;

/**
 * Shows how to scan a ticket's barcode (one picture, popup_img); back closes it.
 */
public class BarcodeInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the enter animation replaces the default transition.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_barcode_info);
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish for the exit animation to take effect.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    public void doBack(View view) {
        finish();
    }
}
