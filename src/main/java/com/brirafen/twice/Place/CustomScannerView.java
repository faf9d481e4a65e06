package com.brirafen.twice.Place;

import android.content.Context;

import me.dm7.barcodescanner.core.ViewFinderView;

/**
 * PlaceActivity's view finder: the library's frame, kept square for QR codes.
 */
public class CustomScannerView extends ViewFinderView {

    public CustomScannerView(Context context) {
        super(context);
        setSquareViewFinder(true);
    }
}
