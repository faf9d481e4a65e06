/*
 * Backs the side menu list with seven text rows. The first row shows a connect or disconnect label
 * depending on the constructor flag, and six fixed labels from string resources follow it. getView
 * reuses a recycled row when one is offered and inflates left_listview_item only when none is.
 */
package com.brirafen.twice.Common.CustomViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirafen.twice.R;

import java.util.ArrayList;

public class Left_ListView_Adapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Left_ListView_Item> menuData;
    private Left_ListView_Item mItem;

    private TextView titleLabel;

    /**
     * true puts the disconnect label at position 0 and false the connect label; positions 1 to 6
     * are the same either way.
     */
    public Left_ListView_Adapter(Context context, boolean isOn) {
        mContext = context;
        menuData = new ArrayList<Left_ListView_Item>();
        if(isOn) {
            menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_DISCONNECT)));
        }
        else {
            menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_CONNECT)));
        }
        menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_SKIN)));
        menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_BATTERY)));
        menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_PLACE)));
        menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_SOFTWARE)));
        menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_FAQ)));
        menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_SETTINGS)));
    }

    @Override
    public int getCount() {
        return menuData.size();
    }

    @Override
    public Left_ListView_Item getItem(int position) {
        return menuData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must tell rows apart by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated only when ListView offers no recycled view to reuse.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.left_listview_item, null);
            // setMinimumHeight takes pixels, so the minimum row height in dp varies with screen
            // density.
            convertView.setMinimumHeight(80);
        }
        // Look up the label of the row being bound, also for recycled views
        titleLabel = (TextView) convertView.findViewById(R.id.left_listview_titlelabel);

        Left_ListView_Item item = getItem(position);
        // mItem and titleLabel only hold whatever row was bound last; they carry no per-row state.
        mItem = item;

        if (mItem != null) {
            titleLabel.setText(mItem.getTitle());
        }
        return convertView;
    }


    /**
     * Appends after the settings row; the list shows it only after notifyDataSetChanged.
     */
    public void add(Left_ListView_Item item) {
        menuData.add(item);
    }
}
