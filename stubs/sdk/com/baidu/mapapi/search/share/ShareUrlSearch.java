// Stand-in for the Baidu share-URL search (a Baidu server query): builds the link from the given
// point, name and snippet, delivered on the main thread.
package com.baidu.mapapi.search.share;

import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShareUrlSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetShareUrlResultListener listener;

    private ShareUrlSearch() {
    }

    public static ShareUrlSearch newInstance() {
        return new ShareUrlSearch();
    }

    public void setOnGetShareUrlResultListener(OnGetShareUrlResultListener listener) {
        this.listener = listener;
    }

    /**
     * Returns nothing here, whereas the SDK's request method returns a boolean telling whether the
     * request was sent.
     */
    public void requestLocationShareUrl(LocationShareURLOption option) {
        final ShareUrlResult result;
        try {
            result = new ShareUrlResult("http://map.baidu.example/?latlng=" + option.location.latitude + ","
                    + option.location.longitude + "&title=" + URLEncoder.encode(option.name, "UTF-8")
                    + "&content=" + URLEncoder.encode(option.snippet, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetLocationShareUrlResult(result);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
