/*
 * Orders devices by average RSSI from highest to lowest, so the strongest signal sorts first
 * despite the class name.
 */
package com.brirafen.twice.Device;

import java.util.Comparator;

class AscendingDevice implements Comparator<Device> {

    /*
     * (non-Javadoc)
     *
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */

    @Override
    public int compare(Device object1, Device object2) {
        return object2.getAvgRssi().compareTo(object1.getAvgRssi());
    }
}
