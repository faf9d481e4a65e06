/*
 * Base for the app's screens: onCreate sets up the process-wide image loader, and the public
 * dialog helpers all pass their title, message, button labels and listeners to the private show
 * method. The OK and Cancel labels come from string resources, so callers only choose text and
 * listeners unless they use the labelled overload.
 */
package com.brirafen.twice.Base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brirafen.twice.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Base of every screen: the shared image loader, the list of open screens and the alert dialogs.
 */
public class BaseActivity extends Activity {

    /**
     * Static, so one list is shared by every screen for the life of the process.
     */
    public static ArrayList<Activity> actList = new ArrayList<Activity>();

    /**
     * The process-wide ImageLoader singleton, assigned in onCreate, so it is set once a subclass
     * has called super.onCreate.
     */
    public ImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageLoader = ImageLoader.getInstance();
        // Only the first screen created in the process initializes the loader; later screens find
        // it initialized and keep the first configuration.
        if (!mImageLoader.isInited()) {
            mImageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
    }

    public void showAlertView(String title, String message, Activity activity) {
        // With a null listener, OK simply closes the dialog.
        showAlertView(title, message, activity, null);
    }

    public void showAlertView(String title, String message, Activity activity, DialogInterface.OnClickListener onOk) {
        show(activity, title, message, getString(R.string.kSTRING_ALERT_OK), onOk, null, null);
    }

    public void showConfirmView(String title, String message, Activity activity, DialogInterface.OnClickListener onOk) {
        // Cancel gets no listener, so it only closes the dialog; onOk runs only for OK.
        show(activity, title, message, getString(R.string.kSTRING_ALERT_OK), onOk, getString(R.string.kSTRING_ALERT_CANCEL), null);
    }

    public void showAlertViewNoTitle(String message, Activity activity, DialogInterface.OnClickListener onOk) {
        show(activity, null, message, getString(R.string.kSTRING_ALERT_OK), onOk, null, null);
    }

    public void showAlertViewNoTitle(String message, Activity activity, String positive, DialogInterface.OnClickListener onPositive,
                                     String negative, DialogInterface.OnClickListener onNegative) {
        // Passing a null negative label gives a single-button dialog, and then onNegative is never
        // used.
        show(activity, null, message, positive, onPositive, negative, onNegative);
    }

    /**
     * A dialog that only its buttons close; no title when title is null, no second button when negative is null.
     */
    private void show(Activity activity, String title, String message, String positive, DialogInterface.OnClickListener onPositive,
                      String negative, DialogInterface.OnClickListener onNegative) {
        // The passed activity, not this, is the dialog's context, so a caller can show the dialog
        // over another screen; the positive button is always added.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, onPositive);
        if (title != null) {
            builder.setTitle(title);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, onNegative);
        }
        // Creates and displays the dialog in one step; nothing keeps a reference to it, so only
        // its buttons end it.
        builder.show();
    }
}
