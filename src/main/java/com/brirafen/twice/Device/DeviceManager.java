/*
 * Keeps a process-wide list of scanned devices matched by case-insensitive ID, feeding each
 * reading into its Device so averages stay current. getBestDevice sorts by average, drops weak
 * devices with few readings, and returns the strongest remaining one; the list is the lock for all
 * access. initialize must run before getInstance returns anything but null.
 */
package com.brirafen.twice.Device;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class DeviceManager {

    private ArrayList<Device> mScanDevices = new ArrayList<Device>();
    private HashSet<String> mScanAddress = new HashSet<String>();

    /**
     * Created once by initialize; the context argument is not used.
     */
    private static DeviceManager mInstance = null;

    /**
     * Singleton
     */
    public static void initialize(Context context) {
        if (mInstance == null) {
            mInstance = new DeviceManager();
        }
    }

    public static DeviceManager getInstance() {
        return mInstance;
    }

    public void insertDevice(String device_id, Integer rssi) {

        Log.d("DeviceManager", "InsertDevice");

        // A new Device is added empty, then gets its first reading below, which sets its average.
        Device device = findDeviceWithDeviceId(device_id);
        if (device == null) {
            device = new Device(device_id);
            synchronized (mScanDevices) {
                mScanDevices.add(device);
            }
        }

        device.InsertRssi(rssi);
    }

    public Device findDeviceWithDeviceId(String device_id) {

        Log.d("DeviceManager", "findDeviceWithDeviceId");

        synchronized (mScanDevices) {
            for (int loop = 0; loop < mScanDevices.size(); loop++) {
                Device device = mScanDevices.get(loop);
                String address = device.getDeviceId();
                // Matching ignores case, so "Ab1" and "aB1" map to the same Device.
                if (address.compareToIgnoreCase(device_id) == 0) {
                    return device;
                }
            }
        }

        return null;
    }

    public void deleteDevice(Device device) {

        synchronized (mScanDevices) {
            mScanDevices.remove(device);
        }
    }

    public void deleteAll() {
        synchronized (mScanDevices) {
            mScanDevices.clear();
        }
    }

    /**
     * Averages the per-device averages rather than all readings, so each device counts once; with
     * no devices it returns 0.
     */
    public int calculateAvgRssiOfAllDevices() {

        Log.d("DeviceManager", "calculateAvgRssiOfAllDevices");

        Integer sum = 0;
        Integer rssi = 0;
        Integer avgRssi = 0;
        synchronized (mScanDevices) {
            for (int loop = 0; loop < mScanDevices.size(); loop++) {
                Device device = mScanDevices.get(loop);
                rssi = device.getAvgRssi();
                sum += rssi;
            }

            if (mScanDevices.size() > 0)
                avgRssi = sum.intValue() / mScanDevices.size();
            else
                avgRssi = sum.intValue();
        }

        return avgRssi.intValue();
    }

    /**
     * Removal is permanent: skipped devices leave the shared list, not just this result. Returns
     * null when nothing remains.
     */
    public Device getBestDevice() {

        Log.d("DeviceManager", "getBestDevice");

        Device bestDevice = null;

        synchronized (mScanDevices) {
            Collections.sort(mScanDevices, new AscendingDevice());
        }

        // 获取平均信号强度低于全体device的平均信号强度的device
        ArrayList<Device> copyDevices = new ArrayList<Device>();
        // Iterating a copy lets devices be removed from the original list without a
        // ConcurrentModificationException.
        copyDevices.addAll(mScanDevices);
        // The threshold is taken before removals. Example: averages -50 (12 readings), -80 (3) and
        // -65 (5) give -65. Only -80 has under 10 readings and is strictly below that, so it is
        // removed and -50 wins.
        Integer avgRssiAll = calculateAvgRssiOfAllDevices();
        for (Device device : copyDevices) {
            if (device.getRssiArray().size() < 10 &&
                    device.getAvgRssi().intValue() < avgRssiAll.intValue()) {

                // 找到低于全体device的平均信号强度的device 移除
                Log.d("SkipDevice", device.getAvgRssi().toString());                       // 日志 可删除
                synchronized (mScanDevices) {
                    mScanDevices.remove(device);
                }
            }
        }
        copyDevices.clear();

        synchronized (mScanDevices) {
            // 排序，最强的信号在最上面
            if (mScanDevices.size() > 0) {
                Collections.sort(mScanDevices, new AscendingDevice());
                bestDevice = mScanDevices.get(0);
                Log.d("BestDevice", bestDevice.getAvgRssi().toString());                   // 日志 可删除
            }
        }

        // 信号最强的设备
        return bestDevice;
    }
}
