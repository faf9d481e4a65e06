package com.brirafen.twice.Helper;

import java.util.HashSet;

/**
 * Holds the advertised names of the light sticks the connect screen looks for.
 */
public class BlueToothHelper {

    private static BlueToothHelper mInstance = null;

    private final HashSet<String> mSearchNames = new HashSet<String>();

    public static synchronized BlueToothHelper getInstance() {
        if (mInstance == null) {
            mInstance = new BlueToothHelper();
        }
        return mInstance;
    }

    public void addSearchName(String name) {
        mSearchNames.add(name);
    }

    /**
     * True only for a name added with addSearchName; a device without a name never matches.
     */
    public boolean isSearchName(String name) {
        return name != null && mSearchNames.contains(name);
    }
}
