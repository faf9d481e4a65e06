/*
 * Tracks one device's RSSI readings in a list kept sorted ascending, plus a cached integer average
 * refreshed on every insert; the list itself is the lock for both adding and averaging.
 */
package com.brirafen.twice.Device;

import java.util.ArrayList;
import java.util.Collections;

public class Device implements Cloneable {

    private String deviceId;
    /**
     * Null until the first InsertRssi call.
     */
    private Integer mAvgRssi;
    private ArrayList<Integer> mRssiArray = new ArrayList<Integer>();

    public Device(String device_id) {
        this.deviceId = device_id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getAvgRssi() {
        return mAvgRssi;
    }

    public void setAvgRssi(Integer mAvgRssi) {
        this.mAvgRssi = mAvgRssi;
    }

    public ArrayList<Integer> getRssiArray() {
        return mRssiArray;
    }

    public void InsertRssi(Integer rssi) {

        synchronized (mRssiArray) {
            mRssiArray.add(rssi);
        }

        // The average is taken before sorting, which is harmless because order doesn't change a
        // sum.
        mAvgRssi = CalculateAvgRssi();

        synchronized (mRssiArray) {
                Collections.sort(mRssiArray);
        }
    }

    public Integer CalculateAvgRssi(){

        Integer sum = 0;
        synchronized (mRssiArray) {
            if (mRssiArray != null && !mRssiArray.isEmpty()) {
                for (Integer rssi : mRssiArray) {
                    sum += rssi;
                }
            } else {
                return 0;
            }

            // Integer division truncates toward zero: readings -60 and -63 sum to -123, giving
            // -61.
            return sum.intValue() / mRssiArray.size();
        }
    }
}
