/*
 * Feeds a ViewPager eleven skin pages, each showing a member name and an image. The image comes
 * from a downloaded file named in the local skin JSON when that file exists on disk, and otherwise
 * from a bundled drawable picked by offset. findMemberPath maps an item's index to the profileName
 * entry whose member order matches.
 */
package com.brirafen.twice.Common.CustomViews;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.brirafen.twice.Base.Constants;
import com.brirafen.twice.Helper.DownloadHelper;
import com.brirafen.twice.R;
import com.brirafen.twice.Skin.SkinActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Skin_ViewPager_Adapter extends PagerAdapter {

    /**
     * Holds the last position instantiated; ViewPager builds the neighbouring pages too, so this
     * may not be the visible page.
     */
    public int currentIdx;
    private Context mContext;
    private Skin_ViewPager_Item mItem;

    private ArrayList<Skin_ViewPager_Item> skinData;

    public Skin_ViewPager_Adapter(Context context) {
        mContext = context;
        skinData = new ArrayList<Skin_ViewPager_Item>();

        // The list's ends repeat the opposite ends: page 0 repeats the entry on page 9 (idx 9),
        // and page 10 repeats the one on page 1 (idx 1).
        add(new Skin_ViewPager_Item(9, mContext.getResources().getString(R.string.kSTRING_MEMBER_8)));
        add(new Skin_ViewPager_Item(1, mContext.getResources().getString(R.string.kSTRING_MEMBER_0)));
        add(new Skin_ViewPager_Item(2, mContext.getResources().getString(R.string.kSTRING_MEMBER_1)));
        add(new Skin_ViewPager_Item(3, mContext.getResources().getString(R.string.kSTRING_MEMBER_2)));
        add(new Skin_ViewPager_Item(4, mContext.getResources().getString(R.string.kSTRING_MEMBER_3)));
        add(new Skin_ViewPager_Item(5, mContext.getResources().getString(R.string.kSTRING_MEMBER_4)));
        add(new Skin_ViewPager_Item(6, mContext.getResources().getString(R.string.kSTRING_MEMBER_5)));
        add(new Skin_ViewPager_Item(7, mContext.getResources().getString(R.string.kSTRING_MEMBER_6)));
        add(new Skin_ViewPager_Item(8, mContext.getResources().getString(R.string.kSTRING_MEMBER_7)));
        add(new Skin_ViewPager_Item(9, mContext.getResources().getString(R.string.kSTRING_MEMBER_8)));
        add(new Skin_ViewPager_Item(1, mContext.getResources().getString(R.string.kSTRING_MEMBER_0)));
    }



    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The JSON is read again for every page built, so a newly saved version takes effect on
        // the next page created.
        JSONObject skinObject = DownloadHelper.getInstance(mContext).loadLocalVersion(Constants.SKIN_JSON_NAME);

        currentIdx = position;
        Skin_ViewPager_Item item = getItem(position);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view;

        view = layoutInflater.inflate(R.layout.skin_cell, null);
        TextView titleView = (TextView) view.findViewById(R.id.skin_cell_titleview);
        titleView.setText(item.getName());
        ImageView skinImageView = (ImageView) view.findViewById(R.id.skin_imageView);

        if (skinObject == null) {
            // The resource id is skin_image_01's id plus idx; for idx 3 it is skin_image_01 + 3.
            // This only works while those drawables have consecutive generated ids.
            int resId = R.drawable.skin_image_01 + item.getIdx();
            skinImageView.setImageResource(resId);
            Log.d("test", "load from resource.");
        }
        else {
            String imagePath = findMemberPath(skinObject, item.getIdx());
            if(imagePath != null && new File(mContext.getFilesDir(), imagePath).exists()) {
                ((SkinActivity) mContext).mImageLoader.displayImage("file://" + mContext.getFilesDir().getPath() + "/" + imagePath, skinImageView);
            }
            else {
                int resId = R.drawable.skin_image_01 + item.getIdx();
                skinImageView.setImageResource(resId);
            }

            Log.d("test", "load from local disk.");
        }
        // The view is attached before it is returned, because ViewPager expects instantiateItem to
        // add the page itself.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return (v == (View)o);
    }

    @Override
    public int getCount() {
        return skinData.size();
    }

    public int getCurrentIdx() {
        return currentIdx;
    }

    public Skin_ViewPager_Item getItem(int value) {
        return skinData.get(value);
    }

    public void add(Skin_ViewPager_Item item) {
        skinData.add(item);
    }


    /**
     * Returns the profileName of the first entry in "images" whose member order matches, or null
     * when nothing matches or the JSON is malformed.
     */
    private String findMemberPath(JSONObject mainObject, int currentMember) {

        // Member indices are 1-based here, the "order" values in the JSON are 0-based
        currentMember = (currentMember > 0) ? currentMember - 1 : currentMember;
        JSONObject imageInfo = null;
        try {
            // A linear scan that stops at the first match. For example idx 9 looks for order 8,
            // and idx 0 stays 0. A missing "images", "member", "order" or "profileName" key throws
            // JSONException, which is printed and ends in a null result.
            for (int i = 0; i < mainObject.getJSONArray("images").length(); i++) {
                if (mainObject.getJSONArray("images").getJSONObject(i).getJSONObject("member").getInt("order") == currentMember) {
                    imageInfo = mainObject.getJSONArray("images").getJSONObject(i);
                    break;
                }
            }

            return (imageInfo == null) ? null : imageInfo.getString("profileName");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
