// Stand-in for the ShareSDK framework: sharing goes through Android's share sheet (OnekeyShare).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
