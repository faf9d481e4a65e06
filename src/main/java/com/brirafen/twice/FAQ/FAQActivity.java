package com.brirafen.twice.FAQ;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brirafen.twice.Base.BaseActivity;
import com.brirafen.twice.R;

/**
 * The FAQ screen (menu row 5): the title and the three FAQ texts come from the layout, the app
 * version is filled in here.
 */
public class FAQActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        TextView versionView = (TextView) findViewById(R.id.faq_version);
        try {
            versionView.setText(getString(R.string.kSTRING_APPLICATION_VERSION) + " "
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void doBack(View view) {
        finish();
    }
}
