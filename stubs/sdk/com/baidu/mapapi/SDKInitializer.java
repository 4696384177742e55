// Stand-in for the Baidu map SDK initialiser: there is no engine, key check or network to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
