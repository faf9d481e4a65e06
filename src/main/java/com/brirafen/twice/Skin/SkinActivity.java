package com.brirafen.twice.Skin;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brirafen.twice.Base.BaseActivity;
import com.brirafen.twice.Base.Constants;
import com.brirafen.twice.Common.CustomViews.Skin_ViewPager_Adapter;
import com.brirafen.twice.Helper.DownloadHelper;
import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the user pick the member skin of the main screen. The pager wraps around: position 0
 * repeats 9 and position 10 repeats 1.
 */
public class SkinActivity extends BaseActivity {

    private ViewPager mViewPager;
    private Skin_ViewPager_Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_skin);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Once a move has settled on a repeated page, the twin takes its place unseen.
                if (state != ViewPager.SCROLL_STATE_IDLE)
                    return;

                if (mViewPager.getCurrentItem() == 0)
                    mViewPager.setCurrentItem(9, false);
                else if (mViewPager.getCurrentItem() == 10)
                    mViewPager.setCurrentItem(1, false);
            }
        });

        // New skin images are fetched first when the skin meta changed; the pager is built after.
        if (GeneralHelper.from(this).getSkinDownload())
            downloadSkinImages();
        else
            initViewPager();
    }

    private void initViewPager() {
        mAdapter = new Skin_ViewPager_Adapter(this);
        mViewPager.setAdapter(mAdapter);

        // Saved indexes below 100 are 0-based members, shown at position index + 1. The default
        // main background (100) starts at the first member.
        int skinIdx = GeneralHelper.from(this).getCurrentSkinIdx();
        mViewPager.setCurrentItem((skinIdx < 9) ? skinIdx + 1 : 1, false);
    }

    private void downloadSkinImages() {
        final View dimLayout = findViewById(R.id.skin_dim_layout);
        final TextView progressView = (TextView) findViewById(R.id.skin_progresstitleview);
        dimLayout.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isDownloaded = false;
                try {
                    JSONObject skinObject = DownloadHelper.getInstance(SkinActivity.this).loadLocalVersion(Constants.SKIN_JSON_NAME);
                    JSONArray images = skinObject.getJSONArray("images");

                    for (int i = 0; i < images.length(); i++) {
                        JSONObject image = images.getJSONObject(i);
                        DownloadHelper.getInstance(SkinActivity.this).doDownload(Constants.IMAGE_PROFILE_SERVER_URL + image.getString("profilePath"), image.getString("profileName"));
                        DownloadHelper.getInstance(SkinActivity.this).doDownload(Constants.IMAGE_BACKGROUND_SERVER_URL + image.getString("backgroundPath"), image.getString("backgroundName"));

                        final String progress = (i + 1) + " / " + images.length();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressView.setText(progress);
                            }
                        });
                    }

                    // The flag stays set after a failure, so the next visit tries again.
                    GeneralHelper.from(SkinActivity.this).setSkinDownload(false);
                    isDownloaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final boolean result = isDownloaded;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dimLayout.setVisibility(View.GONE);
                        initViewPager();
                        if (!result)
                            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), SkinActivity.this);
                    }
                });
            }
        }).start();
    }

    public void doDone(View view) {
        // Item indexes are 1-based members; the main screen reads 0-based ones.
        GeneralHelper.from(this).setCurrentSkinIdx(mAdapter.getItem(mViewPager.getCurrentItem()).getIdx() - 1);
        finish();
    }

    @Override
    public void finish() {
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
        super.finish();
    }
}
