// Stand-in for the Baidu place-suggestion search (a Baidu server query): answers from the place
// list stubs/sdk/baidu-places.tsv (tab-separated name, city, district, lat, lng). A place matches
// when its name contains the (non-empty) keyword and its city contains the requested city.
// Delivered on the main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SuggestionSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /**
     * Returns nothing here, whereas the SDK's request method returns a boolean telling whether the
     * request was sent.
     */
    public void requestSuggestion(SuggestionSearchOption option) {
        ArrayList<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(new FileInputStream("stubs/sdk/baidu-places.tsv"), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] f = line.split("\t");
                    if (f.length < 5 || line.startsWith("#") || option.keyword.length() == 0
                            || !f[0].contains(option.keyword) || !f[1].contains(option.city)) {
                        continue;
                    }
                    SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                    info.key = f[0];
                    info.city = f[1];
                    info.district = f[2];
                    info.pt = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
                    found.add(info);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            found.clear();
        }
        final SuggestionResult result = new SuggestionResult(found.isEmpty() ? null : found);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
